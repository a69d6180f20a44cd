/*
 * Keeps one shared wrapper that holds an app Context and loads the "espiderwrapper" library when
 * the class is initialized. init passes that stored Context to native initialization and returns
 * its int result. InitalizeStatus names the codes 0 to 2.
 */
package com.alvilor.espider;

import android.content.Context;

public class EngineWrapper
{
	@SuppressWarnings("unused")
	private Context _appContext;
	
	private static volatile EngineWrapper single;
	
	public static class InitalizeStatus
	{
		/** wrapper 초기화 성공 */
		public static final int HN_WRAPPER_STATUS_OK = 0;
		/** wrapper 파일 생성 실패 */
		public static final int HN_WRAPPER_STATUS_FAIL_CREATE_FILE = 1;
		/** wrapper 파일 손상 */
		public static final int HN_WRAPPER_STATUS_FILE_CORRUPTION = 2;
	}
	
	public static EngineWrapper getInstatnce( Context c )
	{
		if ( single == null )
		{
			synchronized ( EngineWrapper.class )
			{
				if ( single == null ) {
					single = new EngineWrapper();
					single._appContext = c;
				}
			}
		}
		
		return single;
	}
	
	private EngineWrapper()
	{

	}
	
	static
	{
		System.loadLibrary( "espiderwrapper" );
	}
	
	/**
	 * Uses the Context from the first getInstatnce call, because later calls return the existing
	 * instance without storing their Context.
	 */
	public int init()
	{
		return initialization(this._appContext);
	}
	
	private native int initialization(Context c);
}
