package com.telsarix.v3mobileplus.interoperation;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class V3MPMainServiceTest {
    /** A "background" start only puts the service in the foreground with the status notification. */
    @Test
    public void startGoesForegroundWithStatusNotification() {
        // The only extra is "background"; no command is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V3MPMainService.class)
                .putExtra("background", true);
        V3MPMainService service = Robolectric.buildService(V3MPMainService.class, intent)
                .create().startCommand(0, 1).get();
        // A foreground notification is present only if startForeground was called.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
