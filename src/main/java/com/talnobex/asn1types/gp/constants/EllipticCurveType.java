/*
 * Gives each listed NIST curve a fixed int code, counting from 1 for P-192 up to 5 for P-521.
 */
package com.talnobex.asn1types.gp.constants;

public enum EllipticCurveType {
	TEE_ECC_CURVE_NIST_P192(0x00000001),
	TEE_ECC_CURVE_NIST_P224(0x00000002),
	TEE_ECC_CURVE_NIST_P256(0x00000003),
	TEE_ECC_CURVE_NIST_P384(0x00000004),
	TEE_ECC_CURVE_NIST_P521(0x00000005);
	
	private int value;

	private EllipticCurveType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
