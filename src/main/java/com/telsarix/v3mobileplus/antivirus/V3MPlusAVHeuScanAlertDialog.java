package com.telsarix.v3mobileplus.antivirus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.main.V3MPlusFWSettingActivity;

/**
 * 실시간 행위 감지 엔진이 악성을 감지한 경우 노출되는 Alert Dialog이다.
 */
public class V3MPlusAVHeuScanAlertDialog extends Activity implements DialogInterface.OnCancelListener
{
	private String mPackageName = null;
	private String mApplcationName = null;
	private V3MPlusAVBehaviorDlg mAlerty = null;
	
	/**
	 * Behavior Scan 실시간 경고창 자체 Dialog Class
	 */
	public class V3MPlusAVBehaviorDlg extends Dialog implements View.OnClickListener,DialogInterface.OnCancelListener
	{
		private Button mBtnOK = null;
		private Button mBtnCancel = null;
		
		public V3MPlusAVBehaviorDlg(Context context)
		{
			super(context, R.style.alert_dialog_theme);
			
			setContentView(R.layout.behaviordialog);
			
			String behaviorStr = getResources().getString(R.string.BHAP_ALERT_MSG01);
			// mApplcationName must already be set when the dialog is built. onCreate assigns it
			// before showDialog(0) builds this dialog.
			String msg = String.format(behaviorStr, mApplcationName);
			
			TextView showDes = (TextView) findViewById(R.id.showdes);
			showDes.setText(msg);
			mBtnOK = (Button)findViewById(R.id.btnok);
			mBtnCancel = (Button)findViewById(R.id.btncancel);
			mBtnOK.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);
		}
		
		public void setDimAmount( float dimAmount ) 
		{
		    getWindow().getAttributes().dimAmount = dimAmount;
		}

		@Override
		public void onClick(View v) 
		{
			if( v == mBtnOK )
			{
				// The package may already be gone by the time the user confirms. Uninstall is
				// asked for only while it is still installed.
				if( true == ApplicationInfoManager.isInstalledApplication(V3MPlusAVHeuScanAlertDialog.this, mPackageName) )
				{
				    ApplicationInfoManager.uninstallApp(V3MPlusAVHeuScanAlertDialog.this, mPackageName);
				}
				V3MPlusAVHeuScanAlertDialog.this.finish();
			}
			else if( v == mBtnCancel )
			{
				V3MPlusAVHeuScanAlertDialog.this.finish();
			}
		}
		
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			V3MPlusAVHeuScanAlertDialog.this.finish();
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) 
		{
			boolean retVal = false;
			
			// getRepeatCount() is never negative, so every Back key release closes the host
			// activity.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0)) 
			{
				V3MPlusAVHeuScanAlertDialog.this.finish();
				retVal = true;
			} 
			else 
			{
				retVal = super.onKeyUp(keyCode, event);
			}

			return retVal;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Activity Life Cycle 
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Activity 기본 라이프 싸이클
	 * Activity가 생성될 때 호출되는 함수
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.emptylayout);
		
		Intent intent = getIntent();
		// 최근 실행 목록(History)에서 실행된 것인지 구분
		if( Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) )
		{
			// V3Mplus Activity launch, finish current alert dialog.
			Intent i = new Intent( V3MPlusAVHeuScanAlertDialog.this, V3MPlusFWSettingActivity.class );
			i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			i.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
			V3MPlusAVHeuScanAlertDialog.this.startActivity(i);
			V3MPlusAVHeuScanAlertDialog.this.finish();
		}
		else
		{
			mPackageName = intent.getStringExtra("heupackage");
			mApplcationName = ApplicationInfoManager.getApplicationName(this, mPackageName);

			// Dialog id 0 is built by onCreateDialog. It is removed and recreated by the same id
			// on rotation.
			showDialog(0);
		}
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another flagged package gets its own alert on top of this one, so each can be removed.
        if( false == TextUtils.equals(mPackageName, intent.getStringExtra("heupackage")) )
        {
            startActivity( new Intent(this, V3MPlusAVHeuScanAlertDialog.class).putExtras(intent) );
        }
    }
	
	/**
	 * Activity 기본 라이프 싸이클
	 * Activity가 화면에 보여지기 시작할 때 호출되는 함수
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Activity 기본 라이프 싸이클
	 * Activity가 재시작 되었을 때 호출되는 함수
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	
	/**
	 * Activity 기본 라이프 싸이클
	 * Activity가 Foreground를 획득 했을 때 호출되는 함수
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Activity 기본 라이프 싸이클
	 * Activity가 Foreground를 빼앗기게 되면 호출되는 함수
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Activity 기본 라이프 싸이클
	 * Activity가 더이상 표시되지 않을 때 호출 되는 함수
	 */
	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Activity 기본 라이프 싸이클
	 * Activity가 소멸되기 직전에 호출 되는 함수
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Activity 기본 라이프 싸이클
	 * Activity의 Foreground 여부가 바뀔 때 호출 되는 함수
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Alert Dialog 관련 
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Alert dialog가 취소가 되었을 때 호출되는 callback 함수
	 * @param aDialogInterface : 취소된 alert dialog
	 */
	@Override
	public void onCancel(DialogInterface aDialogInterface) 
	{
		// Only cancelling this activity's own alert closes the activity.
		if (mAlerty == aDialogInterface) 
		{
			V3MPlusAVHeuScanAlertDialog.this.finish();
		}
	}
	
	/**
	 * 매번 새로운 다이얼로그를 생성하여 화면을 보여주는 방식
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{		
		// Dialog UI 호출
		mAlerty = new V3MPlusAVBehaviorDlg(this);
        return mAlerty;
	}
	
	/**
	 * Configuration 변경 (세로/가로 변환)시 호출되는 함수
	 * 해당 이벤트를 직접 Handling하기 때문에 따로 액티비티를 생성하여 보여주지 않는다.
	 * 매번 새로운 다이얼로그를 생성하여 화면을 보여주는 방식
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		switch( newConfig.orientation )
		{
		case Configuration.ORIENTATION_LANDSCAPE:
		case Configuration.ORIENTATION_PORTRAIT:
			if( mAlerty != null )
			{
				// removeDialog drops the cached dialog so that showDialog(0) builds a fresh one
				// for the new orientation. It is skipped when no dialog was created yet, as on the
				// recents path.
				removeDialog(0);
				mAlerty = null;
				setContentView(R.layout.emptylayout);  
				showDialog(0);
			}
			break;
		}
	}
}
