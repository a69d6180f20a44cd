/*
 * Wraps a javax.crypto Cipher built from a transformation string and runs one-shot encryption or
 * decryption with a key and IV held on the instance. setKey and setIV keep the caller's arrays and
 * build the specs that process passes to Cipher.init. encrypt supplies a random key, and for
 * non-ECB modes a random IV, when none has been set. Failures print the stack trace, record an
 * error code and string, and make process return null.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SKSystemCipher extends SKDefine {
	private Cipher mCipher = null;
	private byte[] mKey = null;
	private byte[] mIV = null;
	private int mBlockSize = 0;
	
	private String mAlgorithm = null;
	private String mMode = null;
	private String mPadding = null;
	
	SecretKeySpec mKeySpec = null;
	IvParameterSpec mIVSpec = null;
	
	/**
	 * The transformation needs three slash-separated parts, such as AES/CBC/PKCS5Padding, because
	 * mode and padding are read from fixed indexes. If the provider rejects it, mCipher stays null
	 * and mBlockSize stays 0.
	 */
	public SKSystemCipher(String cipherInstance) {
		reset();
		
		try {
			mCipher = Cipher.getInstance(cipherInstance);
			String[] arr = cipherInstance.split("/");
			mAlgorithm = arr[0];
			mMode = arr[1];
			mPadding = arr[2];
			mBlockSize = mCipher.getBlockSize();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

			mLastErrorCode = ERROR_NoSuchAlgorithmException;
			mLastErrorString = "ERROR_NoSuchAlgorithmException";
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			
			mLastErrorCode = ERROR_NoSuchPaddingException;
			mLastErrorString = "ERROR_NoSuchPaddingException";
		}
	}
	
	/**
	 * Zeroes the key and IV arrays in place; because setKey and setIV keep the references they are
	 * given, the caller's own arrays are wiped too.
	 */
	public void clear() {
		if ( mIV != null ) {
			for ( int i = 0; i < mIV.length; i++ ) {
				mIV[i] = 0;
			}
		}
		

		if ( mKey != null ) {
			for ( int i = 0; i < mKey.length; i++ ) {
				mKey[i] = 0;
			}
		}
		
		mKeySpec = null;
		
		return;
	}
	
	/**
	 * A key must be set first, and for non-ECB modes the IV used for encryption as well, because
	 * decryption never generates them.
	 */
	public byte[] decrypt(byte[] encData) {
		reset();
		
		return process(Cipher.DECRYPT_MODE, encData);
	}
	
	public byte[] encrypt(byte[] plainData) {
		reset();
		
		SKSystemRandom rand = new SKSystemRandom();
		
		if ( mKey == null ) {
			// The generated key is one block long, so AES with its 16-byte block gets a 16-byte
			// key.
			mKey = rand.nextBytes(mBlockSize);
			setKey(mKey);
		}
		
		if ( mMode.equalsIgnoreCase("ECB") == false && mIV == null ) {
			mIV = rand.nextBytes(mBlockSize);
			setIV(mIV);
		}
		
		return process(Cipher.ENCRYPT_MODE, plainData);
	}
	
	public byte[] process(int opmode, byte[] data) {
		reset();

		try {
			// Initialising on every call makes each call a complete operation with the current key
			// and IV; in ECB mode mIVSpec is null, which Cipher.init accepts.
			mCipher.init(opmode, mKeySpec, mIVSpec);
			return mCipher.doFinal(data);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			
			mLastErrorCode = ERROR_InvalidKeyException;
			mLastErrorString = "ERROR_InvalidKeyException";
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			
			mLastErrorCode = ERROR_InvalidAlgorithmParameterException;
			mLastErrorString = "ERROR_InvalidAlgorithmParameterException";
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			
			mLastErrorCode = ERROR_IllegalBlockSizeException;
			mLastErrorString = "ERROR_IllegalBlockSizeException";
		} catch (BadPaddingException e) {
			e.printStackTrace();
			
			mLastErrorCode = ERROR_BadPaddingException;
			mLastErrorString = "ERROR_BadPaddingException";
		}
		
		return null;
	}
	
	public int setIV(byte[] iv) {
		mIV = iv;
		mIVSpec = new IvParameterSpec(mIV);
		
		return 0;
	}
	
	public int setKey(byte[] key) {
		mKey = key;
		mKeySpec = new SecretKeySpec(mKey, mAlgorithm);
		
		return 0;
	}
	
	public int getBlockSize() {
		return mBlockSize;
	}
}
