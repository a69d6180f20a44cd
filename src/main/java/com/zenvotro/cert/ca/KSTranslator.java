/*
 * Turns certificate dates, certificate policy identifiers and error codes into readable text, in
 * Korean or in English. The interface fixes four translation methods and exposes one shared
 * instance per language, so a caller picks a language by choosing KOREAN or ENGLISH and can then
 * call the methods in any order. Neither implementation keeps state between calls. Dates are built
 * with two-digit padding, policy byte arrays are matched against KSOid constants in a fixed
 * if/else order, integer codes go through a switch, and string codes go through a chain of equals
 * tests. No method returns null: unrecognised policies and codes get a fallback text.
 */
package com.zenvotro.cert.ca;

public interface KSTranslator {
	/**
	 * Interface fields are implicitly static and final, so these two instances are created once
	 * when the interface is initialised and are shared by all callers; neither class has fields,
	 * so sharing them carries no per-call state.
	 */
	public static final KSTranslator KOREAN = new KoreanTranslator();
	public static final KSTranslator ENGLISH = new EnglishTranslator();
	
	/**
	 * Takes the six date-time parts as separate ints rather than a date object. Neither
	 * implementation range-checks them, so the caller must supply calendar values; the English
	 * month table expects a month from 1 to 12.
	 */
	public String TranslateDate(int yyyy, int mm, int dd, int hour, int minute, int sec);
	/**
	 * Receives the encoded policy identifier bytes; null is accepted and yields a dedicated
	 * no-policy label instead of an exception.
	 */
	public String TranslatePolicy(byte[] policy);
	/**
	 * Maps negative integer error codes to a message; a code not listed gets a generic
	 * undefined-error text.
	 */
	public String TranslateKSExceptionErrorMessage(int errorcode);
	/**
	 * Maps five-character string codes to a message; an unknown or null code produces a message
	 * that embeds the received code.
	 */
	public String TranslateICRPErrorMessage(String errorcode);
	
	/**
	 * Korean implementation; labels, messages and date units are Korean text.
	 */
	static class KoreanTranslator implements KSTranslator {
		/**
		 * Left-pads values below ten with one zero so that month, day and time fields are at least
		 * two characters wide: 7 becomes "07", while 12 stays "12".
		 */
		private String format(int time) {
			if (time<10) return "0"+String.valueOf(time);
			return String.valueOf(time);
		}

		/**
		 * Builds the text in a StringBuffer as year, month and day, then a space and hour, minute
		 * and second, with each number followed by its Korean unit.
		 */
		public String TranslateDate(int yyyy, int mm, int dd, int hour, int minute, int sec) {
			StringBuffer tempStr = new StringBuffer();
			// The year is appended without format, so it keeps however many digits it has. For
			// example, mm=3, dd=7, hour=9, minute=5 and sec=0 give "03월 07일 09시 05분 00초" after the
			// year and its unit.
			tempStr.append(String.valueOf(yyyy)+"년 ");
			tempStr.append(format(mm)+"월 ");
			tempStr.append(format(dd)+"일");
			
			tempStr.append(" "+format(hour)+"시 ");
			tempStr.append(format(minute)+"분 ");
			tempStr.append(format(sec)+"초");
			return tempStr.toString();
		}
		
		public String TranslatePolicy(byte[] policy) {
			// Null is tested first, so the comparisons below never receive a null policy.
			if (policy == null) {
				return "정책 없음";
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignPersonal)) {
				return new String("범용개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignBankInsur)) {
				return new String("은행개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignLimitedUsage)) {
				return new String("용도제한용");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignCreditCard)) {
				return new String("신용카드");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaSpecialPerson)) {
				return new String("스페셜 개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaPubPerson)) {
				return new String("범용개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaPubBiz)) {
				return new String("범용기업");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaBankInsur)) {
				return new String("증권/보험용");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaCreditCard)) {
				return new String("신용카드");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaSilverPerson)) {
				return new String("실버 개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngatePubBiz)) {
				return new String("범용기업");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngatePubPerson)) {
				return new String("범용개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngateBankPerson)) {
				return new String("은행개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngateBankLow)) {
				return new String("은행법인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngateCreditCard)) {
				return new String("신용카드");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertPubPerson)) {
				return new String("범용개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertPubBiz)) {
				return new String("범용법인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertPubServer)) {
				return new String("범용서버");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedBank)) {
				return new String("용도제한/은행");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedStock)) {
				return new String("용도제한/증권");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedClaim)) {
				return new String("용도제한/전자민원");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedPerson)) {
				return new String("용도제한/개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedBiz)) {
				return new String("용도제한/법인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignPubPerson)) {
				return new String("범용개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignPubBiz)) {
				return new String("범용법인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignPubServer)) {
				return new String("범용서버");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedBank)) {
				return new String("용도제한/은행");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedStock)) {
				return new String("용도제한/증권");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedCreditCard)) {
				return new String("용도제한/신용카드");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedTradePerson)) {
				return new String("용도제한/전자무역개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedTradeBiz)) {
				return new String("용도제한/전자무역법인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedTradeServer)) {
				return new String("용도제한/전자무역서버");
			}	
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignSpecialPerson)) {
				return new String("특수목적/개인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignSpecialBiz)) {
				return new String("특수목적/법인");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignSpecialServer)) {
				return new String("특수목적/서버");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyGpki)) {
				return new String("공무원 전자서명");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignBankBiz)) {
				return new String("은행법인");
			}
			else {
				return new String("일반 인증서");
			}
		}
		
		/**
		 * A plain switch with a default branch, so every int maps to some text.
		 */
		public String TranslateKSExceptionErrorMessage(int errorcode) {
			String RV;
			
			switch(errorcode) {
			case -1000:	RV="서버접속 실패";			break;
			case -1001:	RV="비밀번호가 다릅니다.";	break;
			case -1002:	RV="비밀번호 변경에 실패했습니다.";	break;
			case -1003:	RV="VID랜덤 가져오기 실패";	break;
			case -1004:	RV="자가검증 실패";			break;
			case -1005:	RV="CRL검증 실패";			break;
			case -1006:	RV="랜덤 가져오기 실패";	break;
			case -1007:	RV="전자봉투 가져오기 실패";	break;
			case -1101:	RV="서명 실패";				break;
			case -1102:	RV="지원되지 않는 알고리즘 ID";	break;
			case -1201:	RV="CMP 갱신 실패";			break;
			// Codes -1501 to -1509 describe password rule violations. This table also covers -1506
			// to -1509 (repeated and consecutive characters), which the English table lacks, so
			// those codes get a specific message here but fall to the undefined message in
			// English.
			case -1501:	RV="비밀번호는 10자리 이상이어야 합니다.";		break;
			case -1502:	RV="비밀번호에 영문이 포함되어야 합니다.";		break;
			case -1503:	RV="비밀번호에 숫자가 포함되어야 합니다.";		break;
			case -1504:	RV="비밀번호에 특수문자가 포함되어야 합니다.";	break;
			case -1505:	RV="사용할 수 없는 문자가 포함되어 있습니다.";	break;
			case -1506:	RV="같은 글자가 4번 이상 반복되었습니다.";		break;
			case -1507:	RV="두글자가 3번 이상 반복되었습니다.";			break;
			case -1508:	RV="세글자가 2번 이상 반복되었습니다.";			break;
			case -1509:	RV="4개 이상 연속되는 글자가 포함되어 있습니다.";		break;
			case -2000:	RV="키 교환 실패";			break;
			case -3001:	RV="개인키 디크립트 실패";	break;
			case -3002:	RV="PKCS 검증 실패";		break;
			case -3003:	RV="IO 실패";				break;
			case -3004:	RV="버퍼 오버플로";			break;
			case -3005:	RV="PKCS 기타 오류";		break;
			case -3006:	RV="인증서의 형식이 올바르지 않습니다.";	break;
			case -3007:	RV="인증서의 삭제에 실패했습니다.";		break;
			case -3008:	RV="개인키 삭제에 실패했습니다.";			break;
			default:	RV="정의되지 않은 에러입니다.";	break;
			}
			
			return RV;
		}
		
		/**
		 * code is only an alias of errorcode; the lookup is a linear chain of twenty comparisons,
		 * evaluated from top to bottom.
		 */
		public String TranslateICRPErrorMessage(String errorcode) {
			String RV = null;
			String code = errorcode;

			// Each test calls equals on the literal, not on code, so a null errorcode fails every
			// test instead of throwing a NullPointerException.
			if ("NL100".equals(code)) RV = "CertPlusKey가 없습니다.";
			else if ("NL101".equals(code)) RV = "데이터가 없습니다.";
			else if ("NL102".equals(code)) RV = "인증서가 없습니다.";
			else if ("NL103".equals(code)) RV = "IV가 없습니다.";
			else if ("NL104".equals(code)) RV = "키가 없습니다.";
			else if ("NL105".equals(code)) RV = "랜덤값이 없습니다.";
			else if ("NL106".equals(code)) RV = "개인키가 없습니다.";
			else if ("NL107".equals(code)) RV = "UserRandomInput이 없습니다.";
			else if ("NL108".equals(code)) RV = "인증번호생성에 문제가 있어, 생성되지 않았습니다. 인증서 가져오기 요청성공을 먼저 수행 하세요.";
			else if ("PT200".equals(code)) RV = "암호화에 실패했습니다.";
			else if ("PT201".equals(code)) RV = "복호화에 실패했습니다.";
			else if ("PT202".equals(code)) RV = "잘못된 타입입니다.";
			else if ("PT203".equals(code)) RV = "잘못된 길이입니다.";
			else if ("PT204".equals(code)) RV = "인덱스 생성에 실패했습니다.";
			else if ("PT205".equals(code)) RV = "길이 추출에 실패했습니다.";
			else if ("PT206".equals(code)) RV = "CertPlusKey 추출에 실패했습니다.";
			else if ("NT110".equals(code)) RV = "서버 연결에 실패했습니다.";
			else if ("NT301".equals(code)) RV = "데이터 수신에 실패했습니다.";
			else if ("NT302".equals(code)) RV = "데이터 송신에 실패했습니다.";
			else if ("CL400".equals(code)) RV = "인증서 저장에 실패했습니다.";
						
			// RV is still null only when no code matched. String concatenation turns a null code
			// into the text "null", so the message always shows what was received.
			if (RV == null) RV="알 수 없는 에러코드 : "+code;

			return RV;
		}
	}
	
	/**
	 * English implementation of the same four methods. Its labels match the Korean ones in
	 * meaning, but its error switch has fewer password cases and its policy chain tests one
	 * constant in a different position.
	 */
	static class EnglishTranslator implements KSTranslator {
		/**
		 * Same zero-padding helper as in the Korean class; each nested class keeps its own private
		 * copy.
		 */
		private String format(int time) {
			if (time<10) return "0"+String.valueOf(time);
			return String.valueOf(time);
		}

		public String TranslateDate(int yyyy, int mm, int dd, int hour, int minute, int sec) {
			StringBuffer tempStr = new StringBuffer();
			// Index 0 is an empty placeholder, so month numbers 1 to 12 index their abbreviations
			// directly.
			String[] month = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
			
			// mm%13 keeps a non-negative month inside the table's 13 entries: 3 gives "Mar", 13
			// gives the empty entry, and 14 wraps to "Jan". For example, dd=7, mm=3 and yyyy=123
			// produce "07 Mar, 123".
			tempStr.append(format(dd)+" "+month[mm%13]+", "+yyyy);
			// The time follows as hh:mm:ss. Continuing the example, hour=9, minute=5 and sec=0
			// append " 09:05:00", giving "07 Mar, 123 09:05:00".
			tempStr.append(" "+format(hour)+":"+format(minute)+":"+format(sec));
			
			return tempStr.toString();
		}
		
		/**
		 * Same null-first test and first-match-wins order as the Korean chain, with English
		 * labels.
		 */
		public String TranslatePolicy(byte[] policy) {
			if (policy == null) {
				return "No Policy";
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignPersonal)) {
				return new String("General Purpose (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignBankInsur)) {
				return new String("Bank (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignBankBiz)) {
				return new String("Bank (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignLimitedUsage)) {
				return new String("Use Restrictions");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyYessignCreditCard)) {
				return new String("Credit Card");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaSpecialPerson)) {
				return new String("Special (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaPubPerson)) {
				return new String("General Purpose (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaPubBiz)) {
				return new String("General Purpose (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaBankInsur)) {
				return new String("Stock / Insurance");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaCreditCard)) {
				return new String("Credit Card");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyDalroniaSilverPerson)) {
				return new String("Silver (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngatePubBiz)) {
				return new String("General Purpose (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngatePubPerson)) {
				return new String("General Purpose (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngateBankPerson)) {
				return new String("Bank (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngateBankLow)) {
				return new String("Bank (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicySigngateCreditCard)) {
				return new String("Credit Card");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertPubPerson)) {
				return new String("General Purpose (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertPubBiz)) {
				return new String("General Purpose (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertPubServer)) {
				return new String("General Purpose (Server)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedBank)) {
				return new String("Use Restrictions (Bank)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedStock)) {
				return new String("Use Restrictions (Stock)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedClaim)) {
				return new String("Use Restrictions (Online Applications)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedPerson)) {
				return new String("Use Restrictions (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyCrossCertLimitedBiz)) {
				return new String("Use Restrictions (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignPubPerson)) {
				return new String("General Purpose (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignPubBiz)) {
				return new String("General Purpose (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignPubServer)) {
				return new String("General Purpose (Server)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedBank)) {
				return new String("Use Restrictions (Bank)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedStock)) {
				return new String("Use Restrictions (Stock)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedCreditCard)) {
				return new String("Use Restrictions (Credit Card)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedTradePerson)) {
				return new String("Use Restrictions (E-Trade / Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedTradeBiz)) {
				return new String("Use Restrictions (E-Trade / Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignLimitedTradeServer)) {
				return new String("Use Restrictions (E-Trade / Server)");
			}	
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignSpecialPerson)) {
				return new String("Special Purpose (Personal)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignSpecialBiz)) {
				return new String("Special Purpose (Corporation)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyTradeSignSpecialServer)) {
				return new String("Special Purpose (Server)");
			}
			else if (KSUtil.bytesCmp(policy, KSOid.PolicyGpki)) {
				return new String("Public servant (Personal)");
			}			
			else {
				return new String("General Certificate");
			}
		}
		
		/**
		 * Same codes as the Korean switch except -1506 to -1509, which reach the default branch
		 * here.
		 */
		public String TranslateKSExceptionErrorMessage(int errorcode) {
			String RV;
			
			switch(errorcode) {
			case -1000:	RV="Fail to connect server";	break;
			case -1001:	RV="Invalid password";	break;
			case -1002:	RV="Fail to change password";	break;
			case -1003:	RV="Fail to get VID random";	break;
			case -1004:	RV="Fail to Self-Verification";	break;
			case -1005:	RV="Fail to CRL verification";	break;
			case -1006:	RV="Fail to get random";	break;
			case -1007:	RV="Fail to get envelope";	break;
			case -1101:	RV="Fail to sign";	break;
			case -1102:	RV="Not supported algorithm ID";	break;
			case -1201:	RV="Fail to update certificate";	break;
			case -1501:	RV="The Password must be at least 10 digits";	break;
			case -1502:	RV="The Password must contain characters";	break;
			case -1503:	RV="The Password must contain numbers";	break;
			case -1504:	RV="The Password must contain special characters";	break;
			case -1505:	RV="Contains characters that are not allowed in passwords";	break;
			case -2000:	RV="Fail to exchange key";	break;
			case -3001:	RV="Fail to decrypt private key";	break;
			case -3002:	RV="Fail to PKCS verification";	break;
			case -3003:	RV="IO Failure";	break;
			case -3004:	RV="Buffer overflow";	break;
			case -3005:	RV="Other error for PKCS";	break;
			case -3006:	RV="Invalid Certificate";	break;
			case -3007:	RV="Fail to delete certificate";	break;
			case -3008:	RV="Fail to delete private key";	break;
			default:	RV="Undefined error code";	break;
			}

			return RV;
		}
		
		/**
		 * Same twenty codes, same order and same null handling as the Korean version; only the
		 * message text differs.
		 */
		public String TranslateICRPErrorMessage(String errorcode) {
			String RV = null;
			String code = errorcode;

			if ("NL100".equals(code)) RV = "CertPlusKey is null.";
			else if ("NL101".equals(code)) RV = "Data is null.";
			else if ("NL102".equals(code)) RV = "Cert is null.";
			else if ("NL103".equals(code)) RV = "IV is null.";
			else if ("NL104".equals(code)) RV = "Key is null.";
			else if ("NL105".equals(code)) RV = "RandomValue is null.";
			else if ("NL106".equals(code)) RV = "PriKey is null.";
			else if ("NL107".equals(code)) RV = "UserRandomInput is null.";
			else if ("NL108".equals(code)) RV = "There was a problem to generate authentication number. perform the request success bringing first.";
			else if ("PT200".equals(code)) RV = "Encryption fail.";
			else if ("PT201".equals(code)) RV = "Decryption fail.";
			else if ("PT202".equals(code)) RV = "Invalid type.";
			else if ("PT203".equals(code)) RV = "Invalid length.";
			else if ("PT204".equals(code)) RV = "Making index fail.";
			else if ("PT205".equals(code)) RV = "Picking length fail.";
			else if ("PT206".equals(code)) RV = "Picking CertPlusKey fail.";
			else if ("NT110".equals(code)) RV = "Server Connection Fail.";
			else if ("NT301".equals(code)) RV = "Data receiving is fail.";
			else if ("NT302".equals(code)) RV = "Data sending is fail.";
			else if ("CL400".equals(code)) RV = "Saving cert and key is fail.";
						
			// An unmatched code, including null, is echoed after "Unknown Error : ", so the caller
			// still sees what was received.
			if (RV == null) RV="Unknown Error : "+code;

			return RV;
		}
	}	
}
