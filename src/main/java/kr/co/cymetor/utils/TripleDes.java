/*
 * Encrypts and decrypts byte arrays with DES or Triple DES through the JCA Cipher API, using one
 * key held in a static field shared by all calls. A caller first stores the key with setDESKey or
 * setKey. Then encrypt or decrypt builds a Cipher from the transformation string, gets the key
 * through getKey and runs doFinal. Any failure is printed and the method returns null. desPadding
 * pads hex strings out to whole 8-byte blocks.
 */
package kr.co.cymetor.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDes {

	/**
	 * 사용자 설정 키 바이트 배열
	 */
	private static byte[] keyBytes = null;



	public static void setDESKey( byte[] _keyBytes ) {
		// The array is stored as given and read by every later getKey call; a DESede key spec
		// needs at least 24 bytes.
		keyBytes = _keyBytes;
	}



	/**
	 * 3DES 키 설정
	 *
	 * @param structuredData
	 *            16바이트 키 데이터
	 */
	public static void setKey( byte[] structuredData ) {

		//데이터 사이즈 확장
		byte[] newKeyBytes = new byte[24];
		// Turns a 16-byte key into 24 bytes: bytes 0-15 are copied, then bytes 0-7 are repeated at
		// 16-23, giving K1 K2 K1. Input shorter than 16 bytes throws here.
		System.arraycopy(structuredData, 0, newKeyBytes, 0, 16);
		System.arraycopy(structuredData, 0, newKeyBytes, 16, 8);

		keyBytes = newKeyBytes;
	}



	/**
	 * 3des 또는 des 키 생성
	 *
	 * @param encAlgori
	 *            사용할 알고리즘 정보 ex)DESede/ECB/NoPadding
	 * @return 생성된 키
	 */
	public static Key getKey( String encAlgori ) {
		Key key = null;
		try {
			// A transformation such as "DESede/ECB/NoPadding" gets a Triple DES key; any other
			// string gets a DES key built from the first 8 key bytes. On an exception this returns
			// null, and the later cipher.init then fails inside encrypt or decrypt.
			if ( encAlgori.contains("DESede") ) {
				return getKey2(keyBytes);
			}
			key = getKey1(keyBytes);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return key;
	}



	public static Key getKey1( byte[] arrBTmpKey ) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		DESKeySpec desKeySpec = new DESKeySpec(arrBTmpKey);
		SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
		return skey;
	}



	public static Key getKey2( byte[] arrBTmpKey ) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		DESedeKeySpec desKeySpec = new DESedeKeySpec(arrBTmpKey);
		SecretKey skey = SecretKeyFactory.getInstance("DESede").generateSecret(desKeySpec);
		return skey;
	}



	/**
	 * 데이터를 지정한 알고리즘으로 암호화 하여 byte 배열로 반환한다.
	 * DESede/CBC 인 경우 0으로 채운 IV값을 사용한다.
	 *
	 * @param addBeforeHex
	 *            암호화할 데이터
	 * @return 암호화 된 결과 배열
	 */
	public static byte[] encrypt( byte[] addBeforeHex, String encAlgoriStr ) {

		// Null or empty input returns null before any cipher or key is built.
		if ( addBeforeHex == null || addBeforeHex.length == 0 ) {
			return null;
		}

		byte[] result = null;

		try {
			Cipher cipher = Cipher.getInstance(encAlgoriStr);

			// Only transformations containing "DESede/CBC" get the explicit all-zero 8-byte IV in
			// this method.
			if ( encAlgoriStr.contains("DESede/CBC") ) {
				final byte[] data = { 0, 0, 0, 0, 0, 0, 0, 0 };
				IvParameterSpec paramSpec = new IvParameterSpec(data);

				cipher.init(Cipher.ENCRYPT_MODE, getKey(encAlgoriStr), paramSpec);
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, getKey(encAlgoriStr));
			}

			result = cipher.doFinal(addBeforeHex);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return result;
	}



	/**
	 * 데이터를 지정한 알고리즘으로 복호화 하여 byte 배열로 반환한다.
	 * CBC 인 경우 0으로 채운 IV값을 사용한다.
	 *
	 * @param encHex
	 *            복호화할 데이터
	 * @return 복호화 된 결과 배열
	 */
	public static byte[] decrypt( byte[] encHex, String encAlgoriStr ) {
		if ( encHex == null || encHex.length == 0 ) {
			return null;
		}

		byte[] result = null;

		try {
			Cipher cipher = Cipher.getInstance(encAlgoriStr);

			// Here any transformation containing "CBC" gets a zero IV, since new byte[8] is all
			// zeros.
			if ( !encAlgoriStr.contains("CBC") ) {
				cipher.init(Cipher.DECRYPT_MODE, getKey(encAlgoriStr));
				result = cipher.doFinal(encHex);
			} else {
				byte[] data = new byte[8];
				IvParameterSpec paramSpec = new IvParameterSpec(data);

				cipher.init(Cipher.DECRYPT_MODE, getKey(encAlgoriStr), paramSpec);
				result = cipher.doFinal(encHex);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return result;
	}



	/**
	 * des로 암호화를 하기위해 ISO9797 METHOD 중 2) padding 규칙을 따른다.
	 * @param des 입력데이터
	 * @return padding 추가 결과
	 */
	public static String desPadding( String des ) {
		String resultStr = des + "80";
        // Assumes even-length hex. For example, "1234" becomes "123480", which is 3 bytes, so
        // (8-3)%8=5 "00" pairs follow, giving 8 bytes. For 7-byte input, "80" fills the block
        // exactly and 0 pairs are added.
        int paddingNum = (8 - ((resultStr.length() / 2) % 8)) % 8;

        for(int i=0;i<paddingNum; i++){
            resultStr += "00";
        }
        return resultStr;
	}

}
