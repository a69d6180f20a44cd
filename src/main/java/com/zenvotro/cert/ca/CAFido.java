package com.zenvotro.cert.ca;

/**
 * Static facade over the CANative singleton for the FIDO key, signature and PIN calls; every
 * wrapper records its outcome in the shared static error field.
 */
public class CAFido {	
	/**
	 * 초기화를 수행한다. 만일 초기화가 성공한 경우 TRUE 실패한 경우 FALSE를 반환한다.<br>
	 * @see #close()
	 */
	public static boolean open() {
		boolean returnVal = false;
		
		// The native result is kept in returnVal so the caller gets the same boolean whether or
		// not the error field is reset.
		if ((returnVal = ntvInstance().open()) == true) {
			error = 0;
		} 
		else {
			// On failure the error field is copied from CANative.getNativeErr, so getError reports
			// the native code, not a value of its own.
			SETERR();
		}
		
		return returnVal;
	}
	
	/**
	 * 라이브러리 초기화를 진행했을 경우 라이브러리 종료 시 호출한다.
	 * @see #open()
	 */
	public static void close() {
		ntvInstance().close();		
	}
	
	/**
	 * 에러 코드를 반환한다.
	 * @return 에러코드를 반환한다.
	 */
	public static int getError() {
		return error;
	}
	
	/**
	 * CANative에서 발생된 에러코드를 반환한다.
	 * @return CANative에서 발생된 에러코드를 반환한다.
	 */
	public static long getNativeErr() {
		return ntvInstance().getNativeErr();
	}
	
	private static void SETERR() {
		// Narrows the native long to int; a native code outside the int range would be truncated.
		error = (int) ntvInstance().getNativeErr();
	}
	
	private static CANative ntvInstance() {
		return CANative.getInstance();		
	}
	
	private CAFido() {
		
	}
	
	/**
	 * Shared by all callers with no synchronization, so concurrent calls can overwrite each
	 * other's error code.
	 */
	public static int error;	
	
	/**
	 * FIDO KEY를 생성한다.
	 * @param PIN - Authenticator 인증 및 암호화에 사용되는 FIDO 암호
	 * @return 만일 에러가 없는 경우 [0]-서명용 개인키, [1]-서명용 공개키를 반환, 실패한 경우 null을 반환
	 */	
	public static byte[][] genECDSAKey(byte[] PIN) {	
		CANative ntv = ntvInstance();
		
		byte [][] keyPair = null;
		// A null key pair means failure; only then is the native error copied, otherwise the error
		// is cleared to 0.
		if((keyPair = ntv.genECDSAKey(PIN)) == null) {
			SETERR();
		} 
		else {
			error = 0;
		}
		return keyPair;
	}
	
	/**
     * FIDO KEY를 삭제한다.
	 * @param PIN - Authenticator 인증 및 암호화에 사용되는 FIDO 암호
	 * @param PrivKey - 삭제하려는 개인키
	 * @return 에러코드를 반환한다.
	 */
	public static int delECDSAKey(byte[] PIN, byte[] PrivKey) {	
		CANative ntv = ntvInstance();
		
		// Returns the native status as is and also stores it in error, so a caller can read it
		// either way.
		return error = ntv.delECDSAKey(PIN, PrivKey);
	}
	
	/**
	 * Attestation 서명을 생성한다.
	 * @param data - challenge정보 포함된 client-data-json 해시값
	 * @return [0]-사설키, [1]-인증서, [2]-서명생성값 정보를 반환, 실패한 경우 null을 반환
	 */	
	public static byte[][] getAttSign(byte[] data) {		
		CANative ntv = ntvInstance();
		
		byte[][] attSign = ntv.getAttSign(data);
		
		// Only a null result counts as failure; an empty array is returned as success with error
		// 0.
		if(attSign == null) {
			SETERR();
		} else {
			error = 0;
		}		
		
		return attSign;
	}
	
	/**
	 * 서명값을 생성한다.
	 * @param PrivKey - 사설키 정보
	 * @param PIN - 사설키에 해당 하는 인증서 비밀번호
	 * @param data - 서명할 원문
	 * @return 만일 에러가 없는 경우 서명값을 반환, 실패한 경우 null을 반환
	 */
	public static byte[] getSign(byte[] PrivKey, byte[] PIN, byte[] data) {		
		CANative ntv = ntvInstance();
		
		byte[] sign  = ntv.getECDSASign(PrivKey, PIN, data);
		
		if(sign == null) {
			SETERR();
		}else {
			error = 0;
		}
	
		return sign;
	}
	
	/**
	 * 서명값을 검증한다.
	 * @param Cert - 사설키에 해당 하는 인증서
	 * @param Hash - 서명 알고리즘 및 서명 값이 담긴 정보
	 * @param Sign - 서명된 서명값
	 * @return 에러코드를 반환한다.
	 */
	public static int verifySign(byte[] Cert, byte[] Hash, byte[] Sign) {		
		CANative ntv = ntvInstance();
		
		// The native status is both stored and returned; this method does not clear error on its
		// own.
		return error = ntv.verifyECDSASign(Cert, Hash, Sign);
	}
	
	/**
	 * 패턴 값을 변경한다.
	 * @param OldPQR - 기존 패턴값
	 * @param NewPQR - 변경할 새로운 패턴값
	 * @param Cert - 패턴값 변경에 사용할 인증서
	 * @return 에러코드를 반환한다.
	 */
	public static int changePIN(byte[] OldPQR, byte[] NewPQR, byte[] Cert) {
		CANative ntv = ntvInstance();
		
		// Unlike the byte-array wrappers, the int wrappers never call SETERR, so error holds the
		// returned code rather than getNativeErr.
		return error = ntv.changePIN(OldPQR, NewPQR, Cert);
	}
	
	/**
	 * 패턴 값을 삭제한다.
	 * @param PIN - 인증서를 삭제하기 위한 인증서 패턴값
	 * @param Cert - 삭제하려는 인증서 값
	 * @return 에러코드를 반환한다.
	 */
	public static int deletePIN(byte[] PIN, byte[] Cert) {
		CANative ntv = ntvInstance();
		
		return error = ntv.deletePIN(PIN, Cert);
	}
}
