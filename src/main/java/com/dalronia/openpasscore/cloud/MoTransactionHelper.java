/*
 * Tracks a phone number proof transaction by polling it every 500 ms after a first 500 ms delay.
 * The timer thread reads the status and mismatch count, then passes them to checkStatus on the UI
 * thread, which reports to StatusCallback and decides whether polling goes on. startStatusChecker
 * must come first, because cancel and complete act only while it runs; they cancel or commit the
 * transaction and stop the timer.
 */
package com.dalronia.openpasscore.cloud;

import android.app.Activity;

import com.dalronia.openpasscore.util.LogUtil;
import com.seltavel.cloud.PhoneNumberProofTransaction;

import java.util.Timer;
import java.util.TimerTask;

public class MoTransactionHelper {

	public interface StatusCallback {
		void onResult(PhoneNumberProofTransaction.Status status, int remaining, int failCount);
	}

	private final String TAG = MoTransactionHelper.class.getSimpleName();

	private final Activity activity;
	private final PhoneNumberProofTransaction transaction;
	private final StatusCallback callback;
	private Timer timer;
	private boolean isRunning;

	public MoTransactionHelper(Activity activity,
							   PhoneNumberProofTransaction transaction,
							   StatusCallback callback) {
		this.activity = activity;
		this.transaction = transaction;
		this.callback = callback;
	}

	private boolean checkStatus(PhoneNumberProofTransaction.Status status, int failCount) {

		boolean keep = true;

		switch (status) {
			case InProgress:
				// Remaining seconds are truncated and clamped at zero: a timeout 12.7 s away gives
				// 12, and one already past gives 0.
				long timeOut = Math.max((transaction.getTimeout().getTime() - System.currentTimeMillis()) / 1000, 0L);
				callback.onResult(status, (int)timeOut, failCount);
				break;
			case Canceled:
				keep = false;
				break;
			// A mismatch stops this poll, and polling starts again about a second later. The
			// one-shot timer cancels itself once it has fired.
			case AuthCodeDoesNotMatch:
				// With no timer, polling has been stopped, so no restart is scheduled, though the
				// mismatch is still reported.
				if(timer != null) {
					timer.cancel();
					Timer localTimer = new Timer();
					timer = localTimer;
					localTimer.schedule(new TimerTask() {
						public void run() {
							activity.runOnUiThread(() -> {
								// The restart is skipped when a stop or another start has replaced
								// the timer during the wait.
								if(timer == localTimer)
									startStatusChecker();
							});
							localTimer.cancel();
						}
					}, 1000);
				}
				callback.onResult(status, -1, failCount);
				break;
			// Any other status is final: it is reported with -1 as remaining time and ends
			// polling.
			default:
				callback.onResult(status, -1, failCount);
				keep = false;
				break;
		}

		return keep;
	}

	private void stopStatusChecker() {
		if(timer != null)
			timer.cancel();

		timer = null;
		isRunning = false;
	}

	public void cancel() {
		if(!isRunning)
			return;

		LogUtil.e(TAG, "cancel");

		if(transaction != null)
			transaction.cancel();

		stopStatusChecker();
	}

	public void complete() {
		if(!isRunning)
			return;

		LogUtil.e(TAG, "complete");

		if(transaction != null)
			transaction.commit();

		stopStatusChecker();
	}

	/**
	 * An earlier timer is stopped first, so only one poller runs per helper.
	 */
	public MoTransactionHelper startStatusChecker() {
		if(timer != null)
			stopStatusChecker();

		isRunning = true;

		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				PhoneNumberProofTransaction.Status status = transaction.getStatus();
				int authCodeMismatchCount = transaction.getAuthCodeMismatchCount();
				activity.runOnUiThread(() -> {
					boolean result = checkStatus(status, authCodeMismatchCount);
					// The isRunning check keeps a late tick from stopping again after cancel or
					// complete already did.
					if(!result && isRunning)
						stopStatusChecker();
				});
			}
		}, 500, 500);

		return this;
	}

	public void fallback() {
		transaction.fallback();
	}

	public String getAuthCode() {
		return transaction.getAuthCode();
	}

	public String getFeedbackNumber() {
		return transaction.getFeedbackNumber();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void resume() {
		transaction.resume();
	}

}
