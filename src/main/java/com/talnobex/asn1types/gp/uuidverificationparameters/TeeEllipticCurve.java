/*
 * Lists the supported elliptic curves, each with a small numeric id used as the curve attribute
 * value and its key size in bits.
 */
package com.talnobex.asn1types.gp.uuidverificationparameters;

import java.math.BigInteger;

/**
 * Identifiers of elliptic curves
 */
public enum TeeEllipticCurve {

    TEE_ECC_CURVE_NIST_P192(1, 192),

    TEE_ECC_CURVE_NIST_P224(2, 224),

    TEE_ECC_CURVE_NIST_P256(3, 256),

    TEE_ECC_CURVE_NIST_P384(4, 384),

    TEE_ECC_CURVE_NIST_P521(5, 521);

    private final long value;

    private final int keySize;

    private TeeEllipticCurve(long value, int keySize) {
        this.value = value;
        this.keySize = keySize;

    }

    /**
     * Ids 1 to 5 each fit in one byte, so this returns a single-byte array, such as {5} for P-521.
     */
    public byte[] bytes() {
        return BigInteger.valueOf(value).toByteArray();
    }

    public int getKeySize() {
        return keySize;
    }

    public long getValue() {
        return value;
    }

}
