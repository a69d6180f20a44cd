package com.igaworks.dfinery.internal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web main asks the certificate SDK (started by the Application) for its agreement and use history. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeOpenPassTest {

    @Test
    public void agreementStatusAndCertHistoryComeFromTheCertificateSdk() {
        Application app = RuntimeEnvironment.getApplication();
        WebBridge bridge = new WebBridge(app, new WebView(app));
        // With empty preferences: not agreed, and the history is an empty JSON array.
        assertFalse(bridge.getOpenPassAgreementStatus());
        assertEquals("[]", bridge.getOpenPassCertHistory());

        // commit() writes synchronously, so the very next call must see "agreed" in prefs "pref".
        // The status is not cached by the bridge.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
        assertTrue(bridge.getOpenPassAgreementStatus());
    }
}
