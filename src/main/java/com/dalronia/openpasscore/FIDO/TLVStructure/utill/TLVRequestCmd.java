package com.dalronia.openpasscore.FIDO.TLVStructure.utill;

/**
 * Holds the fields of one request command as package-level fields, with no behaviour of its own.
 */
public class TLVRequestCmd {

	/**
	 * 요청 명령 정보
	 * b_KHAccessToken : KHAccessToken
	 * b_Username	: 인증 식별자
	 * b_AppID 	:	App ID
	 * b_AuthenticatorIdnex 		: 단말 인증자 index
	 * b_VerificationToken 		: VerificationToken
	 * b_FinalChallenge    		: FinalChallenge
	 * s_AttestationType 		: AttestationType
	 */
	byte[] b_KHAccessToken, b_Username, b_AppID, b_VerificationToken, b_FinalChallenge;
	short s_AttestationType;
	byte b_AuthenticatorIdnex;
	
}
