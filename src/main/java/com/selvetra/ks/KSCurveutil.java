package com.selvetra.ks;

/** Byte-range comparison and DER INTEGER/BIT STRING content extraction used on key material. */
public class KSCurveutil {

	/** memcmp over len bytes: negative, 0 or positive. */
	public static int compare(byte[] a, int aOff, byte[] b, int bOff, int len) {
		if (a == null || b == null || a.length - aOff < len || b.length - bOff < len) return -1;
		for (int i = 0; i < len; i++) {
			int d = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
			if (d != 0) return d;
		}
		return 0;
	}

	/** Content octets of the DER element at off. */
	public static byte[] decode(byte[] der, int off) {
		KSCertificate2.Der d = KSCertificate2.Der.read(der, off);
		return d.content(der);
	}
}
