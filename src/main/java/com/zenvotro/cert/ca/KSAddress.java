package com.zenvotro.cert.ca;

/**
 * 각 CA 제휴사 별 서버 접속을 위한 정보 모음
 *
 */
public class KSAddress {
	/**
	 * Each CA has a TEST and a REAL endpoint; for some CAs both point to the same host and port.
	 */
	public final static String CA_YESSIGN_IP_TEST  = "203.0.113.41";
	public final static int    CA_YESSIGN_PORT_TEST = 4512;
	
	public final static String CA_YESSIGN_IP_REAL  = "203.0.113.40";
	public final static int    CA_YESSIGN_PORT_REAL = 4512;
	
	public final static String CA_DALRONIA_IP_TEST   = "203.0.113.31";
	public final static int    CA_DALRONIA_PORT_TEST = 4099;
	
	public final static String CA_DALRONIA_IP_REAL   = "203.0.113.30";
	public final static int    CA_DALRONIA_PORT_REAL = 4099;
	
	public final static String CA_SIGNGATE_IP_TEST   = "203.0.113.20";
	public final static int    CA_SIGNGATE_PORT_TEST = 4502;
	
	public final static String CA_SIGNGATE_IP_REAL   = "203.0.113.20";
	public final static int    CA_SIGNGATE_PORT_REAL = 4502;
	
	public final static String CA_CROSSCERT_IP_TEST   = "203.0.113.10";
	public final static int    CA_CROSSCERT_PORT_TEST = 4512;
	
	public final static String CA_CROSSCERT_IP_REAL   = "203.0.113.10";
	public final static int    CA_CROSSCERT_PORT_REAL = 4512;
	
	public final static String RA_YESSIGN_IP         = "203.0.113.50";
	public final static int    RA_YESSIGN_PORT       = 19610;
	
	/**
	 * Mode flags for getCaIp and getCaPort. Only REAL is compared, so any other value selects the
	 * test endpoint.
	 */
	public final static int TEST = 1;
	public final static int REAL = 0;
	
	/**
	 * Partner codes used as switch labels. The same values appear in the documentation of each
	 * getter.
	 */
	public final static int YESSIGN     = 200;
	public final static int DALRONIA   = 300;
	public final static int SIGNGATE    = 400;
	public final static int CROSSCERT   = 500;
	
	/**
	 * RA서버 IP를 취득하는 메소드
	 * @param result CA 제휴사 번호값 (YESSIGN, DALRONIA, SIGNGATE, CROSSCERT)
	 * @return RA서버 IP
	 */
	public static String getRaIp(int result) {
		String returnVal = "";
		
		// Only YESSIGN has an RA server; every other code gets an empty string.
		switch(result) {
		case YESSIGN:
			returnVal = RA_YESSIGN_IP;
			break;
		}
		
		return returnVal;
	}
	
	/**
	 * RA서버 Port를 취득하는 메소드
	 * @param result CA 제휴사 번호값 (YESSIGN, DALRONIA, SIGNGATE, CROSSCERT)
	 * @return RA서버 Port
	 */
	public static int getRaPort(int result) {
		int returnVal = 0;
		
		// Unknown codes and every CA except YESSIGN return port 0.
		switch(result) {
		case YESSIGN:
			returnVal = RA_YESSIGN_PORT;
			break;
		}
		
		return returnVal;
	}
	
	/**
	 * CA서버 Ip를 취득하는 메소드
	 * @param result CA 제휴사 번호값 (YESSIGN, DALRONIA, SIGNGATE, CROSSCERT)
	 * @param result2 릴리즈 전환값(실 서비스 중일 시에는 REAL, 그 외에는 TEST로 처리)
	 * @return CA서버 IP
	 */
	public static String getCaIp(int result, int result2) {
		String returnVal = "";
		
		// An unknown partner code falls through to an empty string, not an exception.
		switch(result) {
		case YESSIGN:			if(result2 == REAL) {
									returnVal = CA_YESSIGN_IP_REAL;
								} else {
									returnVal = CA_YESSIGN_IP_TEST;
								}
								break;
		case DALRONIA:			if(result2 == REAL) {
									returnVal = CA_DALRONIA_IP_REAL;
								} else {
									returnVal = CA_DALRONIA_IP_TEST;
								}
								break;
		case SIGNGATE:			if(result2 == REAL) {
									returnVal = CA_SIGNGATE_IP_REAL;
								} else {
									returnVal = CA_SIGNGATE_IP_TEST;
								}
								break;
		case CROSSCERT:			if(result2 == REAL) {
									returnVal = CA_CROSSCERT_IP_REAL;
								} else {
									returnVal = CA_CROSSCERT_IP_TEST;
								}
								break;
		}
		
		return returnVal;
	}
	

	/**
	 * CA서버 Port를 취득하는 메소드
	 * @param result CA 제휴사 번호값 (YESSIGN, DALRONIA, SIGNGATE, CROSSCERT)
	 * @param result2 릴리즈 전환값(실 서비스 중일 시에는 REAL, 그 외에는 TEST로 처리)
	 * @return CA서버 Port
	 */
	public static int getCaPort(int result, int result2) {
		int returnValue = 0;
		
		// An unknown partner code returns port 0, so callers must check for that before
		// connecting.
		switch(result) {
		case YESSIGN:			if(result2 == REAL) {
									returnValue = CA_YESSIGN_PORT_REAL;
								} else {
									returnValue = CA_YESSIGN_PORT_TEST;
								}
								break;
		case DALRONIA:			if(result2 == REAL) {
									returnValue = CA_DALRONIA_PORT_REAL;
								} else {
									returnValue = CA_DALRONIA_PORT_TEST;
								}
								break;
		case SIGNGATE:			if(result2 == REAL) {
									returnValue = CA_SIGNGATE_PORT_REAL;
								} else {
									returnValue = CA_SIGNGATE_PORT_TEST;
								}
								break;
		case CROSSCERT:			if(result2 == REAL) {
									returnValue = CA_CROSSCERT_PORT_REAL;
								} else {
									returnValue = CA_CROSSCERT_PORT_TEST;
								}
								break;
		}
		
		return returnValue;
	}
}
