package com.talnobex.asn1types.gp.constants;

/**
 * Object types of the GP TEE Internal Core API (TEE_TYPE_*); held as long so values above 0x7FFFFFFF stay positive.
 */
public enum ObjectTypes {
    /**
     * Without the L suffix, 0xA0000010 would be the int -1610612720.
     */
    TEE_TYPE_AES(0xA0000010L),
    TEE_TYPE_GENERIC_SECRET(0xA0000000L),
    TEE_TYPE_RSA_PUBLIC_KEY(0xA0000030L),
    /**
     * Each key-pair type is its public-key type plus 0x01000000, for example RSA 0xA0000030 and
     * 0xA1000030.
     */
    TEE_TYPE_RSA_KEYPAIR(0xA1000030L),
    TEE_TYPE_DSA_PUBLIC_KEY(0xA0000031L),
    TEE_TYPE_DSA_KEYPAIR(0xA1000031L),
    TEE_TYPE_ECDSA_PUBLIC_KEY(0xA0000041L),
    TEE_TYPE_ECDSA_KEYPAIR(0xA1000041L),
    TEE_TYPE_ECDH_PUBLIC_KEY(0xA0000042L),
    TEE_TYPE_ECDH_KEYPAIR(0xA1000042L),
    TEE_TYPE_DATA(0xA00000BFL);

    private final long value;

    ObjectTypes(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
