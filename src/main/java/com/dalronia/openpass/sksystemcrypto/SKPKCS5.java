package com.dalronia.openpass.sksystemcrypto;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A password-encrypted private key (PKCS#5 PBES1/PBES2 in a PKCS#8 EncryptedPrivateKeyInfo):
 * parse it, then decrypt it to the PKCS#8 PrivateKeyInfo with the password.
 */
public class SKPKCS5 {
	private EncryptedPrivateKeyInfo mInfo;

	/** false when encKey is no EncryptedPrivateKeyInfo. */
	public boolean parse(byte[] encKey) {
		try {
			mInfo = new EncryptedPrivateKeyInfo(encKey);
			return true;
		} catch (Exception e) {
			mInfo = null;
			return false;
		}
	}

	/** The PrivateKeyInfo, or null (nothing parsed, wrong password, unknown scheme). */
	public byte[] decrypt(byte[] password) {
		if (mInfo == null || password == null)
			return null;
		// Each byte maps to the char of the same value, 0-255; no charset decoding is done.
		char[] pw = new char[password.length];
		for (int i = 0; i < password.length; i++)
			pw[i] = (char) (password[i] & 0xff);
		try {
			String alg = mInfo.getAlgName();
			// For PBES2, the scheme name handed to Cipher and SecretKeyFactory comes from the
			// parameters' toString.
			if ("PBES2".equals(alg) || "1.2.840.113549.1.5.13".equals(alg))
				alg = mInfo.getAlgParameters().toString();
			Cipher c = Cipher.getInstance(alg);
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(pw)), mInfo.getAlgParameters());
			return c.doFinal(mInfo.getEncryptedData());
		} catch (Exception e) {
			return null;
		} finally {
			// The char copy is wiped on every path; the caller's byte array is left as it is.
			java.util.Arrays.fill(pw, '\0');
		}
	}
}
