package com.dalronia.openpass.sksystemcrypto;

/**
 * DER OBJECT IDENTIFIER to dotted text ("1.2.410.200004.5.1.1.5").
 */
public class SKDEROid extends SKDERBase {

	/** The OID whose tag byte (06) is at offset in der; null when there is none there. */
	public String der2str(byte[] der, int offset) {
		if (der == null || der.length <= offset + 1 || der[offset] != OID)
			return null;
		int len = der[offset + 1] & 0xff;
		int p = offset + 2;
		if (len > 0x80) {
			int n = len & 0x7f;
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (der[p++] & 0xff);
		}
		StringBuilder sb = new StringBuilder();
		long v = 0;
		boolean first = true;
		for (int i = p; i < p + len && i < der.length; i++) {
			v = (v << 7) | (der[i] & 0x7f);
			if ((der[i] & 0x80) == 0) {
				if (first) {
					long a = Math.min(v / 40, 2);
					sb.append(a).append('.').append(v - a * 40);
					first = false;
				} else {
					sb.append('.').append(v);
				}
				v = 0;
			}
		}
		return sb.toString();
	}
}
