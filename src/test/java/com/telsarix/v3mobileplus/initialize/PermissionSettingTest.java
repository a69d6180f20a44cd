package com.telsarix.v3mobileplus.initialize;

import android.app.Activity;
import android.app.Application;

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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionSettingTest {
    /** The permission gate: a changed announcement version opens the screen; confirming records it and answers OK. */
    @Test
    public void confirmRecordsVersionAndAnswersOk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PermissionAnnounceVersion.hasVersionChanged(app));

        ActivityController<PermissionSettingActivity> c = Robolectric.buildActivity(PermissionSettingActivity.class).setup();
        PermissionSettingActivity activity = c.get();
        RecyclerView list = activity.findViewById(R.id.rv_permission_list);
        assertTrue(list.getAdapter().getItemCount() > 1);

        activity.findViewById(R.id.btn_permission_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(PermissionAnnounceVersion.hasVersionChanged(app));
    }

    @Test
    public void backAnswersCanceledAndKeepsAnnouncementDue() {
        PermissionSettingActivity activity = Robolectric.buildActivity(PermissionSettingActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(PermissionAnnounceVersion.hasVersionChanged(RuntimeEnvironment.getApplication()));
    }
}
