package com.telsarix.v3mobileplus.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MplMessagingServiceTest {

    /**
     * Builds a push with a fixed title and body. Extra takes key, value pairs, so its length must
     * be even or the last key throws ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage push(String type, String... extra) {
        Bundle data = new Bundle();
        data.putString("from", "FCM_SENDER_ID_PLACEHOLDER");
        data.putString("M_TYPE", type);
        data.putString("M_TITLE", "Engine update");
        data.putString("M_BODY", "New patterns are ready");
        for (int i = 0; i < extra.length; i += 2) data.putString(extra[i], extra[i + 1]);
        return new RemoteMessage(data);
    }

    /**
     * Reads the notification posted under the NOTICE id. Null means nothing was shown.
     */
    private static Notification shownNotice(Application app) {
        return shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationIdUtil.NotificationId.NOTICE.getValue());
    }

    /** A push of the app's sender is shown as a notice whose click opens the main screen on the notice. */
    @Test
    public void pushIsShownAndItsClickOpensTheNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // The etc channel is created before the push so the notice has its channel to post on.
        app.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                AntiVirusNotificationUtil.etcChannelId, "etc", NotificationManager.IMPORTANCE_DEFAULT));
        MplMessagingService service = Robolectric.setupService(MplMessagingService.class);

        // Type "6" with M_SEQ "12"; the sequence comes back as the string extra SEQ in the click
        // intent.
        service.onMessageReceived(push("6", "M_SEQ", "12"));

        Notification notification = shownNotice(app);
        assertNotNull(notification);
        assertEquals("Engine update", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New patterns are ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The click intent must carry noti_type 30 and name a component, not just an action.
        assertEquals(30, opened.getIntExtra("noti_type", 0));
        assertEquals("12", opened.getStringExtra("SEQ"));
        assertNotNull(opened.getComponent());
    }

    /** A news push is not shown while the news-info agreement is missing. */
    @Test
    public void newsPushWithoutAgreementIsNotShown() {
        Application app = RuntimeEnvironment.getApplication();
        // No news-info agreement is stored in this test, so the type "0" push is dropped.
        Robolectric.setupService(MplMessagingService.class).onMessageReceived(push("0"));
        assertNull(shownNotice(app));
    }

    /** A message carrying "dfn" goes to the Dfinery SDK, not to the app's push handler. */
    @Test
    public void dfineryPushDoesNotReachTheAppHandler() {
        Application app = RuntimeEnvironment.getApplication();
        // It has the same type as the shown push, but the "dfn" key alone keeps it from the app's
        // handler.
        Robolectric.setupService(MplMessagingService.class).onMessageReceived(push("6", "dfn", "{}"));
        assertNull(shownNotice(app));
    }
}
