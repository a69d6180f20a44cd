/*
 * Sends a prepared auth query URL over HTTP and parses the INI-format reply into a
 * TelsaRixAuthResultValue. Most keys are read from the "Telsarix" section, and the two patch URLs
 * from the "AhnPatch" section. A null URL or a missing response stream gives a null result.
 */
package com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth;

import com.telsarix.mobilecommon.Util.HttpConnectionMgr;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;

import java.io.InputStream;

public class TelsaRixAuthMgr {

	// Class Name 
	private final String TAG="MobileCommon/TelsaRixAuthMgr";
	
	private TelsaRixAuthResultValue mWebAuthResultValue = null; 
	
	public TelsaRixAuthMgr() {
		mWebAuthResultValue=null;
	}
	
	
	/**
	 * 30c 인증서버에 쿼리를 보내고 그 결과값을 리턴한다. 
	 * @param aQueryURL 인증서버 접속 URL
	 * @return finalResult 인증서버 접속 결과값
	 */
	public TelsaRixAuthResultValue startTelsaRixAuth(String aQueryURL) {
		// Stays null when aQueryURL is null or the connection yields no input stream.
		TelsaRixAuthResultValue finalResult = null;

		if (aQueryURL != null) {
			InputStream responseInputStream = requestHttpRequestAuth(aQueryURL);

			if (responseInputStream != null) {
				finalResult = getTelsaRixAuthResult(responseInputStream);
			}
		}

		return finalResult;
	}
	
	public TelsaRixAuthResultValue getWebAuthResultValue() {
		return mWebAuthResultValue;
	}
	
	//Get authentication information from auth server. 
	private TelsaRixAuthResultValue getTelsaRixAuthResult(InputStream aInputStream) {

		INIFileParser result = new INIFileParser();

		// The whole stream is parsed before any value is read.
		result.doParsing(aInputStream);

		String aResultValue = result.getValue("Telsarix", "ResultCode");
		String aServerDate = result.getValue("Telsarix", "ServerDate");
		String aExpireDate = result.getValue("Telsarix", "ExpireDate");
		String aUpdateURL = result.getValue("Telsarix", "UpdateURL");
		String aProfileVer = result.getValue("Telsarix", "ProfileVersion");
		String aProfileURL = result.getValue("Telsarix", "ProfileURL");
		
		String aWhiteListVer = result.getValue("Telsarix", "WhiteListVersion");
		String aWhiteListURL = result.getValue("Telsarix", "WhiteListURL");
		
		String aETCItem = result.getValue("Telsarix", "Etcitem");
		
		// These two values come from a different section than the others.
		String aPatchURL = result.getValue("AhnPatch", "PatchUrl");
		String aMasterURL = result.getValue("AhnPatch", "MURL");

		
		// The arguments are positional: patch and master URLs come before Etcitem here, unlike the
		// order they were read in.
		TelsaRixAuthResultValue resultAuthValue = new TelsaRixAuthResultValue(aResultValue, aServerDate, aExpireDate, aUpdateURL, aProfileVer, aProfileURL, aWhiteListVer, aWhiteListURL, aPatchURL, aMasterURL, aETCItem);
		return resultAuthValue;
	}

	// Get authentication information from auth server  
	// HTTP 연결 
	private InputStream requestHttpRequestAuth(String aQueryURL) {
		// A new connection manager is created for each request.
		HttpConnectionMgr httpConnectionMgr = new HttpConnectionMgr();
		httpConnectionMgr.setUrlAndConnection(aQueryURL);
		
		return httpConnectionMgr.getInputStreamFromInternet();
	}
}
