package com.alvilor.espider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Singleton front for the native scraping engine. The instance must be built through getInstatnce
 * so that the context, package manager and native initialization are set before any native method
 * runs.
 */
public class Engine {
	
	public final static String ENGINE_DEVICE_UNIQUE_ID		= "deviceId";
	public final static String ENGINE_DEVICE_MODEL			= "deviceModel";
	public final static String ENGINE_DEVICE_UUID			= "deviceUUID";
	public final static String ENGINE_DEVICE_USER_NAME		= "deviceName";
	public final static String ENGINE_DEVICE_OS_NAME		= "osName";
	public final static String ENGINE_DEVICE_OS_VERSION		= "osVersion";
	public final static String ENGINE_DEVICE_MANUFACTURER	= "deviceManufacturer";
	public final static String ENGINE_DEVICE_APP_VERSION	= "appVersion";
	public final static String ENGINE_DEVICE_APP_ID			= "appId";
	public final static String ENGINE_DEVICE_PLATFORM		= "platform";
	public final static String ENGINE_DEVICE_PLATFORM_NAME	= "platformName";
	public final static String ENGINE_DEVICE_LOCALE_NAME	= "deviceLocale";
	
	//Job info param key
	public final static String ENGINE_JOB_SUBORGANIZATION_KEY 	= "suborganization";
	public final static String ENGINE_JOB_PARAM_LOGIN_KEY 		= "loginInfo";
	public final static String ENGINE_JOB_PARAM_INFO_KEY 		= "paramInfo";
	public final static String ENGINE_JOB_PARAMEXT_INFO_KEY 	= "paramExtInfo";
	public final static String ENGINE_JOB_MODULECODE_KEY 		= "code";
	public final static String ENGINE_JOB_COUNTRY_KEY 			= "country";
	public final static String ENGINE_JOB_MODULE_KEY 			= "module";
	public final static String ENGINE_JOB_ORGANIZATION_KEY 		= "organization";
	
	public static class Status
	{
		/**  엔진 초기화를 위해 구동 되어있던 상태 */
		public static final int SE_ENGINE_STATUS_IDLE        =  0;
		/**  엔진이 Ready되어 실행을 기다리는 상태 */
		public static final int SE_ENGINE_STATUS_INITIALIZED =  1;
		/**  엔진이 Job을 수행하고 있는 상태 */
		public static final int SE_ENGINE_STATUS_RUNNING     =  2;
		/**  엔진을 Suspend 시키는 상태*/
		public static final int SE_ENGINE_STATUS_SUSPENDING  =  3;
		/**  엔진이 Suspend된 상태를 나타냄 */
		public static final int SE_ENGINE_STATUS_SUSPENDED   =  4;
		/**  현재 실행하는 Job의 Thread진행을 Cancel처리 */
		public static final int SE_ENGINE_STATUS_CANCEL      =  5;
		/**  엔진이 Job처리를 완료(실패, 성공 모두 DONE) */
		public static final int SE_ENGINE_STATUS_DONE        =  6;														
	}
	
	public static class JobStatus
	{
		/**  Initialized State 수행할 Job의 Parameter 를 설정하는 상태 */
		public static final int SE_ENGINE_JOB_PREPARE             = 0;  
		/** 수행할 Job 의 Login 을 수행은 상태(Proxy, SSL 등 접속 정보 설정, 서버 또는 Product 와 통신) */
		public static final int SE_ENGINE_JOB_INIT                = 1;
		/**  Job 의 내부 처리로 사용 */
		public static final int SE_ENGINE_JOB_RESERVED0           = 2;
		/**  Login이 완료(성공 또는 실패)되고 서버의 Response Data를 처리상태 */
		public static final int SE_ENGINE_JOB_GETPARAM            = 3;
		/**  Login후 Forward 또는 Redirect Data를 처리하거나 재전송하는 상태 */
		public static final int SE_ENGINE_JOB_SSO_RELOCATION      = 4;
		/**  Login 의 수행 상태 */
		public static final int SE_ENGINE_JOB_LOGIN               = 5;
		/**   Job 의 내부 처리를 위해 사용 */
		public static final int SE_ENGINE_JOB_RESERVED2           = 6;
		/**  유저가 요청한 데이터를 Product 또는 서버에 요청 */
		public static final int SE_ENGINE_JOB_GETDATA             = 7;
		/**   Job 의 내부 처리를 위해 사용 */
		public static final int SE_ENGINE_JOB_RESERVED3           = 8;
		/**   Product 으로 부터 넘어온 요청 데이터를 처리 상태 */		
		public static final int SE_ENGINE_JOB_CONVERT             = 9;
		/**    Job 의 내부 처리를 위해 사용 */
		public static final int SE_ENGINE_JOB_RESERVED4           = 10;
		/**    최종 Job 처리 종료 및 결과 처리 상태 */
		public static final int SE_ENGINE_JOB_SETRESULT           = 11;
		/**    Job 의 내부 처리를 위해 사용 */
		public static final int SE_ENGINE_JOB_RESERVED5           = 12;
		/**    Job 의 내부 처리를 위해 사용 */
		public static final int SE_ENGINE_JOB_RESERVED6           = 13;
		/**    Job 의 내부 처리를 위해 사용 */
		public static final int SE_ENGINE_JOB_RESERVED7           = 14;
		/**    Job 의 최종 상태로 사용 */
		public static final int SE_ENGINE_JOB_END                 = 15;
	}
	
	public static class ClearCacheError 
	{
		/**  캐쉬 삭제 성공 */
		public static final int SE_CLEARCACHE_SUCCESS            = 0;     
		/**  캐쉬 삭제 시 엔진이 구동되서 실패 */
		public static final int SE_CLEARCACHE_ENGINE_RUNNING     = 1;     
		/**  캐쉬 삭제 시 라이선스가 유요하지 않아서 실패 */      
		public static final int SE_CLEARCACHE_LICENSE_INVALID    = 2;
		/**  캐쉬 삭제 에엑션 삭제 실패 */     
		public static final int SE_CLEARCACHE_DELETE_DENY        = 3;     
		/**  캐쉬 삭제 시 캐쉬가 없어서 에러*/ 
		public static final int SE_CLEARCACHE_ALLDELETE_DENY    = 4;  
	}
	
	public static class HashAlgorism
	{
		/**  SHA */
		public static final int SE_DIGEST_SHA       = 0;
		/**  SHA1 */
		public static final int SE_DIGEST_SHA1      = 1;
		/**  SHA224 */
		public static final int SE_DIGEST_SHA224    = 2;
		/**  SHA256 */
		public static final int SE_DIGEST_SHA256    = 3;
		/**  SHA384 */
		public static final int SE_DIGEST_SHA384    = 4;
		/**  SHA512 */
		public static final int SE_DIGEST_SHA512    = 5;
		/**  MD5    */
		public static final int SE_DIGEST_MD5       = 6;
	}
	
	public static class CipherDataType
	{
		/**  SE_Base64Encode */
		public static final int SE_CIPHER_TYPE_BASE64      = 0;
		/**  SE_BinToHex     */
		public static final int SE_CIPHER_TYPE_HEXSTRING   = 1;
		
	}
	
	public static class CipherAlgorism
	{
		/**  SEED */
		public static final int SE_CIPHER_SEED_CBC      = 10;
		/**  AES */
		public static final int SE_CIPHER_AES128_CBC    = 11;
	}
	
	public static class CipherAlgorism2
	{
		/**  SEED */
		public static final int SE_CIPHER2_SEED_CBC         = 10;
		/**  AES */
		public static final int SE_CIPHER2_AES128_CBC       = 11;
		/**  AES */
		public static final int SE_CIPHER2_AES256_CBC       = 12;
		/**  SEED */
		public static final int SE_CIPHER2_SEED_ECB         = 20;
		/**  AES */
		public static final int SE_CIPHER2_AES128_ECB       = 21;
		/**  AES */
		public static final int SE_CIPHER2_AES256_ECB       = 22;
		/**  SEED */
		public static final int SE_CIPHER2_SEED_CFB         = 30;
		/**  AES */
		public static final int SE_CIPHER2_AES128_CFB       = 31;
		/**  AES */
		public static final int SE_CIPHER2_AES256_CFB       = 32;
		/**  SEED */
		public static final int SE_CIPHER2_SEED_OFB         = 40;
		/**  AES */
		public static final int SE_CIPHER2_AES128_OFB       = 41;
		/**  AES */
		public static final int SE_CIPHER2_AES256_OFB       = 42;
	}

	

	@SuppressWarnings("unused")
	private Context _appContext;
	
	@SuppressWarnings("unused")
	private PackageManager _packageManager;
	
	private static volatile Engine single;
	private EngineInterface _callBack;
	
	private String getPackageVersionName()
	{
		String appVersionName = "";
    	try 
    	{
    		// Looks up the package this context belongs to; flag 0 asks for no optional package
    		// data.
    		PackageInfo packageInfo = _packageManager.getPackageInfo(this._appContext.getPackageName(), 0);
    		appVersionName = packageInfo.versionName;
    		// An empty version name falls through to the same empty-string result as a lookup
    		// failure, so callers see one value for "unknown".
    		if(appVersionName.length() > 0)
    			return appVersionName;
    	} 
    	catch (PackageManager.NameNotFoundException e) 
    	{
    		e.printStackTrace();
    	}
    	return "";
	}
	
	
	public static Engine getInstatnce( Context c )
	{
		// Double-checked locking on a volatile field; only the first caller builds and initializes
		// the engine.
		if ( single == null )
		{
			synchronized ( Engine.class )
			{
				// Loads the native library from a path under the app's private files directory
				// instead of from the packaged libraries, so the file must exist there before the
				// first call. This load runs on every pass through the lock, including a second
				// thread that lost the race, before the null re-check.
				System.load(c.getFilesDir().getAbsolutePath() + "/espiderlib/libespider.so");
				if ( single == null ) {
					// The package manager and context are assigned before initialization(c)
					// because native setup may call back into this object. The context is kept for
					// the life of the process; passing an application context avoids holding onto
					// an Activity.
					Engine engine = new Engine();
					engine._packageManager = c.getPackageManager();
					engine._appContext = c;
					// Single is published only after initialization finishes, so another thread
					// that skips the lock never gets an instance whose native setup is still running.
					engine.initialization(c);
					single = engine;
				}
			}
		}
		
		return single;
	}
	
	/**
	 * Stores the callback and registers it with native code. A null interface clears the Java
	 * field but is never passed to setDelegate. Any exception from registration is swallowed, so
	 * the stored callback may not reach native code.
	 */
	public void setInterface(EngineInterface _interface)
	{
		_callBack = _interface;
		
		if(_callBack != null)
		{
			try
			{
				setDelegate(_callBack);
			}
			catch(Exception ex)
			{
				
			}
		}
		
	}
	
	private Engine()
	{

	}
	
	private String getLocalLanguage()
	{
		// Takes only the language part of the current configuration locale, for example "ko" for
		// Korean in Korea.
		String language = _appContext.getResources().getConfiguration().locale.getLanguage();
		
		return language;
	}
	
	public native boolean startEngine();
	public native boolean stopEngine();
	public native boolean suspend();
	public native boolean resume();
	public native boolean cancelJobThread(int threadIndex);
	public native boolean cancelAll();
	public native boolean cancelAllForce();
	public native int getStatus();
	public native void setThreadCount(int count);
	public native int getThreadCount();
	/**
	 * Result values are listed in ClearCacheError.
	 */
	public native int clearCache(int deleteAll);
	/**
	 * Connection settings passed straight to native code; argument order must match the native
	 * signature.
	 */
	public native boolean setOptions(boolean end,String host,int port,int ipType,String path,int auth,String agent,boolean chain,int timeout);
	public native boolean setOptionsNFilter(boolean v, String v1, String v2, int v3, boolean v4, int v5);
	public native boolean setOptionsNFilter2(boolean v, String v1, String v2, int v3, int v4, boolean v5, int v6);
	public native boolean setOptionsRaon(boolean v, String v1, String v2, boolean v3, int v4, int v5);
	public native boolean setOptionsEversafe(boolean v, String v1, String v2, boolean v3, int v4, int v5);
	public native void setParamData(int code,int level,String str);
	public native boolean appendMultiJob(int code);
	public native boolean startJob();
	public native String getVersion();
	
	public native void setLicenseKey(String key);
	public native String getLicenseKey();
	public native String getDeviceInfo(String key);
	
	public native void setAutoStop(boolean value);
	public native boolean getAutoStop();
	private native void initialization(Context c);
	/**
	 * Declared to throw so that native registration errors reach setInterface, which catches them.
	 */
	private native void setDelegate(Object callbcak) throws Exception;
}
