/*
 * Wraps key generation, ECDH key agreement, AES-CBC encryption, SHA-256 hashing and signing behind
 * one object configured by key algorithm, hash algorithm and format type. generateKey or importKey
 * creates the RSA or ECC helper that exportPublicKey, secret, sign and verify later use. loadKey
 * stores a peer public key, which verify prefers over the object's own key. secret leaves a shared
 * value in the ECC helper that encryptWithECDH and decryptWithECDH read back to derive their AES
 * key and IV. The format type chooses between DER-wrapped and raw encodings throughout.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.util.Arrays;

public class SKSystemCrypto  {
	public enum KeyAlgorithm {
		RSA,
		ECr1,
		ECk1
	}
	
	public enum HashAlgorithm {
		SHA256
	};
	
	public enum FormatType {
		DER,
		RAW
	}
	
	private KeyAlgorithm mKeyAlg = null;
	private FormatType mFormatType = null;
	private HashAlgorithm mHashAlg = null;
	/**
	 * Peer public key set by loadKey; while non-null, verify checks signatures against it instead
	 * of the generated or imported key.
	 */
	private byte[] mBinPublicKey = null;
	private SKSystemRSA mRSA = null;
	private SKSystemECC mECC = null;
	private int mKeyLength = 0;
	private byte[] mBinECDH = null;
	
	public SKSystemCrypto(KeyAlgorithm keyAlg, HashAlgorithm hashAlg, FormatType formatType) {
		mKeyAlg = keyAlg;
		mHashAlg = hashAlg;
		mFormatType = formatType;
	}
	
	public SKSystemCrypto() {
		mKeyAlg = KeyAlgorithm.RSA;
		mHashAlg = HashAlgorithm.SHA256;
		mFormatType = FormatType.DER;
	}
	
	public byte[] decrypt(byte[] encData, byte[] key, byte[] iv) {
		SKSystemCipher cipher = new SKSystemCipher("AES/CBC/PKCS5Padding");
		cipher.setIV(iv);
		cipher.setKey(key);
		return cipher.decrypt(encData);
	}
	
	public byte[] decryptWithECDH(byte[] encData) {
		if ( mECC == null )
			return null;
		
		byte[] keyEcdh = mECC.getECDH();
		
		// Key and IV take 16 bytes each, so a shared value under 32 bytes yields null rather than
		// a short key.
		if ( keyEcdh == null || keyEcdh.length < 32 )
			return null;
		
		// first 16 bytes of the shared secret are the key, the next 16 the IV
		SKSystemCipher cipher = new SKSystemCipher("AES/CBC/PKCS5Padding");
		cipher.setKey(Arrays.copyOfRange(keyEcdh, 0, 16));
		cipher.setIV(Arrays.copyOfRange(keyEcdh, 16, 32));
		
		return cipher.decrypt(encData);
	}
	
	public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
		SKSystemCipher cipher = new SKSystemCipher("AES/CBC/PKCS5Padding");
		cipher.setIV(iv);
		cipher.setKey(key);
		return cipher.encrypt(data);
	}
	
	/**
	 * Splits the shared value exactly as decryptWithECDH does, so two parties holding the same
	 * ECDH result derive the same AES key and IV.
	 */
	public byte[] encryptWithECDH(byte[] data) {
		if ( mECC == null )
			return null;
		
		byte[] keyEcdh = mECC.getECDH();
		
		if ( keyEcdh == null || keyEcdh.length < 32 )
			return null;
		
		SKSystemCipher cipher = new SKSystemCipher("AES/CBC/PKCS5Padding");
		cipher.setKey(Arrays.copyOfRange(keyEcdh, 0, 16));
		cipher.setIV(Arrays.copyOfRange(keyEcdh, 16, 32));
		return cipher.encrypt(data);
	}
	
	public byte[] exportPrivateKey(String password) {
		return null;
	}
	
	/**
	 * Needs generateKey to have run first for the matching algorithm. RSA ignores the format type,
	 * while ECr1 returns the DER public-key info only when the format is DER.
	 */
	public byte[] exportPublicKey() {
		if ( mKeyAlg.compareTo(KeyAlgorithm.RSA) == 0 ) {
			return mRSA.getBinPublicKey();
		} else if ( mKeyAlg.compareTo(KeyAlgorithm.ECr1) == 0 ) {
			if ( mFormatType.compareTo(FormatType.DER) == 0 ) {
				return mECC.getPublicKeyInfo();
			} else {
				return mECC.getPublicKey();
			}
		} else {
			return null;
		}
	}
	
	public boolean generateKey(int keyLength) {
		// The length chooses the key family and the configured algorithm must agree: 2048 with RSA
		// builds "RSA2048" and returns true, 384 with ECr1 picks "secp384r1", and 384 with RSA or
		// any other length returns false.
		switch ( keyLength ) {
		case 1024:
		case 2048:
		case 4096:
			if ( mKeyAlg.compareTo(KeyAlgorithm.RSA) == 0 ) {
				String keyAlg = "RSA" + keyLength;
				mRSA = new SKSystemRSA(keyAlg);
				return true;
			} else {
				return false;
			}
		case 256:
		case 384:
		case 521:
			if ( mKeyAlg.compareTo(KeyAlgorithm.ECr1) == 0 ) {
				String keyAlg = "";
				
				switch (keyLength) {
				case 256:
					keyAlg = "secp256r1";
					break;
				case 384:
					keyAlg = "secp384r1";
					break;
				case 521:
					keyAlg = "secp521r1";
					break;
				}
				
				mECC = new SKSystemECC(keyAlg);
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}
	}
	
	public byte[] getPublicKeyInfo() {
		if ( mRSA != null ) {
			return mRSA.getBinPublicKeyInfo();
		} else if ( mECC != null ) {
			return mECC.getPublicKeyInfo();
		} else {
			return null;
		}
	}
	

	public byte[] hash(byte[] data) {
		if ( mHashAlg.compareTo(HashAlgorithm.SHA256) == 0 ) {
			SKSystemHash hash = new SKSystemHash("SHA256");
			return hash.doHash(data);
		} else {
			return null;
		}
	}
	
	public boolean importKey(byte[] encKey, byte[] nothingKey) {	
		SKPKCS5 pkcs5 = new SKPKCS5();
		pkcs5.parse(encKey);
		byte[] key = pkcs5.decrypt(nothingKey);
		
		if ( key == null )
			return false;
		
		// An ECC helper created by generateKey is kept and receives the pair; without one, a
		// secp256r1 helper is created.
		if ( mECC == null )
			mECC = new SKSystemECC("secp256r1");
		
		int result = mECC.importKeyPair(key);
		// Zeroes the decrypted key once it has been handed over, so it does not linger in this
		// array.
		Arrays.fill(key, (byte) 0x00);
		
		return ( result == 0 );
	}
	
	public boolean loadKey(byte[] binPublic) {
		mBinPublicKey = new byte[binPublic.length];
		System.arraycopy(binPublic, 0, mBinPublicKey, 0, binPublic.length);

		return true;
	}

	public byte[] random(int len) {
		return new SKSystemRandom().nextBytes(len);
	}

	public byte[] secret(byte[] keyPublic) {
		// mECC must already exist, from generateKey or importKey. The computed value stays inside
		// mECC, which is what the ECDH encrypt and decrypt methods read.
		if ( mKeyAlg.compareTo(KeyAlgorithm.ECr1) == 0 ) {
			if ( mFormatType.compareTo(FormatType.DER) == 0 ) {
				mECC.makeECDHWithPublicKeyInfo(keyPublic);
			} else {
				mECC.makeECDHWithPublicKey(keyPublic);
			}
				
			return mECC.getECDH();
		} else {
			return null;
		}
	}
	
	public byte[] sign(byte[] hash) {
		if ( mKeyAlg.compareTo(KeyAlgorithm.ECr1) == 0 && mECC != null ) {
			return mECC.sign(hash);
		} else if ( ( mKeyAlg.compareTo(KeyAlgorithm.RSA) == 0 ) && ( mRSA != null ) ) {
			if ( mFormatType.compareTo(FormatType.RAW) == 0 ) {
				return mRSA.sign(hash);
			} else {
				// In non-RAW format the raw RSA signature is wrapped as a TLV with tag 0x04; ECC
				// signatures are returned as the helper produces them.
				return SKDERBase.encodeTLV((byte) 0x04, mRSA.sign(hash));
			}
		} else {
			return null;
		}
	}

	public boolean verify(byte[] hash, byte[] sign) {
		if ( mKeyAlg.compareTo(KeyAlgorithm.ECr1) == 0 ) {
			if ( mBinPublicKey != null ) {
				// Verifying against a loaded peer key needs only a helper instance, so a fresh
				// secp256r1 one is used when no key was generated.
				SKSystemECC ecc = ( mECC != null ) ? mECC : new SKSystemECC("secp256r1");
				if ( mFormatType.compareTo(FormatType.RAW) == 0 ) {
					return ( ecc.verifyWithPublicKey(hash, sign, mBinPublicKey) == 0 );
				} else if ( mFormatType.compareTo(FormatType.DER) == 0 ) {
					return ( ecc.verifyWithPublicKeyInfo(hash, sign, mBinPublicKey) == 0 );
				} else {
					return false;
				}
			} else if ( mECC != null ) {
				return ( mECC.verify(hash, sign) == 0 );
			}
		} else if ( mKeyAlg.compareTo(KeyAlgorithm.RSA) == 0 ) {
			// Wraps the hash in a tag-0x04 TLV unless its first byte already is 0x04; an empty
			// hash array throws ArrayIndexOutOfBoundsException here.
			if ( hash[0] != (byte)0x04 ) {
				hash = SKDERBase.encodeTLV((byte) 0x04, hash);
			}
			
			if ( mBinPublicKey != null ) {
				if ( mFormatType.compareTo(FormatType.RAW) == 0 ) {
					return ( new SKSystemRSA().verifyWithPublicKey(hash, sign, mBinPublicKey) == 0 );
				} else if ( mFormatType.compareTo(FormatType.DER) == 0 ) {
					return ( new SKSystemRSA().verifyWithPublicKeyInfo(hash, sign, mBinPublicKey) == 0 );
				} else {
					return false;
				}
			} else if ( mRSA != null ) {
				return ( mRSA.verify(hash, sign) == 0 );
			}
		}
		
		// Reached when the algorithm is neither ECr1 nor RSA, or no key is loaded or held.
		return false;
	}
}
