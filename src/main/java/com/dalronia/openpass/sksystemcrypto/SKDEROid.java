package com.dalronia.openpass.sksystemcrypto;

/**
 * DER OBJECT IDENTIFIER to dotted text ("1.2.410.200004.5.1.1.5").
 */
public class SKDEROid extends SKDERBase {

	/** The OID whose tag byte (06) is at offset in der; null when there is none there. */
	public String der2str(byte[] der, int offset) {
		if (der == null || der.length <= offset + 1 || der[offset] != OID)
			return null;
		// Short form below 0x80; above it, the low 7 bits count the length bytes that follow, e.g.
		// 81 20 means 32.
		int len = der[offset + 1] & 0xff;
		int p = offset + 2;
		if (len > 0x80) {
			int n = len & 0x7f;
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (der[p++] & 0xff);
		}
		// If the length runs past the end of der, the content is cut at the end.
		return com.selvetra.ks.KSCertificate2.dotted(java.util.Arrays.copyOfRange(der, p, Math.min(p + len, der.length)));
	}
}
