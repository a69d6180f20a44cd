package com.igaworks.dfinery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.igaworks.dfinery.standin.CrmStandInServer;
import com.telsarix.v3mobileplus.analytics.UserProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// Own sandbox (distinct instrumentedPackages): the SDK keeps one instance per process.
@Config(application = Application.class, instrumentedPackages = "com.igaworks.dfinery.sandbox.init")
public class DfineryTest {

    /**
     * Drains the main looper's queued tasks. Every await below idles with it while it polls.
     */
    private static final Runnable IDLE_MAIN = () -> shadowOf(Looper.getMainLooper()).idle();

    /** Init as V3MPApplication does, then a profile value reaches the CRM server; an array profile set in the session as a JSON array. */
    @Test
    public void initAndSetUserProfileSendsProfileToCrmServer() throws Exception {
        try (CrmStandInServer server = new CrmStandInServer()) {
            Application app = RuntimeEnvironment.getApplication();
            DfineryConfig config = new DfineryConfig.Builder().setDefaultNotificationChannelId("etc").build();
            // Requests are told apart by the service_id query, so "lamghn" must match the paths
            // awaited below.
            Dfinery.getInstance().init(app, "lamghn", config);
            DfineryProperties.setUserProfile("df_membership", "gold");

            // Each await polls for up to 10 s. The request dump is the failure message.
            CrmStandInServer.Recorded init = server.await("/api/v1/sdk/init?service_id=lamghn", 10000, IDLE_MAIN);
            assertNotNull(server.requests.toString(), init);
            CrmStandInServer.Recorded profile = server.await("/api/v1/user-profile?service_id=lamghn", 10000, IDLE_MAIN);
            assertNotNull(server.requests.toString(), profile);
            assertEquals("gold", new JSONObject(profile.body).getJSONObject("user_profile").getString("df_membership"));

            // A started activity opens the session the array profile is sent in.
            Robolectric.buildActivity(Activity.class).setup();
            // Cleared so the next await matches the array request, not the earlier "gold" one.
            server.requests.clear();
            // The array is passed as a JSON string and must arrive as a real JSON array, "dock-3"
            // at index 1.
            new UserProperty().sendUserPropertyForArray("zones", "[\"north\",\"dock-3\"]");
            profile = server.await("/api/v1/user-profile?service_id=lamghn", 10000, IDLE_MAIN);
            assertNotNull(server.requests.toString(), profile);
            assertEquals("dock-3", new JSONObject(profile.body).getJSONObject("user_profile").getJSONArray("zones").getString(1));
        }
    }
}
