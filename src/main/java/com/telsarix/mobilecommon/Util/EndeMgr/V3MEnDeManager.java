/*
 * Wraps three helpers behind one object: a CRC checksum, a SEED cipher, and an AES cipher keyed by
 * an MD5 text of a password. The type given to the constructor creates exactly one helper and
 * leaves the other two null. A method meant for another type then does nothing and returns null,
 * or -1 for the CRC methods. Exceptions thrown by the cipher helpers are caught and also come back
 * as null.
 */
package com.telsarix.mobilecommon.Util.EndeMgr;

public class V3MEnDeManager {
	
	public static final int ENDEMGR_CRC=1, ENDEMGR_SEED=2, ENDEMGR_AESHASH=3;
	
	private V3MCrc mCrc=null;
	private V3MSeed mSeed=null;
	private V3MAesHash mAesHash=null;
	private String mOneHashedPassword=null;
	
	/**
	 * An unknown type leaves every helper null, so every method returns null or -1. For SEED, the
	 * password becomes the key only when it is not null.
	 */
	public V3MEnDeManager(int type, String aOneHashedPassword) {
		if( ENDEMGR_CRC == type ) {
			mCrc = new V3MCrc();
			mSeed = null;
			mAesHash = null;
			mOneHashedPassword = null;
		} else if( ENDEMGR_SEED == type ) {
			mCrc = null;
			mSeed = new V3MSeed();
			if( aOneHashedPassword != null ) {
				mSeed.setKey(aOneHashedPassword);
			}
			mAesHash = null;
			mOneHashedPassword = null;
		} else if( ENDEMGR_AESHASH == type ) {
			mCrc = null;
			mSeed = null;
			mAesHash = new V3MAesHash();
			// The cipher's key is derived from the MD5 text of the given password; this works only
			// because mAesHash was set on the line above.
			mOneHashedPassword=getAhnMd5FromString(aOneHashedPassword);
		} else {
			mCrc = null;
			mSeed = null;
			mAesHash = null;
			mOneHashedPassword = null;
		}
	}
	
	public byte[] getAhnAesEncryptFromByteAndStringKey(byte[] aEncrypted) {		
		byte[] result=null;
		
		if( mAesHash != null ) {
			try {
				result =  mAesHash.encrypt(aEncrypted, mOneHashedPassword);
			} catch (Exception ex) {
			}
		}
		
		return result;
	}
	
	public byte[] getAhnAesDecryptFromByteAndStringKey(byte[] aEncrypted) {		
		byte[] result=null;
		
		if( mAesHash != null ) {
			// AES works on 16-byte blocks, so input whose length is not a multiple of 16 (for
			// example 30 bytes) returns null without calling the cipher.
			if( aEncrypted.length % 16 == 0 ) {
				try {
					result =  mAesHash.decrypt(aEncrypted, mOneHashedPassword);
				} catch (Exception ex) {
				}
			} else result=null;
		}
		
		return result;
	}
	
	/**
	 * The constructor uses this to turn the password into the AES key; it returns null unless the
	 * manager was built with ENDEMGR_AESHASH.
	 */
	public String getAhnMd5FromString(String aMd5String) {
		String result=null;
		if( mAesHash != null ) {
			result = mAesHash.getMd5Result(aMd5String);
		}
		
		return result;
	}
	
	public long getAhnCRCFromByte2Long(byte[] aSource) {
		long result=-1;
		
		if( mCrc != null ) {
			// The helper writes the checksum into crc[0], a one-element array used as an out
			// parameter.
			long[] crc = new long[1];
			mCrc.GetFileCRC(aSource, aSource.length, crc);
			result = crc[0];
		}
		
		return result;
	}
	
	public long getAhnCRCFromFileName(String aFileName) {
		long result=-1;
		
		if( mCrc != null ) {
			long[] crc = new long[1];
			// Checksums the file named by path rather than a buffer; -1 also means the manager is
			// not of CRC type.
			mCrc.UIM_GetFileCRC(aFileName, crc);
			result = crc[0];
		}
		
		return result;
	}
	
	public long getAhnCRCFromByte2Long(byte[] aSource, int aSourceLen) {
		long result=-1;
		
		if( mCrc != null ) {
			long[] crc = new long[1];
			mCrc.GetFileCRC(aSource, aSourceLen, crc);
			result = crc[0];
		}
		
		return result;
	}

	public String getAhnCRCFromByte2Hex(byte[] aSource) {
		String result=null;
		
		if( mCrc != null ) {
			long[] crc = new long[1];
			mCrc.GetFileCRC(aSource, aSource.length, crc);
			// Long.toHexString drops leading zeros, so a checksum of 0x0ABC gives "ABC", not
			// "00000ABC".
			result = Long.toHexString(crc[0]).toUpperCase();
		}
		
		return result;
	}
	
	public long getAhnCRCFromString2Long( String aSrc ) {
		// getBytes uses the platform default charset, so the checksum of non-ASCII text depends on
		// that charset.
		return getAhnCRCFromByte2Long( aSrc.getBytes() );
	}
	
	public String getAhnCRCFromString2Hex( String aSrc ) {
		return getAhnCRCFromByte2Hex( aSrc.getBytes() );
	}
	
	public byte[] getAhnSeedDecryptFromByte( byte[] aEncrypted ) {
		byte[] result = null;
		
		if( mSeed != null ) {
			try {
				result = mSeed.decrypt(aEncrypted);
			} catch (Exception ex) {
				result=null;
			}
		}
		
		return result;
	}
	
	public byte[] getAhnSeedEncryptFromByte( byte[] aPlain ) {
		byte[] result = null;
		
		if( mSeed != null ) {
			try {
				result = mSeed.encrypt(aPlain);
			} catch (Exception ex) {
				result=null;
			}
		}
		
		return result;
	}
	
	public byte[] getAhnSeedDecryptFromString( String aEncrypted ) {
		// The string is turned into bytes with the default charset before decrypting.
		return getAhnSeedDecryptFromByte( aEncrypted.getBytes() );
	}
	
	public byte[] getAhnSeedEncryptFromString( String aPlain ) {
		return getAhnSeedEncryptFromByte( aPlain.getBytes() );
	}
}
