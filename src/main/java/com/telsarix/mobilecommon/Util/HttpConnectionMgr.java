/*
 * Performs one HTTP GET download. setUrlAndConnection builds and configures the connection, and
 * getInputStreamFromInternet must be called after it to connect and return the response body. Each
 * instance holds one connection at a time.
 */
package com.telsarix.mobilecommon.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionMgr {
	
	// Connection에 필요한 변수들
	private URL mUrl;
	private HttpURLConnection mConnection;
	static final String HTTP_REQ_METHOD = "GET";
	static final String HTTP_REQ_PROPERTY_FIELD = "User-agent";
	static final String HTTP_REQ_PROPERTY_VALUE = "TelsaRixDownloadManager";
	static final String HTTP_REQ_PROPERTY_COOKIE = "Cookie";
	static final int    HTTP_CONN_TIMEOUT_MSEC = 20000;	
	static final int 	HTTP_CONN_MAX_RETRY = 3;
	
	static final String HTTP_AUTH_TOKEN = "DQAAA...BLAHBLAHBLAHYOURTOKENHERE";
	static final String HTTP_COOKIE = "ANDROID=" + HTTP_AUTH_TOKEN;
	
	private InputStream mInputStream = null;
	
	////////////////////////////////////////////////////////////////////////////////////////
	/** 
	 * Method Name: setUrlAndConnection
	 * Description: http Connection setting
	 * @param 	url   -connection target url	
	 * @return  failure -1 , success 0
	 */
	////////////////////////////////////////////////////////////////////////////////////////	
	public int setUrlAndConnection(String url)
	{
		int result = 0;		
		// Any failure, such as a malformed URL or an I/O error while opening, returns -1;
		// mConnection stays null when opening fails.
		try{
			mUrl = null;
			mUrl = new URL(url);			
			mConnection = null;
			mConnection = (HttpURLConnection)mUrl.openConnection();	
			mConnection.setRequestMethod(HTTP_REQ_METHOD);
	    	mConnection.setRequestProperty(HTTP_REQ_PROPERTY_FIELD, HTTP_REQ_PROPERTY_VALUE);
	    	mConnection.setRequestProperty(HTTP_REQ_PROPERTY_COOKIE, HTTP_COOKIE);
	    	// Both timeouts are 20000 ms, so a stalled server fails an attempt after about 20
	    	// seconds of connecting or of waiting for data.
	    	mConnection.setConnectTimeout(HTTP_CONN_TIMEOUT_MSEC);
	    	mConnection.setReadTimeout(HTTP_CONN_TIMEOUT_MSEC);
		}catch (Exception e){
			result = -1;
		}
		return result;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	/** 
	 * Method Name: getInputStreamFromInternet
	 * Description: getInputStreamFromInternet
	 * @return  InputStream, or null on failure
	 */
	////////////////////////////////////////////////////////////////////////////////////////
	public InputStream getInputStreamFromInternet()
	{
		if (null != mInputStream){
			mInputStream = null;
		}
		try{
			// If setUrlAndConnection was not called or failed, mConnection is null and the
			// resulting exception is caught, so null is returned.
			mConnection.connect();
			// getResponseCode gives -1 when the reply is not valid HTTP; error statuses such as
			// 404 make getInputStream throw, which also ends in null.
			if (-1 == mConnection.getResponseCode()){
				return null;
			}
			mInputStream = mConnection.getInputStream();
		}catch(Exception e) { 
			return null; 
		}
		return mInputStream;
	}
}
