package com.selvetra.ks;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client side of the key exchange with a certificate server: keyInit sends a Diffie-Hellman
 * public key, keyFinal takes the server's and derives the session key (SHA-256 of the shared
 * secret, first 16 bytes); encrypt sends AES-CBC with a random IV in front of the cipher text.
 */
public class KSClient {
	/**
	 * Set by keyInit; keyFinal needs it, and throws into -100 without it.
	 */
	private KeyPair pair;
	private byte[] sessionKey;

	public byte[] keyInit() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DH");
		// The server must answer with a key from the same 2048-bit DH group.
		g.initialize(2048);
		pair = g.generateKeyPair();
		return pair.getPublic().getEncoded();
	}

	/** 0 when the session key is set, -100 when the server's key could not be used. */
	public int keyFinal(byte[] serverPublic) {
		try {
			KeyAgreement ka = KeyAgreement.getInstance("DH");
			ka.init(pair.getPrivate());
			// The server key must be X.509 SubjectPublicKeyInfo; any failure returns -100 and
			// leaves sessionKey unchanged.
			ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new X509EncodedKeySpec(serverPublic)), true);
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(ka.generateSecret());
			sessionKey = new byte[16];
			// The first 16 digest bytes make an AES-128 key.
			System.arraycopy(digest, 0, sessionKey, 0, 16);
			return 0;
		} catch (Exception e) {
			return -100;
		}
	}

	/**
	 * keyFinal must have returned 0 first, or there is no session key.
	 */
	public byte[] encrypt(byte[] plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
		byte[] body = c.doFinal(plain);
		// The output is IV (16) followed by the padded body; e.g. 20 bytes of plaintext give 32 of
		// body and 48 in all.
		byte[] out = new byte[16 + body.length];
		System.arraycopy(iv, 0, out, 0, 16);
		System.arraycopy(body, 0, out, 16, body.length);
		return out;
	}
}
