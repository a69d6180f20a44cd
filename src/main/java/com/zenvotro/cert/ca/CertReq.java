/*
 * Holds a key and a certificate request in shared static fields.
 */
package com.zenvotro.cert.ca;

public class CertReq{
	public static byte[] Key;
	public static byte[] CertRequest;
}
