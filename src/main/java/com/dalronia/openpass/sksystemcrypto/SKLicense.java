/*
 * Creates and checks signed licenses. makeLicense turns the non-empty license fields into JSON,
 * signs its UTF-8 bytes with SHA256WithRSA, and wraps the Base64 payload and signature in an outer
 * JSON object under licenseInfo and licenseSign. isValidLicense reverses this: parseLicense splits
 * the outer object and decodes the payload into the fields, then the payload text is verified
 * against the signature. Setters are meant to be called before makeLicense, and getters after
 * parseLicense, since both share the instance fields.
 */
package com.dalronia.openpass.sksystemcrypto;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SKLicense extends SKDefine {
	private String mStrLicenseInfo;
	private String mB64Signature;
	private String mLicenseVersion;
	private String mCompanyID;
	private String mCompanyName;
	private String mAppID;
	private String mAppName;
	
	private final static String LICENSE_VERSION = "LicenseVersion";
    private final static String COMPANY_ID = "CompanyID";
	private final static String COMPANY_NAME = "CompanyName";
	private final static String APP_ID = "AppID";
	private final static String APP_NAME = "AppName";
    private final static String LICENSE_INFO = "licenseInfo";
    private final static String LICENSE_SIGN = "licenseSign";
	
	public SKLicense() {
		super();
	}
	
	/**
	 * Despite its name, b64LicenseInfo is the outer JSON text that makeLicense returns, while
	 * b64PublicKey is Base64 key material. The result is true only when parsing returns 0 and the
	 * RSA verify call returns 0. An empty license or a null key fails before any parsing.
	 */
	public boolean isValidLicense(String b64LicenseInfo, String b64PublicKey) {
		if ( TextUtils.isEmpty(b64LicenseInfo) ) return false;
		if ( b64PublicKey == null )	return false;

		try {
			if ( parseLicense(b64LicenseInfo) != 0 ) {
				return false;
			}

			// The signature was made over the encoded payload bytes, so the decoded payload text
			// is turned back into UTF-8 bytes here for the check.
			byte[] licenseInfo = mStrLicenseInfo.getBytes("UTF-8");
			byte[] licenseSign = SKUtil.b642bin(mB64Signature);
	
			SKSystemRSA rsa = new SKSystemRSA();
			int nErrCode = rsa.verifyWithPublicKey(licenseInfo, licenseSign, SKUtil.b642bin(b64PublicKey));
	
			return ( nErrCode == 0 );

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The result is the outer JSON string, or null when signing returns null or JSON or encoding
	 * fails. Only the JSON failure records error -11304.
	 */
	public String makeLicense(SKSystemRSA rsa) {
		reset();

		try {
			JSONObject licenseInfoJSON = new JSONObject();
			// Null or empty fields are left out of the payload, so a later parse of this license
			// does not touch those fields.
			if ( !(mLicenseVersion==null || mLicenseVersion.length()==0) )
				licenseInfoJSON.put(LICENSE_VERSION, mLicenseVersion);
			if ( !(mAppID==null || mAppID.length()==0) )
				licenseInfoJSON.put(APP_ID, mAppID);
			if ( !(mAppName==null || mAppName.length()==0) )
				licenseInfoJSON.put(APP_NAME, mAppName);
			if ( !(mCompanyID==null || mCompanyID.length()==0) )
				licenseInfoJSON.put(COMPANY_ID, mCompanyID);
			if ( !(mCompanyName==null || mCompanyName.length()==0) )
				licenseInfoJSON.put(COMPANY_NAME, mCompanyName);

			byte[] licenseInfo = licenseInfoJSON.toString().getBytes("UTF-8");
			String b64LicenseInfo = SKUtil.bin2b64(licenseInfo);
			// The same bytes that were Base64-encoded above are signed, which keeps the payload
			// and signature matched for isValidLicense.
			byte[] bLicenseSign = rsa.sign("SHA256WithRSA", licenseInfo);
			if ( bLicenseSign == null ) return null;

			String b64LicenseSign = SKUtil.bin2b64(bLicenseSign);
			JSONObject licenseJSON = new JSONObject();

			licenseJSON.put(LICENSE_INFO, b64LicenseInfo);
			licenseJSON.put(LICENSE_SIGN, b64LicenseSign);
			return licenseJSON.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			mLastErrorCode = -11304;
			mLastErrorString = "ERROR_WhilePutNewValueToJsonObject";
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The method returns 0 on success and -1 when either outer key is missing or any JSON is
	 * malformed. A field whose key is absent from the payload keeps its previous value, and a
	 * failure partway through can leave earlier fields already set.
	 */
	public int parseLicense(String b64LicenseInfo) {
		try {
			JSONObject  licenseInfoJSON = new JSONObject(b64LicenseInfo);
			mB64Signature = licenseInfoJSON.getString(LICENSE_SIGN);
			mStrLicenseInfo = new String(SKUtil.b642bin(licenseInfoJSON.getString(LICENSE_INFO)));

			JSONObject licenseInfoJSON2 = new JSONObject(mStrLicenseInfo);
			// These keys are only logged and do not affect the parsed result.
			Iterator keys = licenseInfoJSON2.keys();
			while ( keys.hasNext() ) {
				String key = (String)keys.next();
				Log.v("KSD", "keys : " + key);
			}
			Log.v("KSD", "names : " + licenseInfoJSON2.names().length());

			if ( licenseInfoJSON2.has(LICENSE_VERSION) )
				mLicenseVersion = licenseInfoJSON2.getString(LICENSE_VERSION);
			if ( licenseInfoJSON2.has(COMPANY_ID) )
				mCompanyID      = licenseInfoJSON2.getString(COMPANY_ID);
			if ( licenseInfoJSON2.has(COMPANY_NAME) )
				mCompanyName    = licenseInfoJSON2.getString(COMPANY_NAME);
			if ( licenseInfoJSON2.has(APP_ID) )
				mAppID          = licenseInfoJSON2.getString(APP_ID);
			if ( licenseInfoJSON2.has(APP_NAME) )
				mAppName        = licenseInfoJSON2.getString(APP_NAME);

			return 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String getAppID() {
		return mAppID;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getCompanyID() {
		return mCompanyID;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public String getLicenseVersion() {
		return mLicenseVersion;
	}

	public void setAppID(String v) {
		mAppID = v;
	}
	public void setAppName(String v) {
		mAppName = v;
	}
	public void setCompanyID(String v) {
		mCompanyID = v;
	}
	public void setCompanyName(String v) {
		mCompanyName = v;
	}
	public void setLicenseVersion(String v) {
		mLicenseVersion = v;
	}
}
