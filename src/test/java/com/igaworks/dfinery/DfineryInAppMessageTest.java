package com.igaworks.dfinery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.igaworks.dfinery.internal.inappmessage.InAppMessageWebViewInterface;
import com.igaworks.dfinery.internal.inappmessage4.InAppMessageWebView;
import com.igaworks.dfinery.standin.CrmStandInServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Own sandbox (distinct instrumentedPackages): the SDK keeps one instance per process.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.igaworks.dfinery.sandbox.inapp")
public class DfineryInAppMessageTest {

    /**
     * One html campaign started by df_view_home. Its schedule spans any run time, with no delay
     * and caps of 10. common_js_url must end up in the shown page.
     */
    private static final String CAMPAIGNS = "{\"code\":200,\"data\":{\"status\":\"changed\",\"unified_id\":\"u1\",\"checksum\":\"c1\","
            + "\"common_js_url\":\"https://iam-prod.service.example/common.js\",\"fetch_datetime\":\"2026-01-01T00:00:00.000Z\","
            + "\"campaigns\":[{\"campaign_id\":\"iam1\",\"layout\":\"html\",\"layout_detail\":\"full\","
            + "\"orientations\":[\"portrait\",\"landscape\"],\"message\":\"<html><body>Spring sale</body></html>\","
            + "\"start_event_condition\":{\"event_name\":\"df_view_home\"},"
            + "\"frequency_cap\":{\"by_device\":10,\"daily\":10,\"hourly\":10},"
            + "\"schedule_start_datetime\":\"2020-01-01T00:00:00.000Z\",\"schedule_end_datetime\":\"2099-01-01T00:00:00.000Z\","
            + "\"schedule_update_datetime\":\"2026-01-01T00:00:00.000Z\",\"schedule_timezone_offset\":0,"
            + "\"priority\":1,\"delay_seconds\":0,\"test_message_flag\":false}]}}";

    /** An event fetches the campaigns from the server and shows the matching in-app message. */
    @Test
    public void eventShowsFetchedInAppMessage() throws Exception {
        try (CrmStandInServer server = new CrmStandInServer()) {
            // The init answer turns in-app messages on.
            server.respond("/api/v1/sdk/init", "{\"code\":200,\"data\":{\"config\":{\"in_app_message_enable\":true}}}");
            // Answers campaign requests, whose paths carry a query, with CAMPAIGNS.
            server.respond("/api/v1/campaign?", CAMPAIGNS);
            Application app = RuntimeEnvironment.getApplication();
            Dfinery.getInstance().init(app, "lamghn", new DfineryConfig.Builder().setDefaultNotificationChannelId("etc").build());
            // setup() resumes this activity, so the message has a screen to appear over.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            // Matches the campaign's start_event_condition, which triggers the fetch.
            Dfinery.getInstance().logEvent("df_view_home");

            assertNotNull(server.requests.toString(), server.await("/api/v1/campaign?service_id=lamghn", 10000, null));
            InAppMessageWebView webView = null;
            long end = System.currentTimeMillis() + 10000;
            // For up to 10 s, searches the decor view until the message web view exists and has
            // loaded data.
            while ((webView == null || shadowOf(webView).getLastLoadData() == null) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                webView = find(activity.getWindow().getDecorView());
                Thread.sleep(20);
            }
            assertNotNull(webView);
            // The page can call back only through this bridge name.
            assertTrue(shadowOf(webView).getJavascriptInterface("dfnMessageBridge") instanceof InAppMessageWebViewInterface);
            // The loaded data is base64. The MIME decoder also accepts line breaks in it.
            String html = new String(Base64.getMimeDecoder().decode(shadowOf(webView).getLastLoadData().data), StandardCharsets.UTF_8);
            // The campaign's common script url is written into the page.
            assertTrue(html, html.contains("https://iam-prod.service.example/common.js"));
        }
    }

    /**
     * Depth-first search of the view tree. Returns the first match, or null when there is none.
     */
    private static InAppMessageWebView find(View view) {
        if (view instanceof InAppMessageWebView) {
            return (InAppMessageWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                InAppMessageWebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
