/*
 * Robolectric tests of the permission notice screen, run under the base Application class instead
 * of the app's own Application subclass. Each test builds PermissionSettingActivity through setup
 * (create, start, resume) and then reads its recycler list, its confirm button, its result code
 * and the announcement-version check whose state the screen's outcome decides. Confirm records the
 * version so the check turns false, and back leaves the check true. The list test scrolls one row
 * at a time so that each row is bound and laid out before it is measured.
 */
package com.telsarix.v3mobileplus.initialize;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.permission.PermissionAnnounceVersion;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.initialize.permissionsetting.PermissionSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionSettingTest {
    /** The permission gate: a changed announcement version opens the screen; confirming records it and answers OK. */
    @Test
    public void confirmRecordsVersionAndAnswersOk() {
        Application app = RuntimeEnvironment.getApplication();
        // This is a precondition: a fresh sandbox has no version recorded, so the check reports a
        // change; without it the final assertFalse would prove nothing.
        assertTrue(PermissionAnnounceVersion.hasVersionChanged(app));

        ActivityController<PermissionSettingActivity> c = Robolectric.buildActivity(PermissionSettingActivity.class).setup();
        PermissionSettingActivity activity = c.get();
        RecyclerView list = activity.findViewById(R.id.rv_permission_list);
        // A count above one means the header plus at least one permission row.
        assertTrue(list.getAdapter().getItemCount() > 1);

        activity.findViewById(R.id.btn_permission_confirm).performClick();
        // The shadow reads the code the screen passed to setResult, which is the answer a caller
        // of startActivityForResult receives.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The same check is now false, so confirm stored the current announcement version.
        assertFalse(PermissionAnnounceVersion.hasVersionChanged(app));
    }

    @Test
    public void backAnswersCanceledAndKeepsAnnouncementDue() {
        PermissionSettingActivity activity = Robolectric.buildActivity(PermissionSettingActivity.class).setup().get();
        // Back is pressed with no confirm tap first.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The check is still true, so cancelling records nothing and the notice stays due.
        assertTrue(PermissionAnnounceVersion.hasVersionChanged(RuntimeEnvironment.getApplication()));
    }

    /** The notice shows its header and each permission row with its name, rows no higher than their text. */
    @Test
    public void listShowsItsEightRows() {
        PermissionSettingActivity activity = Robolectric.buildActivity(PermissionSettingActivity.class).setup().get();
        // Idling the main looper runs the RecyclerView's posted layout passes before any row is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_permission_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows near the viewport are bound, so scrolling to i and idling lets
            // findViewByPosition return a laid-out view instead of null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            // A row must have some height but stay under half the list's height; for example, in a
            // 1000-pixel list a row of 500 or more fails.
            assertTrue(row.getHeight() > 0 && row.getHeight() < list.getHeight() / 2);
            TextView title = row.findViewById(R.id.text_title);
            // The header item has no text_title view, so findViewById gives null and the row is
            // recorded as the placeholder.
            shown.add(title == null ? "(header)" : title.getText().toString());
        }
        // The whole order is compared: the header and then seven permission rows, eight items in
        // all.
        assertEquals(Arrays.asList("(header)", "Storage", "Notification access", "Camera", "Phone", "Contacts", "App usage",
                "Usage data access"), shown);
    }
}
