package com.telsarix.v3mobileplus.phishing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telsarix.database.entity.AlarmScanData;
import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A level-1 alarm should show the warning title, and its contents should appear as the sender
 * description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhishingReportDetailActivityTest {
    @Test
    public void showsTheAlarmHandedOverAsJson() {
        AlarmScanData alarm = new AlarmScanData();
        alarm.setTitle("Bank");
        alarm.setContents("Your parcel: http://bad.example/x");
        alarm.setLevel(1);
        // PhishingReportActivity hands the clicked row over this way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhishingReportDetailActivity.class)
                .putExtra("item", new Gson().toJson(alarm));
        // setup() runs create, start and resume, so the views read below are already filled from
        // the JSON extra.
        PhishingReportDetailActivity activity = Robolectric.buildActivity(PhishingReportDetailActivity.class, intent).setup().get();

        // The title comes from a string resource, not from the alarm's own title "Bank".
        assertEquals(activity.getString(R.string.PHSNG_RESULT_WARNING), ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Your parcel: http://bad.example/x", ((TextView) activity.findViewById(R.id.sender_desc_text)).getText().toString());
    }
}
