/*
 * Opens a URL passed in the "data" extra in a WebView whose pages can call the MyPass bridge.
 * onCreate configures the WebView, stores the parsed start URI and loads the same string.
 * InAppWebViewClient compares every later navigation against that start URI to decide whether it
 * stays here, is blocked, or goes to another app. onDestroy asks Global to clear its repository
 * for this activity.
 */
package com.dalronia.openpasscore.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.webview.WebChromeClientBuilder;
import com.dalronia.openpasscore.webview.inapp.InAppJsInterface;

import android.annotation.SuppressLint;

public class ActivityInAppSvc extends AppCompatActivity {

    private final String TAG = "ActivityInAppSvc";

    private WebView mWebView;

    /**
     * Parsed once from the same string that is loaded. It is the origin reference for every
     * navigation check.
     */
    private android.net.Uri mStartUri;

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.op_activity_inappsvc);

        mWebView = findViewById(R.id.inapp_webview);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);       // 해상도에 맞춰 페이지 크기 조정
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        webSettings.setTextZoom(100);   // 시스템 폰트 크기 설정 비활성화

        mWebView.setWebViewClient(new InAppWebViewClient());
        // The bridge object is given both the activity and the WebView it serves.
        mWebView.addJavascriptInterface(new InAppJsInterface(ActivityInAppSvc.this, mWebView), "MyPass");

        mWebView.clearHistory();
        mWebView.clearCache(true);

        // Consumes long presses so no selection or context menu appears.
        mWebView.setOnLongClickListener(view -> true);
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);

        WebChromeClientBuilder builder = new WebChromeClientBuilder();
        mWebView.setWebChromeClient(builder.build());

        BuildConfigImpl.initDebuggingSupport(mWebView);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry a "data" string with the start URL.
        String value = bundle.getString("data");
        mStartUri = android.net.Uri.parse(value);

        mWebView.loadUrl(value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy(), so Global clears the repository for this activity once it
        // is torn down.
        Global.getInstance().clearRepository(this);
    }

    /**
     * Web pages of the in-app service (same scheme, host and port as the start page) stay in this
     * WebView; local files of other origins are not opened; other links (other web hosts, tel:,
     * mailto:, app links) go to the app that handles them.
     */
    private class InAppWebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
            android.net.Uri uri = request.getUrl();
            String scheme = uri.getScheme();
            android.net.Uri start = mStartUri;
            String host = uri.getHost();
            String startHost = start.getHost();
            boolean sameHost = host == null ? startHost == null : host.equalsIgnoreCase(startHost);
            if (scheme != null && scheme.equalsIgnoreCase(start.getScheme()) && sameHost
                    && uri.getPort() == start.getPort()
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme))) {
                // Returning false lets the WebView load the page itself.
                return false;
            }
            if ("file".equalsIgnoreCase(scheme)) {
                // Returning true cancels the load, so file: URLs outside the start origin are
                // never opened.
                return true;
            }
            try {
                // If no app handles the link, the failure is only logged and the navigation is
                // still cancelled.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (android.content.ActivityNotFoundException e) {
                LogUtil.e(TAG, "no app for " + scheme);
            }
            return true;
        }
    }
}
