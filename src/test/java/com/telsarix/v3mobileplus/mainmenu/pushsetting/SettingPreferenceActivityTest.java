/*
 * Tests one push-setting toggle end to end against PushAgreeStandInServer. The test clicks the ad
 * preference in the settings fragment, then polls for the alert activity the screen starts. It
 * then checks the body the server received, the stored agreement state and the stored agreement
 * date. The date must equal the server's agreeTime as text.
 */
package com.telsarix.v3mobileplus.mainmenu.pushsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.n2.PushAgreementState;
import com.telsarix.standin.PushAgreeStandInServer;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.gcm.GcmAlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push settings: a toggle is sent to the push server, stored and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class SettingPreferenceActivityTest {

    @Test
    public void adToggleIsSentStoredAndConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (PushAgreeStandInServer server = PushAgreeStandInServer.forDevice(app, "settings-device")) {
            SettingPreferenceActivity activity = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
            // The static isActive flag is true once the screen is set up.
            assertTrue(SettingPreferenceActivity.isActive);
            // The preference fragment is looked up by the container it was placed in.
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                    activity.getSupportFragmentManager().findFragmentById(R.id.push_setting_container);
            Preference ad = fragment.findPreference("KEY_ADVERTISEMENT_AGREEMENT");
            // performClick toggles the ad preference, which is what sends the change.
            ad.performClick();

            Intent alert = null;
            // Polls up to 100 rounds of 50 ms, about 5 seconds, idling the main looper between
            // sleeps.
            for (int i = 0; i < 100 && alert == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                alert = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(GcmAlertActivity.class.getName(), alert.getComponent().getClassName());
            assertEquals(1, alert.getIntExtra("KEY_ALERT_TYPE", -1));
            // The first body the server received carries the ad agreement as "Y"; the body is also
            // the failure message.
            assertTrue(server.bodies.get(0), server.bodies.get(0).contains("{\"name\":\"EventAd\",\"agree\":\"Y\"}"));
            assertTrue(PushAgreementState.isAdvertisementAgreed(app));
            // The stored date equals the server's agreeTime as a string, so the stored value is
            // the time the server answered with.
            assertEquals(String.valueOf(server.agreeTime),
                    new PreferenceStore().getString(app, "KEY_ADVERTISEMENT_AGREEMENT_DATE", ""));
        }
    }
}
