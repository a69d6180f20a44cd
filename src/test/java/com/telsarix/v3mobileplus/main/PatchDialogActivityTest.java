package com.telsarix.v3mobileplus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate.UpdateFileInfo;
import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Accepting the patch prompt downloads the listed file; when that fails the screen says the update failed and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatchDialogActivityTest {

    @Test
    public void failedPatchDownloadIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<UpdateFileInfo> files = new ArrayList<>();
        // The file's address is on an .example host, so the download takes its failure path.
        files.add(new UpdateFileInfo("v3mobilen.v3d", "10", null, null, "v3mobilen.v3d", "1", "00000000",
                app.getFilesDir() + "/v3mobilen.v3d", null, "http://patch.example/v3mobilen.v3d"));
        Intent intent = new Intent(app, PatchDialogActivity.class).putParcelableArrayListExtra("PATCHFILELIST", files);
        ActivityController<PatchDialogActivity> screen = Robolectric.buildActivity(PatchDialogActivity.class, intent).setup();

        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread. The main looper is idled in 50 ms steps for up to
        // 20 s until a toast appears, otherwise the text read below is null.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.PTCH_UPDT_CNCL_MSG02), ShadowToast.getTextOfLatestToast());
        // After the failure toast the activity must also close itself.
        assertTrue(screen.get().isFinishing());
    }
}
