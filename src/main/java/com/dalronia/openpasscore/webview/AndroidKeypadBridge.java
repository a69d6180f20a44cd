/*
 * Exposes keypad operations to the page's JavaScript. Each bridge method moves onto the main
 * activity's UI thread, calls into ActivityMain.mKeypad, and answers by loading a javascript: URL
 * that calls skk.keypad.returnCallback with either the success ID or the error ID. The page
 * supplies both IDs, so a single returnCallback entry point can route each reply to its own
 * pending handler. After each mKeypad operation, the string from e() is compared with "0" before
 * the result is used; any other value is sent to the error callback as a second argument.
 */
package com.dalronia.openpasscore.webview;

import android.webkit.JavascriptInterface;

import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.common.Global;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 일반키패드 클래스
 */
public class AndroidKeypadBridge {
    /**
     * WebView calls this on a background thread, so the work is posted to the UI thread, where
     * loadUrl on the WebView has to run.
     */
    @JavascriptInterface
    public void decrypt(final String sCallbackID, final String eCallbackID, final String hexServerCert, final String encData) {
        Global.getInstance().getActivityMain().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                byte[] serverCert = ActivityMain.mKeypad.g(hexServerCert);
                // If g returns an empty array for the certificate text, the call ends here with
                // the bare error callback and d is never reached.
                if(serverCert.length < 1) {
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "')");

                    return;
                }

                byte[] decData = ActivityMain.mKeypad.d(Global.getInstance().getApplicationContext(), serverCert, encData, ActivityMain.mKeypad.a(Global.getInstance().getApplicationContext()));

                String error = ActivityMain.mKeypad.e();
                if(!error.equals("0")) {
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "', '" + error + "')");

                    return;
                }

                if(decData.length>0) {
                    try {
                        // Arrays.toString already produces valid JSON text, so bytes {72, -1, 5}
                        // become "[72, -1, 5]" and reach JavaScript as a signed number array; if
                        // parsing fails, the catch sends the error callback.
                        JSONArray data = new JSONArray(Arrays.toString(decData));
                        ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + sCallbackID + "', "+data+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "')");
                    }
                    // Overwrites the decrypted bytes once they have been handed to the page so the
                    // plaintext does not stay in this array; this runs on both the success and the
                    // JSON-failure path.
                    Arrays.fill(decData, (byte)1);
                } else {
                    // An empty result still counts as failure, even when e() returned "0".
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "')");
                }
            }
        });
    }

    /**
     * Only the success callback is ever sent here; b runs first, before the page is told.
     */
    @JavascriptInterface
    public void actionCancel(final String sCallbackID, final String eCallbackID) {
        Global.getInstance().getActivityMain().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityMain.mKeypad.b();
                ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + sCallbackID + "')");
            }
        });
    }
    /**
     * The int array comes unchanged from the page's JavaScript call and is passed to c together
     * with the value returned by a.
     */
    @JavascriptInterface
    public void actionConfirm(final String sCallbackID, final String eCallbackID, final int[] inputArr) {
        Global.getInstance().getActivityMain().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Object[] result = ActivityMain.mKeypad.c(Global.getInstance().getApplicationContext(), inputArr, ActivityMain.mKeypad.a(Global.getInstance().getApplicationContext()));
                String error = ActivityMain.mKeypad.e();
                if(!error.equals("0")) {
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "', '" + error + "')");

                    return;
                }

                // result must hold at least three entries; entries 0, 1 and 2 become eData1,
                // eData2 and len in one object, for example {"eData1":…,"eData2":…,"len":…}, which
                // is passed as the callback's second argument.
                JSONObject object = new JSONObject();
                try {
                    object.put("eData1", result[0]);
                    object.put("eData2", result[1]);
                    object.put("len", result[2]);
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + sCallbackID + "', " + object.toString()+")");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "')");
                }
            }
        });
    }

    /**
     * Follows the same pattern as decrypt: g must return a non-empty array for the certificate
     * text, then f builds the keypad from keypadType, decryptType and that array.
     */
    @JavascriptInterface
    public void keypadInit(final String sCallbackID, final String eCallbackID, final int keypadType, final String hexServerCert, final int decryptType) {
        Global.getInstance().getActivityMain().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                byte[] serverCert = ActivityMain.mKeypad.g(hexServerCert);
                if(serverCert.length < 1) {
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "')");

                    return;
                }

                int[] keypadData = ActivityMain.mKeypad.f(keypadType, decryptType, serverCert);
                String error = ActivityMain.mKeypad.e();
                if(!error.equals("0")) {
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "', '" + error + "')");

                    return;
                }

                // Non-empty keypad data goes to the page as a JSON array, for example [3, 7, 1];
                // empty data is reported through the error callback even when e() returned "0".
                if(keypadData.length>0) {
                    JSONArray data;
                    try {
                        data = new JSONArray(Arrays.toString(keypadData));
                        ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + sCallbackID + "', "+data+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityMain.mWebView.loadUrl("javascript:skk.keypad.returnCallback('" + eCallbackID + "')");
                }
            }
        });
    }
}
