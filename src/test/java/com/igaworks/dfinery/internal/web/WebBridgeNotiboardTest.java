package com.igaworks.dfinery.internal.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import core.NotiClient;
import core.NotiboardPrefs;
import core.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebBridgeNotiboardTest {

    /** The web main's page reads the notice-board registration state: not installed, registered, left. */
    @Test
    public void registerStateFollowsThePrefs() {
        Application app = RuntimeEnvironment.getApplication();
        WebBridge bridge = new WebBridge(app, new WebView(app));
        // 3 with no stored code, 0 once a code is stored, 1 after the status is set to
        // unregistration.
        assertEquals(3, bridge.getAlimjangRegister());
        new PrefManager(app).putString(NotiClient.KEY_AZ_CODE, "100000000");
        assertEquals(0, bridge.getAlimjangRegister());
        NotiboardPrefs.setStatus(app, NotiboardPrefs.STATUS_UNREGISTRATION, "20261214");
        assertEquals(1, bridge.getAlimjangRegister());
        assertEquals(false, bridge.getAlimjangNewBadge());
    }

    /** The new-count query answers the page's callback with the notice board's count (0 without a client). */
    @Test
    public void newCountIsPassedToThePageCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The WebView sits in a started activity's window. The callback URL is read back from its
        // shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // The answer arrives later as a loadUrl on the main thread, so this polls for up to 5 s.
        new WebBridge(app, webView).getAlimjangNewCount();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With no notice-board client the count is '0', passed as a quoted string to
        // callbackAlimjangNewCount.
        assertEquals("javascript:callbackAlimjangNewCount('0');", shadowOf(webView).getLastLoadedUrl());
    }
}
