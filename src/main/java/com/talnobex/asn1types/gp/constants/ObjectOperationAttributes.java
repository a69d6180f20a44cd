package com.talnobex.asn1types.gp.constants;

/**
 * Object attribute identifiers of the GP TEE Internal Core API (TEE_ATTR_*); held as long so they stay positive.
 */
public enum ObjectOperationAttributes {
    /**
     * Every value has the top bit set. Without the L suffix, 0xC0000000 would be the int
     * -1073741824, and 0xF0000441 would be negative too.
     */
    TEE_ATTR_SECRET_VALUE(0xC0000000L),
    TEE_ATTR_RSA_MODULUS(0xD0000130L),
    TEE_ATTR_RSA_PUBLIC_EXPONENT(0xD0000230L),
    TEE_ATTR_DSA_PRIME(0xD0001031L),
    TEE_ATTR_DSA_SUBPRIME(0xD0001131L),
    TEE_ATTR_DSA_BASE(0xD0001231L),
    TEE_ATTR_DSA_PUBLIC_VALUE(0xD0000131L),
    TEE_ATTR_ECC_PUBLIC_VALUE_X(0xD0000141L),
    TEE_ATTR_ECC_PUBLIC_VALUE_Y(0xD0000241L),
    TEE_ATTR_ECC_CURVE(0xF0000441L);

    private final long value;

    ObjectOperationAttributes(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
