/*
 * Keeps a byte buffer in memory only as AES-CBC ciphertext, under a random 16-byte key and IV made
 * per instance. setData XOR-masks the input through convertBytes and encrypts it. getData reverses
 * both steps and keeps the plaintext in mPlainText until clear or clearAll overwrites it with
 * random bytes. getData throws -3801 until a setData call has succeeded. As a Parcelable it writes
 * key, IV, ciphertext and plaintext as length-prefixed arrays, and the Parcel constructor reads
 * them back in that order.
 */
package com.zenvotro.cert.ca;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureData implements Parcelable, ProtectedData {
	public static final int ERR_SECUREDATA_NORMAL = 0;
	public static final int ERR_SECUREDATA_NOSUCHALGORITHM = -1;
	public static final int ERR_SECUREDATA_NOSUCHPADDING= -2;
	public static final int ERR_SECUREDATA_INVALIDKEY = -3;
	public static final int ERR_SECUREDATA_INVALIDALGORITHM = -4;
	public static final int ERR_SECUREDATA_INVALIDALGORITHMPARAM = -5;
	public static final int ERR_SECUREDATA_ILLEGALBLOCKSIZE = -6;
	public static final int ERR_SECUREDATA_BADPADDING = -7;
	public static final int ERR_SECUREDATA_PLAINTEXTISEMPTY = -20;

	public static final String TAG = "SecureData";

	private byte[] mIV = null;
	private byte[] mKey = null;
	
	private byte[] mCipherText = null;
	private byte[] mPlainText = null;
	/**
	 * Set only on failure paths, so a later successful setData leaves an earlier code in place for
	 * getLastError.
	 */
	private int mErrorCode;

	/**
	 * Null for instances built from a Parcel; the clear methods create it when first needed.
	 */
	private SecureRandom mRandom = null;
	
	/**
	 * A 16-byte key selects AES-128.
	 */
	public SecureData() {
		mRandom = new SecureRandom();
		mIV = new byte[16];
		mRandom.nextBytes(mIV);

		mKey = new byte[16];
		mRandom.nextBytes(mKey);

		mErrorCode = 0;
	}

	/**
	 * Null or empty input leaves no ciphertext and sets the error code to -20.
	 */
	public SecureData(byte[] plainText) {
		this();
		setData(plainText);
	}
	
	public boolean hasData()
	{
		// Becomes true once setData has encrypted something. clearAll scrambles the arrays without
		// nulling them, so this stays true afterwards.
		return (mCipherText != null);
	}

	
	private void clear(byte[] data) {
		if (data != null) {
			if (mRandom == null) mRandom = new SecureRandom();
			mRandom.nextBytes(data);
		}
	}

	//누적된 데이터를 초기화한다.
	public void clearAll() {
		// Overwrites each array in place with random bytes rather than releasing it, so the
		// original key and IV are lost while the fields stay non-null.
		clear(mIV);
		clear(mKey);
		clear(mCipherText);
		clear(mPlainText);
	}

	//평문을 이미 갖고 있는 경우
	public void clearPlain() { clear(); }
	

	/*****************************************************************************
	 * Private Programm
	 *****************************************************************************/
	// Returns a copy with every byte XOR-masked by 0x82.
	private byte[] convertBytes(byte[] orgBytes) {
		// XOR with 0x82 is its own inverse, so the same method masks before encryption and unmasks
		// after decryption; 0x41 becomes 0xC3 and back again. The input array is copied, not
		// changed.
		byte[] reBytes = Arrays.copyOf(orgBytes, orgBytes.length);
		for (int i = 0; i< reBytes.length; i++) {
			reBytes[i] = (byte) (reBytes[i] ^ 0x82);
		}
		return reBytes;
	}
	
	private void write2parcel(Parcel out, byte[] data) {
		// Null and empty arrays both write only a zero length, and the Parcel constructor then
		// leaves that field null.
		if (data ==  null || data.length == 0) {
			out.writeInt(0);
		} else {
			out.writeInt(data.length);
			out.writeByteArray(data);
		}
	}
	
	/*****************************************************************************
	 * Public Programm	
	 *****************************************************************************/
	public static String getVersion() { return "20160216";}

	public int getLastError() { return mErrorCode; }

	@Override
	public byte[] getData() throws KSException {
		// Decrypts with the stored key and IV, then unmasks with convertBytes.
		if ((mCipherText == null) || (mCipherText.length == 0)) {
			throw new KSException(-3801); //"EC_SECUREDATA_NOT_HAS_ENCRYPTED_DATA"
		}
		try {
			Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec mSKeySpec = new SecretKeySpec(mKey, "AES");
			mCipher.init(Cipher.DECRYPT_MODE, mSKeySpec, new IvParameterSpec(mIV));
			mPlainText = mCipher.doFinal(mCipherText);
			mPlainText = convertBytes(mPlainText);
			// Returns the mPlainText field itself, so a later clear() overwrites the very array
			// the caller holds.
			return mPlainText;
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
			throw new KSException(-3802); //"EC_SECUREDATA_DECRYPTION_IS_FAIL"
		}
	}

	public int setData(final byte[] plainText) {
		if (plainText == null || plainText.length == 0) {
			mErrorCode = ERR_SECUREDATA_PLAINTEXTISEMPTY;
			return mErrorCode;
		}

		// The previous ciphertext is scrambled before the new one replaces it.
		if (mCipherText != null) {
			clear(mCipherText);
		}

		Cipher mCipher;
		SecretKeySpec mSKeySpec = new SecretKeySpec(mKey, "AES");
		
		try {
			mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			mCipher.init(Cipher.ENCRYPT_MODE, mSKeySpec, new IvParameterSpec(mIV));
			// The caller's array is neither changed nor kept; only the masked copy is encrypted.
			mCipherText = mCipher.doFinal(convertBytes(plainText));
			return ERR_SECUREDATA_NORMAL;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mErrorCode = ERR_SECUREDATA_NOSUCHALGORITHM;
			return ERR_SECUREDATA_NOSUCHALGORITHM;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			mErrorCode = ERR_SECUREDATA_NOSUCHPADDING;
			return ERR_SECUREDATA_NOSUCHALGORITHM;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			mErrorCode = ERR_SECUREDATA_INVALIDKEY;
			return ERR_SECUREDATA_INVALIDKEY;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			mErrorCode = ERR_SECUREDATA_INVALIDALGORITHMPARAM;
			return ERR_SECUREDATA_INVALIDALGORITHMPARAM;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			mErrorCode = ERR_SECUREDATA_ILLEGALBLOCKSIZE;
			return ERR_SECUREDATA_ILLEGALBLOCKSIZE;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			mErrorCode = ERR_SECUREDATA_BADPADDING;
			return ERR_SECUREDATA_BADPADDING;
		}
	}
	
	/*****************************************************************************
	 * for Parcelable	
	 *****************************************************************************/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order of key, IV, ciphertext and plaintext must match the reads in the Parcel
		// constructor.
		write2parcel(out, mKey);	
		write2parcel(out, mIV);
		write2parcel(out, mCipherText);
		write2parcel(out, mPlainText);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public SecureData createFromParcel(Parcel in) {
			return new SecureData(in);
		}

		@Override
		public SecureData[] newArray(int size) {
			return new SecureData[size];
		}
	};

	/**
	 * Does not call the no-argument constructor, so fields read with length zero stay null,
	 * mRandom is null and mErrorCode is 0.
	 */
	public SecureData(Parcel in) {
		int len; 
		
		len = in.readInt(); //KEY
		// The length written by write2parcel sizes the array that readByteArray then fills.
		if (len > 0) {
			mKey = new byte[len];
			in.readByteArray(mKey);
		}
		
		len = in.readInt(); //IV
		if (len > 0) {
			mIV = new byte[len];
			in.readByteArray(mIV);
		}

		len = in.readInt(); //CipherText
		if (len > 0) {
			mCipherText = new byte[len];
			in.readByteArray(mCipherText);
		}

		len = in.readInt(); //PlainText
		if (len > 0) {
			mPlainText = new byte[len];
			in.readByteArray(mPlainText);
		}
	}

	@Override
	public void clear() {
		// Scrambles only the cached plaintext. Key, IV and ciphertext stay intact, so getData can
		// decrypt again.
		if (mPlainText != null) {
			if (mRandom == null) mRandom = new SecureRandom();
			mRandom.nextBytes(mPlainText);
		}
	}
}
