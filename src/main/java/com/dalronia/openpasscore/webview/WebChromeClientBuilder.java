/*
 * Builds a WebChromeClient that shows a page's alert() and confirm() calls as native dialogs that
 * cannot be dismissed and can also route console messages to the debug log. A bit mask set through
 * changeBuildOption decides which client build returns. The mask starts with all three features.
 * changeBuildOption rolls back any change that leaves a combination build has no client for, so
 * the mask only holds all three, alert plus confirm, or none.
 */
package com.dalronia.openpasscore.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalronia.openpasscore.util.LogUtil;

public class WebChromeClientBuilder {


	private final String TAG = "[console]";

	/**
	 * Each flag uses its own bit (1, 16 and 256), so flags can be combined with | and tested one
	 * at a time; the default mask is 273.
	 */
	public static int ALERT = 0x01;
	public static int CONFIRM = 0x01 << 4;
	public static int CONSOLE = 0x01 << 8;

	private int mBuildOption;

	public WebChromeClientBuilder() {
		mBuildOption = ALERT | CONFIRM | CONSOLE;
	}

	/**
	 * 설정된 Option에 따라 일치시키는 WebChromeClient를 생성해서 반환한다.
	 */
	public WebChromeClient build() {

		// The checks go from the widest set down. With the mask at 17 (alert and confirm), the
		// first test fails on CONSOLE and the second returns the client without console logging.
		// With the mask at 0, neither test matches and null is returned.
		if (isOptionActive(ALERT) && isOptionActive(CONFIRM) &&
				isOptionActive(CONSOLE)) {
			return buildAlertConfirmConsole();
		}

		if (isOptionActive(ALERT) && isOptionActive(CONFIRM)) {
			return buildAlertConfirm();
		}

		return null;

	}

	/**
	 * build 시 필요한 option을 변경한다. true인 경우에는 option에 포함시키고 false인 경우에는 option에서 제외시킨다.
	 */
	public boolean changeBuildOption(int option, boolean addOption) {

		// The old mask is saved so a rejected change can be undone. Clearing CONFIRM from 273
		// gives 257 (alert plus console), which is on the rejected list, so the mask goes back to
		// 273 and false is returned. Clearing CONSOLE gives 17, which is kept, and true is
		// returned.
		int origin = mBuildOption;
		if (addOption) {
			mBuildOption |= option;
		} else {
			mBuildOption &= (~option);
		}

		if ((isOptionActive(ALERT) && !isOptionActive(CONFIRM) && !isOptionActive(CONSOLE)) ||
				(!isOptionActive(ALERT) && isOptionActive(CONFIRM) && !isOptionActive(CONSOLE)) ||
				(!isOptionActive(ALERT) && !isOptionActive(CONFIRM) && isOptionActive(CONSOLE)) ||
				(isOptionActive(ALERT) && !isOptionActive(CONFIRM) && isOptionActive(CONSOLE)) ||
				(!isOptionActive(ALERT) && isOptionActive(CONFIRM) && isOptionActive(CONSOLE))) {
			LogUtil.d(TAG, "[changeBuildOption] NOT IMPLEMENTED"); //  Alert, Confirm, Console 관련한 Client만 구현
			mBuildOption = origin;
			return false;
		} else {
			return true;
		}

	}

	private WebChromeClient buildAlertConfirm() {
		return new WebChromeClient() {
			// Returning true tells the WebView the app handles the dialog. Because the dialog
			// cannot be cancelled, the page's script waits until OK calls result.confirm().
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				new AlertDialog.Builder(view.getContext())
						.setTitle("알림")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();

				return true;
			}

			// Works like onJsAlert, but OK resolves the script's confirm() as true through
			// result.confirm() and Cancel resolves it as false through result.cancel().
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
				new AlertDialog.Builder(view.getContext())
						.setTitle("알림")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}
		};
	}

	private WebChromeClient buildAlertConfirmConsole() {
		return new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Logs each message as "text (source / line)". Returning true marks it as handled,
				// so the WebView does not log it itself.
				StringBuilder dbgMsg = new StringBuilder(100);

				dbgMsg.append(consoleMessage.message())
						.append(" (")
						.append(consoleMessage.sourceId())
						.append(" / ")
						.append(consoleMessage.lineNumber())
						.append(")");

				LogUtil.d(TAG, dbgMsg.toString());

				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				new AlertDialog.Builder(view.getContext())
						.setTitle("알림")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
				new AlertDialog.Builder(view.getContext())
						.setTitle("알림")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}
		};
	}


	/**
	 * 선택된 Option 값이 맞는지 확인한다.
	 */
	public boolean isOptionActive(int option) {
		// Any shared bit counts, so a combined argument such as ALERT | CONSOLE is true when
		// either flag is set.
		return (option & mBuildOption) != 0 ? true : false;
	}
}
