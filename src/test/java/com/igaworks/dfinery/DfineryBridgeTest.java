package com.igaworks.dfinery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.igaworks.dfinery.standin.CrmStandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Own sandbox (distinct instrumentedPackages): the SDK keeps one instance per process.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.igaworks.dfinery.sandbox.bridge")
public class DfineryBridgeTest {

    /** A page's call through the JavaScript bridge sets the push token, which is sent as device profile. */
    @Test
    public void bridgeCallSendsPushTokenInDeviceProfile() throws Exception {
        try (CrmStandInServer server = new CrmStandInServer()) {
            Application app = RuntimeEnvironment.getApplication();
            // The service id reappears as service_id in the awaited request path.
            Dfinery.getInstance().init(app, "lamghn", new DfineryConfig.Builder().setDefaultNotificationChannelId("etc").build());

            // The bridge message names the class and method, and passes the argument as args1.
            DfineryBridge.getInstance().invoke("{\"className\":\"DfineryProperties\",\"methodName\":\"setPushToken\","
                    + "\"methodParam\":{\"args1\":\"token-123\"}}");

            // Waits up to 10 s for the device-profile upload, draining the main looper while
            // waiting.
            CrmStandInServer.Recorded profile = server.await("/api/v1/device-profile?service_id=lamghn", 10000,
                    () -> shadowOf(Looper.getMainLooper()).idle());
            // On failure, prints every recorded request.
            assertNotNull(server.requests.toString(), profile);
            assertEquals("token-123", new JSONObject(profile.body).getJSONObject("device_properties").getString("push_token"));
        }
    }
}
