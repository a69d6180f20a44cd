/*
 * Shows the real-time scan detection alert as a custom dialog on top of an empty activity. OK
 * opens the scan result screen; Cancel, back or cancel closes the host activity. A launch from the
 * recent apps list goes to the firewall settings instead. The dialog is created through
 * showDialog(0) and kept in mAlerty, so onCancel and rotation handling can tell it apart.
 */
package com.telsarix.v3mobileplus.antivirus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.main.V3MPlusFWSettingActivity;

public class V3MPlusDetectAlertDialog extends Activity implements DialogInterface.OnCancelListener { 

	private V3MPlusAVScanDlg mAlerty = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The empty layout only serves as a backdrop for the dialog.
		setContentView(R.layout.emptylayout);

		int nStartFlag = getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;

		// Relaunched from the recent apps list: open the firewall settings screen instead.
		if(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == nStartFlag)
		{
			Intent intentFWSetting = new Intent(this, V3MPlusFWSettingActivity.class);
			intentFWSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentFWSetting.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intentFWSetting);
			finish();
		}
		else
		{
			// The first showDialog for an id calls onCreateDialog, and later calls reuse the
			// cached dialog until removeDialog drops it.
			showDialog(0);
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
    	
    	super.onNewIntent(intent);
    }
	
	@Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {

        super.onWindowFocusChanged(hasFocus);
    }
	
    @Override
	public void onCancel(DialogInterface aDialogInterface) {
		
		// The reference comparison means only the cancellation of this activity's own dialog
		// finishes it.
		if(mAlerty == aDialogInterface ){
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not checked, so every call builds a new dialog.
		mAlerty = new V3MPlusAVScanDlg(this);
		return mAlerty;
	}
	
	public class V3MPlusAVScanDlg extends  Dialog implements android.view.View.OnClickListener, DialogInterface.OnCancelListener {
		private Button mBtnOK = null;
		private Button mBtnCancel = null;

		public V3MPlusAVScanDlg(Context context) {
			super(context, R.style.alert_dialog_theme);

			setContentView(R.layout.avscanalert);

			String msg = "";
			String descriptMsg = getResources().getString(R.string.MLPT_NTFC_MSG01);
			msg = descriptMsg;

			TextView showDes = (TextView) findViewById(R.id.showdes);
			showDes.setText(msg); 

			mBtnOK = (Button) findViewById(R.id.btnok);
			mBtnCancel = (Button) findViewById(R.id.btncancel);
			mBtnOK.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);
		}
		
		public void setDimAmount(float dim) 
		{
			// Sets dimAmount directly on the window's current layout attributes.
			getWindow().getAttributes().dimAmount = dim; 
		}
		
		public void onClick(View v) {

			if (v == mBtnOK) {

				// SINGLE_TOP makes an existing result screen at the top of its task receive
				// onNewIntent instead of a new instance.
				Intent intent = new Intent(V3MPlusDetectAlertDialog.this, V3MPlusAVRTSResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
	
				// Dialog has no finish(), so this call ends the enclosing activity, as do the
				// Cancel, cancel and back paths.
				finish();

			} else if (v == mBtnCancel) {

				finish();

			}
		}

		public void onCancel(DialogInterface dialog) {

			finish();

		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean bRet = false;
			
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0)) 
			{	
				// The back key closes the host activity, and returning true consumes the event.
				finish();
				bRet = true;
			}
			else
			{
				bRet = super.onKeyUp(keyCode, event);
			}
			
			return bRet;
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        switch(newConfig.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
        case Configuration.ORIENTATION_PORTRAIT:
        	// Only an existing dialog is rebuilt. removeDialog(0) drops the cached instance, so
        	// showDialog(0) calls onCreateDialog again and inflates the alert for the new
        	// orientation.
        	if( null != mAlerty )
    		{
        		removeDialog(0);
        		mAlerty = null;
        		setContentView(R.layout.emptylayout);
        		showDialog(0);
    		}
            break;
        }
    }
	
}
