/*
 * Builds the file URLs that the web view loads for each screen of the certificate app. Each
 * builder picks an HTML page from the request code, the launch type, the storage mode and the
 * selected certificate, then adds the query parameters that page reads. Pages come from a custom
 * UI folder on disk when that folder exists, and from the app's assets otherwise. Most builders
 * pass their result through checkAgree and appendLogoInfo. While JavaScriptInterface reports no
 * user agreement, checkAgree puts the agreement page in front and keeps the target as nextPage.
 * appendLogoInfo adds logo settings taken from the ClientContext parameters held by the Global
 * singleton.
 */
package com.dalronia.openpasscore.webview;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKParameter;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.util.AuthenticationHelper;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.io.File;
import java.net.URLEncoder;

/**
 * 화면 이동 url 정의
 */


public class HtmlApi {
	
	private final static String TAG = "HtmlApi";
	/**
	 * Asset URL prefix; getVerifyPagePath uses it to tell asset pages from custom on-disk pages.
	 */
	private final static String ASSETS_ROOT = "file:///android_asset/";	//assets 경로
	
	public final static String INDEX 			= "index.html";			//인덱스
	public final static String APP_CODE_INPUT 	= "app_code_input.html";			//보안코드 입력

	/**
	 * 동의 화면 필요여부 체크하여 반환
	 * @param url		다음단계 url
	 * @param rPath		리소스 경로
	 * @param opCode	동작 opcode
	 * @return
	 */
    public static String checkAgree(String url, String rPath, int opCode) {

    	//사용자 동의가 필요하다면, 동의 페이지를 먼저 생성한다.
    	if(JavaScriptInterface.getAgree() == false) {

			LogUtil.e(TAG,"!!USER AGREEMENT PROCEDURE MISSING!!");
			//사용자 동의화면(팝업) 띄우기 이동
			String agreeUrl = url;
			// When the agreement flag is false, the target URL is URL-encoded into nextPage on the
			// agreement page under rPath. For example, opCode 104 and url
			// "a/cert_list.html?requestCode=104" give
			// "rPath/html/register_agree.html?requestCode=104&nextPage=a%2Fcert_list.html%3FrequestCode%3D104".
			// A null or empty url adds no nextPage.
			try {
				agreeUrl = rPath + "/html/register_agree.html?requestCode=" + opCode;
				if (StringUtil.isNotNull(url))
					agreeUrl += "&nextPage=" + URLEncoder.encode(url, "utf-8");
			} catch (Exception e) {
				// agreeUrl is assigned before encoding, so if encoding throws, the agreement page
				// is kept without a nextPage parameter.
				e.printStackTrace();
			}
			url = agreeUrl;
    	}

		// The logo parameters are added to whichever URL was chosen, so with the agreement page
		// they go on the outer URL and not inside nextPage.
		String rvUrl = appendLogoInfo(url);

		LogUtil.d(TAG, "checkAgree: "+maskSecretValues(rvUrl));
    	return rvUrl;
    }

	/**
	 * 로그 출력용으로 url의 참조번호/인가코드 값을 가린다.
	 * @param url
	 * @return 값이 가려진 url
	 */
	private static String maskSecretValues(String url) {
		if (url == null) {
			return null;
		}
		// Replaces each RefValue/SecValue value up to the next & (or %26) or the end of the string
		// with ***. The encoded forms %3D and %26 also match values that checkAgree has encoded
		// into nextPage. For example, "&RefValue=123&SecValue=456" becomes
		// "&RefValue=***&SecValue=***".
		return url.replaceAll("((?:Ref|Sec)Value(?:=|%3D))(.*?)(?=&|%26|$)", "$1***");
	}

	/**
	 * 로고 변경 사용자 파라미터 추가 (url에 logo_url 파라미터가 없을 때, ServiceParam 값에 따라 변경)
	 * @param url
	 * @return 로고 파라미터 추가 URL
	 */
	private static String appendLogoInfo(String url) {
		// A URL that already holds logo_url is returned as is, so calling this a second time on
		// its own output adds nothing.
		if (! url.contains("logo_url") ) {	//url에 logo_url 파라미터가 없으면, ServiceParam에서 따로 파라미터가 있는지 확인후 설정하도록 한다.
			if (Global.getInstance().getClientContext() != null) {
				SKParameter param = Global.getInstance().getClientContext().getParameter();

				if (param != null) {
					String logo_url = param.getLogoUrl();
					String height = "";

					int logo_height = param.getLogoHeight();
					// The height is only sent when it is positive, and only together with a
					// non-empty logo URL.
					if (logo_height > 0) {
						height = "&logo_height="+logo_height;
					}

					if ( StringUtil.isNull(logo_url) ) {
						return url;
					}

					// Uses & when a query already exists, otherwise ? starts it. For example,
					// "x.html" with logo "L" and height 40 becomes
					// "x.html?logo_url=L&logo_height=40".
					if (url.indexOf('?') > 0) {
						return url + "&logo_url=" + logo_url + height;
					} else {
						return url + "?logo_url=" + logo_url + height;
					}
				} else {
					return url;
				}
			} else {
				return url;
			}
		} else {
			return url;
		}
	}

    /**
     * 사용자 동의 페이지
     * @param cpCode cp code
     * @param mtsNucd mts code
     * @param opCode
     * @return
     */
    public static String getAgreePage(String cpCode, String mtsNucd, String opCode) {
        // Always loads from the assets folder for the given cp and mts codes, ignoring any custom
        // UI path, and skips checkAgree.
        String rvUrl = ASSETS_ROOT + cpCode + "/" + mtsNucd + "/html/register_agree.html?opCode=null&requestCode=null";

		LogUtil.d(TAG, "getAgreePage: "+rvUrl);

    	return appendLogoInfo(rvUrl);
    }

	/**
	 * 빈화면
	 * @return
	 */
	public static String getBlankPage() {
		String rvUrl = getDefaultResourceRootPath() + "/html/blank.html";

		LogUtil.d(TAG, "blank: "+rvUrl);

		return appendLogoInfo(rvUrl);
    }

	/**
	 * 사용자 UI 리소스 root url 반환.
	 * <br/> assets 경로는 file///android_asset 로 시작하고, external 경로는 file://{filepath} 로 시작하도록 한다.
	 *
	 * @return 해당 uri path
	 */
	public static String getResourceRootPath() {

		String customUIResourcePath = Global.getCustomUIResourcePath();
		// A custom path is used only when it is non-null and the folder exists on disk, so a
		// removed folder falls back to the bundled assets.
		if (customUIResourcePath != null && new File(customUIResourcePath).exists()) {
			return "file://"+customUIResourcePath;
		} else {
			return getDefaultResourceRootPath();
		}
	}

	private static String getDefaultResourceRootPath() {

		return ASSETS_ROOT+Global.getDefaultUIResourcePath();	//uri path 로 리턴
	}

	public static String getNewResourceRootPath() {

		return ASSETS_ROOT+Global.getNewUIResourcePath();	//uri path 로 리턴

	}

	/**
	 * 코드 인증 페이지 경로 반환
	 * @param compId
	 * @param appId
	 * @return
	 */
	public static String getVerifyPagePath(String compId, String appId) {
		String uiPath = getResourceRootPath();

		boolean isAssetResourcePath = uiPath.startsWith(ASSETS_ROOT);	//assets 여부 파악

		// compId and mtsId are added only for custom on-disk pages; asset pages get no query apart
		// from any logo parameters.
		return appendLogoInfo(uiPath+"/html/"+APP_CODE_INPUT+(isAssetResourcePath?"":"?compId="+compId+"&mtsId="+appId));
	}

	/**
     * 시작페이지
     * @param cpCode cp code
     * @param mtsNucd mts code
     * @return
     */
    public static String goIndex(String cpCode, String mtsNucd) {
        // Like getAgreePage, this builds an asset-only URL and skips the agreement check.
        String rvUrl = ASSETS_ROOT + cpCode + "/" + mtsNucd + "/html/index.html?opCode=null&requestCode=null";
		LogUtil.d(TAG, "goIndex: "+rvUrl);
		return appendLogoInfo(rvUrl);
    }

    /**
	 * 요청한 화면(요청코드)으로 이동하기위한 페이지 생성
	 * @param serviceCode
	 * @param param
	 * @return
	 */
	public static String startMovePage(int serviceCode, Bundle param) {
		// The query string is built separately in nextUrlSb and appended to the chosen page at the
		// end, so every case only needs to set nextUrl and any extra parameters.
		String uiPath = getResourceRootPath()+"/html/";

		String nextUrl = "";
		String referenceNumber = "";
		String authCode = "";
		byte [] reference;
		byte [] auth;
		ClientContext clientContext = Global.getInstance().getClientContext();
		if(clientContext == null){
			LogUtil.e(TAG, "client context is missing. something wrong...");
			return null;
		}

		StringBuilder nextUrlSb = new StringBuilder(100);
		int validity = 0;
		nextUrlSb.append("?requestCode="+serviceCode).toString();

		// Non-standalone launches also pass the company and app IDs to the page.
		if (clientContext.getType() != Constant.LAUNCH_TYPE.STANDALONE) {
			nextUrlSb.append("&compId="+clientContext.getCompanyID()).append("&mtsId="+clientContext.getAppID());
		}
		TotalCert selectedCert = null;
		String subjectDn = param.getString("subjectDn");
		if(StringUtil.isNotNull(subjectDn)){
			selectedCert = CertManager.getCert(subjectDn);
			// subjectDn and dnSelected are added only when CertManager finds the certificate. Some
			// cases below test the subjectDn string itself instead of the lookup result.
			if(selectedCert != null){
				nextUrlSb.append("&subjectDn="+StringUtil.encodeURIComponent(subjectDn)).append("&dnSelected=1");
				if(selectedCert.isOTP()){
					nextUrlSb.append("&isOTP="+1);
				}
			}
		}

		switch (serviceCode) {
		//인증서 비밀번호 조회
		case 114:
			nextUrl = StringUtil.isNull(subjectDn) ? uiPath + "cert_list_pw.html" : uiPath + "pw_register_cert.html";
			break;

		//인증서 비밀번호 변경
		case 115:
			nextUrl = StringUtil.isNull(subjectDn) ? uiPath + "pw_change_select.html" : uiPath + "pw_change_cert.html";
			break;

		//인증서목록
		case 104:
			nextUrl = uiPath + getCertListHtml();
			break;

		//인증서내보내기
		case 112:
			
			if(selectedCert != null && selectedCert.getCertYearType() == 1){
				nextUrl = uiPath + "cert_export_sign_pw.html";
			}else{
				nextUrl = uiPath + "cert_export_list.html";
			}
			if(Global.getInstance().getClientContext().getType() == Constant.LAUNCH_TYPE.CLOUDIF){
				nextUrlSb.append("&fromWebCloud=1");
			}
			break;

		//인증서가져오기
		case 111:
			nextUrl = uiPath + "cert_import_input.html";
			break;

		//인증서 삭제 (MYPASS.. 화면에서 이동)
		case 116:
			// nextUrl stays empty here and in the default case, so the string passed on is only
			// the query string.
			break;

		//인증서 상세정보
		case 124:
			if(selectedCert != null){
				nextUrl = uiPath + "cert_info_detail.html";
			}else{
				nextUrl = uiPath + getCertListHtml();
			}

			break;

		//사용자 장치 등록
		case 125:
			nextUrl = uiPath + "user_device_1.html";
			break;

		//인증서 재발급
		case 126:
			nextUrl = uiPath + "cert_issue_1.html";
			break;

		// 인증서 발급 (PIN)
		case 226:
			nextUrl = uiPath + "cert_issue_2_pin.html";
			break;

		//인증서갱신
		case 127:
			if(selectedCert != null && selectedCert.isExpiredTime() == 0){
				nextUrl = uiPath + "cert_renew_1_pw.html";
			}else{
				nextUrl = uiPath + "cert_list_update.html";
			}
			break;

		//mypass.. (main)
		case 303:
			nextUrl = uiPath + "mypass_info.html";
			break;

		//인증서 발급
		case 128:
		case 181:
			if(selectedCert != null){
				nextUrl = uiPath + "scraping.html";
			}else{
				nextUrl = uiPath + "cert_list_update.html";
			}
			break;
			//fg 서비스 화면
		case 220:
			nextUrl = uiPath + "fg_register_select.html";
			break;

		case 221:
			nextUrl = uiPath + "fg_cancel_select.html";
			break;

			//인증서비스 핀설정 화면
		case 217:
			nextUrl = uiPath + "cert_list_pin.html";
			break;

		case 218:
			nextUrl = uiPath + "cert_list_change_pin.html";
			break;

		//pin 설정하기(개인키보호) 화면
		case 117:
			if(StringUtil.isNull(subjectDn)){
				nextUrl = uiPath + "cert_list_pin.html";
			} else {
				nextUrl = uiPath + "pin_register_input_pw.html";
			}
			break;

		case 118:
			if(StringUtil.isNull(subjectDn)){
				nextUrl = uiPath + "cert_list_change_pin.html";
			}else{
				nextUrl = uiPath + "pin_change_check_pin.html";
			}
			break;

		case 119:
			nextUrl = uiPath + "cert_list_remove_pin.html";
			break;

		case 120:
			if(StringUtil.isNull(subjectDn)){
				nextUrl = uiPath + "fg_register_select.html";
			}else{
				if(selectedCert != null && selectedCert.getCertYearType() == 1){
					nextUrl = uiPath + "cert_sign_fg.html";
				}else{
					nextUrl = uiPath + "pin_sign_fg.html";
				}
			}
			break;

		case 121:
			nextUrl = uiPath + "fg_cancel_select.html";
			break;

		//APP password 변경 화면
		case 123:
			nextUrl = uiPath + "app_pw_input.html";
			break;

		case 141:
			nextUrl = StringUtil.isNull(subjectDn) ? uiPath + "cert_list_pat.html" : 
				selectedCert != null && selectedCert.getCertYearType() == 1 ? uiPath + "pat_register_input_pw.html" : uiPath + "pat_register_input_pin.html";
			break;
		case 142:
			nextUrl = StringUtil.isNull(subjectDn) ? uiPath + "cert_list_change_pat.html" : uiPath + "pat_change_check_pat.html";
			break;
		case 143:
			nextUrl = uiPath + "cert_list_remove_pat.html";
			break;	
		
		case 241:
			nextUrl = uiPath + "cert_list_pat.html";
			break;
			
		case 242:
			nextUrl = uiPath + "cert_list_change_pat.html";
			break;
			
		case 243:
			nextUrl = uiPath + "cert_list_remove_pat.html";
			break;
			
		case 244:
			nextUrl = uiPath + getCertListHtml();
			break;

		// OTP 인증서 목록
		case 224:
			nextUrl = uiPath + getCertListHtml();
			nextUrlSb.append("&isOTP=1");
			break;

		//인증서 발급 2단계 화면이동 (참조번호/인가코드)
		case 132:
		{
			// The reference number and authorization code arrive as plain strings for browser
			// launches and for API version 2 or higher. Older API versions send encrypted byte
			// arrays that SKAppE2E decrypts.
			validity = param.getInt("validity");
			if (Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.BROWSER) {
				referenceNumber = param.getString("referenceNumber");
				authCode = param.getString("authCode");
			} else {
				if(clientContext.getApiVersion() >= 2){
					referenceNumber = param.getString("referenceNumber");
					authCode = param.getString("authCode");
				}else{
					reference = param.getByteArray("referenceNumber");
					auth = param.getByteArray("authCode");

					// A zero validity, a missing array or a failed decryption falls back to the
					// case-126 re-issue page. nextUrl then holds that call's complete URL, and
					// this call's own query is still appended after it at the end.
					if(validity == 0 || auth == null || reference == null){
						nextUrl = startMovePage(126, param);
						break;
					}else{
						byte[] ref = SKAppE2E.getInstance().decrypt(reference);
						byte[] au = SKAppE2E.getInstance().decrypt(auth);

						if(ref == null || au == null){
							nextUrl = startMovePage(126, param);
							break;
						}else{
							referenceNumber = new String(ref);
							authCode = new String(au);
						}
					}
				}

				if(referenceNumber == null || authCode == null){
					nextUrl = startMovePage(126, param);
					break;
				}
			}
			nextUrl = uiPath + "cert_issue_2_pw.html";
			// These two values are masked by maskSecretValues in the log output.
			nextUrlSb.append("&RefValue=").append(referenceNumber).append("&SecValue=").append(authCode);
			// A validity of 1 is sent as ExpDate=1, and any other value as ExpDate=5.
			if(1 == validity){
				nextUrlSb.append("&ExpDate=").append(1);
			}
			else
			{
				nextUrlSb.append("&ExpDate=").append(5);
			}
		}
		break;

		// 인증서 이용내역 화면
		case 113:
		case 213:
			nextUrl = uiPath + "cert_history_list.html";
			break;
		case 230:
			nextUrl = uiPath + "cert_list_update.html";
			break;

			// 클라우드 푸시 설정 화면
		case 363:
			// nextUrlSb always starts with "?requestCode", so index is 0 and the 12 characters are
			// replaced. For example, "?requestCode=363" becomes "?requestCodeCloud=363". The same
			// rename is applied in every cloud case below.
			int index = nextUrlSb.indexOf("?requestCode");
			nextUrlSb.replace(index, index + 12, "?requestCodeCloud");
			nextUrl = uiPath + "cloud_push_setting.html";
			break;

			// 클라우드 연결상태 설정 화면
		case 358:
			index = nextUrlSb.indexOf("?requestCode");
			nextUrlSb.replace(index, index + 12, "?requestCodeCloud");
			nextUrl = uiPath + "cloud_auto_connection.html";
			break;

		case 354:
			index = nextUrlSb.indexOf("?requestCode");
			nextUrlSb.replace(index, index + 12, "?requestCodeCloud");
			nextUrl = uiPath + "cert_list_cloud.html";
			break;

			// 클라우드 연결 해제 화면
		case 352:
			index = nextUrlSb.indexOf("?requestCode");
			nextUrlSb.replace(index, index + 12, "?requestCodeCloud");
			nextUrl = uiPath + "cloud_disconnect.html";
			break;

			// 클라우드 저장소 삭제 화면
		case 353:
			index = nextUrlSb.indexOf("?requestCode");
			nextUrlSb.replace(index, index + 12, "?requestCodeCloud");
			nextUrl = uiPath + "cloud_unregister.html";
			break;

			// 클라우드 서비스 이용내역 화면
		case 357:
			index = nextUrlSb.indexOf("?requestCode");
			nextUrlSb.replace(index, index + 12, "?requestCodeCloud");
			nextUrl = uiPath + "cloud_history_list.html";
			break;

			// 클라우드 공통 화면
			case 355:
			case 356:
			case 361:
			case 362:
			case 364:
				index = nextUrlSb.indexOf("?requestCode");
				nextUrlSb.replace(index, index + 12, "?requestCodeCloud");
				nextUrl = uiPath + "cert_list_cloud_common.html";
				break;

		case 130: // 인증서 상세정보 (삭제)
			if(selectedCert != null){
				nextUrl = uiPath + "cert_info_detail_delcert.html";
			}else{
				nextUrl = uiPath + "cert_list_update.html";
			}
			break;

		default:
			break;
		}

		// 인증서 요청 화면으로 이동시켜 주기전에  동의화면 필요 여부 체크
		String rvUrl = appendLogoInfo(checkAgree(nextUrl + nextUrlSb.toString(), getNewResourceRootPath(), serviceCode));

		LogUtil.d(TAG, "move: "+maskSecretValues(rvUrl));
		return rvUrl;
	}


	/**
	 * sign 처리를 실행하기 위한 페이지 생성
	 * @param cpCode
	 * @param mtsNucd
	 * @param opCode
	 * @param authType
	 * @param requestCode
	 * @param subjectDn
	 * @return
	 */
	public static String startSignProcess(String cpCode, String mtsNucd, int opCode, int authType, int requestCode, String subjectDn) {
		
		String uiPath = getResourceRootPath();

		String url = "";
		// The company and app parameters are collected first and appended after the page and main
		// query are known.
		if(Global.getInstance().getClientContext().getType() != Constant.LAUNCH_TYPE.STANDALONE){
			url += "&compId="+cpCode+"&mtsId="+mtsNucd;
		}
		if(opCode == 6 || requestCode == 244){
			url += "&isOTP=1";
		}
		
		
		if(StringUtil.isNotNull(subjectDn)){
			// With a subject DN the password sign page is used, and authType is always 10
			// regardless of the argument.
			url = uiPath+"/html/pw_request_sign.html?opCode="+opCode+"&authType="+10+"&requestCode="+requestCode+"&dnSelected=1&subjectDn="+StringUtil.encodeURIComponent(subjectDn)+url;
		}else{
			// Without a subject DN the certificate list page is used, and a null subjectDn is
			// written as the text "null".
			url = uiPath+"/html/"+getCertListHtml()+"?opCode="+opCode+"&authType="+authType+"&requestCode="+requestCode+"&subjectDn="+subjectDn+url;
		}	
		// 인증서 요청 화면으로 이동시켜 주기전에  동의화면 필요 여부 체크
		String rvUrl = appendLogoInfo(checkAgree(url, getNewResourceRootPath(), requestCode));

		LogUtil.d(TAG, "startSignProcess: "+rvUrl);
		return rvUrl;
	}
	/**
	 * Chooses the sign input page from the UI type, the selected authentication method and the
	 * certificate, then builds its query. A non-zero authSelect is converted to the old authType
	 * code. Otherwise the certificate's last authType is used and converted back into authSelect,
	 * and 10 is the default when neither exists. In cloud mode, a sign request drops the authType
	 * parameter. A cloud certificate then forces opCode to 1 and adds isCloud, while a local one
	 * adds requestCodeCloud=364 and isSign. Non-zero allow and processLink values are appended
	 * last before the agreement and logo steps.
	 */
	@NonNull
	public static String startSignProcess(int requestCode, int opCode, String cpCode, String mtsNucd, SKParameter param) {
		String uiPath = getResourceRootPath();

		String url = "";
		String subjectDn = param.getSubjectDn();
		TotalCert cert = CertManager.getCert(subjectDn);
		String encodedSubjectDn = "";

		if(StringUtil.isNotNull(subjectDn)){
			encodedSubjectDn = StringUtil.encodeURIComponent(subjectDn);
		}

		int authSelect = param.getAuthSelect();
		int authType = 10;

		if (authSelect != 0) {
			authType = AuthenticationHelper.convAuthTypeDefineNewToOld(authSelect);
		} else if (cert != null) {
			authType = cert.getLastAuthType();
			authSelect = AuthenticationHelper.convAuthTypeDefineOldToNew(authType);
		}

		StringBuilder urlSb = new StringBuilder(100);
		urlSb.append("?opCode=").append(opCode)
				.append("&authType=").append(authType)
				.append("&requestCode=").append(requestCode);
		if(Global.getInstance().getClientContext().getType() != Constant.LAUNCH_TYPE.STANDALONE){
			urlSb.append("&compId=").append(cpCode).append("&mtsId=")
					.append(mtsNucd);
		}
		if(opCode == 6 || requestCode == 244){
			urlSb.append("&isOTP=1");
		}

		if(StringUtil.isNotNull(encodedSubjectDn)){

			boolean isCloudMode = Global.getInstance().getClientContext().getStorage() != 0;
			urlSb.append("&subjectDn=").append(encodedSubjectDn)
					.append("&dnSelected=1");
			if (isCloudMode
					&& (CertManager.isSignRequest(requestCode) || CertManager.isSignMDRequest(requestCode))) {
				// index points at the & before authType and lastIndex at the next &, so
				// "?opCode=3&authType=10&requestCode=200" becomes "?opCode=3&requestCode=200".
				// This relies on authType being followed by requestCode.
				int index = urlSb.indexOf("authType") - 1;
				int lastIndex = urlSb.indexOf("&", index + 1);
				urlSb.replace(index, lastIndex, "");

				if (cert != null && cert.isCloud()) {
					// Replaces the opCode value up to the next &, for example
					// "?opCode=3&requestCode=200" becomes "?opCode=1&requestCode=200".
					index = urlSb.indexOf("opCode=") + 7;
					lastIndex = urlSb.indexOf("&", index);
					urlSb.replace(index, lastIndex, "1")
							.append("&isCloud=true");
				} else {
					urlSb.append("&requestCodeCloud=364").append("&isSign=true");
				}
			}
			if (param.getUIType() == 1) {
				url = uiPath + "/html"+"/pw_request_sign.html";
			} else {

				// authSelect 1, 2, 4 and 8 select the password, PIN, pattern and bio pages. Any
				// other value falls back to the PIN page for certificate year type 5 and to the
				// password page otherwise.
				if (authSelect == 1) {
					url = isCloudMode ? uiPath + "/html" +"/pin_register_input_pw.html"
							: (uiPath + "/html" +"/n_cert_input_password.html");
				} else if (authSelect == 2) {
					url = uiPath + "/html" + "/n_cert_input_pin.html";
				} else if (authSelect == 4) {
					url = uiPath + "/html" +"/n_cert_input_pattern.html";
				} else if (authSelect == 8) {
					url = uiPath + "/html" +"/n_cert_input_bio.html";
				} else {
					url = uiPath + "/html" + (cert != null && cert.getCertYearType() == 5 ?"/n_cert_input_pin.html"
							:"/n_cert_input_password.html");
				}
			}

		} else {
			// Without a subject DN the query carries no subjectDn and the user picks from the
			// certificate list.
			url = uiPath+"/html/"+getCertListHtml();
		}

		int authAllow = param.getAuthAllow();
		int processLink = param.getProcessLink();

		if (authAllow != 0) {
			urlSb.append("&allow=").append(authAllow);
		}
		if (processLink != 0) {
			urlSb.append("&processLink=").append(processLink);
		}

		// 인증서 요청 화면으로 이동시켜 주기전에  동의화면 필요 여부 체크
		String rvUrl = appendLogoInfo(checkAgree(url + urlSb.toString(), getNewResourceRootPath(), requestCode));

		LogUtil.d(TAG, "startSignProcess: " + rvUrl);
		return rvUrl;
	}

	/**
	 * 공동 or 클라우드 인증서 목록 페이지를 반환
	 * @return
	 */
	public static String getCertListHtml() {
		// Storage 0 selects the local certificate list; any other storage value selects the cloud
		// list.
		return Global.getInstance().getClientContext().getStorage() == 0 ? "cert_list.html" : "cert_list_cloud.html";
	}

	/**
	 * The page is resolved through the custom or asset root and gets logo parameters, but skips
	 * the agreement check.
	 */
	public static String getScraping2WayPage(String captchaurl){
		// captchaurl is encoded, so its own "&" or "#" stays in the value; the page decodes it.
		String url = getResourceRootPath()+"/html/scraping_2way.html?captchaurl="+Uri.encode(captchaurl);
		return appendLogoInfo(url);
	}
}
