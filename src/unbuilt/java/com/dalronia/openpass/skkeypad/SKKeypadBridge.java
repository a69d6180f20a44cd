/*
 * Lets page JavaScript in a WebView drive an on-screen keypad. Each method posts its work to the
 * UI thread, uses one shared SKKeyPad, and reports back by loading a javascript: URL that calls
 * skk.keypad.returnCallback with either the success or the error callback ID. setContext must run
 * first, because every method dereferences mContext and mWebView. keypadInit creates the SKKeyPad
 * that actionCancel, actionConfirm and decrypt then use, so calling any of those earlier fails on
 * a null mSKKeypad. Error callbacks carry the keypad's last error code as a quoted string where
 * one is available, and no argument otherwise.
 */
package com.dalronia.openpass.skkeypad;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalronia.openpass.sksystemcrypto.SKUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SKKeypadBridge
{
    byte[] mBinServerCertificate = null;
    SKKeyPad mSKKeypad = null;

    Activity mContext = null;
    WebView mWebView = null;

    public void setContext(Activity context, WebView webview) {
        mContext = context;
        mWebView = webview;
    }

    /**
     * Turns a callback ID into a double-quoted JS string literal, and a null ID becomes the text
     * null. Percent signs are escaped because loadUrl percent-decodes javascript: URLs, so a%41
     * would otherwise reach the script as aA. U+2028 and U+2029 are legal in JSON but break older
     * JavaScript string literals.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @JavascriptInterface
    public void keypadInit(final String sCallbackID, final String eCallbackID, final int nKeypadType, final String hexServerCert, final int decryptType)
    {
        // JavascriptInterface methods run on a WebView background thread, while WebView calls such
        // as loadUrl belong on the UI thread, so all the work is posted there.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("KEYPAD", "keypadInit start");

                // With no certificate given, mBinServerCertificate keeps whatever an earlier call
                // stored, or null. A certificate that decodes to no bytes is rejected before any
                // keypad is created.
                if( hexServerCert != null ) {
                    mBinServerCertificate = SKUtil.hex2bin(hexServerCert);
                    if (mBinServerCertificate.length < 1) {
                        mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ")");
                        return;
                    }
                }

                // Each init replaces the shared instance, so later confirm, cancel or decrypt
                // calls act on the most recent keypad.
                mSKKeypad = new SKKeyPad();           // 인스턴스 생성.
                int[] nArrRandomIndex = mSKKeypad.keypadInit(nKeypadType, decryptType, mBinServerCertificate);
                int eCode = mSKKeypad.getLastErrorCode();
                if( eCode != 0 ) {
                    mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ", '"+ eCode +"')");
                    return;
                }

                if(nArrRandomIndex.length > 0) {
                    JSONArray jsonArr = null;
                    try {
                        // Arrays.toString yields text like [3, 0, 1], which parses as a JSON
                        // array; its toString then inlines [3,0,1] as a JS array literal argument.
                        jsonArr = new JSONArray(Arrays.toString(nArrRandomIndex)); //convert to JSON
                        mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(sCallbackID) + ", " + jsonArr + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ")");
                }
            }
        });
    }

    @JavascriptInterface
    public void actionCancel(final String sCallbackID, final String eCallbackID) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSKKeypad.clear();

                mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(sCallbackID) + ")");
            }
        });
    }

    @JavascriptInterface
    public void actionConfirm(final String sCallbackID, final String eCallbackID, final int[] arrUserInputIndex)
    {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result from confirm means failure, and the keypad's error code is then
                // sent to the error callback.
                byte[] bEncData = mSKKeypad.confirm(arrUserInputIndex);
                if( bEncData == null ) {
                    mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ", '" + mSKKeypad.getLastErrorCode() + "')");
                    return;
                }

                try {
                    JSONObject jsonParam1 = null;
                    jsonParam1 = new JSONObject();
                    // Arrays.toString prints bytes as signed values, so the ciphertext reaches the
                    // script as numbers from -128 to 127, for example {"eData1":[-12,5]}.
                    jsonParam1.put("eData1", new JSONArray(Arrays.toString(bEncData)));
                    mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(sCallbackID) + ", " + jsonParam1 + ")");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ")");
                }
            }
        });
    }

    @JavascriptInterface
    public void decrypt(final String sCallbackID, final String eCallbackID, final String hexServerCert, final String encData)
    {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( hexServerCert != null ) {
                    // The certificate is decoded only to check that it is non-empty; decryption
                    // still uses the keypad created by keypadInit.
                    byte[] bServerCert = SKUtil.hex2bin(hexServerCert);
                    if (bServerCert.length < 1) {
                        mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ")");
                        return;
                    }
                }

                // getBytes() without a charset encodes encData in the platform default charset.
                byte[] decPin = mSKKeypad.decrypt(encData.getBytes());
                int eCode = mSKKeypad.getLastErrorCode();
                if( eCode != 0 ) {
                    mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ", '"+ eCode +"')");
                    return;
                }

                if(decPin.length > 0) {
                    JSONArray jsonArr = null;
                    try {
                        jsonArr = new JSONArray(Arrays.toString(decPin)); //convert to JSON
                        mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(sCallbackID) + ", " + jsonArr + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ")");
                    }
                    // Overwrites the decrypted bytes once they have been turned into callback
                    // text, on both the success path and the JSON failure path.
                    Arrays.fill(decPin, (byte)1);   //初期化する
                } else {
                    mWebView.loadUrl("javascript:skk.keypad.returnCallback(" + jsString(eCallbackID) + ")");
                }
            }
        });
    }
}
