package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-protected private keys (PKCS#8 EncryptedPrivateKeyInfo, password-based schemes the
 * platform's JCA knows) and the identity check (VID) they allow: the key's randomNum attribute
 * (1.2.410.200004.10.1.1.3) hashed with the owner's identity number must give the certificate's
 * virtual ID.
 */
public class KSPkcs8Util {

	private static final String RANDOM_NUM_OID = "1.2.410.200004.10.1.1.3";
	private static final String NEW_KEY_ALG = "PBEWithHmacSHA256AndAES_128";

	/** The PKCS#8 PrivateKeyInfo; a wrong password or a foreign format throws -1001. */
	public byte[] getDecryptedPrivateKey(byte[] encryptedKey, byte[] password) throws KSException {
		if (encryptedKey == null || password == null) throw new KSException(KSException.KS_INVALID_PASSWORD);
		char[] pw = toChars(password);
		try {
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(encryptedKey);
			String alg = info.getAlgName();
			if ("PBES2".equals(alg) || "1.2.840.113549.1.5.13".equals(alg)) {
				alg = info.getAlgParameters().toString();
			}
			SecretKey key = SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(pw));
			Cipher c = Cipher.getInstance(alg);
			c.init(Cipher.DECRYPT_MODE, key, info.getAlgParameters());
			byte[] plain = c.doFinal(info.getEncryptedData());
			// A wrong password can still end in valid padding (about 1 in 256); what comes out then
			// is no DER PrivateKeyInfo, so it counts as a wrong password too.
			if (!isDerSequence(plain)) {
				KSUtil.removeBytes(plain);
				throw new KSException(KSException.KS_INVALID_PASSWORD);
			}
			return plain;
		} catch (Exception e) {
			throw new KSException(KSException.KS_INVALID_PASSWORD);
		} finally {
			java.util.Arrays.fill(pw, '\0');
		}
	}

	/** The key re-encrypted under newPassword. */
	public byte[] changedPwdPrivateKey(byte[] encryptedKey, byte[] oldPassword, byte[] newPassword) throws KSException {
		byte[] plain = getDecryptedPrivateKey(encryptedKey, oldPassword);
		try {
			return encrypt(plain, newPassword);
		} finally {
			KSUtil.removeBytes(plain);
		}
	}

	/** EncryptedPrivateKeyInfo of a PKCS#8 key under password (PBES2, HMAC-SHA256, AES-128). */
	public static byte[] encrypt(byte[] pkcs8, byte[] password) throws KSException {
		char[] pw = toChars(password);
		try {
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			PBEParameterSpec spec = new PBEParameterSpec(salt, 2048);
			SecretKey key = SecretKeyFactory.getInstance(NEW_KEY_ALG).generateSecret(new PBEKeySpec(pw));
			Cipher c = Cipher.getInstance(NEW_KEY_ALG);
			c.init(Cipher.ENCRYPT_MODE, key, spec);
			byte[] enc = c.doFinal(pkcs8);
			return encryptedPrivateKeyInfo(c.getParameters().getEncoded(), enc);
		} catch (Exception e) {
			throw new KSException(KSException.KS_INVALID_PASSWORD);
		} finally {
			java.util.Arrays.fill(pw, '\0');
		}
	}

	/** True when the password opens the encrypted key (the key file's contents). */
	public boolean checkBytePwd(byte[] encryptedKey, byte[] password) {
		try {
			KSUtil.removeBytes(getDecryptedPrivateKey(encryptedKey, password));
			return true;
		} catch (KSException e) {
			return false;
		}
	}

	public boolean checkBytePwd(String keyPath, byte[] password) {
		try {
			KSUtil.removeBytes(getDecryptedPrivateKey(KSUtil.readFile(keyPath), password));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean checkPwd(String keyPath, String password) {
		return checkBytePwd(keyPath, password.getBytes(StandardCharsets.UTF_8));
	}

	/** 0 when the key file now holds the key under newPassword, else the error code. */
	public int changeBytePwd(String keyPath, byte[] oldPassword, byte[] newPassword) {
		try {
			byte[] changed = changedPwdPrivateKey(KSUtil.readFile(keyPath), oldPassword, newPassword);
			KSUtil.saveFileAppend(keyPath, changed, false);
			return 0;
		} catch (KSException e) {
			return e.errorCode;
		} catch (IOException e) {
			return -3003;
		}
	}

	public int changePwd(String keyPath, String oldPassword, String newPassword) {
		return changeBytePwd(keyPath, oldPassword.getBytes(StandardCharsets.UTF_8), newPassword.getBytes(StandardCharsets.UTF_8));
	}

	/** The randomNum attribute of the key, or null (wrong password, no attribute). */
	public byte[] getRandom(byte[] encryptedKey, byte[] password) {
		try {
			return randomNum(getDecryptedPrivateKey(encryptedKey, password));
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getRandom(String keyPath, byte[] password) {
		try {
			return getRandom(KSUtil.readFile(keyPath), password);
		} catch (IOException e) {
			return null;
		}
	}

	public byte[] getRandom(String keyPath, String password) {
		return getRandom(keyPath, password.getBytes(StandardCharsets.UTF_8));
	}

	/** 0 when idn with the key's random gives the certificate's VID, -1004 when not. */
	public int selfUserByteVerify(byte[] cert, byte[] encryptedKey, byte[] idn, byte[] password) {
		try {
			KSX509Util x509 = new KSX509Util(cert);
			byte[] random = randomNum(getDecryptedPrivateKey(encryptedKey, password));
			if (random == null) return KSException.KS_FAIL_TO_GET_VIDRANDOM;
			String hash = "sha1RSA".equals(x509.getSignatureAlgorithm()) ? "SHA-1" : "SHA-256";
			MessageDigest md = MessageDigest.getInstance(hash);
			byte[] vid = md.digest(md.digest(hashContent(idn, random)));
			return MessageDigest.isEqual(vid, x509.getVidMsg()) ? 0 : KSException.KS_FAIL_TO_SELF_VERIFY;
		} catch (KSException e) {
			return e.errorCode;
		} catch (Exception e) {
			return KSException.KS_FAIL_TO_SELF_VERIFY;
		}
	}

	public int selfUserByteVerify(String certPath, String keyPath, byte[] idn, byte[] password) {
		try {
			return selfUserByteVerify(KSUtil.readFile(certPath), KSUtil.readFile(keyPath), idn, password);
		} catch (IOException e) {
			return -3003;
		}
	}

	public int selfUserVerify(String certPath, String keyPath, String idn, String password) {
		return selfUserByteVerify(certPath, keyPath, idn.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * EncryptedPrivateKeyInfo ::= SEQUENCE { AlgorithmIdentifier {PBES2, params}, OCTET STRING }
	 * (written here: the platform's EncryptedPrivateKeyInfo(AlgorithmParameters, ...) does not
	 * know the PBES2 names).
	 */
	private static byte[] encryptedPrivateKeyInfo(byte[] pbes2Params, byte[] enc) {
		ByteArrayOutputStream alg = new ByteArrayOutputStream();
		tlv(alg, 0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x05, 0x0d});
		alg.write(pbes2Params, 0, pbes2Params.length);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		tlv(body, 0x30, alg.toByteArray());
		tlv(body, 0x04, enc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tlv(out, 0x30, body.toByteArray());
		return out.toByteArray();
	}

	/** HashContent ::= SEQUENCE { idn PrintableString, randomNum BIT STRING } */
	static byte[] hashContent(byte[] idn, byte[] random) {
		byte[] bits = new byte[random.length + 1];
		System.arraycopy(random, 0, bits, 1, random.length);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		tlv(body, 0x13, idn);
		tlv(body, 0x03, bits);
		ByteArrayOutputStream seq = new ByteArrayOutputStream();
		tlv(seq, 0x30, body.toByteArray());
		return seq.toByteArray();
	}

	private static void tlv(ByteArrayOutputStream out, int tag, byte[] v) {
		out.write(tag);
		int len = v.length;
		if (len < 0x80) {
			out.write(len);
		} else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		} else if (len < 0x10000) {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len);
		} else {
			out.write(0x83);
			out.write(len >> 16);
			out.write(len >> 8);
			out.write(len);
		}
		out.write(v, 0, len);
	}

	/** PrivateKeyInfo ::= SEQUENCE { version, algorithm, privateKey, [0] attributes } */
	private static byte[] randomNum(byte[] pkcs8) {
		KSCertificate2.Der seq = KSCertificate2.Der.read(pkcs8, 0);
		int p = seq.start;
		while (p < seq.end) {
			KSCertificate2.Der el = KSCertificate2.Der.read(pkcs8, p);
			if (el.tag == 0xa0) {
				int q = el.start;
				while (q < el.end) {
					KSCertificate2.Der attr = KSCertificate2.Der.read(pkcs8, q);
					KSCertificate2.Der oid = KSCertificate2.Der.read(pkcs8, attr.start);
					if (RANDOM_NUM_OID.equals(KSCertificate2.dotted(oid.content(pkcs8)))) {
						KSCertificate2.Der set = KSCertificate2.Der.read(pkcs8, oid.end);
						byte[] bits = KSCertificate2.Der.read(pkcs8, set.start).content(pkcs8);
						byte[] r = new byte[bits.length - 1];
						System.arraycopy(bits, 1, r, 0, r.length);
						return r;
					}
					q = attr.end;
				}
			}
			p = el.end;
		}
		return null;
	}

	private static char[] toChars(byte[] password) {
		char[] pw = new char[password.length];
		for (int i = 0; i < password.length; i++) pw[i] = (char) (password[i] & 0xff);
		return pw;
	}

	/** True when b is exactly one DER SEQUENCE (tag 0x30 and a length that covers the rest). */
	static boolean isDerSequence(byte[] b) {
		if (b == null || b.length < 2 || b[0] != 0x30) return false;
		int first = b[1] & 0xFF;
		int len;
		int off;
		if (first < 0x80) {
			len = first;
			off = 2;
		} else {
			int n = first & 0x7F;
			if (n == 0 || n > 3 || b.length < 2 + n) return false;
			len = 0;
			for (int i = 0; i < n; i++) len = (len << 8) | (b[2 + i] & 0xFF);
			off = 2 + n;
		}
		return off + len == b.length;
	}
}
