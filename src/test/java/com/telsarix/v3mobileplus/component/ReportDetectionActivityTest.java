/*
 * Opens the report screens the way the web main does. fromMain starts MainActivity, asks it for a
 * numbered action and returns the intent it launched, and each test feeds that intent to
 * ReportDetectionActivity. One test turns phishing detection on first, then uses the report's info
 * panel and turn-off sheet. Another leaves the threat-app feature off, so the report passes
 * control to ReportIntroActivity, whose agreement sheet is checked. The last opens the intro with
 * no report type.
 */
package com.telsarix.v3mobileplus.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.telsarix.spoofing.NotificationListenerService;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The threat-app, phishing and caller-number report screens as the web main opens them. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetectionActivityTest {

    /** The intent MainActivity builds for a web main action (9 threat app, 12 phishing, 11 caller number). */
    private static Intent fromMain(int action) {
        Application app = RuntimeEnvironment.getApplication();
        // Started with the package's launch intent, as if opened from the launcher.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity the start opened, so the next one read is the one this action
        // launches.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start itself opened (EULA gate)
        }
        // A static call with no second argument; draining the looper after it lets work posted by
        // the action run.
        MainActivity.requestAction(action, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the action opened some other screen than the report.
        assertEquals(ReportDetectionActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void phishingReportShowsItsResultAndTurnsOff() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Lists the app's listener as an enabled notification listener, so notification access
        // counts as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListenerService.class).flattenToString());
        // With phishing detection on, the report stays open instead of passing control to its
        // intro.
        SpoofingManager.getInstance().setPhishingDetectionEnabled(app, true);

        ReportDetectionActivity activity = Robolectric.buildActivity(ReportDetectionActivity.class, fromMain(12)).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertEquals(app.getString(R.string.PHSNG_TXT01), activity.getSupportActionBar().getTitle());
        // No detection events were stored, so the result text is the template filled with 0.
        assertEquals(String.format(app.getString(R.string.PSHNG_MAIN_TXT01), 0),
                ((TextView) activity.findViewById(R.id.tv_detection_result)).getText().toString());

        View info = activity.findViewById(R.id.toolinfoLayout);
        activity.findViewById(R.id.toolinfo).performClick();
        // The info button shows the panel and the close button hides it again.
        assertEquals(View.VISIBLE, info.getVisibility());
        activity.findViewById(R.id.toolinfoclose).performClick();
        assertEquals(View.GONE, info.getVisibility());

        activity.findViewById(R.id.btn_detection_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The turn-off sheet is a DialogFragment tagged "bottomDialog"; draining the looper first
        // lets its transaction commit.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bottomDialog");
        assertNotNull("the turn-off sheet did not open", sheet);
        // The sheet's second button turns detection off and finishes the report, as both
        // assertions check.
        sheet.requireDialog().findViewById(R.id.btn_second).performClick();
        assertFalse(SpoofingManager.getInstance().isPhishingDetectionEnabled(app));
        assertTrue(activity.isFinishing());
    }

    /** The intro of a feature that is off: "Turn on" asks for the agreements first, each row's tap counts. */
    @Test
    public void reportOfAFeatureThatIsOffOpensItsIntro() throws InterruptedException {
        // Detection for action 9 was never turned on, so the report finishes at once and starts
        // its intro.
        ReportDetectionActivity activity = Robolectric.buildActivity(ReportDetectionActivity.class, fromMain(9)).setup().get();
        assertTrue(activity.isFinishing());
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportIntroActivity.class.getName(), intro.getComponent().getClassName());

        ReportIntroActivity introActivity = Robolectric.buildActivity(ReportIntroActivity.class, intro).setup().get();
        assertEquals(introActivity.getString(R.string.THRTAPP_LIST_TTL01), introActivity.getSupportActionBar().getTitle());
        assertEquals(introActivity.getString(R.string.THRTAPP_MAIN_BTN01),
                ((TextView) introActivity.findViewById(R.id.btn_enable_tv)).getText().toString());

        introActivity.findViewById(R.id.btn_agree).performClick();
        // Polls up to 300 times at 50 ms, about 15 seconds, draining the looper each round until
        // the sheet shows up.
        DialogFragment sheet = null;
        for (int i = 0; i < 300 && sheet == null; i++) {
            Thread.sleep(50); // the consent lookup runs on Dispatchers.IO
            shadowOf(Looper.getMainLooper()).idle();
            sheet = (DialogFragment) introActivity.getSupportFragmentManager().findFragmentByTag("bottomDialog");
        }
        assertNotNull("the terms sheet did not open", sheet);
        // Tapping the two rows checks each agreement, and together they tick "agree all" and
        // enable the first button.
        sheet.requireDialog().findViewById(R.id.privacy_layout).performClick();
        sheet.requireDialog().findViewById(R.id.content_layout).performClick();
        assertTrue(((CheckBox) sheet.requireDialog().findViewById(R.id.ckb_total_agree)).isChecked());
        assertTrue(sheet.requireDialog().findViewById(R.id.btn_first).isEnabled());
    }

    /** An intro opened with no report type still opens, with its toolbar. */
    @Test
    public void introWithoutReportTypeOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent with no extras, so the intro gets no report type.
        ReportIntroActivity intro = Robolectric.buildActivity(ReportIntroActivity.class,
                new Intent(app, ReportIntroActivity.class)).setup().get();
        assertNotNull(intro.getSupportActionBar());
        assertFalse(intro.isFinishing());
    }
}
