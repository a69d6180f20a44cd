package com.zenvotro.cert.ca;

/**
 * OTP 키 생성 및 OTP 값 생성을 수행하는 클래스
 */
public class CAOneTimePassword {		
	/**
	 * 초기화를 수행한다. 만일 초기화가 성공한 경우 TRUE 실패한 경우 FALSE를 반환한다.
	 * @return 성공한 경우 true, 실패한 경우 false
	 */
	public static boolean open() {
		boolean returnVal = false;
		
		// On success the error is cleared; on failure it is copied from the native error.
		if ((returnVal = ntvInstance().open()) == true) {
			error = 0;
		} 
		else {
			SETERR();
		}
		
		return returnVal;
	}
	
	/**
	 * 라이브러리 초기화를 진행했을 경우 라이브러리 종료 시 호출한다.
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
		error = (int) ntvInstance().getNativeErr();
	}
	
	private static CANative ntvInstance() {
		return CANative.getInstance();		
	}
	
	private CAOneTimePassword() {
		
	}
	
	/**
	 * Not synchronized and shared across threads, and separate from CAFido.error.
	 */
	public static int error;
	
    /**
     * ECDH 키를 생성한다.
	 * @param pwd - 키 생성을 위한 패스워드
	 * @return 만일 에러가 없는 경우 키 정보를 반환, 실패한 경우 null을 반환
	 */	
	public static byte[][] genECDHKey(byte[] pwd) {		
		CANative ntv = ntvInstance();
		
		// A null result triggers SETERR; any non-null array, even an empty one, resets error to 0.
		byte[][] DHKey = ntv.genECDHKey(pwd);
		
		if(DHKey == null) {
			SETERR();
		} else {
			error = 0;
		}		
		
		return DHKey;
	}
	
	
    /**
     * OTP Value를 생성한다.
     * @param CertDER - 인증서
	 * @param CounterOrChall - 카운터 또는 챌린지값
     * @param UserID - 아이디
	 * @param pin - 인증서와 쌍이되는 개인키의 암호값
	 * @return 만일 에러가 없는 경우 값을 반환, 실패한 경우 null을 반환
	 */	
	public static byte[] makeOTPValue(byte[] CertDER, byte[] CounterOrChall, byte[] UserID, byte[] pin) {		
		CANative ntv = ntvInstance();
		
		// The UserID argument is passed to the native Parameter slot and pin to the Pin slot, in
		// that order.
		byte[] otp = ntv.makeOTPValue(CertDER, CounterOrChall, UserID, pin);
		
		if(otp == null) {
			SETERR();
		}else {
			error = 0;
		}
	
		return otp;
	}
}
