/*
 * Starts a ZXing barcode scan when launched with the "QRCodeCam" extra and handles its result. A
 * cancelled scan clears tracked activities and opens ActivityMain. A scan matching the fixed URI,
 * while FCMHelper holds a pending broadcast, finishes this screen and sends that broadcast. The
 * static mbQRcodeStart flag ties onCreate and onActivityResult together so a re-created instance
 * skips starting a second scan.
 */
package com.dalronia.openpasscore.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalronia.openpasscore.fcm.FCMHelper;
import com.dalronia.openpasscore.util.StringUtil;

import core.AppManager;
import core.BaseActivity;

public class QRcodeActivity extends BaseActivity {

	// Set once a scan has been started, so the next onCreate skips starting another one
	public static boolean mbQRcodeStart;
	public static QRcodeActivity instance;
	public static QRcodeActivity getInstance() {
		return instance;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// Reset before handling the result, so the next onCreate may start a scan again.
			mbQRcodeStart = false;
			IntentResult r = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

			if(r == null) {
				Toast.makeText(QRcodeActivity.this, "QRCode 취소", Toast.LENGTH_LONG).show();
			} else {
				// ZXing returns null contents when the user backs out of the scanner.
				if(r.getContents() == null) {
					AppManager.getInstance().clearActivities();
					 Intent intent = new Intent(QRcodeActivity.this, ActivityMain.class);
					 startActivity(intent);
					return;
				} else if (r.getContents().equals("zenvotro://com.zenvotro.dalronia/qrcode") && FCMHelper.pendingBroadcast != null) {
					finish();
					sendBroadcast(FCMHelper.pendingBroadcast);
				}
			}
		} else {
		  super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getInstance().addActivity(QRcodeActivity.this);
		instance = this;

		// If a scan is already running when the activity is re-created, only clear the flag and
		// return.
		if (mbQRcodeStart)
		{
			mbQRcodeStart = false;
			return;
		}
		if (getIntent().hasExtra("QRCodeCam"))
		{
		    // Removing the extra stops a later onCreate with this same intent from scanning again.
		    getIntent().removeExtra("QRCodeCam");
		    mbQRcodeStart = true;
		    IntentIntegrator integrator = new IntentIntegrator(QRcodeActivity.this);
		    integrator.initiateScan();	
		} else {
			Toast.makeText(QRcodeActivity.this, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_QR_EXPIRED), Toast.LENGTH_LONG).show();
			AppManager.getInstance().clearActivities();
		}
	}
}
