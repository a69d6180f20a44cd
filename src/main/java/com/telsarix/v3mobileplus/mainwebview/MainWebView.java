/*
 * Adds a load timeout with retries to a WebView: each tracked load starts a 3000 ms timer, and
 * each expiry loads pendingUrl again. After the fourth expiry the attached client receives a
 * timeout error and a page-finished call, and the counters are reset.
 */
package com.telsarix.v3mobileplus.mainwebview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainWebView extends WebView {
	public String pendingUrl = "";
	public boolean loadPending;
	public int retryCount = 0;
	public Handler timeoutHandler = new Handler();
	public Runnable timeoutTask = () -> retryLoad();

	public WebViewClient clientDelegate;

	public MainWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetState();
	}

	public MainWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetState();
	}

	public final void resetState() {
		retryCount = 0;
		loadPending = false;
	}

	public final void retryLoad() {
		// Trace: expiries raise retryCount to 1, 2 and 3 and reload each time; the fourth makes it
		// 4, so the load stops after about 12 seconds.
		if (++retryCount > 3) {
			notifyTimeout(pendingUrl);
			stopLoading();
			cancelTimeout();
		} else {
			loadUrl(pendingUrl);
		}
	}

	public final void notifyTimeout(String currentUrl) {
		if (clientDelegate != null) {
			clientDelegate.onReceivedError(this, WebViewClient.ERROR_TIMEOUT, "timeout", "");
			clientDelegate.onPageFinished(this, currentUrl);
		}
	}

	public void cancelTimeout() {
		retryCount = 0;
		timeoutHandler.removeCallbacks(timeoutTask);
		loadPending = false;
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
		this.clientDelegate = client;
	}

	@Override
	public void loadUrl(String url) {
		// about:blank loads are not timed and do not change pendingUrl.
		if ("about:blank".equals(url)) {
			super.loadUrl(url);
			return;
		}

		pendingUrl = url;
		if (retryCount <= 3) {
			loadPending = true;
			timeoutHandler.removeCallbacks(timeoutTask);
			timeoutHandler.postDelayed(timeoutTask, 3000);
			super.loadUrl(url);
		} else {
			cancelTimeout();
		}
	}
}
