/*
 * Shows the agreement page in a WebView, saves the user's consent when the page script reports it,
 * and then guides the user through storage permissions before finishing with a result code. The
 * TYPE intent extra picks the path: EULA, the default, builds and loads the WebView, and any other
 * value goes straight to the permission flow. CustomWebViewClient page callbacks switch between
 * the progress view and the WebView. Each JavaScript bridge call, permission callback and
 * settings-screen return ends by setting a result and finishing through Global, or by starting
 * another permission step.
 */
package com.dalronia.openpasscore.application.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PermissionUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.webview.CustomWebViewClient;
import com.dalronia.openpasscore.webview.HtmlApi;
import com.dalronia.openpasscore.webview.WebChromeClientBuilder;

@SuppressWarnings("deprecation")
public class ActivityEula extends ActivityBase implements CustomWebViewClient.OnCustomWebViewClientListener, PermissionUtil.OnPermissionListener {

    private static final String TAG = "ActivityEula";
    private WebView mWebView;

    public static final int REQUEST_CODE = 901;

    public static final String TYPE = "type";

    public static final int EULA = 1;
    public static final int PERMISSION = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with Global before anything else, because every exit below
        // finishes through Global.getInstance().finishActivity() and not through finish().
        Global.getInstance().setActivityContext(ActivityEula.this);

        // A launch without the extra falls back to EULA and shows the page. PERMISSION or any
        // other value skips setContentView, so no WebView exists on that path.
        int type = getIntent().getIntExtra(TYPE, EULA);

        if (type == EULA) {
            setContentView(R.layout.op_webview_activity);
            initEulaWebView();

        } else {
            requestPermission();
        }
    }

    private void initEulaWebView() {
        View layout = findViewById(R.id.layout);
        layout.setBackgroundColor(Color.WHITE);

        // The progress view stays visible until onPageFinished hides it.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        mWebView = findViewById(R.id.web);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);       // 해상도에 맞춰 페이지 크기 조정
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        webSettings.setTextZoom(100);   // 시스템 폰트 크기 설정 비활성화

        mWebView.setWebViewClient(new CustomWebViewClient(this));
        // Page script reaches confirmAgree, exitApp and requestAppFinish under the name
        // AppInterface. Only methods annotated with @JavascriptInterface are callable from the
        // page.
        mWebView.addJavascriptInterface(ActivityEula.this, "AppInterface");
        mWebView.clearHistory();
        mWebView.clearCache(true);

        // Consuming every long press, together with the next two lines, stops text selection and
        // context menus on the agreement page.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);

        WebChromeClientBuilder builder = new WebChromeClientBuilder();
        mWebView.setWebChromeClient(builder.build());

        BuildConfigImpl.initDebuggingSupport(this);
        BuildConfigImpl.initDebuggingSupport(mWebView);

        String strHtml = HtmlApi.checkAgree(HtmlApi.getBlankPage(), HtmlApi.getNewResourceRootPath(), -1);

        mWebView.loadUrl(strHtml);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The WebView is hidden on every load start so a half-rendered page is never shown.
        // onPageFinished makes it visible again.
        view.setVisibility(View.INVISIBLE);

        LogUtil.d(TAG, "onPageStarted " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d(TAG, "onPageFinished " + url);

        findViewById(R.id.progress).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 112 is the request code requestPermission uses for both all-files settings screens. If
        // neither the legacy write permission nor all-files access (Android R and later) is held
        // on return, the activity finishes with result 1301. Otherwise requestPermission runs
        // again and now reaches the runtime request with code 1.
        if (requestCode == 112) {
            if (!PermissionUtil.isPermissionAllowed(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
                setResult(1301);
                Global.getInstance().finishActivity();
            } else {
                requestPermission();
            }
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantedResults) {
        // Code 1 comes from requestPermission. Whatever the user chose, logging starts and the
        // activity finishes with RESULT_OK.
        switch (requestCode) {
            case 1: {
                DebugHelper.startLogging();
                setResult(RESULT_OK);
                Global.getInstance().finishActivity();
            }
            break;

            case 2: {
                // Finishes on the first result that is not PERMISSION_GRANTED. The return stops
                // the loop, so finishing happens at most once.
                for (int itr = 0; itr < grantedResults.length; itr++) {
                    if (grantedResults[itr] != PackageManager.PERMISSION_GRANTED) {
                        DebugHelper.startLogging();
                        setResult(RESULT_OK);
                        Global.getInstance().finishActivity();
                        return;
                    }
                }
            }
            break;
        }
    }


    private void requestPermission() {
        // On Android R and later without the write permission, a process that has neither
        // all-files access nor legacy storage is sent to the settings screen. In every other case
        // the runtime request for the essential list is made with code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !PermissionUtil.isPermissionAllowed(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (!Environment.isExternalStorageManager() && !Environment.isExternalStorageLegacy()) {
                // ToastFactory keeps the duration as shared static state. It is raised to LONG
                // only for this message and set back to SHORT right after, so later toasts stay
                // short.
                ToastFactory.setDuration(ToastFactory.LONG);
                ToastFactory.showI(this,
                        "잠시 후 설정화면으로 이동합니다.\n공용 저장소에 저장된 인증서를 이용을 위해\n'모든 파일에 접근 허용' 항목을 활성화하여 주세요.",
                        () -> {
                            try {
                                // The first attempt opens the settings page for this package only,
                                // using a package: URI. Both attempts use 112, so onActivityResult
                                // handles the return the same way.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                        Uri.parse("package:" + getApplicationContext().getPackageName()));
                                startActivityForResult(intent, 112);
                            } catch (Exception e) {
                                // 앱별 화면을 열 수 없으면 전체 파일 접근 설정 화면으로 이동
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivityForResult(intent, 112);
                            }
                        });
                ToastFactory.setDuration(ToastFactory.SHORT);
            } else {
                PermissionUtil.requestPermission(
                        ActivityEula.this,
                        PermissionUtil.PERMISSION_LIST_ESSENTIAL,
                        1);
            }

        } else {
            PermissionUtil.requestPermission(
                    ActivityEula.this,
                    PermissionUtil.PERMISSION_LIST_ESSENTIAL,
                    1);
        }
    }

    /**
     * Runs when page script reports agreement. The flag is written before permissions are checked,
     * so consent is kept even if the permission step later ends the activity.
     */
    @JavascriptInterface
    public void confirmAgree() {
        LogUtil.d(TAG, "agreed");

        SharedPreferences pref = Global.getInstance().getContext().getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("agreed", true);
        // apply() writes the flag to disk asynchronously and does not wait for the write.
        editor.apply();

        if (isPermissionRequestRequired()) {
            requestPermission();
        } else {
            setResult(RESULT_OK);
            Global.getInstance().finishActivity();
        }
    }


    /**
     * Both exit calls from the page end the activity with RESULT_CANCELED.
     */
    @JavascriptInterface
    public void exitApp() {
        setResult(RESULT_CANCELED);
        Global.getInstance().finishActivity();
    }

    @JavascriptInterface
    public void requestAppFinish() {
        setResult(RESULT_CANCELED);
        Global.getInstance().finishActivity();
    }

    private boolean isPermissionRequestRequired() {
        // Returns false only when PermissionUtil reports the whole essential list as allowed.
        if (PermissionUtil.isPermissionAllowed(PermissionUtil.PERMISSION_LIST_ESSENTIAL)) {
            return false;
        }

        return true;
    }
}
