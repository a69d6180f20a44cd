package com.telsarix.v3mobileplus.component;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogActivityTest {
    /** The consent notice dialog: the title follows key_is_agree, the button closes it. */
    @Test
    public void agreeTitleAndCloseButton() {
        Application app = RuntimeEnvironment.getApplication();
        // With key_is_agree true the dialog shows the TERMS_ALERT title and text, and the checks
        // below depend on that extra.
        Intent intent = new Intent(app, CommonDialogActivity.class).putExtra("key_is_agree", true);
        CommonDialogActivity activity = Robolectric.buildActivity(CommonDialogActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.TERMS_ALERT_TTL01), ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals(app.getString(R.string.TERMS_ALERT_TXT01), ((TextView) activity.findViewById(R.id.text_contents)).getText().toString());
        // Closing through btn_left must finish the activity. No result code is checked here.
        activity.findViewById(R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
