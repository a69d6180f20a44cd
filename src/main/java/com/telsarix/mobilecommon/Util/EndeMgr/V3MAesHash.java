package com.telsarix.mobilecommon.Util.EndeMgr;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) keyed by the MD5 text of a password, and the MD5 text itself.
 */
public class V3MAesHash {
	public final SecretKeySpec keyOf(String aHashedPassword) throws Exception {
		// MD5 always gives 16 bytes, so the key is AES-128 whatever the password length.
		byte[] key = MessageDigest.getInstance("MD5").digest(aHashedPassword.getBytes("UTF-8"));
		return new SecretKeySpec(key, "AES");
	}

	public byte[] encrypt(byte[] aPlain, String aHashedPassword) throws Exception {
		// With PKCS5 padding the output is the input rounded up to the next 16 bytes: 20 bytes
		// give 32, and 16 give 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyOf(aHashedPassword));
		return cipher.doFinal(aPlain);
	}

	public byte[] decrypt(byte[] aEncrypted, String aHashedPassword) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Throws when the data is not a multiple of 16 bytes or the padding does not check.
		cipher.init(Cipher.DECRYPT_MODE, keyOf(aHashedPassword));
		return cipher.doFinal(aEncrypted);
	}

	/** Lower-case hex MD5 of the string; null for null. */
	public String getMd5Result(String aSource) {
		if (aSource == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(aSource.getBytes("UTF-8"))) {
				// %02x keeps leading zeros, so the result is always 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
