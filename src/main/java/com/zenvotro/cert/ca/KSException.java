package com.zenvotro.cert.ca;

/**
 * 각각의 API에서 발생하는 오류들을 정의하며 발생한 예외에 대한 상황을 설명하기 위해 제공하는 클래스
 * <p>대부분 KSCERTIFICATE 에서 발생하는 오류들을 나타낸다.
 * 
 */
public class KSException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * KS Exception 오류 코드값으로 정상 종료시 SUCC 를 반환한다.
	 */
	public int errorCode;
	
	/**
	 * 예외 발생시 표시될 오류코드 메세지를 설정 및 반환한다.
	 */
	@Override
	public String getMessage() { 
		// Because IS_NEW is true, a stored message wins. A null message falls back to
		// super.getMessage, and an empty one falls through to the translated code.
		if(KSException.IS_NEW) {
			if(Message==null) return super.getMessage();
			else if(Message.length()>0) return Message;
		}
		int er = this.errorCode;
		String returnMesage = "";
		// These codes are translated and given a bracketed suffix; for example, -1001 becomes the
		// translated text followed by "[-1001]".
		if(er == KSException.KS_FAIL_EXCHANGE_KEY || 
		   er == KSException.KS_ERR_CMP_FAIL_TO_UPDATE || 
		   er == KSException.KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID || 
		   er == KSException.KS_ERR_SIGN_FAIL || 
		   er == KSException.KS_FAIL_CONNECT_SERVER ||
		   er == KSException.KS_INVALID_PASSWORD ||
		   er == KSException.KS_FAIL_TO_CHANGE_PASSWORD ||
		   er == KSException.KS_FAIL_TO_SELF_VERIFY ||
		   er == KSException.KS_FAIL_TO_CRL_VERIFY ||
		   er == KSException.KS_FAIL_TO_GET_VIDRANDOM ||
		   er == KSException.KS_FAIL_TO_GET_RANDOM ||
		   er == KSException.KS_FAIL_TO_GET_ENVELOPE ||
		   er == KSException.KS_INVALID_PWD_SHORT_LENGTH || 
		   er == KSException.KS_INVALID_PWD_NO_ALPHABET || 
		   er == KSException.KS_INVALID_PWD_NO_NUMERIC || 
		   er == KSException.KS_INVALID_PWD_NO_SPECIAL_CHAR || 
		   er == KSException.KS_INVALID_PWD_UNAVAILABLE_CHAR
			) {
			return KSUtil.getTranslator().TranslateKSExceptionErrorMessage(this.errorCode)+"["+this.errorCode+"]";
		}
		
		// Every branch, including default, does the same translation, so an error code not listed
		// above still gets a translated message with its code appended.
		switch(er) {
		case FAIL_PKCS_DEC_PRIKEY:
		case FAIL_PKCS_VERIFY:
		case FAIL_PKCS_IO:
		case FAIL_PKCS_BUFFER_OVERFLOW:
		case FAIL_PKCS_ETC:
		case FAIL_CERT_INVALID_INPUT:
		case FAIL_CERT_DELETE:
		case FAIL_KEY_DELETE:
			returnMesage = KSUtil.getTranslator().TranslateKSExceptionErrorMessage(this.errorCode);
			break;
		default:
			returnMesage = KSUtil.getTranslator().TranslateKSExceptionErrorMessage(this.errorCode);
		}
		return returnMesage+"["+this.errorCode+"]";
	}
	
	/**
	 * 메세지와 오류코드 없이 예외 클래스를 생성한다.
	 */
	public KSException() { this.Message = ""; }
	
	/**
	 * 기본의 예외 클래스에서 상속받아 예외 클래스를 생성한다.
	 * @param msg 예외 상황에 대한 기본 설명.
	 */
	public KSException(String msg) { super(msg); this.Message = msg; }
	
	/**
	 * 기본의 예외 클래스에서 상속받아 예외 클래스를 생성한다.
	 * @param msg 예외 상황에 대한 기본 설명.
	 * @param errorNo 예외 상황의 오류코드값
	 */
	public KSException(int errorNo, String msg) { super(msg); Message=""; this.errorCode = errorNo;}
	
	/**
	 * 예외 클래스를 이용해서 예외상황의 오류코드값만을 이용해서 예외 클래스를 생성한다.
	 * @param errorNo 예외 상황의 오류코드값
	 */
	public KSException(int errorNo) { this.Message=""; this.errorCode = errorNo; }
	
	/**
	 * 예외 상황에 대한 별도의 설명 메세지.
	 */
	private String Message = "";
	
	
	
	/********ERROR CODE***********/
	/**
	 * 정상 처리
	 */
	public final static int SUCC                            = 0;
	
	/*System(App) Side Error */
	/**
	 * 온라인 네이티브 라이브러리 초기화를 성공했을 경우의 응답값.
	 */
	public final static int APP_NATIVE_INIT_SUCC            = -3700;
	
	/**
	 * 오프라인 네이티브 라이브러리 초기화를 성공했을 경우의 응답값.
	 */
	public final static int SYSTEM_NATIVE_INIT_SUCC         = -3701;
	
	/**
	 * 오프라인에서 사용하는 디렉토리 (루트를 제외한 마지막 디렉토리부터) 경로를 파라미터로 입력하지
	 * 않았을 경우의 오류값.
	 */
	public final static int PATH_NATIVE_INIT_SUCC           = -3702;
	
	/**
	 * 네이티브 라이브러리를 로드할 수 없을 경우의 오류값.
	 */
	public final static int FAIL_NOT_EXIST_LIBRARY          = -3703;
	
	/**
	 * Decrypt Error Code When decrypting Device Key with Protected Data
	 */
	public final static int EMPTY_PROTECTED_DATA              = -3801;
	/**
	 * Shares the -3800 range with the empty protected-data code above it.
	 */
	public final static int FAILED_TO_DECRYPT_PROTECTED_DATA  = -3802;
	
	/* Crypto Error */
	/**
	 * BLOCKSIZE 가 잘못 되었을 경우의 오류값.
	 */
	public final static int CRYPTO_BLOCKSIZE_IS_INVALID            = -3502;
	
	/**
	 * IV 값이 NULL 일 경우의 오류값.
	 */
	public final static int CRYPTO_IV_IS_NULL                      = -3504;
	
	/**
	 * 대칭키 값이 NULL 일 경우의 오류값.
	 */
	public final static int CRYPTO_KEY_IS_NULL                     = -3505;

	/**
	 * 암호화 PADDING 값이 유효하지 않을 경우의 오류값.
	 */
	public final static int CRYPTO_PADDING_IS_INVALID              = -3506;
	
	/**
	 * 암호화 도중 오류가 발생한 경우의 오류값.
	 */
	public final static int CRYPTO_ENCRYPTING_IS_FAILED            = -3507;
	
	/**
	 * 복호화 도중 오류가 발생한 경우의 오류값.
	 */
	public final static int CRYPTO_DECRYPTING_IS_FAILED            = -3508;
	
	/**
	 * 복호화할 대상 데이터(암호문)가 NULL 인 경우의 오류값.
	 */
	public final static int CRYPTO_PLAINTEXT_IS_NULL            = -3503;
	
	/**
	 * 이동식 가상키패드 암호화를 위한 대칭키 복호화 도중 오류가 발생한 경우의 오류값.
	 */
	public final static int FAIL_TRANSKEY_DECRYPT               = -3501;
	
	/**
	 * KSCertificate 정보(Subject, 만료일, 시작일 등)가 필요할 경우 KSCertificate가 null인 경우의 오류값.
	 */
	public final static int KSCERTIFICATE_IS_NULL               = -3602;
	
	/**
	 * 1000 단위 오류값
	 * */
	public final static int KS_FAIL_CONNECT_SERVER              = -1000;    //서버와 메시지 교환 오류
	/**
	 * The -1000 range codes are among those getMessage formats with the translator and a bracketed
	 * code.
	 */
	public final static int KS_INVALID_PASSWORD                 = -1001;    //사용자 패스워드 비교 시 틀린 경우
	public final static int KS_FAIL_TO_CHANGE_PASSWORD          = -1002;    //비밀번호 변경중 오류 발생
	public final static int KS_FAIL_TO_GET_VIDRANDOM            = -1003;    //VidRandom 취득 오류
	public final static int KS_FAIL_TO_SELF_VERIFY              = -1004;    //자가 사용자 검증 실패
	public final static int KS_FAIL_TO_CRL_VERIFY               = -1005;    //인터넷 경유 CRL 검증 실패
	public final static int KS_FAIL_TO_GET_RANDOM               = -1006;	//난수 생성 실패
	public final static int KS_FAIL_TO_GET_ENVELOPE             = -1007;    //Envelope 생성 실패
	/**
	 * 2000 단위 오류값
	 * */
	public final static int KS_FAIL_EXCHANGE_KEY                =  -2000;   //CMP관련 KEY초기화 실패
	/**
	 * 1100, 1200 단위 오류값
	 * */
	public final static int KS_ERR_CMP_FAIL_TO_UPDATE = -1201; //MAKEMESSAGE
	/**
	 * These sign and CMP codes are also in the translated-message list in getMessage.
	 */
	public final static int KS_ERR_SIGN_FAIL = -1101; //MAKESIGN
	public final static int KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID = -1102; //MAKESIGN
	/**
	 * The -210 to -217 secure-channel codes are not in that list, so they go through the default
	 * translation path.
	 */
	public final static int KS_ERR_FAIL_TO_CONNECT = -210;    //서버 접속 실패
	public final static int KS_ERR_FAIL_TO_HANDSHAKE = -211;    //핸드세이크 실패	
	public final static int KS_ERR_FAIL_TO_KEY_SHARING = -212;    //키 분배실패
	public final static int KS_ERR_FAIL_TO_DECODE_CERT = -213;    //보안 채널상 인증서 디코드 실패	
	public final static int KS_ERR_FAIL_TO_READ_MSG = -214;    //서버메시지 수신 실패
	public final static int KS_ERR_FAIL_TO_WRITE_MSG = -215;    //서버에 메시지 전송 실패
	public final static int KS_ERR_FAIL_TO_ENC_MSG = -216;    //암호화 시도시 실패
	public final static int KS_ERR_FAIL_TO_DEC_MSG = -217;    //복호화 시도시 실패
	
	
	//=============================================================
	//	Offline 에러코드
	//============================================================= 
	/** 개인키 복호화 실패 */
	public static final int FAIL_PKCS_DEC_PRIKEY = -3001;
	/** 전자서명 검증 실패 */
	public static final int FAIL_PKCS_VERIFY = -3002;
	/** 입출력 오류 */
	public static final int FAIL_PKCS_IO = -3003;
	/** 버퍼 Overflow */
	public static final int FAIL_PKCS_BUFFER_OVERFLOW = -3004;
	/** 기타 예외 처리 */
	public static final int FAIL_PKCS_ETC = -3005;
	/** 입력값이 유효하지 않음 */
	public static final int FAIL_CERT_INVALID_INPUT = -3006;
	/** 인증서 폐기 실패 */
	public static final int FAIL_CERT_DELETE = -3007;
	/** 키 삭제 실패 */
	public static final int FAIL_KEY_DELETE = -3008;
	
	//=============================================================
	//	HSA 사용 에러코드
	//============================================================= 
	/** 인증서 로딩 오류 */
	public static final int FAIL_HSA_READ_CERT = -3201;
	/** 데이터 암호화 오류 */
	public static final int FAIL_HSA_ENCRYPTION = -3202;
	/** 데이터 복호화 오류 */
	public static final int FAIL_HSA_DECRYPTION = -3203;
	/** 키교환 세션 초기화 오류 */
	public static final int FAIL_HSA_KEY_INIT = -3204;	
	/** 키교환 마무리 단계 오류 */
	public static final int FAIL_HSA_KEY_FINAL = -3205;
	/** 키교환 시 값 불일치 */
	public static final int FAIL_HSA_NOT_MATCHED = -3206;
	/** 키교환 시 네트워크 읽기 오류 */
	public static final int FAIL_HSA_NETWORK_READ = -3207;
	/** 키교환 시 네트워크 쓰기 오류 */
	public static final int FAIL_HSA_NETWORK_WRITE = -3208;
	/** 키교환 시 네트워크 접속 오류 */
	public static final int FAIL_HSA_NETWORK_CONNECTION = -3209;
	/** 키교환 시 핸드쉐이크 단계 오류(NONCE 수신 실패) */
	public static final int FAIL_HSA_HANDSHAKE = -3210;
	/** VID 설정 오류 */
	public static final int FAIL_HSA_PUTIDV = -3211;
	/** 휴대폰번호 설정 오류 */
	public static final int FAIL_HSA_PUT_PHONENUM = -3212;
	
	
	//=============================================================
	//	QR 에러코드
	//============================================================= 
	/** 인증서 읽기 오류 */ 
	public static final int QR_READING_CERT_IS_FAILED = -3100;
	/** 서버_인증서가 현재 릴리즈 키와 매칭되지 않음 */ 
	public static final int QR_SERVERCERT_IS_INVALID  = -3101;
	/** 암호화 알고리즘이 존재하지 않음*/ 
	public static final int QR_NO_SUCH_ALGORITHM      = -3102;
	/** 키 관리 오류 */  
	public static final int QR_KEY_MANAGEMENT		  = -3103;
	/** 키 저장 실패 */  
	public static final int QR_KEY_STORE			  = -3104;
	/** 복구할 수 없는 키 */
	public static final int QR_UNCOVERABLE_KEY        = -3105;
	/** 지원되지 않는 인코딩 방식 */
	public static final int QR_UNSUPPORTED_ENCODING   = -3106; 
	/** 클라이언트 전자서명 설정 오류 */ 
	public static final int QR_CLIENT_PROTOCOL  	  = -3107; 
	/** 피어 인증서 없음 */ 
	public static final int QR_NO_PEER_CERTIFICATE	  = -3108; 
	/** QR Client Request 메시지 검증 실패 */ 
	public static final int QR_REQUEST_IS_FAILED	  = -3109; 
	/** QR Client Response 메시지 검증 실패 */ 
	public static final int QR_RESPONSE_IS_FAILED	  = -3110;
	/** QR 결과 파싱 실패 */ 
	public static final int QR_PARSING_RESULT_IS_FAILED = -3111;
	/** QR VALUE 값이 유효하지 않은 경우 */
	public static final int QR_VALUE_IS_INVALID 	  = -3112;
	/** QR 코드가 유효하지 않은 경우 */
	public static final int QR_CODE_IS_INVALID 		  = -3113;
	
	
	//=============================================================
	//	AuthPassword 에러코드
	//============================================================= 	
	public static final int KS_INVALID_PWD_SHORT_LENGTH = -1501;
	/**
	 * Only the codes from -1501 to -1505 are in getMessage's explicit list; -1506 to -1509 go
	 * through the default branch, which produces the same format.
	 */
	public static final int KS_INVALID_PWD_NO_ALPHABET = -1502;
	public static final int KS_INVALID_PWD_NO_NUMERIC = -1503;
	public static final int KS_INVALID_PWD_NO_SPECIAL_CHAR = -1504;
	public static final int KS_INVALID_PWD_UNAVAILABLE_CHAR = -1505;
	public static final int KS_INVALID_PWD_REPEATED_SAME_CHARS = -1506;
	public static final int KS_INVALID_PWD_REPEATED_TWO_CHARS = -1507;
	public static final int KS_INVALID_PWD_REPEATED_THREE_CHARS = -1508;
	public static final int KS_INVALID_PWD_CONSECUTIVE_LETTERS = -1509;
	
	//=============================================================
	//	Offline 글로벌 파라미터 에러코드
	//============================================================= 
	public static final int KS_INVALID_CERTIFICATE = -101;
	
	//=============================================================
	//	Offline 인증서 관련 에러코드
	//============================================================= 
	public static final int FAIL_MAKECERTLIST = -3604;
	public static final int PASSWORD_IS_NULL = -3603;
	public static final int HASH_IS_NULL = -3605;
	public static final int FILEINFO_IS_NULL = -3606;
	public static final int PRIVATE_KEY_IS_NULL = -3607;
	public static final int SIGNING_TIME_IS_NULL = -3608;
	
	/**
	 * Compile-time constant that turns on the stored-message path in getMessage; setting it to
	 * false means messages always come from error codes.
	 */
	public final static boolean IS_NEW = true;
	
	
	/**
	 * 인증서 정보 검증 실패의 오류메세지
	 */
	public static final String FAIL_CRL_INVALID_CERT = "해당 인증서는 유효하지 않은 인증서입니다.";
	/**
	 * 인증서 정보 검증 성공의 메세지
	 */
	public static final String SUCC_CRL_VALID_CERT = "해당 인증서는 유효한 인증서입니다.";
	/**
	 * 인증서 정보 검증 서버로부터 응답 메시지를 수신 실패한 오류메세지
	 */
	public static final String FAIL_CRL_RECV_SERVER = "CRL 검증 서버로부터 메시지를 수신할 수 없습니다.";
	/**
	 * 인증서 정보 검증 서버와 핸드쉐이킹 과정에서 실패한 오류메세지
	 */
	public static final String FAIL_CRL_HANDSHAKE = "CRL 검증 서버와 키교환을 실패하였습니다.";
	/**
	 * 인증서 정보 검증 서버로 요청 메시지를 발송실패의 오류메세지
	 */
	public static final String FAIL_CRL_SEND_SERVER = "CRL 검증 서버로 메시지를 전송할 수 없습니다.";
	/**
	 * 인증서 정보 검증 서버에서 인증서 정보를 검증이 불가해서 인증서를 읽을수 없는 경우의 오류메세지
	 */
	public static final String FAIL_CRL_READ_CERT = "인증서를 로드할 수 없습니다.";
	/**
	 * 인증서 정보 검증 서버로 접속 실패의 오류메세지
	 */
	public static final String FAIL_CRL_CONNECT_SERVER = "CRL 검증 서버와 연결할 수 없습니다.";
	
}
