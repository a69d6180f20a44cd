/*
 * A WebView subclass that reloads the last page on a timer until the retry limit is reached. Each
 * load that is not about:blank records the URL and, while retryCount is below maxRetryCount,
 * schedules retryRunnable for 3 seconds later. Each run increments the count and reloads, so with
 * the limit of 3 reloads happen at about 3, 6 and 9 seconds, and the third load schedules nothing.
 * cancelRetry clears the count and any pending reload, while resetState clears only the count and
 * the flag.
 */
package com.telsarix.v3mobileplus.interoperation.avinfowebview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AVInfoWebView extends WebView {
    /**
     * Static, so changing it affects every instance.
     */
    public static int maxRetryCount = 3;
    public WebViewClient webViewClient;
    public String lastUrl = "";
    public int retryCount = 0;
    /**
     * Set true on each non-blank load, and cleared only by resetState or cancelRetry.
     */
    public boolean loading;
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the view.
     */
    public Handler handler = new Handler();
    // Reloads the last URL unless another load or a cancel came within 3 seconds
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            retryCount++;
            stopLoading();
            loadUrl(lastUrl);
        }
    };


    public AVInfoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.resetState();
    }

    public AVInfoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.resetState();
    }

    public final void resetState() {
        this.retryCount = 0;
        this.loading = false;
    }

    /**
     * True only when retryCount equals the limit exactly.
     */
    public boolean isRetryLimitReached() {
        return this.retryCount == maxRetryCount;
    }

    public void cancelRetry() {
        this.retryCount = 0;
        this.handler.removeCallbacks(this.retryRunnable);
        this.loading = false;
    }


    @Override
    public void loadUrl(String url) {
        // about:blank leaves lastUrl and any pending retry untouched, so a scheduled reload still
        // fires.
        if("about:blank".equals(url)) {
            super.loadUrl(url);
        } else {
            this.lastUrl = url;
            if(this.retryCount < maxRetryCount) {
                this.loading = true;
                // Removing first keeps at most one retry pending, so each new load restarts the
                // 3-second wait.
                this.handler.removeCallbacks(this.retryRunnable);
                this.handler.postDelayed(this.retryRunnable, 3000L);
                super.loadUrl(url);
            } else {
                this.handler.removeCallbacks(this.retryRunnable);
                this.loading = true;
                super.loadUrl(url);
            }
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // Keeps a reference to the client that was set.
        this.webViewClient = client;
    }
}
