/*
 * Shared string and int constants for FIDO work: operation type names, integer codes named for
 * activity results, key names, result and error codes, and fixed identifier strings.
 */
package com.dalronia.openpasscore.FIDO;

public class FidoConstants {
	public static final String FIDO_TYPE_REG= "reg";
	public static final String FIDO_TYPE_AUTH = "auth";
	public static final String FIDO_TYPE_DEREG = "dereg";
	public static final String FIDO_TYPE_SSIGN= "ssign";
	public static final String FIDO_TYPE_TC= "tc";
	
	/**
	 * The three values are distinct, so a result carrying one of these codes can be matched to
	 * exactly one constant.
	 */
	public static final int REG_ACTIVITY_RES = 1;
	public static final int AUTH_ACTIVITY_RES = 2;
	public static final int DEREG_ACTIVITY_RES = 3;

	public static final String APPID = "APPID";
    public static final String REQMSG = "REQMSG";
    public static final String OPERATION = "OPERATION";
    public static final String SESSIONID = "SESSIONID";
    public static final String AUTHTYPE = "AUTHTYPE";

	//ERROR_CODE

	public static final String SUCCESS_CD = "0x0000001";	//성공
	public static final String CANCLE_CD = "0x0000002";		//사용자 취소
	public static final String NETWORK_ERREOR_CD = "0x0000003";		//네트워크 에러
	public static final String AUTHFAIL_ERROR_CD = "0x0000004";		//사용자 인증 오류
	public static final String LOCAL_AUTHFAIL_ERROR_CD = "0x0000005";		//로컬 사용자 인증 오류
	public static final String NO_REG = "0x0000006";		//등록되지않은 디바이스
	public static final String AUTHFAIL_NORMAL_LOGIN = "0x0000007";	//일반로그인 해달라고 요청하는 값

	/**
	 * Each of these results is given twice, as a string and as an int with the same digits, for
	 * example "10" and 10. Keep each pair in step when changing either one.
	 */
	public static final String FIDO_RESULT_SUCCESS_CD = "10";	//성공
	public static final int FIDO_RESULT_SUCCESS = 10;	//성공

	public static final String FIDO_RESULT_FAIL_CD = "11"; 	//실패 및 취소
	public static final int FIDO_RESULT_FAIL = 11; 	//실패 및 취소

	/**
	 * Codes 12 and 13 exist only as strings, with no int counterpart.
	 */
	public static final String FIDO_RESULT_SUCCESS_CD_AAID = "12"; 	//AAID 정보 수신
	public static final String FIDO_RESULT_SUCCESS_CD_KEYID = "13"; 	//KEYID 정보 수신

	public static final String PIN = "PIN";

	public static final String DATA = "DATA";
	public static final String AAID_PIN = "0036#0101";
	public static final String AAID_FINGER = "0036#0001";
	public static final String FINGER = "FINGER";

	public static final String USERID = "USERID";

	public static final String PIN_IMPORTKEY = "PIN_IMPORTKEY";

	public static final String HISTORY = "HISTORY";

	/**
	 * Same string as AUTHFAIL_NORMAL_LOGIN, so comparing a received code with either constant
	 * gives the same answer.
	 */
	public static final String ALL_REG = "0x0000007";


}
