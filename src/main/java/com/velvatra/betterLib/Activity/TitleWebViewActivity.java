/*
 * Shows a web page, given by the URL and TITLE intent extras, in a WebView with the title in the
 * action bar, and lets page script drive that view through a JavaScript interface. Script calls on
 * the bridge arrive off the main thread and are posted to a main-thread Handler before they touch
 * the WebView. Link clicks go through a custom WebViewClient: non-web schemes are handed to other
 * apps as browsable intents, while web links are loaded here and flagged so the finished page
 * reloads once. The WebView and the reload flag are static, so every instance of the activity
 * shares them.
 */
package com.velvatra.betterLib.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

import com.telsarix.v3mobileplus.R;

public class TitleWebViewActivity extends AppCompatActivity {

    public String logTag = TitleWebViewActivity.class.getSimpleName();
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main
     * looper; every bridge call posts its WebView work here.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Static, so a flag set by one instance is seen by all; it is set before a load and cleared in
     * onPageFinished, which then reloads once.
     */
    public static boolean reloadPending = false;

    /**
     * Static and reassigned by each onCreate, so it points at the view of the most recently
     * created activity.
     */
    public static WebView webView;
    /**
     * Handed to HostBridge; the object registered with the page is a separate NativeBridge
     * instance made in setupWebView.
     */
    public NativeBridge nativeBridge;
    private HostBridge hostBridge;

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and closes the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_title_web_view);
        final String title = this.getIntent().getStringExtra("TITLE");
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(title);

        // Remote debugging of page content is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.nativeBridge = new NativeBridge();
        setupWebView();

        String url = this.getIntent().getStringExtra("URL");
        // Built before PageWebViewClient is installed, because that client's onPageStarted and
        // shouldOverrideUrlLoading call hostBridge; it is built even when the URL is null.
        hostBridge = new HostBridge(nativeBridge, url);
        if(url != null){
            webView.loadUrl(url);
        }else{
            Toast.makeText(this, "URL 없음", Toast.LENGTH_SHORT).show();
        }

        // Replaces the plain WebViewClient set in setupWebView.
        webView.setWebViewClient(new PageWebViewClient());
    }


    public final void  setupWebView() {

        // Assigns the static field that the bridge, back handling and clients all use, so this
        // must run after setContentView.
        webView = findViewById(R.id.mainweb);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // zoom 환경 셋팅
        webView.getSettings().setLoadWithOverviewMode(true);
        // With both on, the page is laid out at its viewport width and first shown zoomed out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);

        // 줌 설정 여부
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // 네이티브 브리지 등록
        webView.addJavascriptInterface(new NativeBridge(), "BetterNative");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No new window is made here, so a new-window link or window.open loads in this view
        webView.getSettings().setSupportMultipleWindows(false);

        // 웹스토리지 사용
        webView.getSettings().setDomStorageEnabled(true);
        // Always loads from the network rather than the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 기타 설정
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setAllowContentAccess(true);
    }


    /**
     * Exposed to page script as window.BetterNative. Each method runs on a WebView background
     * thread, so it logs and posts the real work to mainHandler; the call returns to script before
     * the action happens.
     */
    public class NativeBridge {
        NativeBridge() {
        }

        @JavascriptInterface
        public void pageLoad(final String url) {
            Log.v(logTag, "Page Load : " + url);
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void stopLoading() {
            Log.v(logTag, "Webview stopLoading");
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.stopLoading();
                }
            });
        }

        @JavascriptInterface
        public void reload() {
            Log.v(logTag, "Webview reload");
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void clearHistory() {
            Log.v(logTag, "Webview clearHistory");
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.clearHistory();
                }
            });
        }

        @JavascriptInterface
        public void clearCache(final boolean includeDiskFiles) {
            Log.v(logTag, "Webview clearCache (bincludeDiskFiles) : " + includeDiskFiles);
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.clearCache(includeDiskFiles);
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            Log.v(logTag, "Page goBack : ");
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.goBack();
                }
            });
        }

        @JavascriptInterface
        public void requestFocus() {
            Log.v(logTag, "Webview requestFocus");
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.requestFocus();
                }
            });
        }

        @JavascriptInterface
        public void goForward() {
            Log.v(logTag, "Page goForward : ");
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.goForward();
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String message) {
            Log.v(logTag, "Show Toast : " + message);
            mainHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(TitleWebViewActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void clearFormData() {
            Log.v(logTag, "Webview clearFormData");
            mainHandler.post(new Runnable() {
                public void run() {
                    webView.clearFormData();
                }
            });
        }

        @JavascriptInterface
        public void exitWebview(String data) {
            Log.v(logTag, "exitWebview : " + data);
            mainHandler.post(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }


    /**
     * Routes link clicks and carries the one-shot reload flag from the page start and load calls
     * to the finish callback.
     */
    public class PageWebViewClient extends WebViewClient {
        public static final String MESSAGE_KEY = "com.example.myfirstapp.MESSAGE";

        public PageWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A page reached through the history is reloaded once when its host changes the bridge.
            if (hostBridge.setFor(view, url)) {
                reloadPending = true;
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.v(logTag, "onPageFinished URL : " + url);
            // Cleared before reloading so the reload's own finish does not reload again, unless
            // onPageStarted sets the flag anew.
            if (reloadPending) {
                reloadPending = false;
                view.reload();
            }
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(logTag, "Main UrlLoading URL : " + url);

            String scheme = Uri.parse(url).getScheme();
            // Only non-web schemes try an outside app; for example tel:123 has scheme tel, so
            // startExternalUrl runs, and if it returns true the WebView loads nothing. If it
            // returns false the URL falls through and is loaded here.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                    && !"file".equalsIgnoreCase(scheme) && !"about".equalsIgnoreCase(scheme)
                    && startExternalUrl(url)) {
                return true;
            }
            hostBridge.setFor(view, url);

            // 로딩이 끝나면 한 번 더 새로고침하도록 표시한다
            reloadPending = true;
            view.loadUrl(url);
            // True tells the WebView not to load the URL itself, since loadUrl above has already
            // started it.
            return true;
        }

        /**
         * Returns true when the link was handed off, and false when the URI cannot be parsed or no
         * app and no named package can take it.
         */
        public final boolean startExternalUrl(String url) {
            Intent intent;
            try {
                // Parses intent: URIs into their target, and other schemes into a VIEW intent
                // carrying that URI as data.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector, together with the browsable category, limits
                // the target to activities that accept browser links instead of a component named
                // in the URI.
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException ex) {
                return false;
            }

            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                String packageName = intent.getPackage();
                if (!TextUtils.isEmpty(packageName)) {
                    try {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                        + packageName)));
                    } catch (ActivityNotFoundException noStore) {
                        Log.w(logTag, "No store for : " + packageName);
                    }
                    return true;
                }
            }
            // Reached when no app matched and the intent named no package.
            return false;
        }
    }
}
