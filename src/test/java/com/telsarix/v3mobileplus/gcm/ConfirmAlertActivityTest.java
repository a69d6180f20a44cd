package com.telsarix.v3mobileplus.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmAlertActivityTest {
    @Test
    public void yesReturnsTheAlertTypeToTheCaller() {
        // Alert type 2 selects the SETT_ALER_DES04 description and is echoed back in the result.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConfirmAlertActivity.class)
                .putExtra("KEY_ALERT_TYPE", 2);
        ActivityController<ConfirmAlertActivity> c = Robolectric.buildActivity(ConfirmAlertActivity.class, start).setup();
        ConfirmAlertActivity activity = c.get();
        TextView description = activity.findViewById(R.id.text_push_asking_alert_description);
        assertEquals(activity.getString(R.string.SETT_ALER_DES04), description.getText().toString());

        // Yes must finish with RESULT_OK and return KEY_ALERT_TYPE unchanged. The default 0 in the
        // read below would show a missing extra.
        activity.findViewById(R.id.text_push_asking_alert_yes).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals(2, org.robolectric.Shadows.shadowOf(activity).getResultIntent().getIntExtra("KEY_ALERT_TYPE", 0));
    }

    @Test
    public void pushSettingAlertForAdConsentHidesTheMethodLineAndConfirms() {
        // Type 4 is the ad-consent case, and for it the method line is GONE.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GcmAlertActivity.class)
                .putExtra("KEY_ALERT_TYPE", 4);
        GcmAlertActivity activity = Robolectric.buildActivity(GcmAlertActivity.class, start).setup().get();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.text_push_alert_method).getVisibility());

        // Confirm finishes with RESULT_OK. The result intent is not checked.
        activity.findViewById(R.id.text_push_alert_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
