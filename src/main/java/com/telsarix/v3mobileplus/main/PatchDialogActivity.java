/*
 * Asks the user whether to apply a patch, then downloads each listed file in a background task,
 * checks each download against its CRC, swaps the files in, refreshes the patch build date and
 * installs the APK when one sits in the app's files directory. The file list comes from the
 * launching intent under "PATCHFILELIST" and is read before the dialog is built. A result of -1 at
 * any step stops the remaining loop and skips the later steps. The mCancelState flag, set when the
 * progress dialog is cancelled, is checked by the background loop and again on the UI thread.
 */
package com.telsarix.v3mobileplus.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.CheckFILECRC;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.PatchManager;
import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateFileInfo;
import com.telsarix.mobilecommon.Util.Application.ApplicationUtil;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.utils.UTUIMessageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PatchDialogActivity extends Activity implements DialogInterface.OnCancelListener {
	// For Patch Dialog
	private AlertDialog mAlert  = null;	
	// For Patch
	private PatchManager mCommonPatchMgr = null; 					
	/**
	 * Read once in onCreate and read again by both the background loop and onPostExecute; nothing
	 * here adds to or removes from it.
	 */
	private ArrayList<UpdateFileInfo> mPatchFileList = null;		
	// For Progress Download
	private ProgressDialog mProgressDlg = null;
	private DownLoadAsyncTask mDownLoadAsyncTask = null;
	/**
	 * Once set by onCancel it is never reset, so the loop stops at its next check and no file
	 * replacement runs.
	 */
	private boolean mCancelState = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.emptylayout);
				
		// 패치 & 진단엔진 업데이트 데이터 연동
		mPatchFileList = this.getIntent().getParcelableArrayListExtra("PATCHFILELIST");
		
		// 패치 다이얼로그 표시
		showPatchDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent); 
	}	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onStop() {	 
		super.onStop();	
		
		if (mAlert != null) {	
			if (mAlert.isShowing()) {
				mAlert.dismiss();
				mAlert = null;
			}
		} 
		
		// With no download task started, leaving the screen counts as declining and the activity
		// closes; once a download runs, the activity stays alive so the task can report back.
		if (mDownLoadAsyncTask == null)
			finish();
	}


	@Override
	public void onDestroy() {	
		super.onDestroy();
		
		if (mProgressDlg != null) {
			if (mProgressDlg.isShowing()) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		}
	}
	
	/**
	 * Install is offered only if the package file exists at this fixed path inside the app's files
	 * directory.
	 */
	private boolean isProductFileAPK() {        
		boolean ret = false;		
		String productAPKPath = getFilesDir() + "/V3MobilePlus2.0Transaction.apk";	
		File fp = new File(productAPKPath);
		if (fp.exists()) ret = true;
		
		return ret;
	}
	
	private void startAPKInstall() {
		String mysterPath = getFilesDir() + "/V3MobilePlus2.0Transaction.apk";
		ApplicationUtil.installAPK(this, mysterPath);
	}
	/**
	 * 패치 다이얼로그 표시
	 * @return void
	 */
	private void showPatchDialog() {
		if (mAlert == null) {
			String title = getResources().getString(R.string.PTCH_UPDT_TXT01);
			String msg = getResources().getString(R.string.PTCH_UPDT_MSG01);		
			String yesBtn = getResources().getString(R.string.COMMON_BTN_YES);
			String noBtn = getResources().getString(R.string.COMMON_BTN_NO);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setIcon(R.drawable.v3_plus_48)    
			.setTitle(title)
			.setMessage(msg) 
			.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int which) {				
					// An empty list skips the download and goes straight to installing the
					// package, if it exists.
					if (mPatchFileList.size() > 0) {
						downloadPatchFile();	// 패치 파일 다운	
					} else {
						if(true == isProductFileAPK()){
								startAPKInstall();
						}
					}
				
					mAlert = null; 							    															
				}})
				.setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAlert = null;	
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mAlert = null;
						finish();
					}
				});
			mAlert = builder.create();
			mAlert.show();
		}
	}
	
	/**
	 * 패치 파일 다운로드 진행
	 * @return void
	 */
	private void downloadPatchFile() {
		// 패치 파일 다운로드 Manager 생성 및 초기화
		mCommonPatchMgr = new PatchManager(this);
		mCommonPatchMgr.initUpdateManager("V3M_PLUS_20_TRANSACTION", "patch");
		
		mProgressDlg = new ProgressDialog(this);		
		mProgressDlg.setMessage(this.getResources().getString(R.string.PTCH_UPDT_MSG02));
		// Backing out of the progress dialog routes to this activity's onCancel, which asks the
		// running task to stop.
		mProgressDlg.setOnCancelListener(this);
		
		if (mDownLoadAsyncTask == null) {
			mDownLoadAsyncTask = new DownLoadAsyncTask();
		} else {
			// Any earlier task is interrupted before a new one replaces it, so only one download
			// runs at a time.
			mDownLoadAsyncTask.cancel(true);
			mDownLoadAsyncTask =  new DownLoadAsyncTask();
		}
		mDownLoadAsyncTask.execute();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mProgressDlg != null) {
			if (mDownLoadAsyncTask != null) {
				// cancel(false) does not interrupt the thread; the loop notices mCancelState
				// between files, and AsyncTask then calls onCancelled instead of onPostExecute.
				mDownLoadAsyncTask.cancel(false);
				mCancelState = true;
			}
		}			
	}
	
	/**
	 * 진단패턴 downloaded manager
	 */
	private class DownLoadAsyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * -1 means failure; any other value from download, CRC check or replacement counts as
		 * success.
		 */
		private int mResult = 0;
		File mPatchFlagFile = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 패치 Flag 파일 생성
			mPatchFlagFile = new File(InternalManager.getInternalFilesPath(PatchDialogActivity.this, "/files/") + "patching");
			// The "patching" marker file exists while a patch is under way and is deleted after a
			// run that was not cancelled; if it cannot be created, the field is null and deletion
			// is skipped.
			try { mPatchFlagFile.createNewFile(); } 
			catch (IOException e) {
				e.printStackTrace();
				mPatchFlagFile = null;
			}

			mProgressDlg.show();

		}

		@Override
		protected Object doInBackground(Object... params) {
			// For each file, a successful download is followed by a CRC check whose result
			// overwrites mResult. For example, with three files where the second fails its CRC
			// check, the loop ends with mResult -1 and the third file is never downloaded.
			for (int idx=0; idx<mPatchFileList.size(); idx++) {
				// 진행 중 취소 여부 검사
				if (mCancelState) {
					mResult = -1;
					break;
				}

				String fileName = mPatchFileList.get(idx).getFileName();
				// 패치파일 다운로드 실행 - <PARAM1:패치 다운 URL, PARAM2:패치 파일명, PARAM3:패치 최신 업데이트 시간>
				mResult = mCommonPatchMgr.patchFileDownLoad(
						mPatchFileList.get(idx).getFileDownLoadURL(),
						fileName,
						mPatchFileList.get(idx).getFileTime());

				// 다운로드된 패치파일의 무결성 검사 
				if (-1 != mResult) {    
					mResult = CheckFILECRC.compareFileCRC(mPatchFileList.get(idx).getDownLoadFilePath(), mPatchFileList.get(idx).getFileCRC());	
				}

				if (-1 == mResult || mCancelState) {
					break;
				}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// 취소되지 않은 경우 - 패치파일 교체
			if (!mCancelState) {
				if (-1 != mResult) {
					// Replacement runs only after every download passed, and stops at the first
					// file that returns -1.
					for (int idx=0; idx<mPatchFileList.size(); idx++) {					
						String fileName = mPatchFileList.get(idx).getFileName();
						mResult = mCommonPatchMgr.replacePatchFile(
								fileName,
								fileName,
								mPatchFileList.get(idx).getFileTime());
						if (-1 == mResult) {
							break;
						}
					}
				}

				// 패치파일 교체 성공 시 - 패치빌드 날짜 갱신
				if (-1 != mResult) {		
					mCommonPatchMgr.reflashPatchBuildDate();
				} 

				// 다운로드 프로그레스 종료
				if (mProgressDlg != null) {
					if (mProgressDlg.isShowing())
						mProgressDlg.dismiss();
				}

				// 패치 실패 메세지 처리
				if(-1 != mResult && true == isProductFileAPK()) {
					startAPKInstall();					
				} else if (-1 == mResult) {
					// 패치 실패 메세지 
					UTUIMessageManager.showToastMessage(PatchDialogActivity.this,
						PatchDialogActivity.this.getResources().getString(R.string.PTCH_UPDT_CNCL_MSG02), 
						Toast.LENGTH_LONG);
				}
				
				// 패치 FLAG 파일 삭제
				if (mPatchFlagFile != null) {
					mPatchFlagFile.delete();
				}
			}

			// 액티비티 종료
			finish();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();

			// 파일 다운 및 패치 취소 시 - 취소 메세지 출력
			UTUIMessageManager.showToastMessage(PatchDialogActivity.this,
					PatchDialogActivity.this.getResources().getString(R.string.PTCH_UPDT_CNCL_MSG01), 
					Toast.LENGTH_LONG);

			finish();
		}		
	}
}
