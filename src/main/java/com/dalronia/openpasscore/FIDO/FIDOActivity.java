/*
 * Keeps process-wide static state. Each construction stores itself as the instance that
 * getInstance returns and replaces all five static SecureData holders with new objects, so the
 * references held by earlier holders are dropped; mWebView is never set here.
 */
package com.dalronia.openpasscore.FIDO;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvotro.cert.ca.SecureData;

public class FIDOActivity extends AppCompatActivity {
	private static FIDOActivity appInstance = null;
	public static WebView mWebView;
	public static SecureData mSecureDataNew;
	public static SecureData mSecureDataNew1;
	public static SecureData mSecureDataNew2;
	public static SecureData mSecureDataOld;
	public static SecureData mSecureDataID;


	public FIDOActivity(){
		appInstance = this;
		mSecureDataID = new SecureData();
		mSecureDataNew = new SecureData();
		mSecureDataNew1 = new SecureData();
		mSecureDataNew2 = new SecureData();
		mSecureDataOld = new SecureData();
	}
	public static FIDOActivity getInstance() {
		return appInstance;
	}

}
