/*
 * Tests WebViewActivity, the BetterLib service page, bound to a live BetterLibService under
 * Robolectric. Each test first creates the service and registers its binder with the shadow
 * application, so the activity's bindService call connects to it. The page's WebView is then read
 * from the static field WebViewActivity.webView. The main looper is idled wherever a result is
 * posted instead of delivered at once, such as the service connection, the MyPass call and the
 * JavaScript callback.
 */
package com.velvatra.betterLib.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalronia.openpasscore.OpenPass;
import com.dalronia.openpasscore.application.activity.ActivityEntryPoint;
import com.dalronia.openpasscore.common.Constant;
import com.velvatra.betterLib.BetterLibService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Partner WebView: the BetterLib service page carries the certificate SDK's "MyPass"
 * interface; its run(json) opens the certificate manager's entry as an in-app request.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void myPassRunOpensCertificateManagerEntry() throws Exception {
        // OpenPass is given the application before the page is opened, because the MyPass call
        // below leads into its entry activity.
        OpenPass.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // bindService hands the screen the binder of the real local service
        boundService();
        Intent open = new Intent().putExtra("URL", "https://v3.app.example/dashboard/main/assets");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The interface object's class is not known at compile time here, so its run(String)
        // method is looked up and invoked by reflection.
        Object myPass = shadowOf(WebViewActivity.webView).getJavascriptInterface("MyPass");
        myPass.getClass().getMethod("run", String.class).invoke(myPass, "{\"requestCode\":107}");
        // Idling runs any work the interface call posted to the main thread, so the entry activity
        // has been started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent entry = shadowOf(page).getNextStartedActivity();
        // The default values 0 and -1 make a missing requestCode or launchType extra fail the
        // check instead of passing by chance.
        assertEquals(ActivityEntryPoint.class.getName(), entry.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, entry.getAction());
        assertEquals(107, entry.getIntExtra("requestCode", 0));
        assertEquals(Constant.LAUNCH_TYPE.INAPPSVC.ordinal(), entry.getIntExtra("launchType", -1));
    }

    /**
     * Runs the real service through onCreate and makes its onBind(null) binder the one returned to
     * any bindService for this component; it must run before the activity is built so the
     * connection can succeed.
     */
    private static BetterLibService boundService() {
        BetterLibService service = Robolectric.buildService(BetterLibService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, BetterLibService.class), service.onBind(null));
        return service;
    }

    @Test
    public void signingResultReachesTheServicePage() throws Exception {
        BetterLibService service = boundService();
        Intent open = new Intent().putExtra("URL", "https://v3.app.example/dashboard/main/assets");
        Robolectric.buildActivity(WebViewActivity.class, open).setup();
        // Idling delivers the service connection to the page before the service is asked to sign.
        shadowOf(Looper.getMainLooper()).idle();

        // The service result is expected to reach the page as the JavaScript call
        // signMydata(true,"signed"): the boolean goes in bare, the string quoted, and the function
        // name uses a lowercase d.
        service.signMyData(true, "signed");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("signMydata(true,\"signed\")", shadowOf(WebViewActivity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void linkOutsideTheServiceOpensOutsideThePage() throws Exception {
        boundService();
        Intent open = new Intent().putExtra("URL", "https://v3.app.example/dashboard/main/assets");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = WebViewActivity.webView;

        // A link to another host is not loaded in the page: the last loaded URL stays the
        // dashboard, and an outside activity is started with the link as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/");

        assertEquals("https://v3.app.example/dashboard/main/assets", shadowOf(web).getLastLoadedUrl());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("https://other.example/", started.getDataString());
    }

    @Test
    public void newWindowLinkLoadsInThePageItself() throws Exception {
        // the page makes no window of its own, so a new-window request must stay in this view
        boundService();
        Intent open = new Intent().putExtra("URL", "https://v3.app.example/dashboard/main/assets");
        Robolectric.buildActivity(WebViewActivity.class, open).setup();

        // The static webView is read directly, since the check only needs the settings applied
        // during setup.
        assertFalse(WebViewActivity.webView.getSettings().supportMultipleWindows());
    }
}
