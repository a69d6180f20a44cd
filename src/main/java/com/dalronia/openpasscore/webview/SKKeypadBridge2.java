package com.dalronia.openpasscore.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.common.Global;
import com.zenvotro.cert.ca.SecureData;
import com.zenvotro.signkoreakeypad.KeyPad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The secure keypad of the certificate manager pages ("keypadARD"): keypadInit draws a shuffled
 * layout, actionConfirm turns the pressed positions into the typed secret. The secret never goes
 * back to the page in plain: it is put into the protected input the native side signs/checks with
 * (decryptType 0 = current value ActivityMain.mSecureDataOld, 1 = new value mSecureDataNew,
 * 2 = its confirmation mSecureDataNew1, 3 = mSecureDataNew2, 4 = identity number mSecureDataID);
 * the page only gets the encrypted form and the length.
 */
public class SKKeypadBridge2 {

    /**
     * Set by keypadInit and read by actionConfirm, so a confirm goes to the holder of the last
     * init on this bridge. Before any init it is 0.
     */
    private int mTarget = 0;

    /**
     * One KeyPad is shared through ActivityMain.mKeypad, also with the FIDO bridge. It is created
     * on the UI thread, since every caller runs inside runOnUi.
     */
    private static KeyPad keypad() {
        if (ActivityMain.mKeypad == null) {
            ActivityMain.mKeypad = new KeyPad();
        }
        return ActivityMain.mKeypad;
    }

    /** The page the keypad belongs to. */
    protected WebView webView() {
        return ActivityMain.mWebView;
    }

    /**
     * JavascriptInterface methods are called off the UI thread. The work, including loadUrl, is
     * moved onto it here.
     */
    protected void runOnUi(Runnable r) {
        Global.getInstance().getActivityMain().runOnUiThread(r);
    }

    private void callback(String id, String args) {
        WebView wv = webView();
        if (wv != null) {
            // Example: id "s1" with args null gives javascript:skk.keypad.returnCallback('s1').
            // With args it gives returnCallback('s1', args).
            wv.loadUrl("javascript:skk.keypad.returnCallback('" + id + "'" + (args == null ? "" : ", " + args) + ")");
        }
    }

    /**
     * Any type other than 1–4 falls back to the current-value holder.
     */
    protected SecureData target(int decryptType) {
        switch (decryptType) {
            case 1: return ActivityMain.mSecureDataNew;
            case 2: return ActivityMain.mSecureDataNew1;
            case 3: return ActivityMain.mSecureDataNew2;
            case 4: return ActivityMain.mSecureDataID;
            default: return ActivityMain.mSecureDataOld;
        }
    }

    @JavascriptInterface
    public void keypadInit(final String sCallbackID, final String eCallbackID, final int keypadType, final String hexServerCert, final int decryptType) {
        runOnUi(() -> {
            mTarget = decryptType;
            KeyPad kp = keypad();
            byte[] serverCert = kp.g(hexServerCert);
            // An empty server certificate or an empty layout answers the error callback with the
            // text of e().
            int[] layout = serverCert.length < 1 ? new int[0] : kp.f(keypadType, decryptType, serverCert);
            if (layout.length == 0) {
                callback(eCallbackID, "'" + kp.e() + "'");
                return;
            }
            try {
                // Arrays.toString gives "[3, 1, 2]", which JSONArray turns into [3,1,2] for the
                // page.
                callback(sCallbackID, new JSONArray(Arrays.toString(layout)).toString());
            } catch (JSONException e) {
                callback(eCallbackID, null);
            }
        });
    }

    @JavascriptInterface
    public void actionCancel(final String sCallbackID, final String eCallbackID) {
        runOnUi(() -> {
            keypad().b();
            callback(sCallbackID, null);
        });
    }

    @JavascriptInterface
    public void actionConfirm(final String sCallbackID, final String eCallbackID, final int[] inputArr) {
        runOnUi(() -> {
            Context ctx = Global.getInstance().getApplicationContext();
            KeyPad kp = keypad();
            byte[] binding = kp.a(ctx);
            Object[] result = kp.c(ctx, inputArr, binding);
            // Any e() text other than "0" answers the error callback with that text, and no holder
            // is filled.
            if (!"0".equals(kp.e())) {
                callback(eCallbackID, "'" + kp.e() + "'");
                return;
            }
            byte[] typed = kp.d(ctx, null, (String) result[0], binding);
            SecureData target = target(mTarget);
            // With no holder for the type, or nothing typed, the holder keeps its old value.
            if (target == null || typed.length == 0) {
                callback(eCallbackID, null);
                return;
            }
            // The plain bytes leave this method only through setData; the local copy is zeroed
            // right after.
            target.setData(typed);
            Arrays.fill(typed, (byte) 0);
            try {
                JSONObject object = new JSONObject();
                // The page gets only result[0], result[1] and result[2], never the plain secret.
                object.put("eData1", result[0]);
                object.put("eData2", result[1]);
                object.put("len", result[2]);
                callback(sCallbackID, object.toString());
            } catch (JSONException e) {
                callback(eCallbackID, null);
            }
        });
    }
}
