package com.telsarix.v3mobileplus.patchalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The patch notice shows its title and, confirmed, opens the patch's page and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PatchAlertDialogActivityTest {

    @Test
    public void confirmOpensMasterUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatchAlertDialogActivity.class)
                .putExtra("title", "Update ready")
                .putExtra("master_url", "https://update.example/patch");
        PatchAlertDialogActivity activity = Robolectric.buildActivity(PatchAlertDialogActivity.class, intent).setup().get();
        // Idle the main looper so the dialog fragment committed during setup is attached and has a
        // view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // If several dialog fragments are attached, the last one listed wins; with none, dialog
        // stays null and the next line throws.
        DialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        }
        assertEquals("Update ready", ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString());
        dialog.requireView().findViewById(R.id.ok_btn).performClick();

        // The ok click must both start a VIEW intent for master_url and finish the activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://update.example/patch"), opened.getData());
        assertTrue(activity.isFinishing());
    }
}
