package com.dalronia.openpasscore.webview;

import android.webkit.WebView;

import com.dalronia.openpasscore.FIDO.FIDOActivity;
import com.dalronia.openpasscore.common.Global;
import com.zenvotro.cert.ca.SecureData;

/**
 * The secure keypad of the FIDO pages (PIN registration / change): as SKKeypadBridge2, with the
 * typed PIN put into the FIDO screens' protected input (FIDOActivity.mSecureData*).
 */
public class SKKeypadBridgeFIDO extends SKKeypadBridge2 {

    @Override
    protected WebView webView() {
        // Callbacks go to the FIDO page, not the certificate manager's.
        return FIDOActivity.mWebView;
    }

    @Override
    protected void runOnUi(Runnable r) {
        // Uses the current activity rather than ActivityMain, which may not be the one on screen
        // during FIDO.
        Global.getInstance().getActivity().runOnUiThread(r);
    }

    @Override
    protected SecureData target(int decryptType) {
        // Same decryptType numbering as the parent, mapped to the FIDO screens' holders.
        switch (decryptType) {
            case 1: return FIDOActivity.mSecureDataNew;
            case 2: return FIDOActivity.mSecureDataNew1;
            case 3: return FIDOActivity.mSecureDataNew2;
            case 4: return FIDOActivity.mSecureDataID;
            default: return FIDOActivity.mSecureDataOld;
        }
    }
}
