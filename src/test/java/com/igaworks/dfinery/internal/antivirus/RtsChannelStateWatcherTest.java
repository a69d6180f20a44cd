package com.igaworks.dfinery.internal.antivirus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RtsChannelStateWatcherTest {
    /** Turning the app's notifications back on re-posts the status notification; staying off does not. */
    @Test
    public void reenabledNotificationsRepostStatus() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications start blocked, so the first broadcast must post nothing.
        shadowOf(nm).setNotificationsEnabled(false);
        RtsChannelStateWatcher watcher = RtsChannelStateWatcher.getInstance();
        watcher.init(app);
        watcher.start(app);
        try {
            // The receiver runs on the main looper; idling it delivers the broadcast before the
            // check.
            app.sendBroadcast(new Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED));
            ShadowLooper.idleMainLooper();
            // 19950315 is the id the status notification is looked up by, in both checks.
            assertNull(shadowOf(nm).getNotification(19950315));

            shadowOf(nm).setNotificationsEnabled(true);
            app.sendBroadcast(new Intent(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED));
            ShadowLooper.idleMainLooper();
            assertNotNull(shadowOf(nm).getNotification(19950315));
        } finally {
            // Stops the shared watcher even when an assertion fails, so its receiver does not
            // outlive the test.
            watcher.stop();
        }
    }
}
