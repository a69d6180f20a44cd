/*
 * Shows a WebView captcha page for a two-way scraping step run by SKScraper. onCreate reads the
 * job and its thread and job indices from the intent, then extractParams takes the captcha URL
 * from the job JSON. The page is loaded, and an observer is registered with SKScraper. Page
 * JavaScript calls captchaConfirm, captchaCancel or captchaRefresh through "AppInterface". The
 * observer reacts to the outcome: it finishes the activity when the captcha ends, or shows the new
 * image when it is refreshed. reqJob, captchaUrl, threadIdx and jobIdx are shared by these paths
 * and updated on each refresh.
 */
package com.dalronia.openpasscore.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.scraping.SKScraper;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.webview.CustomWebViewClient;
import com.dalronia.openpasscore.webview.HtmlApi;
import com.dalronia.openpasscore.webview.JavaScriptApi;
import com.dalronia.openpasscore.webview.WebChromeClientBuilder;

import org.json.JSONObject;

public class Activity2Way extends ActivityBase implements CustomWebViewClient.OnCustomWebViewClientListener {
    private final String TAG = "Activity2Way";
    /**
     * Parsed job JSON; it is passed back to SKScraper on confirm and refresh.
     */
    private JSONObject reqJob;
    /**
     * extractParams only sets this when reqSecureNo is present, so a refreshed job without that
     * key keeps the earlier URL.
     */
    private String captchaUrl;
    private ProgressBar progressBar;
    private WebView mWebView;
    private Activity activity;
    private int threadIdx;
    private int jobIdx;
    /**
     * Kept so that onDestroy removes the same instance that was added.
     */
    private SKScraper.Observer observer;

    public static final int REQUEST_CODE = 911;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_webview_activity);

        View layout = findViewById(R.id.layout);
        layout.setBackgroundColor(Color.WHITE);

        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        Global.getInstance().setActivityContext(this);
        activity = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Both indices go back to SKScraper with every confirm, refresh or stop call.
        jobIdx = bundle.getInt("jobIdx");
        threadIdx = bundle.getInt("threadIdx");

        String strJob = bundle.getString("reqJob");
        // On failure extractParams has already reported through finishCaptcha, so the activity
        // just finishes before the WebView is set up or an observer is added.
        if (!extractParams(strJob)) {
            Global.getInstance().finishActivity();
            return;
        }

        mWebView = (WebView)findViewById(R.id.web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);		// 줌버튼 사용 여부
        mWebView.getSettings().setSupportZoom(false);               // 모바일 웹에서 자바 스크립트의 zoom 기능 막기
        mWebView.setHorizontalScrollBarEnabled(false);             // 가로 스크롤 막기

        mWebView.getSettings().setTextZoom(100);                    // 글자 폰트 크기 고정
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        // Only the methods marked @JavascriptInterface (captchaCancel, captchaConfirm,
        // captchaRefresh) are callable from page script under this name.
        mWebView.addJavascriptInterface(this, "AppInterface");	// 자바 객체 연결 설정
        mWebView.clearHistory();
        mWebView.clearCache(true);

        // 롱클릭 방지
        mWebView.setOnLongClickListener(view -> true);
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);

        WebChromeClientBuilder mWebChromeClient = new WebChromeClientBuilder();
        mWebView.setWebChromeClient(mWebChromeClient.build());
        BuildConfigImpl.initDebuggingSupport(this);
        BuildConfigImpl.initDebuggingSupport(mWebView);

        mWebView.loadUrl(HtmlApi.getScraping2WayPage(captchaUrl));

        // A new observer is added on every onCreate and removed in onDestroy.
        SKScraper.getInstance().addObserver(observer = new SKScraper.Observer() {
            @Override
            public void captchaStarted(String reqJob, int threadIdx, int jobIdx) {
                SKScraper.Observer.super.captchaStarted(reqJob, threadIdx, jobIdx);
            }

            @Override
            public void captchaFinished(int errCode, String errMsg) {
                 // Codes -1 and 1104 show errMsg as a toast and finish once it is done. For
                 // example, a JSON parse failure in extractParams reports -1. Any other code
                 // finishes at once.
                 if (errCode == -1
                        || errCode == 1104) {
                     ToastFactory.showI(activity, errMsg, () -> Global.getInstance().finishActivity());
                } else {
                     Global.getInstance().finishActivity();
                }
            }

            @Override
            public void captchaRefreshed(String reqJob, int threadIdx, int jobIdx) {
                // The indices are updated first so that a later confirm or cancel targets the
                // refreshed job.
                Activity2Way.this.threadIdx = threadIdx;
                Activity2Way.this.jobIdx = jobIdx;

                // Clears the loading state that captchaRefresh showed.
                JavaScriptApi.hideLoading(mWebView);
                if (!extractParams(reqJob)) {
                    Global.getInstance().finishActivity();
                } else {
                    JavaScriptApi.setCaptchaImg(mWebView, captchaUrl);
                }
            }
        });
    }

    /**
     * Returns false and reports to SKScraper in two cases. Bad JSON gives -1 with the exception
     * text appended. A job with reqSMSAuthNo but no captcha URL, e.g. {"reqSMSAuthNo":"x"}, gives
     * -3, not supported. A job with neither key returns true.
     */
    private boolean extractParams(String reqJob) {
        try {
            this.reqJob = new JSONObject(reqJob);

            if (this.reqJob.has("reqSecureNo")) {
                this.captchaUrl = this.reqJob.getString("reqSecureNo");
            }

            if (captchaUrl == null && this.reqJob.has("reqSMSAuthNo")) {
                SKScraper.getInstance().finishCaptcha(-3, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_NOT_SUPPORT));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SKScraper.getInstance().finishCaptcha(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + "\n(" + e.toString() + ")");
            return false;
        }

        return true;
    }
    @JavascriptInterface
    public void captchaCancel() {
        // Reports code 1600 and then stops the scraper thread; this method does not finish the
        // activity itself.
        SKScraper.getInstance().finishCaptcha(1600, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED));
        SKScraper.getInstance().stop(this.threadIdx);
    }

    @JavascriptInterface
    public void captchaConfirm(String captcha) {
        // Null or empty input shows a popup and keeps the page open for another try.
        if (StringUtil.isNull(captcha)) {
            JavaScriptApi.showPopup(mWebView, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CAPTCHA_INPUT_NULL));
            return;
        }

        SKScraper.getInstance().confirmCaptcha(this.reqJob, captcha, this.threadIdx, this.jobIdx);
        Global.getInstance().finishActivity();
    }

    @JavascriptInterface
    public void captchaRefresh() {
        SKScraper.getInstance().refreshCaptcha(this.reqJob, this.threadIdx, this.jobIdx);
        // The loading state stays until the observer's captchaRefreshed hides it.
        JavaScriptApi.showLoading(mWebView);
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The page stays hidden while loading; onPageFinished shows it and removes the progress
        // bar.
        view.setVisibility(View.INVISIBLE);
        LogUtil.d(TAG, "onPageStarted " + url);
    }

    @Override
    public void onResume() {
        // Registers this activity in Global again when it returns to the foreground.
        Global.getInstance().setActivityContext(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops a destroyed activity from receiving further captcha callbacks.
        SKScraper.getInstance().removeObserver(observer);
        super.onDestroy();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d(TAG, "onPageFinished " + url);
        progressBar.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
