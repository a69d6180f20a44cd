/*
 * Keeps the last error code and message for subclasses to set and callers to read, and defines
 * shared int result codes: validity and yes/no/success values, plus negative error codes grouped
 * by category into numeric ranges.
 */
package com.dalronia.openpass.sksystemcrypto;

public class SKDefine {
    /**
     * Starts at 0, equal to SUCCESS, while mLastErrorString stays null until reset assigns it.
     */
    protected int mLastErrorCode = 0;
    protected String mLastErrorString;

    /**
     * Returns both fields to their no-error state: code 0 and an empty message.
     */
    public void reset() {
        mLastErrorString = "";
        mLastErrorCode = 0;
    }

    public int getLastErrorCode() {
        return mLastErrorCode;
    }
    public String getLastErrorString() { return mLastErrorString; }

    /**
     * These values overlap: VALID, YES and SUCCESS are all 0, and BEFORE_VALID, NO and FAIL are
     * all -1, so a result is read by the set its method uses. ERROR (-2) is distinct from all of
     * them.
     */
    public static final int BEFORE_VALID = -1;
    public static final int VALID = 0;
    public static final int AFTER_VALID = 1;
    public static final int ERROR = -2;
    public static final int YES = 0;
    public static final int NO = -1;
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;


    /**
     * ERROR_ is the base of this range, and each code subtracts a fixed step from it, e.g.
     * ERROR_InvalidMode is -10000 - 8 = -10008; the names follow Java security exception classes.
     */
    public static final int ERROR_                                    = -10000;
    public static final int ERROR_NoSuchAlgorithmException            = -10000 - 1; // -10001
    public static final int ERROR_InvalidKeySpecException             = -10000 - 2; // -10002
    public static final int ERROR_InvalidKeyException                 = -10000 - 3; // -10003
    public static final int ERROR_SignatureException                  = -10000 - 4; // -10004
    public static final int ERROR_NoSuchPaddingException              = -10000 - 5; // -10005
    public static final int ERROR_BadPaddingException                 = -10000 - 6; // -10006
    public static final int ERROR_IllegalBlockSizeException           = -10000 - 7; // -10007
    public static final int ERROR_InvalidMode                         = -10000 - 8; // -10008
    public static final int ERROR_InvalidAlgorithmParameterException  = -10000 - 9; // -10009
    public static final int ERROR_UnsupportedKeyLength                = -10000 - 10; // -10010

    /**
     * From here the hundreds digit groups causes: -111xx keys and certificates, -112xx JSON and
     * I/O, -113xx arguments and values, -114xx keypad input.
     */
    public static final int ERROR_NoPublicKey                  = -11101;
    public static final int ERROR_NoPrivateKey                 = -11102;
    public static final int ERROR_NoOppositePublicKey          = -11103;
    public static final int ERROR_CertificateException         = -11104;

    public static final int ERROR_JSONException                = -11201;
    public static final int ERROR_IOException                  = -11202;

    public static final int ERROR_InvalidArguement             = -11301;
    public static final int ERROR_InvalidLicenseVersion        = -11302;
    public static final int ERROR_ThereIsNullValue             = -11303;
    public static final int ERROR_WhilePutNewValueToJsonObject = -11304;

    public static final int ERROR_KEYPAD_InvalidKeyType = -11401;
    public static final int ERROR_KEYPAD_ThereIsNoInput = -11402;

    /**
     * Crypto input checks for a null cipher, key, IV or plaintext, or an invalid block size, use
     * -35xx.
     */
    public static final int ERROR_CRYPTO_CIPHER_IS_NULL = -3501;
    public static final int ERROR_CRYPTO_BLOCKSIZE_IS_INVALID = -3502;
    public static final int ERROR_CRYPTO_PLAINTEXT_IS_NULL = -3503;
    public static final int ERROR_CRYPTO_IV_IS_NULL = -3504;
    public static final int ERROR_CRYPTO_KEY_IS_NULL = -3505;

    /**
     * Connection and message codes in the -21x range; they are not declared in numeric order,
     * since -212 comes before -211.
     */
    public static final int ERROR_FAIL_TO_CONNECT = -210;
    public static final int ERROR_FAIL_TO_KEY_SHARING = -212;
    public static final int ERROR_FAIL_TO_NET_CLOSE = -211;
    public static final int ERROR_FAIL_TO_READ_MSG = -214;
    public static final int ERROR_FAIL_TO_WRITE_MSG = -215;
    public static final int ERROR_FAIL_TO_ENC_MSG = -216;
    public static final int ERROR_FAIL_TO_DEC_MSG = -217;


    //error code
    public static final int ERR_INPUT_PARAM_EMPTY   = -1001;
    /**
     * Continues the -100x series after ERR_INPUT_PARAM_EMPTY (-1001) up to -1008.
     */
    public static final int ERR_INPUT_KEYPAD_TYPE   = -1002;
    public static final int ERR_INPUT_DECRYPT_TYPE  = -1003;
    public static final int ERR_INPUT_SERVER_CERT = -1004;
    public static final int ERR_WRONG_CLIENT_PRIVATE_KEY = -1005;
    public static final int ERR_WRONG_DEVICE_UUID = -1006;
    public static final int ERR_ENCRYPT_FAIL = -1007;
    public static final int ERR_DECRYPT_FAIL = -1008;
    public static final int ERR_EXCEPTION_RESULT = -9999;
}
