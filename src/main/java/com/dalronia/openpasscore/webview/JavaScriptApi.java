package com.dalronia.openpasscore.webview;

import android.webkit.WebView;

import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.util.LogUtil;

import org.json.JSONObject;

/**
 * Native → page calls. Each method runs the page's JavaScript function of the same name in the
 * certificate manager's WebView (ActivityMain.mWebView) or in the WebView given. Numbers and
 * booleans go as literals; a text that already is a JS/JSON literal (starts with {, [ or ") goes
 * as is, any other text as a quoted JS string.
 */
public class JavaScriptApi {

    private static final String TAG = "JavaScriptApi";

    /**
     * Examples: 5 gives 5, abc gives "abc", and {"a":1} goes unchanged. A text that starts with {,
     * [ or " must already be a valid JavaScript literal, since it is not quoted.
     */
    static String toJsArg(Object arg) {
        if (arg == null) {
            return "null";
        }
        if (arg instanceof Number || arg instanceof Boolean) {
            return arg.toString();
        }
        String s = arg.toString();
        if (s.startsWith("{") || s.startsWith("[") || s.startsWith("\"")) {
            return s;
        }
        return JSONObject.quote(s);
    }

    /**
     * Example: script("f", 1, "a") gives javascript:f(1,"a"). No arguments, or a null array, gives
     * f(), while a single null argument gives f(null).
     */
    static String script(String function, Object... args) {
        StringBuilder sb = new StringBuilder("javascript:").append(function).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(toJsArg(args[i]));
            }
        }
        return sb.append(')').toString();
    }

    /** Runs function(args...) in the given WebView on its UI thread. */
    public static void call(final WebView webView, final String function, final Object... args) {
        if (webView == null) {
            LogUtil.e(TAG, "no WebView for " + function);
            return;
        }
        // The script is built now, so later changes to the arguments do not reach it.
        final String js = script(function, args);
        LogUtil.d(TAG, js);
        // loadUrl must run on the WebView's thread. post lets callers on any thread use this.
        webView.post(() -> webView.loadUrl(js));
    }

    /**
     * Uses whatever ActivityMain.mWebView holds at call time. When it is null, the call is logged
     * and dropped.
     */
    private static void toMain(String function, Object... args) {
        call(ActivityMain.mWebView, function, args);
    }

    /**
     * The caller names the page function.
     */
    public static void responseCloud(String function, Object... args) { toMain(function, args); }
    public static void responseSign(Object... args) { toMain("responseSign", args); }
    public static void responseSignFail(Object... args) { toMain("responseSignFail", args); }
    public static void responseFromNative(Object... args) { toMain("responseFromNative", args); }
    public static void responseFingerPrintSuccess(Object... args) { toMain("responseFingerPrintSuccess", args); }
    public static void responseFingerPrintFail(Object... args) { toMain("responseFingerPrintFail", args); }
    public static void responseFingerPrintError(Object... args) { toMain("responseFingerPrintError", args); }
    public static void responseCertifyPhoneAuthNumber(Object... args) { toMain("responseCertifyPhoneAuthNumber", args); }
    public static void responseSendPhoneAuthNumber(Object... args) { toMain("responseSendPhoneAuthNumber", args); }
    public static void responseDeregisterDeviceId(Object... args) { toMain("responseDeregisterDeviceId", args); }
    public static void responseNotificationEnabled(Object... args) { toMain("responseNotificationEnabled", args); }
    public static void responseSendEmail(Object... args) { toMain("responseSendEmail", args); }
    public static void responseSetPassword(Object... args) { toMain("responseSetPassword", args); }
    public static void responseCertUpdateBilling(Object... args) { toMain("responseCertUpdateBilling", args); }
    public static void responseCertIssueBilling(Object... args) { toMain("responseCertIssueBilling", args); }
    public static void responseCertExport(Object... args) { toMain("responseCertExport", args); }
    public static void responseCertHistoryAll(Object... args) { toMain("responseCertHistoryAll", args); }
    public static void completeScraping(Object... args) { toMain("completeScraping", args); }
    public static void completeScrapingWithError(Object... args) { toMain("completeScrapingWithError", args); }
    public static void responseCertImport1(Object... args) { toMain("responseCertImport1", args); }
    public static void responseCertImport2(Object... args) { toMain("responseCertImport2", args); }
    public static void showLoading() { toMain("showLoading"); }
    public static void hideLoading() { toMain("hideLoading"); }
    public static void showLoading(WebView webView) { call(webView, "showLoading"); }
    public static void hideLoading(WebView webView) { call(webView, "hideLoading"); }
    public static void goBack() { toMain("goBack"); }
    /** Asks the page for the text of the popup layer; the page answers through AppInterface. */
    public static void getPopupMsg(String layer) { toMain("getPopupMsg", layer); }
    public static void updatePopupMsg(String layer, String msg) { toMain("updatePopupMsg", layer, msg); }
    public static void showPopup(WebView webView, String msg) { call(webView, "showPopup", msg); }
    public static void setCaptchaImg(WebView webView, String url) { call(webView, "setCaptchaImg", url); }
}
