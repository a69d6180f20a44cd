package com.igaworks.dfinery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.igaworks.dfinery.standin.CrmStandInServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

// Own sandbox (distinct instrumentedPackages): the SDK keeps one instance per process.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.igaworks.dfinery.sandbox.push")
public class DfineryPushTest {

    /**
     * Drains the main looper's queued tasks. The SDK posts work there, so the polling loops below
     * idle it on every round.
     */
    private static final Runnable IDLE_MAIN = () -> shadowOf(Looper.getMainLooper()).idle();

    /** A Dfinery push handed to handleRemoteMessage is shown, its impression and its click are tracked. */
    @Test
    public void pushIsShownAndImpressionAndClickAreTracked() throws Exception {
        try (CrmStandInServer server = new CrmStandInServer()) {
            Application app = RuntimeEnvironment.getApplication();
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            // "etc" is the id the config below names as default, and the test expects the
            // notification to land on it.
            manager.createNotificationChannel(new NotificationChannel("etc", "etc", NotificationManager.IMPORTANCE_DEFAULT));
            // the app's launcher, which the notification opens
            ShadowPackageManager packages = shadowOf(app.getPackageManager());
            ComponentName launcher = new ComponentName(app, Activity.class);
            packages.addActivityIfNotPresent(launcher);
            // MAIN plus LAUNCHER makes this activity what a launch query for the app's package
            // resolves to.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(launcher, filter);

            Dfinery.getInstance().init(app, "lamghn", new DfineryConfig.Builder().setDefaultNotificationChannelId("etc").build());
            // Title "Sale" is checked against EXTRA_TITLE, n_id 77 becomes the notification id,
            // and c_id and l_id come back in the click body as campaign_id and location_id.
            JSONObject payload = new JSONObject().put("tit", "Sale").put("bd", "Today only").put("c_id", "cmp1")
                    .put("n_id", "77").put("imp", 1)
                    .put("click_act", new JSONObject().put("l_id", "loc1").put("l_name", "home").put("l_type", "page"));
            Map<String, String> data = new HashMap<>();
            // The push is handed over as a JSON string under "dfn". True means the SDK took the
            // message.
            data.put("dfn", payload.toString());
            assertTrue(Dfinery.getInstance().handleRemoteMessage(app, data));

            ShadowNotificationManager shadowManager = shadowOf(manager);
            // The notification is posted asynchronously, so this polls for up to 10 s, idling the
            // main looper every 20 ms.
            long end = System.currentTimeMillis() + 10000;
            while (shadowManager.getNotification(77) == null && System.currentTimeMillis() < end) {
                IDLE_MAIN.run();
                Thread.sleep(20);
            }
            Notification notification = shadowManager.getNotification(77);
            assertNotNull(notification);
            assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("etc", notification.getChannelId());
            // The recorded requests are the failure message, so a timeout shows what did arrive.
            assertNotNull(server.requests.toString(), server.await("/api/v1/impression?service_id=lamghn", 10000, IDLE_MAIN));

            // Starting the saved content intent as an activity stands for tapping the
            // notification, and that launch is what produces the click request.
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            Robolectric.buildActivity(Activity.class, opened).setup();
            CrmStandInServer.Recorded click = server.await("/api/v1/click?service_id=lamghn", 10000, IDLE_MAIN);
            assertNotNull(server.requests.toString(), click);
            JSONObject body = new JSONObject(click.body);
            assertEquals("cmp1", body.getString("campaign_id"));
            assertEquals("loc1", body.getString("location_id"));
        }
    }
}
