/*
 * Tests SAMainActivity, the SmartAuth screen, on a plain Application so the app's own application
 * class does not run. Each test starts from a known state. setUp clears the SmartAuth singletons,
 * grants READ_PHONE_STATE and fixes the authenticator's seed and clock through
 * ShadowSAAuthInterface. register() marks the device registered in shared preferences, and start()
 * builds the activity and idles the main looper.
 */
package com.telsarix.v3mobileplus.smartauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telsarix.standin.ShadowSAAuthInterface;
import com.telsarix.usim.interfaces.AuthJOB;
import com.telsarix.v3mobileplus.R;

import common.SessionController;
import common.SessionState;
import common.SmartAuthManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SAMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the SmartAuth singletons hold the application of an earlier test
        for (Class<?> c : new Class<?>[] {SmartAuthManager.class, SessionController.class}) {
            // Each class keeps its singleton in a private static field named instance; setting
            // that field to null through reflection drops the one built with the earlier
            // application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The seed and the clock are fixed together, and changing either one changes the code that
        // viewLinkShowsOneTimeCode expects.
        ShadowSAAuthInterface.setSeed("12345678901234567890".getBytes(StandardCharsets.US_ASCII));
        ShadowSAAuthInterface.setClockMillis(59_000L);
    }

    private void register() {
        // commit writes synchronously, so reg_state already holds REG_OK's job id when the
        // activity reads the preferences during setup.
        app.getSharedPreferences("smartauth", Context.MODE_PRIVATE).edit()
                .putInt("reg_state", AuthJOB.REG_OK.getJobId()).commit();
    }

    private SAMainActivity start(Intent intent) {
        SAMainActivity main = Robolectric.buildActivity(SAMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A partner's VIEW link opens SmartAuth, which shows the authenticator's one-time code. */
    @Test
    public void viewLinkShowsOneTimeCode() {
        register();
        // A bare ACTION_VIEW intent is enough for SAWebInterfaceActivity to finish and hand over
        // to SAMainActivity, whose intent is then read from the queue.
        Activity web = Robolectric.buildActivity(SAWebInterfaceActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(web.isFinishing());
        SAMainActivity main = start(shadowOf(web).getNextStartedActivity());
        TextView otp = main.findViewById(R.id.sa_otp);
        assertEquals(View.VISIBLE, otp.getVisibility());
        assertEquals("287082", otp.getText().toString());
    }

    /** An unregistered device gets no code: the screen offers registration. */
    @Test
    public void unregisteredDeviceShowsNoCode() {
        // Without register(), the preferences hold no REG_OK state.
        SAMainActivity main = start(new Intent(app, SAMainActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.sa_otp).getVisibility());
        assertEquals(app.getString(R.string.sa_state_ready),
                ((TextView) main.findViewById(R.id.sa_main_text)).getText().toString());
    }

    /** Without a network the screen reports 7805, restricts pushes and closes once it is read. */
    @Test
    public void noNetworkReportsAndCloses() {
        register();
        // Clearing the active network info makes the connectivity check see no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SAMainActivity main = start(new Intent(app, SAMainActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sa_dialog_result, 7805), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, main.findViewById(R.id.sa_otp).getVisibility());
        // The positive click and an idle come before isFinishing is checked. The restriction and
        // the result code are left in SessionState's static fields, which the last two assertions
        // read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(SessionState.restrictMode);
        assertEquals(7805, SessionState.resultCode);
    }
}
