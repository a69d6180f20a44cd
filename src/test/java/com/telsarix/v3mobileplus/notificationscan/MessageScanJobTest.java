package com.telsarix.v3mobileplus.notificationscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.telsarix.database.entity.AlarmScanData;
import com.telsarix.msgclient.standin.MsgScanStandInServer;
import com.telsarix.spoofing.NotificationListenerService;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.telsarix.v3mobileplus.phishing.PhishingReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Message (smishing) scan: an SMS notification's web addresses go through the scan client to the
 * (stand-in) scan server; only the bad one becomes an alarm on the phishing report.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageScanJobTest {

    /**
     * This polls the stored alarms up to 200 times 25 ms (about 5 s), idling the main looper each
     * round. It returns whatever it has when time runs out, so callers check the count themselves.
     */
    private static List<AlarmScanData> waitForAlarms(int count) throws InterruptedException {
        List<AlarmScanData> alarms = new DataAccessFacade().getAlarmScansAfter(0L);
        for (int i = 0; i < 200 && alarms.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            alarms = new DataAccessFacade().getAlarmScansAfter(0L);
        }
        return alarms;
    }

    @Test
    public void smsWithBadAndGoodUrlListsOnlyTheBadOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing V3MPApplication's static database reference keeps this test from reusing an
        // earlier test's instance.
        ReflectionHelpers.setStaticField(V3MPApplication.class, "database", null);
        try (MsgScanStandInServer server = new MsgScanStandInServer()) {
            MsgClientWrapper.setServerUrl(MsgScanStandInServer.BASE_URL);
            // The text holds two addresses, and only the first must come back as an alarm.
            String text = "Your parcel is held: http://parcel-redelivery.example/track or see https://www.post.example/help";
            Notification sms = new Notification.Builder(app, "sms").setSmallIcon(android.R.drawable.sym_action_chat)
                    .setContentTitle("1588-0000").setContentText(text).setTicker("1588-0000: " + text).build();
            NotificationListenerService service = Robolectric.setupService(NotificationListenerService.class);
            // The notification is posted under the messaging package, and the stored alarm must
            // carry that package name.
            service.onNotificationPosted(new StatusBarNotification("com.google.android.apps.messaging",
                    "com.google.android.apps.messaging", 7, null, 10002, 0, sms, Process.myUserHandle(), null,
                    System.currentTimeMillis()));

            List<AlarmScanData> alarms = waitForAlarms(1);
            // The alarm can arrive before the second address is scanned, so the test waits until
            // both scans reach the server.
            for (int i = 0; i < 200 && server.scannedUrls.size() < 2; i++) {
                Thread.sleep(25); // the good address is answered too; it must add nothing
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A further 300 ms and a fresh read catch any extra alarm written after the waits,
            // which would break the count of 1.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            alarms = new DataAccessFacade().getAlarmScansAfter(0L);

            assertEquals(2, server.scannedUrls.size());
            assertEquals(1, alarms.size());
            assertEquals(1, alarms.get(0).getLevel());
            assertEquals("com.google.android.apps.messaging", alarms.get(0).getPackageName());

            PhishingReportActivity report = Robolectric.buildActivity(PhishingReportActivity.class).setup().get();
            RecyclerView list = report.findViewById(R.id.phishing_history_list);
            // The report screen must list exactly the one stored alarm.
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            MsgClientWrapper.setServerUrl(null);
        }
    }
}
