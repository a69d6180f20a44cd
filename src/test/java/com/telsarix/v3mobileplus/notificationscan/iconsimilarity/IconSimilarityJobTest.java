package com.telsarix.v3mobileplus.notificationscan.iconsimilarity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.telsarix.database.entity.AlarmScanData;
import com.telsarix.spoofing.NotificationListenerService;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Messenger notifications whose picture imitates the messenger's own icon become an alarm; one with
 * another picture does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconSimilarityJobTest {

    /**
     * Every post has the same package and title and differs only in its id, large icon and text,
     * so the picture alone decides the alarm.
     */
    private static void post(NotificationListenerService service, Bitmap icon, int id, String text) {
        Application app = RuntimeEnvironment.getApplication();
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_action_chat)
                .setLargeIcon(icon).setContentTitle("KakaoTalk").setContentText(text).build();
        service.onNotificationPosted(new StatusBarNotification("com.kakao.talk", "com.kakao.talk", id, null, 10003, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    @Test
    public void imitationOfTheMessengerIconIsFlagged() throws Exception {
        ReflectionHelpers.setStaticField(V3MPApplication.class, "database", null);
        Application app = RuntimeEnvironment.getApplication();
        // The imitation is the app's own messenger icon drawn into a 96 by 96 bitmap.
        Bitmap imitation = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Drawable kakao = app.getDrawable(R.drawable.icon_globe_kakao);
        kakao.setBounds(0, 0, 96, 96);
        kakao.draw(new Canvas(imitation));
        assertEquals(0xFF3C78D8, imitation.getPixel(48, 48)); // drawn for real (native graphics)
        Bitmap other = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // The other picture is white with its top 48 rows black, a 96 by 96 image unlike the icon.
        new Canvas(other).drawColor(Color.WHITE);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 96; x++) other.setPixel(x, y, Color.BLACK);

        NotificationListenerService service = Robolectric.setupService(NotificationListenerService.class);
        // The two posts use different ids, so each is its own notification.
        post(service, other, 1, "Lunch at noon?");
        post(service, imitation, 2, "Your parcel is held");
        int found = 0;
        // This polls up to 200 times 25 ms for a first alarm, then waits 300 ms more so that a
        // late second alarm would still show in the count.
        for (int i = 0; i < 200 && found == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            found = new DataAccessFacade().getAlarmScansAfter(0L).size();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<AlarmScanData> alarms = new DataAccessFacade().getAlarmScansAfter(0L);
        assertEquals(1, alarms.size());
        // The one alarm must come from the imitation's post, identified by its text.
        assertEquals("Your parcel is held", alarms.get(0).getContents());
        assertEquals(2, alarms.get(0).getDetectType());
    }
}
