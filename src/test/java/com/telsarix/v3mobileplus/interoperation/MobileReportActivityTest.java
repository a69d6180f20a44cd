package com.telsarix.v3mobileplus.interoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** A partner asks for the diagnostic report: the screen writes it and returns it through the report file provider. */
@RunWith(RobolectricTestRunner.class)
public class MobileReportActivityTest {

    @Test
    public void reportIsWrittenAndReturnedAsAContentUri() throws Exception {
        ActivityController<MobileReportActivity> controller = Robolectric.buildActivity(MobileReportActivity.class).setup();
        MobileReportActivity activity = controller.get();
        // Polls at most 200 times, 50 ms apart (about 10 s), idling the main looper so the posted
        // finish runs.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result is a content URI from the report file provider, not a file path.
        assertEquals("com.telsarix.v3mobileplus.reportfileprovider", result.getData().getAuthority());
        // The report file is written at files/report/report.txt.
        String report = new String(Files.readAllBytes(new File(activity.getFilesDir(), "report/report.txt").toPath()));
        assertTrue(report.contains("Connected App/Web List"));
    }
}
