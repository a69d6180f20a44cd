package com.dalronia.openpasscore.application.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.webview.HtmlApi;
import com.dalronia.openpasscore.webview.JavaScriptInterface;

/**
 * Code check of a remote (PC) sign request: the page shows the code sent with the request and the
 * user confirms it; the page answers through AppInterface.verifyCodeSuccess (result 448) or
 * verifyCodeFail (result 449), which finish this screen.
 */
public class ActivityVerifyCode extends AppCompatActivity {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_webview_activity);
        Global.getInstance().setActivityContext(this);

        String code = getIntent().getStringExtra("code");
        String companyId = getIntent().getStringExtra("companyId");
        String appId = getIntent().getStringExtra("appId");

        WebView webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "AppInterface");
        webView.setWebViewClient(new WebViewClient());
        String url = HtmlApi.getVerifyPagePath(companyId, appId);
        webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "code=" + (code == null ? "" : code));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.getInstance().setActivityContext(this);
    }
}
