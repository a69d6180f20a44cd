/*
 * Static fields, so each call overwrites what every reader sees.
 */
package com.selvetra.ks;

/** Result of KSNative.pkcs10_CertReq: the PKCS#10 request and its private key (last call's). */
public class KSPkcs10Result {
	public static byte[] certRequest;
	public static byte[] privateKey;
}
