/*
 * Robolectric tests drive the notice-board opt-in and related helpers against
 * NotiboardStandInServer, whose URL is saved as the server address before each test. setUp fixes
 * the Android ID to the same value that PushAgreeStandInServer.forDevice is given, grants
 * PermissionUtil2's phone permissions and puts a new SpoofingDatabase into V3MPApplication's
 * static field. tearDown releases the AzHandler singleton, closes the server and the database, and
 * clears that field, so no test sees another test's connection or data. Work that finishes on
 * background threads is polled with waitFor, which idles the main looper between checks.
 */
package com.telsarix.notiboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.igaworks.dfinery.internal.spoofing.PermissionUtil2;
import com.telsarix.database.SpoofingDatabase;
import com.telsarix.notiboard.AzHandler;
import com.telsarix.notiboard.standin.NotiboardStandInServer;
import com.telsarix.standin.PushAgreeStandInServer;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil.NotificationId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import com.elnolio.az.network.vo.RecentMSGVO;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import core.NotiboardPrefs;
import core.PrefManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotiBoardOptInTest {

    /**
     * Created fresh for each test; paths records the request paths it served, and registerCode
     * sets the code carried by its registration reply.
     */
    private NotiboardStandInServer server;
    private SpoofingDatabase db;

    @Before
    public void setUp() throws Exception {
        server = new NotiboardStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        // Stored before any test calls AzHandler.initialize or opens a screen, so every request
        // goes to this server.
        new PrefManager(app).setServerUrl(NotiboardStandInServer.BASE_URL);
        // Must equal the ID passed to PushAgreeStandInServer.forDevice in the tests below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(PermissionUtil2.getPhonePermissions());
        // The app's database, which V3MPApplication (not this test's Application) would open: the push agreement's
        // user properties read the stored consents from it.
        db = SpoofingDatabase.create(app);
        ReflectionHelpers.setStaticField(V3MPApplication.class, "database", db);
    }

    @After
    public void tearDown() {
        // AzHandler is a process-wide singleton, so it is released first to keep one test's
        // connection out of the next test.
        AzHandler.getInstance().release();
        server.close();
        db.close();
        ReflectionHelpers.setStaticField(V3MPApplication.class, "database", null);
    }

    /**
     * Polls up to 200 times with a 25 ms sleep, about 5 seconds in all, and idles the main looper
     * after each sleep so posted callbacks run. The final assert fails the test if the condition
     * never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Intro -> agreements -> start registers at the notice-board server and sends the push agreement; the board then lists the server's messages. */
    @Test
    public void optInOpensTheNoticeBoardWithTheServersMessages() throws Exception {
        server.addMessage("c1", "Bank", "Statement ready", "2026-12-02 09:00");
        Application app = RuntimeEnvironment.getApplication();
        // The push server is closed when this block ends, so its recorded bodies are read only
        // inside the block.
        try (PushAgreeStandInServer pushServer = PushAgreeStandInServer.forDevice(app, "device-1")) {
            assertTrue(AzHandler.getInstance().initialize(app));
            NotiBoardActivateIntroActivity intro = Robolectric.buildActivity(NotiBoardActivateIntroActivity.class).setup().get();
            intro.nextButton.performClick();
            // getNextStartedActivity removes the intent from the queue, so the agreement screen is
            // built from exactly what the intro started.
            Intent agreeIntent = shadowOf(intro).getNextStartedActivity();
            NotiBoardActivateAgreeActivity agree = Robolectric.buildActivity(NotiBoardActivateAgreeActivity.class, agreeIntent).setup().get();
            ((CheckBox) agree.findViewById(R.id.ckb_notiboard_activate_agree_all)).performClick();
            assertTrue(agree.startButton.isEnabled());
            agree.startButton.performClick();
            // This path is already recorded when the click returns. The push agreement and the
            // next screen arrive later, which is why waitFor is used below.
            assertTrue(server.paths.contains("/device/setting"));

            // Uses peek rather than get, so the intent stays queued for getNextStartedActivity
            // further down.
            waitFor(() -> shadowOf(agree).peekNextStartedActivity() != null);
            assertTrue(pushServer.bodies.get(0).contains("AlimAgree"));
            assertTrue(NotiboardPrefs.isEnabled(app));
            Intent alert = shadowOf(agree).getNextStartedActivity();
            // Answering the alert screen with RESULT_OK is what finishes the intro and opens the
            // board.
            shadowOf(agree).receiveResult(alert, Activity.RESULT_OK, null);
            assertTrue(intro.isFinishing());
        }

        // The board is started through the application context, so it is taken from the app's
        // queue and not from either activity's queue.
        Intent board = shadowOf(app).getNextStartedActivity();
        assertEquals(NotiBoardMainActivity.class.getName(), board.getComponent().getClassName());
        NotiBoardMainActivity main = Robolectric.buildActivity(NotiBoardMainActivity.class, board).setup().get();
        ListView companies = main.findViewById(R.id.lv_az_company_list);
        // One message from one company is expected to give exactly one row in the company list.
        waitFor(() -> companies.getAdapter().getCount() == 1);
    }

    /** With the optional ad-push box left unchecked, the push agreement sent declines ad pushes. */
    @Test
    public void uncheckedAdPushIsSentAsDeclined() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (PushAgreeStandInServer pushServer = PushAgreeStandInServer.forDevice(app, "device-1")) {
            assertTrue(AzHandler.getInstance().initialize(app));
            // The intro is built but never clicked, and the agreement screen is then built with no
            // intent.
            Robolectric.buildActivity(NotiBoardActivateIntroActivity.class).setup();
            NotiBoardActivateAgreeActivity agree = Robolectric.buildActivity(NotiBoardActivateAgreeActivity.class).setup().get();
            ((CheckBox) agree.findViewById(R.id.ckb_notiboard_activate_agree_gathering_personal_info)).performClick();
            ((CheckBox) agree.findViewById(R.id.ckb_notiboard_activate_agree_send_personal_info_to_third_party)).performClick();
            // Checking only the two required boxes is enough to enable start, and the ad-push box
            // stays unchecked.
            assertTrue(agree.startButton.isEnabled());
            agree.startButton.performClick();

            waitFor(() -> !pushServer.bodies.isEmpty());
            // Spaces are removed so the match holds whatever the JSON spacing is. The full body is
            // passed as the failure message so a failure shows what was sent.
            assertTrue(pushServer.bodies.get(0), pushServer.bodies.get(0).replace(" ", "")
                    .contains("\"name\":\"AlimAdAgree\",\"agree\":\"N\""));
        }
    }

    /** A registration the server refuses leaves the opt-in at the error screen with the server's code. */
    @Test
    public void refusedRegistrationShowsTheErrorCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The registration reply carries this code, and the test expects it back unchanged in the
        // error screen's extra.
        server.registerCode = "100000002";
        AzHandler.getInstance().initialize(app);

        NotiBoardActivateAgreeActivity agree = Robolectric.buildActivity(NotiBoardActivateAgreeActivity.class).setup().get();
        ((CheckBox) agree.findViewById(R.id.ckb_notiboard_activate_agree_all)).performClick();
        Robolectric.buildActivity(NotiBoardActivateIntroActivity.class).setup();
        agree.startButton.performClick();

        // No waitFor is used here, because the error screen must already be started when the click
        // returns.
        Intent error = shadowOf(app).getNextStartedActivity();
        assertEquals(NotiBoardErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("100000002", error.getStringExtra(NotiBoardErrorActivity.EXTRA_KEY_ERROR_CODE));
    }

    /** The web main's "recent messages" query: AzHandler connects on demand and answers the server's newest two. */
    @Test
    public void recentMessagesAreTheServersNewestTwo() throws Exception {
        // Three messages with rising times. The newest two are Third (c1, Bank) and Second (c2,
        // Shop), so the result holds Third first and Shop's message second.
        server.addMessage("c1", "Bank", "First", "2026-12-01 10:00");
        server.addMessage("c2", "Shop", "Second", "2026-12-02 10:00");
        server.addMessage("c1", "Bank", "Third", "2026-12-03 10:00");
        Application app = RuntimeEnvironment.getApplication();
        // runBlocking calls the suspending Kotlin function from Java by passing the continuation
        // explicitly. initialize is never called, so getRecentMsgs has to connect on its own.
        ArrayList<RecentMSGVO> recent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> AzHandler.getInstance().getRecentMsgs(app, continuation));
        assertEquals(2, recent.size());
        assertEquals("Third", recent.get(0).getMsgText());
        assertEquals("Shop", recent.get(1).getCompanyName());
    }

    /** Clearing the notice-board group takes the notice-board notification and leaves the notice. */
    @Test
    public void noticeBoardGroupClearsOnlyNoticeBoardNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications with different ids. After NOTIBOARD_GROUP is cancelled, only NOTICE's
        // id must remain.
        nm.notify(NotificationId.NOTICE.getValue(), new Notification());
        nm.notify(NotificationId.NOTIBOARD.getValue(), new Notification());
        NotificationIdUtil.cancelNotificationGroup(app, NotificationId.NOTIBOARD_GROUP);
        assertEquals(1, nm.getActiveNotifications().length);
        assertEquals(NotificationId.NOTICE.getValue(), nm.getActiveNotifications()[0].getId());
    }
}
