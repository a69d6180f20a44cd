/*
 * Holds the values parsed from one auth server reply. They are set only in the constructor and
 * exposed through getters with no setters, and each may be null just as it was passed in.
 */
package com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth;

public class TelsaRixAuthResultValue {
	
	/**
	 * Every field is kept as the raw string from the reply; no date or version is parsed here.
	 */
	private String mResultCode = null;
	private String mServerDate = null;
	private String mExpireDate = null;
	private String mUpdateURL = null;
	private String mProfileVer = null;
	private String mProfileURL = null;
	private String mWhiteListVer= null;
	private String mWhiteListURL = null;
	private String mPatchURL = null;
	private String mMasterURL = null;
	
	private String mETCItem = null;
	
	// 생성자 
	public TelsaRixAuthResultValue(String aResultValue , String aServerDate, String aExpireDate, String aUpdateURL,  String aProfileVer, String aProfileURL, String aWhiteListVer, String aWhiteListURL, String aPatchURL, String aMasterURL, String aETCItem) {
		// Eleven string arguments are assigned purely by position, so swapping two at the call
		// site would mislabel values without any error.
		mResultCode = aResultValue;
		mServerDate = aServerDate;
		mExpireDate = aExpireDate;
		mUpdateURL = aUpdateURL;
		mProfileVer = aProfileVer;
		mProfileURL = aProfileURL;
		mWhiteListVer = aWhiteListVer;
		mWhiteListURL = aWhiteListURL;		
		mPatchURL = aPatchURL;
		mMasterURL = aMasterURL;		
		mETCItem = aETCItem;
		
	}
	
	//--------------------------  Get Method -----------------
	public String getTelsaRixAuthResultCode() {
		return mResultCode;		
	}
	
	public String getServerDate() {
		return mServerDate;
	}
	
	public String getExpireDate() {
		return mExpireDate;
	}

	public String getUpdateURL() {
		return mUpdateURL;
	}
	
	public String getProfileVerion() {
		return mProfileVer;
	}
	
	public String getProfileURL() {
		return mProfileURL;
	}
	
	public String getWhiteListVerion() {
		return mWhiteListVer;
	}
	
	public String getWhiteListURL() {
		return mWhiteListURL;
	}
	
	public String getPatchURL() {
		return mPatchURL;
	}
	
	public String getMasterURL() {
		return mMasterURL;
	}	
	
	// ETC item code
	public String getETCItem() {
		// Returns the reply's Etcitem value.
		return mETCItem;
	}
	//-------------------------------------------------------
}
