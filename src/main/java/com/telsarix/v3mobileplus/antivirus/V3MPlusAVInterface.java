package com.telsarix.v3mobileplus.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telsarix.mobilecommon.AntiVirus.AVBehaviorEngine;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedListener;
import com.telsarix.mobilecommon.AntiVirus.AVDetectedListenerController;
import com.telsarix.mobilecommon.AntiVirus.AVErrorListener;
import com.telsarix.mobilecommon.AntiVirus.AVErrorListenerController;
import com.telsarix.mobilecommon.AntiVirus.AVRTSService;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.V3MEventObserver;
import com.telsarix.mobilecommon.Util.V3MEventReceiver;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.V3MPMainService;
import com.telsarix.v3mobileplus.utils.UTUIMessageManager;

/**
 * V3Mplus 프로젝트에서 AntiVirusCommon을 사용하기 위한 인터페이스 클래스
 */

public class V3MPlusAVInterface implements AVDetectedListener, V3MEventObserver, AVErrorListener
{
	/** V3Mplus 상태바에 표시되는 상태바 메세지를 표시하기 위한 ID */
	final static int V3M_STATUS_BAR_ID = 19950315;

	Context mContext = null;
	AVScanInfoData mScanInfoData = null;
	AVBehaviorEngine mAVHeuEngine = null;
	V3MEventReceiver mEventReceiver = null;
	AVDetectedListenerController mDetectedListener = null;
	AVErrorListenerController mErrorListener = null;
	
	/**
	 * These flags are static, so they are shared by every instance in the process.
	 */
	private static boolean mFlagShowedAlertDialog = false;
	private static boolean mFlagRefreshAVEngine = false;
	
	/**
	 * 생성자
	 * @param aCtx
	 */
	public V3MPlusAVInterface(Context aCtx)
	{
		mContext = aCtx;
		mAVHeuEngine = new AVBehaviorEngine(mContext); 
		mScanInfoData = new AVScanInfoData(mContext);
		mEventReceiver = V3MEventReceiver.getInstance();
		mDetectedListener = AVDetectedListenerController.getInstance();
		mErrorListener = AVErrorListenerController.getInstance();
	}
		
	//////////////////////////////////////////////////////////////////////////
	// 각각의 엔진별 필요 명령 전달
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * 실시간 보호 기능 시작 명령이 왔을때 호출하는 함수
	 * @param aParam
	 */
	public void onSendStartCommand(Object aParam) 
	{
		mDetectedListener.registerDetectedListener(this);
		mErrorListener.registerErrorListener(this);
		mEventReceiver.registerObserverV3MEvent(this, 0);
		
		// After a refresh request, start sends mode 8 instead of 0, and this happens once. The
		// flag is then reset.
		if( mFlagRefreshAVEngine )
		{
			Intent service = new Intent( mContext, AVRTSService.class );
			service.putExtra( "realtimescan", 8 ); 
			mContext.startService(service);
			
			mFlagRefreshAVEngine = false;
		}
		else
		{
			Intent service = new Intent(mContext, AVRTSService.class);
			service.putExtra("realtimescan", 0);
			mContext.startService(service);
		}
			
		startBehaviorScan();
		
		// Restarting protection allows the detection alert to be shown again.
		mFlagShowedAlertDialog = false;
	}
	
	public void onSendStartCommand() 
	{
		onSendStartCommand(null);
	}
	
	/**
	 * 실시간 보호 기능 중지 명령이 왔을때 호출하는 함수
	 * @param aParam
	 */
	public void onSendStopCommand(Object aParam) 
	{		
		mDetectedListener.unregisterDetectedListener();
		mErrorListener.unregisterErrorListener();
		
		if(mEventReceiver != null){
			mEventReceiver.unregisterObserverV3MEvent(this, 0);            
		}	
			
		Intent service = new Intent(mContext, AVRTSService.class);
		service.putExtra("realtimescan", 9);
		mContext.startService(service);

		stopBehaviorScan();
	}
	
	public void onSendStopCommand() 
	{
		onSendStopCommand(null);
	}
	
	public void onSendRefreshAndScanCommand(Object data) 
	{
		// The flag is set, then cleared at the end of this method. Only a start command that runs
		// during the refresh sees it.
		mFlagRefreshAVEngine = true;
		
		cleanMalwareStatusBar();
		clearScanResultAlert();

		InternalManager.deleteFileFromInternal(mContext, AVProductValue.DETECT_RESULT_LIST_FILE);
		
		// The old engine is unloaded first so that two engines are never loaded together.
		stopBehaviorScan();
		
		mAVHeuEngine = new AVBehaviorEngine(mContext);
		mAVHeuEngine.refresh();

		Intent service = new Intent( mContext, AVRTSService.class );
		service.putExtra( "realtimescan", 11 ); 
	 	// data must be a Boolean or null; any other type throws ClassCastException. The behavior
	 	// scan restarts only when it is true.
	 	if( data != null && true == ((Boolean)data).booleanValue() )
		{
	 		service.putExtra( "realtimescanrunning", true );
	 		startBehaviorScan();
		}
		mContext.startService(service);

		// 한번이라도 Refresh 를 수행 해 줬으면 Flag 원복!
		mFlagRefreshAVEngine = false;
	}
	
	public void onSendRefreshAndScanCommand() 
	{
		onSendRefreshAndScanCommand(null);
	}
	
	public void onSendScanCommand(Object data) 
	{
		mDetectedListener.registerDetectedListener(this);
		mErrorListener.registerErrorListener(this);
		mEventReceiver.registerObserverV3MEvent(this, 0);				
		
		Intent service = new Intent(mContext, AVRTSService.class);
		service.putExtra("realtimescan", 6);
		mContext.startService(service); 

		startBehaviorScan();
	}	
	
	public void onSendScanCommand() 
	{
		onSendScanCommand(null);
	}	
	
	private void onSendNewInstalledScanCommand(String aPackageName) 
	{
		Intent service = new Intent(mContext, AVRTSService.class);
		service.putExtra("realtimescan", 7);
		service.putExtra("installedApp", aPackageName);
		mContext.startService(service);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// 실시간 스캔 수행 중 악성을 감지 했을때의 처리
	// (악성 감지 이후 action은 디폴트로 alert dialog 띄워주는 것으로 동작)
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onDetected(int aScanMode, int aDetectCount) 
	{
		switch( aScanMode )
		{
		case 2:
			if( 0 < aDetectCount )	// aDetectCount가 0이 아니면 탐지한 적이 있음을 의미!
			{
				showMalwareStatusBar(aDetectCount);				
				showAVScanAlertDialog();
			}
			break;
		}
	}
	
	/**
	 * 악성 감지 이후 동작의 일환으로 status bar에 악성을 감지했음을 알리는 메시지를 보여주는 methed 
	 */
	private void showMalwareStatusBar(int aDetectCount)
	{
		String showStr = String.format(mContext.getResources().getString( R.string.MLPT_NTFC_DES01 ), aDetectCount);
		
		UTUIMessageManager.showNotificationOnStatusBar(mContext, 
				1, showStr, null);
	}
	
	/**
	 * V3M상태바에 표시된 메세지를 삭제
	 */
	public void cleanMalwareStatusBar()
	{
		UTUIMessageManager.hideNotificationOnStatusBar(mContext, 
				1);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Heuristic scan
	//////////////////////////////////////////////////////////////////////////
	private void startBehaviorScan()
	{
		// This reloads the engine on every call, so repeated start commands never leave an earlier
		// engine loaded.
		stopBehaviorScan();
		
		mAVHeuEngine = new AVBehaviorEngine(mContext);	
		mAVHeuEngine.loadEngine();
	}
	
	private void stopBehaviorScan()
	{
		if( mAVHeuEngine != null )
		{
			mAVHeuEngine.unloadEngine();	
			mAVHeuEngine = null;
		}
	}
	
	private int behaviorDedection( String aPackName )
	{
		PackageManager packMgr = mContext.getPackageManager();
		int [] scanResult = new int[1];
		
		// mAVHeuEngine is null after a stop, so an install event handled then would throw here.
		int ret = mAVHeuEngine.scanBehavior(packMgr, aPackName, scanResult);
		
		// The verdict comes back through the one-element array; 1 triggers the per-package alert.
		if( 1 == scanResult[0] )
		{
			showBehaviorScanAlertDialog( aPackName );
		}
		
		return ret;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Events 
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onV3Event( int aEventType, String aParam )
	{
		switch (aEventType)
		{
		case 0:
			String strPakage = aParam;
			onSendNewInstalledScanCommand(strPakage);
			
			// The install scan request is sent first, and the behavior check then runs
			// synchronously on this thread.
			behaviorDedection( strPakage );
			break;
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// Alerty
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 실시간 감지 이벤트가 발생했을때 사용자에게 노출 하기 위한 AlertDialog!	
	 */
	private void showAVScanAlertDialog()
	{
		// Only one detection alert is shown until the flag is cleared by a start or refresh, or by
		// clearScanResultAlert.
		if( !mFlagShowedAlertDialog )
		{
			Intent intent = new Intent( mContext, V3MPlusDetectAlertDialog.class);
			// NEW_TASK is required because mContext may not be an Activity. SINGLE_TOP reuses an
			// alert already on top.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
			intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
			mContext.startActivity( intent );	
			
			mFlagShowedAlertDialog = true;
		}
	}
	
	/**
	 * 행위 감지 엔진이 악성을 감지한 패키지에 대한 경고창을 띄운다.
	 * @param pkgName
	 */
	private void showBehaviorScanAlertDialog( String pkgName )
	{
		// No once-only flag applies here, so every flagged package starts the alert. SINGLE_TOP
		// sends it to onNewIntent of the alert on top, which opens a further alert for another package.
		Intent intent = new Intent( mContext, V3MPlusAVHeuScanAlertDialog.class);
		intent.putExtra("heupackage", pkgName);
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
		mContext.startActivity( intent );
	}
	
	// 경고창 표시 여부 플래그를 초기화한다.
	public void clearScanResultAlert()
	{
		mFlagShowedAlertDialog = false;
	}
	
	@Override
	public void onSendErrorResult(int aErrorFlag) 
	{
		switch( aErrorFlag )
		{
			case -1:
				// 에러 발생 시 메인 서비스에 명령 전달
				Intent intent = new Intent(mContext, V3MPMainService.class);
            	intent.putExtra("CMD_MAIN", 6);
            	mContext.startService(intent);
				break;
		}
	}
}
