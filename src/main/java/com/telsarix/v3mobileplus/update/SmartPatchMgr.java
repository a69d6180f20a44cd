package com.telsarix.v3mobileplus.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.PatchManager;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateFileInfo;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.v3mobileplus.main.PatchDialogActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs the patch check and patch install on background threads. It reports one UpdateResult to the
 * caller's handler with what = 2 and error type 3.
 */
public class SmartPatchMgr
{
	private final String TAG = "V3MobilePlus 2.0/SmartPatchMgr";
	
	private Context mContext = null;
	private PatchManager mCommonPatchMgr = null;
	/**
	 * Each start call replaces this handler. If two runs overlap, both results go to the handler
	 * given last.
	 */
	private Handler mPatchResultHandler = null;	

	public SmartPatchMgr(Context aCtx)
	{
		mContext = aCtx;
	}
	
	/**
	 * 패치 파일 다운로드 및 설치
	 * @param aResultHandler
	 * @return
	 */
	public int startSmartProductPatch( Handler aResultHandler )
	{
		// Returns -1 only when the handler is null. Otherwise it returns 0 at once, and the
		// outcome arrives later through the handler.
		int ret = 0;
		
		if( aResultHandler == null )
		{
			ret = -1;
		}
		else
		{
			mPatchResultHandler = aResultHandler;
			new Thread()
			{
				public void run() 
				{
					int errorCode = 0;
					int result = 0;
					int updateItem = 0;
					
					// 서버로 부터 전달 받은 패치 URL을 획득.
					String patchURL = getPatchURL();
					
					// The patch URL exists only after a successful auth in SmartUpdateMgr has
					// stored it. Without it the error is 300.
					if( patchURL != null )
					{
						mCommonPatchMgr = new PatchManager(mContext);
						mCommonPatchMgr.initUpdateManager( "V3M_PLUS_20_TRANSACTION", "patch" );
						
						// 패치 파일 다운로드 및 설치 수행
						errorCode = mCommonPatchMgr.startPatchSmartUpdate( patchURL, "8c" );
						if( -1 != errorCode )
						{
							// A patch counts as applied when the manager reports a patch file or
							// the product APK is already present in the files directory.
							if( mCommonPatchMgr.isExistPatchFile() || isProductFileAPK() )
							{
								updateItem = UpdateResult.ITEM_PATCH;
							}
						}
						else
						{
							// 패치 다운로드 실패
							result = -1;
							// Error 301 marks a failed patch download. It replaces the -1 returned
							// by the patch manager.
							errorCode = 301;
						}
					}
					else
					{
						errorCode = 300;
						result = -1;
					}
					
					sendResultValue(result,
							3, 
							errorCode,
							updateItem);					
				}
			}.start();
		}
		
		return ret;
	}

	
	/**
	 * 패키지 패치 파일 유무 검사
	 * @param aResultHandler
	 * @return 
	 */
	public int  startPatchFileCheck( Handler aResultHandler )
	{
		// Same contract as startSmartProductPatch: -1 for a null handler, otherwise 0, with the
		// result sent later.
		int ret = 0;
		
		if( aResultHandler == null )
		{
			ret = -1;
		}
		else
		{
			mPatchResultHandler = aResultHandler;
			new Thread()
			{
				public void run() 
				{					
					int errorCode = 0;
					int result = 0;
					int updateItem = 0;
					
					// Get Patch Server URL from preferences
					String patchURL = getPatchURL();
					
					if( patchURL != null )
					{
						mCommonPatchMgr = new PatchManager(mContext);		
						mCommonPatchMgr.initUpdateManager( "V3M_PLUS_20_TRANSACTION", "patch" );
						
						ArrayList<UpdateFileInfo> patchFileList = new ArrayList<UpdateFileInfo>();
						// 패치 파일 메니페스트 파일 다운로드 및 설치 가능 패치 파일 유무 검사
						result = mCommonPatchMgr.isExistPatchFileList( patchFileList, patchURL, "8c" );
						
						// A failed manifest check becomes error 301. Any other return value is
						// kept as the result, so it is not forced to 0.
						if( -1 == result )
						{
							result = -1;
							errorCode = 301;
						}
						else if( patchFileList.size() > 0  || isProductFileAPK())
						{
							// 설치 가능 패치 파일이 있을 경우 사용자에 해당 정보 전달
							// 패치 팝업 화면 표출.							
							displayPatchDialog( patchFileList );
						}
					}
					else
					{						
						errorCode = 300;
						result = -1;
					}
					
					// updateItem is always 0 here. This path only detects patches and never
					// installs them.
					sendResultValue(result,
							3, 
							errorCode,
							updateItem);					
				}
			}.start();
		}
		
		return ret;
	}
	
	
	
	private void displayPatchDialog(ArrayList<UpdateFileInfo> aPatchFileList)
	{
		Intent i = new Intent(mContext, PatchDialogActivity.class);
		i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// The list is passed as parcelables, so UpdateFileInfo must implement Parcelable.
		i.putParcelableArrayListExtra( "PATCHFILELIST", aPatchFileList);
		mContext.startActivity(i);
	}
	
	private boolean isProductFileAPK()
	{
		boolean ret = false;		
		String productAPKPath = mContext.getFilesDir() + "/V3MobilePlus2.0Transaction.apk";
		
		File apkFile = new File(productAPKPath); 
		if( apkFile.exists() )
		{
			ret = true;
		}
		
		return ret;
	}

	
	/**
	 * 다운로드 실행 결과 반환 함수
	 * @param aResult : 결과 값
	 * @param aErrorType : 에러 타입
	 * @param aErrorCode : 결과 값에 해당하는 에러 코드
	 * @param aUpdateItem : 업데이트 항목
	 */
	private void sendResultValue( int aResult, int aErrorType, int aErrorCode, int aUpdateItem )
	{
		UpdateResult resultValue = new UpdateResult();
		resultValue.setResult( aResult );
		resultValue.setErrorType( aErrorType );
		resultValue.setErrorCode( aErrorCode );
		resultValue.setUpdateItem(aUpdateItem);
		
		// 다운로드 완료 메시지 전달.		
		if( mPatchResultHandler != null )
		{
			Message msg = mPatchResultHandler.obtainMessage();
			msg.what = 2;
			msg.obj = resultValue;
			mPatchResultHandler.sendMessage( msg );
		}		
    }
	
	private String getPatchURL()
	{
		// 패치 관련 정보 PreferenceMgr로 부터 읽어서 전달.
		PreferenceMgr prefMgr = new PreferenceMgr(mContext);
		return prefMgr.getStringValue("patchurl", null);
	}	
	
}
