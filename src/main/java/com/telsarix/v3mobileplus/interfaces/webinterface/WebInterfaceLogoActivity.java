/*
 * Shows a running screen for two seconds, then starts the worker through WebInterfaceWorker, and
 * closes when a finish broadcast arrives. The receiver and the delayed handler both run on the
 * main thread and coordinate through two flags. A finish request that arrives before the delay
 * makes the handler close the screen instead of starting the worker. One that arrives after the
 * worker has started closes it at once.
 */
package com.telsarix.v3mobileplus.interfaces.webinterface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsarix.v3mobileplus.R;

public class WebInterfaceLogoActivity extends Activity {
	/**
	 * Used both to build the receiver's filter and to match incoming actions, so senders must
	 * broadcast exactly this action.
	 */
	public static String finishAction = "finish_logo_activity";

	public boolean finishRequested = false;
	public boolean workerStarted = false;

	/**
	 * Before the worker has started, this only records the request; the delayed handler sees it
	 * and closes the screen then.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(finishAction)) {
				setFinishRequested(true);

				if (isWorkerStarted()) {
					finishActivity();
				}
			}
		}
	};

	/**
	 * Handles the single delayed message posted in onCreate and either closes the screen or starts
	 * the worker, never both.
	 */
	public final Handler delayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 종료요청이 있는 경우 즉시 끝냄
			if (isFinishRequested()) {
				finishActivity();
				return;
			}

			setWorkerStarted(true);
			WebInterfaceWorker.sendCommand(WebInterfaceLogoActivity.this.getApplicationContext());
		}
	};

	public void finishActivity() {
		finish();
		// Zero resources suppress the exit animation, matching the suppressed enter animation in
		// onCreate.
		overridePendingTransition(0, 0);
	}

	private void setFinishRequested(boolean finish) {
		this.finishRequested = finish;
	}

	private void setWorkerStarted(boolean started) {
		this.workerStarted = started;
	}

	private boolean isFinishRequested() {
		return this.finishRequested;
	}

	private boolean isWorkerStarted() {
		return this.workerStarted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		
		setContentView(R.layout.activity_running);
    	
    	// The two second delay is the time the running screen stays up before the worker command
    	// is sent.
    	delayHandler.sendEmptyMessageDelayed(0,2000);
    	
    	// API33(Tiramisu) 대응
    	IntentFilter finishFilter = new IntentFilter(finishAction);
    	    // From API 33 a context-registered receiver must declare whether it is exported;
    	    // RECEIVER_EXPORTED also accepts this action from other apps.
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    	        registerReceiver(finishReceiver, finishFilter, RECEIVER_EXPORTED);
    	    } else {
    	        registerReceiver(finishReceiver, finishFilter);
    	    }      
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(finishReceiver);
	}
}
