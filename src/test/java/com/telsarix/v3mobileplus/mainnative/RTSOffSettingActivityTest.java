package com.telsarix.v3mobileplus.mainnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.igaworks.dfinery.internal.config.MplConfig;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the app's notifications off, the native main's "real-time protection is off" bar opens RTSOffSettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class RTSOffSettingActivityTest {

    @Test
    public void rtsOffBarOpensTheSettingScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications turned off for the app are what make the native main show the RTS-off bar.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // "N" turns the web main off, so the launcher hands over to SAMainActivity.
        MplConfig.getInstance().setWebviewMainEnabled(app, "N");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The native main is built from the intent the launcher really started, not from a
        // hand-made one.
        SAMainActivity main = Robolectric.buildActivity(SAMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The started-activity queue is emptied so that the next read below is the bar's click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start itself opened (splash)
        }

        View bar = main.findViewById(R.id.layoutRTSOff);
        // isShown is true only if the bar and all its parents are visible.
        assertTrue(bar.isShown());
        bar.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RTSOffSettingActivity.class.getName(), next.getComponent().getClassName());

        RTSOffSettingActivity rts = Robolectric.buildActivity(RTSOffSettingActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.RTS_OFF_TXT01), ((TextView) rts.findViewById(R.id.tvRtsTxt)).getText().toString());
        rts.findViewById(R.id.btn_rts_setting).performClick();
        // The button must open the system notification settings screen, and only its action is
        // checked.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(rts).getNextStartedActivity().getAction());
        Thread fade = SAMainActivity.getBannerAdapter(main).animThread; // the scroll button's fade timer (about 3 s)
        // Joining the fade thread keeps it from outliving this test and touching the next one.
        if (fade != null) fade.join();
    }
}
