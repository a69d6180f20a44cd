/*
 * WebView that reloads its last URL when a load is not cancelled within three seconds. Each
 * timeout is reported to the registered WebViewClient as a timeout error followed by a forced
 * page-finished call. The client gets these reports only when it is set through setWebViewClient,
 * and cancelRetry stops the cycle.
 */
package com.telsarix.v3mobileplus.mainmenu.notice;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NoticeWebView extends WebView {
	public String lastUrl = "";
	public int retryCount = 0;
	public boolean retrying;
	public static int maxRetries = 3;

	public WebViewClient client;

	public Handler handler = new Handler();
	/**
	 * Runs on the handler three seconds after a load. Its loadUrl call re-enters the override
	 * below, which either schedules another attempt or gives up.
	 */
	public Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			++NoticeWebView.this.retryCount;
			NoticeWebView.this.reportTimeout(NoticeWebView.this.lastUrl);
			NoticeWebView.this.stopLoading();
			NoticeWebView.this.loadUrl(NoticeWebView.this.lastUrl);
		}
	};

	public NoticeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.resetState();
	}

	public NoticeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.resetState();
	}

	/**
	 * Called by both constructors, so every instance starts with zero retries and retrying false.
	 */
	public final void resetState() {
		this.retryCount = 0;
		this.retrying = false;
	}

	public boolean isRetrying() {
		return this.retrying;
	}

	public final void reportTimeout(final String url) {
		WebViewClient client = this.client;
		if (null != client) {
			client.onReceivedError(this, WebViewClient.ERROR_TIMEOUT, "timeout", "");

			// 오류 후 강제 finished()
			client.onPageFinished(this, url);
		}
	}

	public void cancelRetry() {
		this.retryCount = 0;
		this.handler.removeCallbacks(this.retryTask);
		this.retrying = false;
	}

	@Override
	public void loadUrl(String url) {
		// about:blank loads without touching lastUrl or the retry timer.
		if("about:blank".equals(url)){
			super.loadUrl(url);
			return;
		}
		this.lastUrl = url;

		// Trace with maxRetries 3: the first load and two retries go through. The third timeout
		// raises retryCount to 3, so its reload lands in the else branch and cancels, giving three
		// reported timeouts in all.
		if (this.retryCount < maxRetries) {
			this.retrying = true;
			// Removing before posting keeps at most one retry pending.
			this.handler.removeCallbacks(this.retryTask);
			this.handler.postDelayed(this.retryTask, 3000L);
			super.loadUrl(url);
		} else {
			this.cancelRetry();
			stopLoading();
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);

		// Kept so reportTimeout can call this client's callbacks directly.
		this.client = client;
	}
}
