/*
 * Holds the numeric codes used to build and read UAF v1 TLV structures: two-byte tag values,
 * bit-flag masks for attachment hints, transaction-confirmation displays, user verification, key
 * protection and matcher protection, algorithm codes, counter limits and field widths in bytes.
 * Every member except one getTagName overload is static, so callers read the constants directly.
 * The static getTagName turns a tag value back into the name of its constant as a readable string.
 */
package com.dalronia.openpasscore.FIDO.TLVStructure.common;

public class UAFV1TLVDdataDefine {

    /**
     * Tags are declared as short because a tag takes two bytes (N_TAG_LEN). getTagName repeats
     * each literal value instead of referring to these constants, so a changed tag value must also
     * be changed in its case label there.
     */
    public final static short TAG_UAFV1_REG_ASSERTION = (short) 15873;
    public final static short TAG_UAFV1_AUTH_ASSERTION = (short) 15874;
    public final static short TAG_UAFV1_KRD = (short) 15875;
    public final static short TAG_UAFV1_SIGNED_DATA = (short) 15876;

    public final static short TAG_ATTESTATION_BASIC_FULL = (short) 15879;
    public final static short TAG_ATTESTATION_BASIC_SURROGATE = (short) 15880;
    public final static short TAG_EXTENSION = (short) 15890;
    public final static short TAG_EXTENSION_FAIL_IF_UNKNOWN = (short) 15889;

    public final static short TAG_KEYID = (short) 11785;
    public final static short TAG_FINAL_CHALLENGE = (short) 11786;
    public final static short TAG_AAID = (short) 11787;
    public final static short TAG_PUB_KEY = (short) 11788;
    public final static short TAG_COUNTERS = (short) 11789;
    public final static short TAG_ASSERTION_INFO = (short) 11790;
    public final static short TAG_AUTHENTICATOR_NONCE = (short) 11791;
    public final static short TAG_TRANSACTION_CONTENT_HASH = (short) 11792;

    public final static short TAG_ATTESTATION_CERT = (short) 11781;
    public final static short TAG_SIGNATURE = (short) 11782;
    public final static short TAG_EXTENSION_ID = (short) 11795;
    public final static short TAG_EXTENSION_DATA = (short) 11796;

    /**
     * Each hint is a distinct power of two, so several hints can be OR-ed into one int mask and
     * tested with AND; for example INTERNAL | NFC gives 0x0011.
     */
    public final static int ATTACHMENT_HINT_INTERNAL = 0x0001;
    public final static int ATTACHMENT_HINT_EXTERNAL = 0x0002;
    public final static int ATTACHMENT_HINT_WIRED = 0x0004;
    public final static int ATTACHMENT_HINT_WIRELESS = 0x0008;
    public final static int ATTACHMENT_HINT_NFC = 0x0010;
    public final static int ATTACHMENT_HINT_BLUETOOTH = 0x0020;
    public final static int ATTACHMENT_HINT_NETWORK = 0x0040;
    public final static int ATTACHMENT_HINT_READY = 0x0080;
    public final static int ATTACHMENT_HINT_WIFI_DIRECT = 0x0100;

    /**
     * Display types use the same one-bit-per-value scheme, from 0x0001 to 0x0010, so any set of
     * them fits in one mask.
     */
    public final static int TRANSACTION_CONFIRMATION_DISPLAY_ANY = 0x0001;
    public final static int TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE = 0x0002;
    public final static int TRANSACTION_CONFIRMATION_DISPLAY_TEE = 0x0004;
    public final static int TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE = 0x0008;
    public final static int TRANSACTION_CONFIRMATION_DISPLAY_REMOTE = 0x0010;

    /**
     * Verification methods take single bits from 0x0001 to 0x0400. NONE and ALL are their own bits
     * rather than 0 and an all-ones mask, so a check for either must test that bit directly.
     */
    public final static int USER_VERIFY_PRESENCE = 0x0001;
    public final static int USER_VERIFY_FINGERPRINT = 0x0002;
    public final static int USER_VERIFY_PASSCODE = 0x0004;
    public final static int USER_VERIFY_VOICEPRINT = 0x0008;
    public final static int USER_VERIFY_FACEPRINT = 0x0010;
    public final static int USER_VERIFY_LOCATION = 0x0020;
    public final static int USER_VERIFY_EYEPRINT = 0x0040;
    public final static int USER_VERIFY_PATTERN = 0x0080;
    public final static int USER_VERIFY_HANDPRINT = 0x0100;
    public final static int USER_VERIFY_NONE = 0x0200;
    public final static int USER_VERIFY_ALL = 0x0400;

    /**
     * Key-protection and matcher-protection flags are single bits too, but each set starts again
     * at 0x0001, so masks from the two sets must be kept apart: KEY_PROTECTION_HARDWARE and
     * MATCHER_PROTECTION_TEE are both 0x0002.
     */
    public final static int KEY_PROTECTION_SOFTWARE = 0x0001;
    public final static int KEY_PROTECTION_HARDWARE = 0x0002;
    public final static int KEY_PROTECTION_TEE = 0x0004;
    public final static int KEY_PROTECTION_SECURE_ELEMENT = 0x0008;
    public final static int KEY_PROTECTION_REMOTE_HANDLE = 0x0010;

    public final static int MATCHER_PROTECTION_SOFTWARE = 0x0001;
    public final static int MATCHER_PROTECTION_TEE = 0x0002;
    public final static int MATCHER_PROTECTION_ON_CHIP = 0x0004;

    /*
     * Algorithms
     */
    public final static int UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW = 0x0001;
    public final static int UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER = 0x0002;
    public final static int UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW = 0x0003;
    public final static int UAF_ALG_SIGN_RSASSA_PSS_SHA256_DER = 0x0004;
    public final static int UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW = 0x0005;
    public final static int UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_DER = 0x0006;
    /**
     * Key encoding codes start at 0x0100, apart from the signature codes 0x0001 to 0x0006; all
     * algorithm codes are plain enumerated values to compare with ==, not bits to combine.
     */
    public final static int UAF_ALG_KEY_ECC_X962_RAW = 0x0100;
    public final static int UAF_ALG_KEY_ECC_X962_DER = 0x0101;
    public final static int UAF_ALG_KEY_RSA_2048_PSS_RAW = 0x0102;
    public final static int UAF_ALG_KEY_RSA_2048_PSS_DER = 0x0103;

    /**
     * Counter limits are static but not final, so any class can reassign them at runtime and every
     * reader sees the current value.
     */
    public static int MAXREGCOUNTER = 64;
    public static int MAXSIGNCOUNTER = 1024;

    /**
     * Widths in bytes of fixed-size fields: 8-, 16- and 32-bit values, plus the two-byte tag and
     * tag-data fields, which match the short used for tags.
     */
    public static int N_UNIT8_LEN = 1;
    public static int N_UNIT16_LEN = 2;
    public static int N_UNIT32_LEN = 4;
    public static int N_TAG_LEN = 2;
    public static int N_TAGDATA_LEN = 2;

    /**
     * Switches on the literal tag values and returns the name of the matching constant; any value
     * not listed falls through to "Undefined tag". For example, getTagName((short) 11788) returns
     * "TAG_PUB_KEY".
     */
    public static String getTagName(short tag) {
        String result = "Undefined tag";
        switch (tag) {
            case (short) 15873:
                result = "TAG_UAFV1_REG_ASSERTION";
                break;
            case (short) 15874:
                result = "TAG_UAFV1_AUTH_ASSERTION";
                break;
            case (short) 15875:
                result = "TAG_UAFV1_KRD";
                break;
            case (short) 15876:
                result = "TAG_UAFV1_SIGNED_DATA";
                break;
            case (short) 11781:
                result = "TAG_ATTESTATION_CERT";
                break;
            case (short) 11782:
                result = "TAG_SIGNATURE";
                break;
            case (short) 11795:
                result = "TAG_EXTENSION_ID";
                break;
            case (short) 11796:
                result = "TAG_EXTENSION_DATA";
                break;
            case (short) 15879:
                result = "TAG_ATTESTATION_BASIC_FULL";
                break;
            case (short) 15880:
                result = "TAG_ATTESTATION_BASIC_SURROGATE";
                break;
            case (short) 15889:
                result = "TAG_EXTENSION_FAIL_IF_UNKNOWN";
                break;
            case (short) 15890:
                result = "TAG_EXTENSION";
                break;
            case (short) 11785:
                result = "TAG_KEYID";
                break;
            case (short) 11786:
                result = "TAG_FINAL_CHALLENGE";
                break;
            case (short) 11787:
                result = "TAG_AAID";
                break;
            case (short) 11788:
                result = "TAG_PUB_KEY";
                break;
            case (short) 11789:
                result = "TAG_COUNTERS";
                break;
            case (short) 11790:
                result = "TAG_ASSERTION_INFO";
                break;
            case (short) 11791:
                result = "TAG_AUTHENTICATOR_NONCE";
                break;
            case (short) 11792:
                result = "TAG_TRANSACTION_CONTENT_HASH";
                break;
        }
        return result;
    }

    public String getTagName(byte[] tlv) {
        return null;
    }
}
