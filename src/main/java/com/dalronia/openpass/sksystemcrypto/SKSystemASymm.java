package com.dalronia.openpass.sksystemcrypto;

/**
 * Failures show up in return values, not exceptions. sign and the encrypt methods return null on
 * failure. Every verify method returns 1 on success and 0 otherwise, so callers must test for 1
 * rather than for non-zero. sign uses the private key the implementation holds. The verify and
 * encrypt variants take the peer key as a certificate, a public key or public key info.
 */
public interface SKSystemASymm {
	
	/**
	 * Description: 지정한 이름으로 키 쌍을 생성한다.
	 */
	public int makeKeyPair(String keyname);

	/**
	 * Description: 받은 개인키 정보를 이용하여 개인키로서 plain을 서명한다.
	 *
	 *  @param plain 서명할 평문
	 *  @return sign 서명된 데이터 , 실패 시 null
	 */
	public byte[] sign(byte[] plain);

	/**
	 * Description: 받은 개인키 정보를 이용하여 공개키로서 sign을 검증한다.
	 *
	 *  @param plain 검증할 서명한 평문
	 *  @param sign 검증할 sign 
	 *  @return 1 검증 성공, 0  실패 
	 */
	public int verify(byte[] plain, byte[] sign);

	/**
	 * Description: 상대편과 사설인증서의 서명 검증에 사용한다.
	 *
	 *  @param plain 검증할 서명한 평문
	 *  @param sign 검증할 sign 
	 *  @param certificate 검증에 사용할 사설 인증서 
	 *  @return 1 검증 성공, 0  실패 
	 */
	public int verifyWithCertificate(byte[] plain, byte[] sign, byte[] certificate);
	
	/**
	 * Description: 상대편과 공개키의 서명 검증에 사용한다.
	 *
	 *  @param plain 검증할 서명한 평문
	 *  @param sign 검증할 sign 
	 *  @param pubkey 검증에 사용할 공개키 
	 *  @return 1 검증 성공, 0  실패 
	 */
	public int verifyWithPublicKey(byte[] plain, byte[] sign, byte[] pubkey);
	
	
	/**
	 * Description: 상대편과 공개키정보의 서명 검증에 사용한다.
	 *
	 *  @param plain 검증할 서명한 평문
	 *  @param sign 검증할 sign 
	 *  @param pubkeyInfo 검증에 사용할 공개키정보 
	 *  @return 1 검증 성공, 0  실패 
	 */
	public int verifyWithPublicKeyInfo(byte[] plain, byte[] sign, byte[] pubkeyInfo); 


	/**
	 * Description: 상대편과 인증서의 암호화 전송에 사용한다.
	 *
	 *  @param plain 암호화 할 평문
	 *  @param certificate 암호화에 사용될 사설 인증서
	 *  @return enc 암호화된 데이터 , 실패 시 null
	 */
	public byte[] encryptWithCertificate(byte[] plain, byte[] certificate);
	

	/**
	 * Description: 상대편과 공개키의 암호화 전송에 사용한다.
	 *
	 *  @param plain 암호화 할 평문
	 *  @param pubkey 암호화에 사용될 공개키
	 *  @return enc 암호화된 데이터 , 실패 시 null
	 */
	public byte[] encryptWithPublicKey(byte[] plain, byte[] pubkey);
	
	/**
	 * Description: 상대편과 공개키정보의 암호화 전송에 사용한다.
	 *
	 *  @param plain 암호화 할 평문
	 *  @param pubkeyinfo 암호화에 사용될 공개키정보
	 *  @return enc 암호화된 데이터 , 실패 시 null
	 */
	public byte[] encryptWithPublicKeyInfo(byte[] plain, byte[] pubkeyinfo);
}
