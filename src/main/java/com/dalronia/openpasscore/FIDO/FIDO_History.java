/*
 * Shows a bundled HTML history page in a WebView and lets that page close the activity. onCreate
 * registers the activity with Global and sets up the WebView: JavaScript, a JavaScriptInterface
 * bridge, cleared history and cache, and a wide viewport. It then replaces JavaScript alert and
 * confirm with native dialogs and loads the asset page. When onInterfaceReceived is given the name
 * alertCancel, the activity finishes.
 */
package com.dalronia.openpasscore.FIDO;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.webview.JavaScriptInterface;

import java.util.Map;

public class FIDO_History extends AppCompatActivity {
    private final String TAG = "FIDO_History";
    private WebView mWebView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.op_webview_activity);

        Global.getInstance().setActivityContext(this);

        SGAWebViewClient webViewClient = new SGAWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Only the name alertCancel is acted on. Other names and the params map are ignored,
            // and a null methodName would throw NullPointerException from equals.
            public void onInterfaceReceived(String methodName, Map<String, String> params) {

                if (methodName.equals("alertCancel")) {
                    alertCancel();
                }
            }
        };

        mWebView = findViewById(R.id.web);
        // JavaScript must be on for the page's scripts to run and for the AppInterface object
        // added below to be callable from them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // History and the cache, including disk files, are cleared so the asset page is loaded
        // fresh rather than from an earlier copy.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "AppInterface");

        // Wide viewport with overview mode lays the page out by its viewport settings and zooms it
        // out to fit the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient(){
            // Replaces the default alert with a native dialog. Returning true tells the WebView
            // that the app handles the result. The dialog cannot be cancelled, so result.confirm()
            // is reached and the page's script is not left waiting.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            };

            // OK maps to confirm() and Cancel to cancel(), so the page's confirm() call returns
            // true or false respectively. The dialog cannot be dismissed any other way.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            };

        });

        BuildConfigImpl.initDebuggingSupport(this);
        BuildConfigImpl.initDebuggingSupport(mWebView);
        mWebView.loadUrl("file:///android_asset/00000/v0/html/fido_history_list.html");
    }


    /**
     * Closes the activity, which ends the history page.
     */
    private void alertCancel() {

        finish();
    }
}
