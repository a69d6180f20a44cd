/*
 * Builds the byte encoding of a registration assertion as nested tag-length-value records, in one
 * of two attestation forms: a full form that carries a signature and a certificate, and a
 * surrogate form that carries only a signature. Callers first fill the fields through the setters,
 * then call set_basic_full or set_basic_surrogate, which build the key registration data (KRD)
 * record, pass it to TapInterface to be signed and store the result. write_BasicFull or
 * write_BasicSurrogate then rebuilds the KRD record and appends the signature record after it
 * inside one outer record. Each length method mirrors part of a writer so output arrays can be
 * sized before copying, and every tag and length is written low byte first by shorttoByteArray.
 */
package com.dalronia.openpasscore.FIDO.TLVStructure.utill;

import com.dalronia.openpasscore.FIDO.TLVStructure.common.UAFV1TLVDdataDefine;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.util.LogUtil;

import java.util.Vector;

/**
 * Unset arrays hold null and unset numeric fields hold -99; chkAssertionBasicSurrocateData treats
 * those values as missing, and the length and writer methods throw NullPointerException on a null
 * array they read.
 */
public class TLVRegAssertion {

    /**
     * Value of the AAID record; its length goes into that record's two-byte length field.
     */
    byte[] sPReg_AAID = null;
    /**
     * sPreg_KRD_DATA and sPReg_KRD_DATA differ only in the case of one letter and are separate
     * fields, each with its own getter and setter.
     */
    byte[] sPreg_KRD_DATA = null;
    /**
     * Value of the FINAL_CHALLENGE record inside the KRD content.
     */
    byte[] sPReg_FinalChallenge = null;
    byte[] sPReg_KeyID = null;
    /**
     * Value of the PUB_KEY record, the last record of the KRD content.
     */
    byte[] sPReg_PublicKey = null;
    /**
     * Stored and returned only through its own setter and getter; the writers take the signature
     * from sPReg_Signature.
     */
    byte[] sPReg_basicfull_Signature = null;
    byte[] sPReg_basicSurrogate_Signature = null;
    byte[] sPReg_KRD_DATA= null;
    /**
     * Signature read by both writers and by every signature length method; filled by
     * set_basic_full or set_basic_surrogate, so those length methods throw NullPointerException
     * before one of them runs.
     */
    byte[] sPReg_Signature= null;

    /**
     * Second element returned by TapInterface.getAttSign; getBasicFullCertContentLen and
     * write_BasicFull need it non-null.
     */
    byte[] sPReg_Certificate= null;
    /**
     * -99 fits in a byte, so it can mark the unset state here as for the wider fields.
     */
    byte sPReg_AuthenticationMode = -99;

    /**
     * Read only by getsurrogateLen, which needs it non-null.
     */
    byte[] b_krd = null;

    int sPReg_basicFull_CertificationSize = -99;
    /**
     * Written as four bytes, low byte first, into the COUNTERS record ahead of the registration
     * counter.
     */
    int sPReg_SignCounter = -99;
    int sPReg_RegCounter = -99;
    /**
     * Written as two bytes, low byte first, as the first value of the assertion info record.
     */
    short sPReg_AuthenticationVersion = -99;
    short sPReg_SignatureAlgAndEncoding = -99;
    short sPReg_PublicKeyAlgAndEncoding = -99;

    /**
     * Null until the first AddCertication call creates it.
     */
    Vector<byte[]> VECCERTICATION = null;
    /**
     * Log tag passed to LogUtil.d by the signing and KRD methods.
     */
    private String TAG = "TLVRegAssetion";

    public void AddCertication(byte[] CERTIFICATION2) {
        // The list is created lazily, so callers reading VECCERTICATION directly must allow for
        // null; duplicates are kept as separate entries.
        if(this.VECCERTICATION == null) this.VECCERTICATION = new Vector<byte[]>();
        this.VECCERTICATION.add(CERTIFICATION2);
    }

    public String byteArrayToHex(byte[] ba) {
        // Null or empty input gives null rather than an empty string.
        if (ba == null || ba.length == 0) {
            return null;
        }

        // Two hex characters per byte, so the buffer is sized once.
        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Masking with 0xff stops sign extension of negative bytes; the leading "0" pads
            // single-digit values, for example 0x0A gives "a", then "0a".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            // Keeping the last two characters drops the pad when it is not needed: 0xFF gives
            // "0ff", kept as "ff", so {0x0A, 0xFF} becomes "0aff".
            sb.append("" + hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    public boolean chkAssertionBasicSurrocateData() throws Exception {
        // Checks run in this order and the first missing field throws, so only one missing field
        // is reported per call; the certificate is not checked, as the surrogate form carries
        // none.
        if(getsPReg_AAID() == null ) throw new Exception("AAID is null.");
        if(getsPReg_AuthenticationVersion() == -99) throw new Exception("AuthenticationVersion is null.");
        if(getsPReg_AuthenticationMode() == -99) throw new Exception("AuthenticationMode is null.");
        if(getsPReg_SignatureAlgAndEncoding() == -99) throw new Exception("SignatureAlgAndEncoding is null.");
        if(getsPReg_PublicKeyAlgAndEncoding() == -99) throw new Exception("PublicKeyAlgAndEncoding is null.");
        if(getsPReg_FinalChallenge() == null) throw new Exception("FinalChallenge is null.");
        if(getsPReg_KeyID() == null) throw new Exception("KeyID is null.");
        if(getsPReg_SignCounter() == -99) throw new Exception("SignCounter is null.");
        if(getsPReg_RegCounter() == -99) throw new Exception("RegCounter is null.");
        if(getsPReg_PublicKey() == null) throw new Exception("PublicKey is null.");
        if(getsPReg_Signature() == null) throw new Exception("Signature is null.");

        // Returns true whenever no check throws; it never returns false.
        return true;
    }

    public int getAssetion_infomationLen() {
        // Length field plus the four assertion info values, version, mode and the two algorithm
        // fields, without the tag.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT8_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN;
    }

    public int getBaseSurrogateLen() {
        // Size of the signature record, tag plus length field plus signature bytes, the same sum
        // as getBasicSurrogateContentLen.
        return UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN + getsPReg_Signature().length;
    }

    public int getBaseSurrogateWithTagLen() {
        // Adds a second tag and length header around getBaseSurrogateLen.
        return UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN +  getBaseSurrogateLen();
    }

    public int getBasicFullCertContentLen() {
        // Certificate record size; throws NullPointerException until set_basic_full or
        // setsPReg_Certificate has stored a certificate.
        return UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN + getsPReg_Certificate().length;
    }

    public int getBasicFullContentLen() {
        // Value of the full attestation record, a signature record followed by a certificate
        // record; with a 70-byte signature and a 500-byte certificate this is 570 plus two tag and
        // length headers.
        return UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_Signature().length +
                getBasicFullCertContentLen();
    }

    public int getBasicFullDataLen() {
        // Full attestation record including its own tag and length header, as written by
        // write_BasicFull.
        return UAFV1TLVDdataDefine.N_TAG_LEN +  UAFV1TLVDdataDefine.N_TAGDATA_LEN + getBasicFullContentLen();
    }

    public int getBasicSurrogateContentLen() {
        // Value of the surrogate attestation record, which holds only the signature record.
        return UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +getsPReg_Signature().length;
    }

    public int getBasicSurrogateDataLen() {
        // Surrogate attestation record including its own tag and length header, as written by
        // write_BasicSurrogate.
        return UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN + getBasicSurrogateContentLen();
    }

    public int getFinalChallengeLen() {
        // Length field plus challenge bytes, without the tag.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN + getsPReg_FinalChallenge().length;
    }

    public int getKRDContentLen_BasicFull() {
        // Sum of the six KRD records, each a tag, a length field and a value: AAID, assertion
        // info, final challenge, key ID, counters and public key; with a 9-byte AAID, 32-byte
        // challenge, 32-byte key ID and 65-byte public key the variable parts add 138 bytes to the
        // fixed header and field sizes.
        return UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_AAID().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT8_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_FinalChallenge().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_KeyID().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                UAFV1TLVDdataDefine.N_UNIT32_LEN +
                UAFV1TLVDdataDefine.N_UNIT32_LEN +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_PublicKey().length;
    }

    public int getKRDContentLen_BasicSurrogate() {
        // Returns the same sum as getKRDContentLen_BasicFull, since the KRD content is the same in
        // both attestation forms.
        return UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_AAID().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT8_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_FinalChallenge().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_KeyID().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                UAFV1TLVDdataDefine.N_UNIT32_LEN +
                UAFV1TLVDdataDefine.N_UNIT32_LEN +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_PublicKey().length;
    }

    public byte[] getKRDContent_BasicFull() {
        // The array is sized by getKRDContentLen_BasicSurrogate, which gives the same sum as the
        // full-form length; AAID, challenge, key ID and public key must all be non-null or the
        // sizing call throws.
        byte[] ret_byte = new byte[getKRDContentLen_BasicSurrogate()];
        // Write cursor; each copy advances it by the bytes just written, so the order of the
        // blocks below is the order in the output.
        int ret_buf_pos = 0;

        // AAID
        byte[] aaid_tag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_AAID);
        // The tag goes out low byte first as produced by shorttoByteArray.
        System.arraycopy(aaid_tag, 0, 			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        // A length is cast to short and written as two bytes: an AAID of 300 bytes (0x012C) gives
        // {0x2C, 0x01}, and lengths above 65535 keep only their low 16 bits.
        byte[] aaidLen = shorttoByteArray((short)getsPReg_AAID().length);
        System.arraycopy(aaidLen, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(getsPReg_AAID(), 0, 	ret_byte, ret_buf_pos, getsPReg_AAID().length);            ret_buf_pos += getsPReg_AAID().length;

        // Authenticator information
        byte[] infomation_tag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_ASSERTION_INFO);
        System.arraycopy(infomation_tag, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        // The info length is fixed by the widths of its four values and does not depend on the
        // field contents.
        byte[] infomation_info = shorttoByteArray((short)(UAFV1TLVDdataDefine.N_UNIT16_LEN + UAFV1TLVDdataDefine.N_UNIT8_LEN + UAFV1TLVDdataDefine.N_UNIT16_LEN + UAFV1TLVDdataDefine.N_UNIT16_LEN));
        System.arraycopy(infomation_info, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        // authenticationVersion
        byte[] authVersion_info = shorttoByteArray(getsPReg_AuthenticationVersion());
        System.arraycopy(authVersion_info, 0, 	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT16_LEN);       ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT16_LEN;
        // Authentication Mode
        byte[] authMode_info = shorttoByteArray((short)getsPReg_AuthenticationMode());
        // The mode is widened to a short but only N_UNIT8_LEN bytes are copied; as the low byte
        // comes first that byte is the mode itself, for example 1 gives {0x01, 0x00} and 0x01 is
        // copied, and -99 gives {0x9D, 0xFF} with 0x9D copied.
        System.arraycopy(authMode_info, 0,  	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT8_LEN);        ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT8_LEN;
        // Signature Algorithm and Encoding
        byte[] sig_Algorithm_info = shorttoByteArray(getsPReg_SignatureAlgAndEncoding());
        // Signature algorithm and encoding, two bytes, low byte first.
        System.arraycopy(sig_Algorithm_info, 0,  ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT16_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT16_LEN;
        // Public key Algorithm and Encoding
        byte[] pub_Algorithm_info = shorttoByteArray(getsPReg_PublicKeyAlgAndEncoding());
        // Public key algorithm and encoding, two bytes, low byte first.
        System.arraycopy(pub_Algorithm_info, 0,  ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT16_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT16_LEN;

        // FINALCHALLENGE
        byte[] finalChallenge_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_FINAL_CHALLENGE);
        System.arraycopy(finalChallenge_tag_info, 0,				ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] finalChallenge_tag_len = shorttoByteArray((short)getsPReg_FinalChallenge().length);
        System.arraycopy(finalChallenge_tag_len, 0,				ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        // The challenge value follows its header directly, with no padding.
        System.arraycopy(getsPReg_FinalChallenge(), 0, 	ret_byte, ret_buf_pos, getsPReg_FinalChallenge().length);  ret_buf_pos += getsPReg_FinalChallenge().length;

        // KEY ID
        byte[] keyID_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_KEYID);
        System.arraycopy(keyID_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] keyID_tag_len = shorttoByteArray((short)getsPReg_KeyID().length);
        System.arraycopy(keyID_tag_len, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(getsPReg_KeyID(), 0, 			ret_byte, ret_buf_pos, getsPReg_KeyID().length);       ret_buf_pos += getsPReg_KeyID().length;

        // COUNTERS
        byte[] Counters_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_COUNTERS);
        System.arraycopy(Counters_tag_info, 0,		ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        // The counters length is fixed at two 32-bit widths.
        byte[] Counters_tag_len = shorttoByteArray((short)(UAFV1TLVDdataDefine.N_UNIT32_LEN +UAFV1TLVDdataDefine.N_UNIT32_LEN));
        System.arraycopy(Counters_tag_len, 0,		ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        // The sign counter goes first, four bytes low byte first: 5 gives {0x05, 0x00, 0x00,
        // 0x00}.
        byte[] SingCounter_tag_info = intToByteArray(getsPReg_SignCounter());
        System.arraycopy(SingCounter_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT32_LEN);       ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT32_LEN;
        byte[] RegCounter_tag_info = intToByteArray(getsPReg_RegCounter());
        // The registration counter follows the sign counter in the same record.
        System.arraycopy(RegCounter_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT32_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT32_LEN;

        // PUBLICKEY
        byte[] PUBLICKEY_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_PUB_KEY);
        System.arraycopy(PUBLICKEY_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] PUBLICKEY_tag_len = shorttoByteArray((short)getsPReg_PublicKey().length);
        System.arraycopy(PUBLICKEY_tag_len, 0,		ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);        ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        // The public key record is last, so the cursor should end at the end of the array.
        System.arraycopy(getsPReg_PublicKey(), 0, 		ret_byte, ret_buf_pos, getsPReg_PublicKey().length);      ret_buf_pos += getsPReg_PublicKey().length;

        int length = getsPReg_PublicKey().length;
        // Logs only the public key length, not its bytes.
        LogUtil.d(TAG, "getsPReg_PublicKey().length : "+getsPReg_PublicKey().length);

        return ret_byte;
    }

    public byte[] getKRDContent_BasicSurrogate() {
        // Same body as getKRDContent_BasicFull, so both return the same bytes for the same field
        // values.
        byte[] ret_byte = new byte[getKRDContentLen_BasicSurrogate()];
        int ret_buf_pos = 0;

        // AAID
        byte[] aaid_tag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_AAID);
        System.arraycopy(aaid_tag, 0, 			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] aaidLen = shorttoByteArray((short)getsPReg_AAID().length);
        System.arraycopy(aaidLen, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(getsPReg_AAID(), 0, 	ret_byte, ret_buf_pos, getsPReg_AAID().length);            ret_buf_pos += getsPReg_AAID().length;

        // Authenticator information
        byte[] infomation_tag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_ASSERTION_INFO);
        System.arraycopy(infomation_tag, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] infomation_info = shorttoByteArray((short)(UAFV1TLVDdataDefine.N_UNIT16_LEN + UAFV1TLVDdataDefine.N_UNIT8_LEN + UAFV1TLVDdataDefine.N_UNIT16_LEN + UAFV1TLVDdataDefine.N_UNIT16_LEN));
        System.arraycopy(infomation_info, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        // authenticationVersion
        byte[] authVersion_info = shorttoByteArray(getsPReg_AuthenticationVersion());
        System.arraycopy(authVersion_info, 0, 	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT16_LEN);       ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT16_LEN;
        // Authentication Mode
        byte[] authMode_info = shorttoByteArray((short)getsPReg_AuthenticationMode());
        System.arraycopy(authMode_info, 0,  	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT8_LEN);        ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT8_LEN;
        // Signature Algorithm and Encoding
        byte[] sig_Algorithm_info = shorttoByteArray(getsPReg_SignatureAlgAndEncoding());
        System.arraycopy(sig_Algorithm_info, 0,  ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT16_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT16_LEN;
        // Public key Algorithm and Encoding
        byte[] pub_Algorithm_info = shorttoByteArray(getsPReg_PublicKeyAlgAndEncoding());
        System.arraycopy(pub_Algorithm_info, 0,  ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT16_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT16_LEN;

        // FINALCHALLENGE
        byte[] finalChallenge_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_FINAL_CHALLENGE);
        System.arraycopy(finalChallenge_tag_info, 0,				ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] finalChallenge_tag_len = shorttoByteArray((short)getsPReg_FinalChallenge().length);
        System.arraycopy(finalChallenge_tag_len, 0,				ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(getsPReg_FinalChallenge(), 0, 	ret_byte, ret_buf_pos, getsPReg_FinalChallenge().length);  ret_buf_pos += getsPReg_FinalChallenge().length;

        // KEY ID
        byte[] keyID_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_KEYID);
        System.arraycopy(keyID_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] keyID_tag_len = shorttoByteArray((short)getsPReg_KeyID().length);
        System.arraycopy(keyID_tag_len, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(getsPReg_KeyID(), 0, 			ret_byte, ret_buf_pos, getsPReg_KeyID().length);       ret_buf_pos += getsPReg_KeyID().length;

        // COUNTERS
        byte[] Counters_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_COUNTERS);
        System.arraycopy(Counters_tag_info, 0,		ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] Counters_tag_len = shorttoByteArray((short)(UAFV1TLVDdataDefine.N_UNIT32_LEN +UAFV1TLVDdataDefine.N_UNIT32_LEN));
        System.arraycopy(Counters_tag_len, 0,		ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] SingCounter_tag_info = intToByteArray(getsPReg_SignCounter());
        System.arraycopy(SingCounter_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT32_LEN);       ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT32_LEN;
        byte[] RegCounter_tag_info = intToByteArray(getsPReg_RegCounter());
        System.arraycopy(RegCounter_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_UNIT32_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_UNIT32_LEN;

        // PUBLICKEY
        byte[] PUBLICKEY_tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_PUB_KEY);
        System.arraycopy(PUBLICKEY_tag_info, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] PUBLICKEY_tag_len = shorttoByteArray((short)getsPReg_PublicKey().length);
        System.arraycopy(PUBLICKEY_tag_len, 0,		ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);        ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(getsPReg_PublicKey(), 0, 		ret_byte, ret_buf_pos, getsPReg_PublicKey().length);      ret_buf_pos += getsPReg_PublicKey().length;

        int length = getsPReg_PublicKey().length;
        LogUtil.d(TAG, "getsPReg_PublicKey().length : "+getsPReg_PublicKey().length);

        return ret_byte;
    }

    public int getKRDDataLen_BasicFull() {
        // KRD content plus the KRD record's own tag and length header.
        return UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN + getKRDContentLen_BasicFull();
    }

    public int getKRDDataLen_BasicSurrogate() {
        // Same value as getKRDDataLen_BasicFull, since both content lengths are equal.
        return UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN + getKRDContentLen_BasicSurrogate();
    }

    public byte[] getKRDData_BasicFull() {
        // Wraps the KRD content in a TAG_UAFV1_KRD record: tag, two-byte content length, then the
        // content.
        byte[] ret_byte = new byte[getKRDDataLen_BasicFull()];
        int ret_buf_pos = 0;

        byte[] tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_UAFV1_KRD);
        System.arraycopy(tag_info, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        // Content length cast to short, so a content above 65535 bytes keeps only its low 16 bits
        // in the header.
        byte[] tag_value = shorttoByteArray((short)getKRDContentLen_BasicFull());
        System.arraycopy(tag_value, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        // The content is rebuilt from the current fields on each call, so the bytes reflect any
        // setter called since the last build.
        System.arraycopy(getKRDContent_BasicFull(), 0,	ret_byte, ret_buf_pos, getKRDContentLen_BasicFull());      ret_buf_pos += getKRDContentLen_BasicFull();
        int contentLen = getKRDContentLen_BasicFull();
        return ret_byte;
    }


    public byte[] getKRDData_BasicSurrogate() {
        // Same layout as getKRDData_BasicFull, built from getKRDContent_BasicSurrogate.
        byte[] ret_byte = new byte[getKRDDataLen_BasicSurrogate()];
        int ret_buf_pos = 0;

        byte[] tag_info = shorttoByteArray(UAFV1TLVDdataDefine.TAG_UAFV1_KRD);
        System.arraycopy(tag_info, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] tag_value = shorttoByteArray((short)getKRDContentLen_BasicSurrogate());
        System.arraycopy(tag_value, 0,	ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(getKRDContent_BasicSurrogate(), 0,	ret_byte, ret_buf_pos, getKRDContentLen_BasicSurrogate());      ret_buf_pos += getKRDContentLen_BasicSurrogate();
        int contentLen = getKRDContentLen_BasicSurrogate();
        return ret_byte;
    }

    public int getRegKrdLen() {
        // Same sum as getKRDContentLen_BasicFull; getRegKrdWithTagLen builds on it.
        return UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_AAID().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT8_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_UNIT16_LEN +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_FinalChallenge().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_KeyID().length +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                UAFV1TLVDdataDefine.N_UNIT32_LEN +
                UAFV1TLVDdataDefine.N_UNIT32_LEN +
                UAFV1TLVDdataDefine.N_TAG_LEN +
                UAFV1TLVDdataDefine.N_TAGDATA_LEN +
                getsPReg_PublicKey().length;
    }

    public void set_basic_full(){
        // Signs the full KRD record, outer tag and length included; all KRD fields must be set
        // first, and the returned array must hold the signature at index 0 and the certificate at
        // index 1, else this throws.
        byte[][] signData = TapInterface.getAttSign(getKRDData_BasicFull());
        byte[] sign = signData[0];
        byte[] cert = signData[1];

        // Stored so that write_BasicFull and the full-form length methods can read them.
        setsPReg_Signature(sign);
        setsPReg_Certificate(cert);

        LogUtil.d(TAG, "signLen = "+sign.length);


        LogUtil.d(TAG, "signLen = "+sign.length);
        // Logging the lengths throws NullPointerException if either returned element is null.
        LogUtil.d(TAG, "certLen = "+cert.length);
    }

    public void set_basic_surrogate(byte[] AAID, byte[] krd){
        // TapInterface.getSign receives the AAID and krd arguments plus the surrogate KRD record;
        // the krd argument is passed through and not stored in b_krd.
        sPReg_Signature = TapInterface.getSign(AAID, krd, getKRDData_BasicSurrogate());

        // Logs the error status reported by TapInterface right after the signing call, under a
        // fixed tag of its own.
        LogUtil.d("FingerMRegFidoActivity", "CAFido.getSign : " + TapInterface.getFidoError());

        setsPReg_Signature(sPReg_Signature);
    }

    public byte[] write_BasicFull(){

        // Total size: outer tag and length header, the KRD record and the full attestation record;
        // set_basic_full must have run first so the signature and certificate are non-null.
        int ret_len = UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN + getKRDDataLen_BasicFull() + getBasicFullDataLen();
        LogUtil.d("TLVSignature","N_TAG_LEN : "+UAFV1TLVDdataDefine.N_TAG_LEN);
        LogUtil.d("TLVSignature","N_TAGDATA_LEN : "+ UAFV1TLVDdataDefine.N_TAGDATA_LEN);
        LogUtil.d("TLVSignature","getKRDDataLen_BasicFull : "+ Integer.toString(getKRDDataLen_BasicFull()));
        LogUtil.d("TLVSignature","getBasicFullDataLen : "+Integer.toString(getBasicFullDataLen()));
        LogUtil.d("TLVSignature","ret_len : "+Integer.toString(ret_len));

        byte[] ret_byte = new byte[ret_len];
        int ret_buf_pos = 0;

        // Outer registration assertion record tag.
        byte[] fidoTag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_UAFV1_REG_ASSERTION);
        System.arraycopy(fidoTag, 0, 			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;

        // Outer length is the KRD record plus the attestation record; the sum is cast to short, so
        // only its low 16 bits reach the header.
        short fidoLenSh = (short)(getKRDDataLen_BasicFull() + (short)getBasicFullDataLen());
        byte[] fidoLenByte =  shorttoByteArray(fidoLenSh);
        System.arraycopy(fidoLenByte, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;


        // The KRD record is rebuilt here, so no field may change between set_basic_full and this
        // call, or the stored signature would cover different bytes from those written.
        System.arraycopy(getKRDData_BasicFull(), 0, ret_byte, ret_buf_pos, getKRDDataLen_BasicFull());ret_buf_pos += getKRDDataLen_BasicFull();

        // Full attestation record header, whose value holds the signature and certificate records.
        byte[] signatureTag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_ATTESTATION_BASIC_FULL);
        System.arraycopy(signatureTag, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;

        byte[] signatureLenByte = shorttoByteArray((short)getBasicFullContentLen());
        System.arraycopy(signatureLenByte, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;

        // signature
        byte[] sign_tag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_SIGNATURE);
        System.arraycopy(sign_tag, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        // Signature record: tag, two-byte length, then the signature bytes.
        byte[] sign_len = shorttoByteArray((short)this.sPReg_Signature.length);
        System.arraycopy(sign_len, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(this.sPReg_Signature, 0, ret_byte, ret_buf_pos, this.sPReg_Signature.length);      ret_buf_pos += this.sPReg_Signature.length;

        // certificate
        byte[] cert_tag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_ATTESTATION_CERT);
        // Certificate record closes the output and should end exactly at ret_len.
        System.arraycopy(cert_tag, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] cert_len = shorttoByteArray((short)this.sPReg_Certificate.length);
        System.arraycopy(cert_len, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        System.arraycopy(this.sPReg_Certificate, 0, ret_byte, ret_buf_pos, this.sPReg_Certificate.length);      ret_buf_pos += this.sPReg_Certificate.length;

        return ret_byte;
    }

    public byte[] write_BasicSurrogate(){

        // Total size: outer header, KRD record and surrogate attestation record;
        // set_basic_surrogate or setsPReg_Signature must have run first.
        byte[] ret_byte = new byte[UAFV1TLVDdataDefine.N_TAG_LEN + UAFV1TLVDdataDefine.N_TAGDATA_LEN + getKRDDataLen_BasicSurrogate() + getBasicSurrogateDataLen()];
        int ret_buf_pos = 0;

        byte[] fidoTag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_UAFV1_REG_ASSERTION);
        System.arraycopy(fidoTag, 0, 			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;

        // Outer length is the KRD record plus the surrogate attestation record, cut to 16 bits by
        // the cast.
        short fidoLenSh = (short)(getKRDDataLen_BasicSurrogate() + (short)getBasicSurrogateDataLen());
        byte[] fidoLenByte =  shorttoByteArray(fidoLenSh);
        System.arraycopy(fidoLenByte, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;

        // The KRD record is rebuilt here and must match the bytes signed in set_basic_surrogate.
        System.arraycopy(getKRDData_BasicSurrogate(), 0,	ret_byte, ret_buf_pos, getKRDDataLen_BasicSurrogate());      ret_buf_pos += getKRDDataLen_BasicSurrogate();

        // Surrogate attestation record header; its value is the signature record alone.
        byte[] signatureTag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_ATTESTATION_BASIC_SURROGATE);
        System.arraycopy(signatureTag, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;

        byte[] signatureLenByte = shorttoByteArray((short)getBasicSurrogateContentLen());
        System.arraycopy(signatureLenByte, 0,			ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;

        // signature
        byte[] sign_tag = shorttoByteArray(UAFV1TLVDdataDefine.TAG_SIGNATURE);
        System.arraycopy(sign_tag, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAG_LEN);          ret_buf_pos += UAFV1TLVDdataDefine.N_TAG_LEN;
        byte[] sign_len = shorttoByteArray((short)this.sPReg_Signature.length);
        System.arraycopy(sign_len, 0, ret_byte, ret_buf_pos, UAFV1TLVDdataDefine.N_TAGDATA_LEN);      ret_buf_pos += UAFV1TLVDdataDefine.N_TAGDATA_LEN;
        // No certificate record follows in the surrogate form.
        System.arraycopy(this.sPReg_Signature, 0, ret_byte, ret_buf_pos, this.sPReg_Signature.length);      ret_buf_pos += this.sPReg_Signature.length;

        return ret_byte;
    }


    public int getAAIDLen(){
        // Length field plus AAID bytes, without the tag.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN  + getsPReg_AAID().length;
    }

    public int getCountersLen(){
        // Length field plus two 32-bit counters, without the tag.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN + UAFV1TLVDdataDefine.N_UNIT32_LEN + UAFV1TLVDdataDefine.N_UNIT32_LEN;
    }


    public int getKeyIDLen(){
        // Length field plus key ID bytes, without the tag.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN + getsPReg_KeyID().length;
    }

    public int getPubKeyLen(){
        // Length field plus public key bytes, without the tag.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN + getsPReg_PublicKey().length;
    }

    public int getRegAssertionLen(){
        // Adds one more length field in front of the tagged KRD size.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN +  getRegKrdWithTagLen();
    }

    public int getRegKrdWithTagLen(){
        // KRD content from getRegKrdLen plus one tag and length header.
        return UAFV1TLVDdataDefine.N_TAG_LEN +  UAFV1TLVDdataDefine.N_TAGDATA_LEN + getRegKrdLen();
    }

    public byte[] getsPReg_AAID() {
        return sPReg_AAID;
    }

    public byte getsPReg_AuthenticationMode() {
        // Returns -99 until setsPReg_AuthenticationMode is called.
        return sPReg_AuthenticationMode;
    }

    public short getsPReg_AuthenticationVersion() {
        return sPReg_AuthenticationVersion;
    }

    public byte[] getsPReg_Certificate() {
        return sPReg_Certificate;
    }

    public byte[] getsPReg_FinalChallenge() {
        return sPReg_FinalChallenge;
    }

    public byte[] getsPReg_KRD_DATA() {
        return sPReg_KRD_DATA;
    }

    public byte[] getsPReg_KeyID() {
        return sPReg_KeyID;
    }

    public byte[] getsPReg_PublicKey() {
        return sPReg_PublicKey;
    }

    public short getsPReg_PublicKeyAlgAndEncoding() {
        return sPReg_PublicKeyAlgAndEncoding;
    }

    public int getsPReg_RegCounter() {
        return sPReg_RegCounter;
    }

    public int getsPReg_SignCounter() {
        return sPReg_SignCounter;
    }

    public byte[] getsPReg_Signature() {
        return sPReg_Signature;
    }

    public short getsPReg_SignatureAlgAndEncoding() {
        return sPReg_SignatureAlgAndEncoding;
    }

    public int getsPReg_basicFull_CertificationSize() {
        return sPReg_basicFull_CertificationSize;
    }

    public byte[] getsPReg_basicSurrogate_Signature() {
        return sPReg_basicSurrogate_Signature;
    }

    public byte[] getsPReg_basicfull_Signature() {
        return sPReg_basicfull_Signature;
    }

    public byte[] getsPreg_KRD_DATA() {
        return sPreg_KRD_DATA;
    }

    public int getsignatureLen(){
        // Length field plus signature bytes, without the tag; reads the field directly.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN + this.sPReg_Signature.length;
    }

    public int getsurrogateLen(){
        // Two length fields and one tag plus the b_krd bytes.
        return UAFV1TLVDdataDefine.N_TAGDATA_LEN + UAFV1TLVDdataDefine.N_TAG_LEN +UAFV1TLVDdataDefine.N_TAGDATA_LEN + b_krd.length;
    }

    // little-endian
    public byte[] intToByteArray(int value) {
        // Low byte first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}, and -1 gives four 0xFF bytes.
        return new byte[] { (byte) ((value >> 0) & 0xff), (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff), (byte) ((value >> 24) & 0xff) };
    }

    public void setsPReg_AAID(byte[] sPReg_AAID) {
        // Keeps the caller's array itself, so later changes to that array show up in the next
        // write.
        this.sPReg_AAID = sPReg_AAID;
    }

    public void setsPReg_AuthenticationMode(byte sPReg_AuthenticationMode) {
        this.sPReg_AuthenticationMode = sPReg_AuthenticationMode;
    }

    public void setsPReg_AuthenticationVersion(short sPReg_AuthenticationVersion) {
        this.sPReg_AuthenticationVersion = sPReg_AuthenticationVersion;
    }

    public void setsPReg_Certificate(byte[] sPReg_Certificate) {
        // Also filled by set_basic_full from the second element of the signing result.
        this.sPReg_Certificate = sPReg_Certificate;
    }

    public void setsPReg_FinalChallenge(byte[] sPReg_FinalChallenge) {
        this.sPReg_FinalChallenge = sPReg_FinalChallenge;
    }

    public void setsPReg_KRD_DATA(byte[] sPReg_KRD_DATA) {
        this.sPReg_KRD_DATA = sPReg_KRD_DATA;
    }

    public void setsPReg_KeyID(byte[] sPReg_KeyID) {
        this.sPReg_KeyID = sPReg_KeyID;
    }

    public void setsPReg_PublicKey(byte[] sPReg_PublicKey) {
        this.sPReg_PublicKey = sPReg_PublicKey;
    }

    public void setsPReg_PublicKeyAlgAndEncoding(
            short sPReg_PublicKeyAlgAndEncoding) {
        this.sPReg_PublicKeyAlgAndEncoding = sPReg_PublicKeyAlgAndEncoding;
    }

    public void setsPReg_RegCounter(int sPReg_RegCounter) {
        // -99 stays the unset marker that chkAssertionBasicSurrocateData rejects.
        this.sPReg_RegCounter = sPReg_RegCounter;
    }

    public void setsPReg_SignCounter(int sPReg_SignCounter) {
        this.sPReg_SignCounter = sPReg_SignCounter;
    }

    public void setsPReg_Signature(byte[] sPReg_Signature) {
        // Overwritten by set_basic_full and set_basic_surrogate, so a value set here is replaced
        // when either runs.
        this.sPReg_Signature = sPReg_Signature;
    }

    public void setsPReg_SignatureAlgAndEncoding(
            short sPReg_SignatureAlgAndEncoding) {
        this.sPReg_SignatureAlgAndEncoding = sPReg_SignatureAlgAndEncoding;
    }

    public void setsPReg_basicFull_CertificationSize(
            int sPReg_basicFull_CertificationSize) {
        this.sPReg_basicFull_CertificationSize = sPReg_basicFull_CertificationSize;
    }

    public void setsPReg_basicSurrogate_Signature(
            byte[] sPReg_basicSurrogate_Signature) {
        this.sPReg_basicSurrogate_Signature = sPReg_basicSurrogate_Signature;
    }

    public void setsPReg_basicfull_Signature(byte[] sPReg_basicfull_Signature) {
        this.sPReg_basicfull_Signature = sPReg_basicfull_Signature;
    }

    public void setsPreg_KRD_DATA(byte[] sPreg_KRD_DATA) {
        this.sPreg_KRD_DATA = sPreg_KRD_DATA;
    }

    public byte[] shorttoByteArray(short value) {
        // Two bytes, low byte first: 0x1234 gives {0x34, 0x12}, and a negative short such as -1
        // gives {0xFF, 0xFF} because the mask keeps only the low 16 bits.
        return new byte[] { (byte) ((value) & 0xff), (byte) ((value&0xff00) >> 8) };
    }

}
