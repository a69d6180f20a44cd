/*
 * Shows a web page in a full-screen WebView with a title bar, a back button and a close button,
 * taking the page address and title from the launching intent's "URL" and "TITLE" extras. onCreate
 * binds the views, configures the WebView and its JavaScript bridge, loads the address and then
 * installs ExternalWebViewClient. That client hands links with non-web schemes to other apps and
 * loads the rest itself. Each page it loads is then reloaded once when it finishes, through the
 * static reloadPending flag. Page scripts reach the activity through JsBridge, whose methods post
 * their work to the handler so it runs on the thread that built the activity.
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
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

import com.telsarix.v3mobileplus.R;

public class ExternalWebViewActivity extends AppCompatActivity {
    /**
     * Tag for every log call in this class and its inner classes.
     */
    public String logTag = ExternalWebViewActivity.class.getSimpleName();

    public TextView titleView;
    public ImageView backButton;
    public ImageView closeButton;
    /**
     * Static, so one flag is shared by every instance of this activity. The client sets it when it
     * starts a load, and the next onPageFinished clears it and reloads once.
     */
    public static boolean reloadPending;

    /**
     * JavaScript interface calls arrive on a WebView background thread, so WebView and UI work is
     * posted through this handler instead of being run there.
     */
    public final Handler handler;

    /**
     * Static, so a later onCreate replaces the view that every JsBridge and client uses. It is
     * assigned in configureWebView and is null before that.
     */
    public static WebView webView;
    /**
     * Passed to HostBridge in onCreate. The bridge that page scripts call is a separate JsBridge
     * made in configureWebView.
     */
    public JsBridge jsBridge;
    private HostBridge hostBridge;

    public ExternalWebViewActivity() {
        //메인 스레드와 연결된 핸들러 생성
        this.handler = new Handler();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is no
        // earlier page.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_web_view);

        // Runs before the title is set below, since titleView stays null until then.
        bindViews();

        // Remote debugging of web contents is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        this.jsBridge = new JsBridge();

        // Must run before loadUrl, because this is where the static webView is assigned.
        configureWebView();

        String url = getIntent().getStringExtra("URL");
        // Built with the start URL, which may be null at this point.
        hostBridge = new HostBridge(jsBridge, url);
        String title = getIntent().getStringExtra("TITLE");
        if(title != null){
            titleView.setText(title);
        }else{
            titleView.setText("No Title");
        }
        if(url != null)
        {
            webView.loadUrl(url);
        }
        else
        {
            Toast.makeText(this, "URL 없음", Toast.LENGTH_SHORT).show();
        }
        // Replaces the plain WebViewClient set in configureWebView, so the link handling and
        // reload-once rule below apply from here on.
        webView.setWebViewClient(new ExternalWebViewClient());
    }

    public class ExternalWebViewClient extends WebViewClient{
        public static final String EXTRA_MESSAGE = "com.example.myfirstapp.MESSAGE";

        /**
         * Returns true when this view should not load the URL. A parse error returns false. If no
         * activity handles the parsed intent but it names a package, that package's store page is
         * opened and true is returned, even when no store app exists, which is only logged. If no
         * package is named, it returns false and the caller loads the URL in the WebView.
         */
        public final boolean openIntentUrl(String url)
        {
            Intent intent = null;

            try
            {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // These steps limit the launch to activities that accept browser links, ignoring
                // any explicit component or selector carried in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            catch (URISyntaxException unsupported)
            {
                return false;
            }

            try
            {
                startActivity(intent);
                return true;
            }
            catch (ActivityNotFoundException notFound)
            {
                final String packageId = intent.getPackage();
                if (!TextUtils.isEmpty(packageId))
                {
                    Uri uri = Uri.parse("market://details?id=" + packageId);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException noStore)
                    {
                        Log.w(logTag, "No store for : " + packageId);
                    }
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A page reached through the history is reloaded once when its host changes the bridge.
            if (hostBridge.setFor(view, url)) {
                reloadPending = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.v(logTag, "onPageFinished URL : " + url);

            if(reloadPending){
                // Cleared before reload so the reload's own onPageFinished does not reload again,
                // unless onPageStarted sets the flag anew.
                reloadPending = false;
                view.reload();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(logTag, "Main UrlLoading URL : " + url);
            String scheme = Uri.parse(url).getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                    && !"file".equalsIgnoreCase(scheme) && !"about".equalsIgnoreCase(scheme)
                    && openIntentUrl(url)) {
                return true;
            }
            hostBridge.setFor(view, url);
            reloadPending = true;
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Page scripts see these methods under the name "BetterNative". Each one logs, then posts its
     * WebView or UI action to the handler.
     */
    public class JsBridge {
        @android.webkit.JavascriptInterface
        public void showToast(final String message) {
            Log.v(ExternalWebViewActivity.this.logTag, "Show Toast : " + message);
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(ExternalWebViewActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void openUrl(final String url) {
            Uri uri = Uri.parse(url);

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                uri = Uri.parse("http://" + url);
            }

            final Uri finalUri = uri;
            Log.v(ExternalWebViewActivity.this.logTag, "Open Url : " + uri);

            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The address goes to whichever app handles ACTION_VIEW for it, not to this
                    // WebView.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(finalUri+""));
                    startActivity(intent);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void pageLoad(final String url) {
            Log.v(ExternalWebViewActivity.this.logTag, "Page Load : " + url);
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {

                    // App-side loadUrl does not pass through shouldOverrideUrlLoading, so only
                    // onPageStarted calls hostBridge.setFor for this page.
                    ExternalWebViewActivity.webView.loadUrl(url);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void exitWebview(final String message) {
            Log.v(ExternalWebViewActivity.this.logTag, "exitWebview : " + message);
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The message is only logged. Finishing is not tied to its content.
                    ExternalWebViewActivity.this.finish();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void clearFormData() {
            Log.v(ExternalWebViewActivity.this.logTag, "Webview clearFormData");
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ExternalWebViewActivity.webView.clearFormData();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void reload() {
            Log.v(ExternalWebViewActivity.this.logTag, "Webview reload");
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ExternalWebViewActivity.webView.reload();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void clearCache(final boolean bincludeDiskFiles) {
            Log.v(ExternalWebViewActivity.this.logTag, "Webview clearCache (bincludeDiskFiles) : " + bincludeDiskFiles);
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Passing true also removes cached disk files, while false clears only the
                    // in-memory cache.
                    ExternalWebViewActivity.webView.clearCache(bincludeDiskFiles);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void clearHistory() {
            Log.v(ExternalWebViewActivity.this.logTag, "Webview clearHistory");
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ExternalWebViewActivity.webView.clearHistory();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void goBack() {
            Log.v(ExternalWebViewActivity.this.logTag, "Page goBack : ");
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ExternalWebViewActivity.webView.goBack();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void goForward() {
            Log.v(ExternalWebViewActivity.this.logTag, "Page goForward : ");
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ExternalWebViewActivity.webView.goForward();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void stopLoading() {
            Log.v(ExternalWebViewActivity.this.logTag, "Webview stopLoading");
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ExternalWebViewActivity.webView.stopLoading();
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void requestFocus() {
            Log.v(ExternalWebViewActivity.this.logTag, "Webview requestFocus");
            ExternalWebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ExternalWebViewActivity.webView.requestFocus();
                }
            });
        }
    }

    /**
     * Back goes through onBackPressed, so it steps back in the WebView history first. Close
     * finishes the activity at once.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_back) {
                onBackPressed();
            } else if (id == R.id.button_close) {
                finish();
            }
        }
    };

    public final void bindViews(){
        titleView = findViewById(R.id.text_title);
        backButton = findViewById(R.id.button_back);
        closeButton = findViewById(R.id.button_close);

        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    public final void configureWebView(){
        webView = (WebView)findViewById(R.id.web_view);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Overview mode together with a wide viewport fits the page to the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts call these methods as BetterNative.methodName(...).
        webView.addJavascriptInterface(new JsBridge(), "BetterNative");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No new window is made here, so a new-window link or window.open loads in this view
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Every load goes to the network, never to the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setAllowContentAccess(true);//ContentProvider 접근 허용
    }
}
