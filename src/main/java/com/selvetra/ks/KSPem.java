package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;

import java.util.Base64;

/** PEM armour ("-----BEGIN type-----", base64 in 64-character lines, "-----END type-----"). */
public class KSPem {

	public static String encode(String type, byte[] der) throws KSException {
		if (der == null) throw new KSException(KSException.KS_INVALID_CERTIFICATE);
		return "-----BEGIN " + type + "-----\n"
				+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	/** The DER bytes between the first BEGIN and END lines. */
	public static byte[] decode(String pem) throws KSException {
		try {
			int b = pem.indexOf("-----BEGIN");
			int s = pem.indexOf('\n', b) + 1;
			int e = pem.indexOf("-----END", s);
			return Base64.getMimeDecoder().decode(pem.substring(s, e));
		} catch (RuntimeException ex) {
			throw new KSException(KSException.KS_INVALID_CERTIFICATE);
		}
	}
}
