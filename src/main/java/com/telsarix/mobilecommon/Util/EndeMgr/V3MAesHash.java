package com.telsarix.mobilecommon.Util.EndeMgr;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC with a random IV, PKCS#5 padding) keyed by PBKDF2 over a password text with a random
 * salt; the encrypted form is salt (16 bytes), IV (16 bytes), then the ciphertext. Also the MD5 text.
 */
public class V3MAesHash {
	public final SecretKeySpec keyOf(String aHashedPassword, byte[] aSalt) throws Exception {
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(aHashedPassword.toCharArray(), aSalt, 10000, 128)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	public byte[] encrypt(byte[] aPlain, String aHashedPassword) throws Exception {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyOf(aHashedPassword, salt));
		byte[] body = cipher.doFinal(aPlain);
		byte[] out = Arrays.copyOf(salt, 32 + body.length);
		System.arraycopy(cipher.getIV(), 0, out, 16, 16);
		System.arraycopy(body, 0, out, 32, body.length);
		return out;
	}

	public byte[] decrypt(byte[] aEncrypted, String aHashedPassword) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keyOf(aHashedPassword, Arrays.copyOf(aEncrypted, 16)), new IvParameterSpec(aEncrypted, 16, 16));
		return cipher.doFinal(aEncrypted, 32, aEncrypted.length - 32);
	}

	/** Lower-case hex MD5 of the string; null for null. */
	public String getMd5Result(String aSource) {
		if (aSource == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(aSource.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
