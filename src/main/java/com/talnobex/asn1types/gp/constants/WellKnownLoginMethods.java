/*
 * Login method codes held as long. Declaration order differs from value order, for example
 * APPLICATION (4) is listed before USER (1).
 */
package com.talnobex.asn1types.gp.constants;

public enum WellKnownLoginMethods {
	TEE_LOGIN_PUBLIC(0x00000000L),
	TEE_LOGIN_APPLICATION(0x00000004L),
	TEE_LOGIN_USER(0x00000001L),
	TEE_LOGIN_GROUP(0x00000002L),
	TEE_LOGIN_APPLICATION_USER(0x00000005L),
	TEE_LOGIN_APPLICATION_GROUP(0x00000006L),
	// Talnobex defined login method
	TEE_LOGIN_TRUSTED_APP(0xF0000000L);

	/**
	 * Held as long, so 0xF0000000 stays positive. As an int it would be negative.
	 */
	private long value;

	private WellKnownLoginMethods(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
