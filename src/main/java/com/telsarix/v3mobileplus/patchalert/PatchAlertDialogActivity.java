/*
 * Shows an update-information dialog whose title, summary and target URL come from intent extras,
 * with string resources used when the title or summary is missing. Confirming opens the URL in a
 * viewer if it is non-empty; otherwise it relaunches the app through its launch intent. Either way
 * the activity then finishes. onStop also finishes it, so the activity does not stay behind its
 * dialog once it is hidden.
 */
package com.telsarix.v3mobileplus.patchalert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.dialog.DialogFactory;

public final class PatchAlertDialogActivity extends AppCompatActivity {

    public String title;
    public String summary;
    public String masterUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The empty layout only hosts the dialog fragment shown next.
        setContentView(R.layout.emptylayout);
        this.title = getIntent().getStringExtra("title");
        this.summary = getIntent().getStringExtra("summary");
        this.masterUrl = getIntent().getStringExtra("master_url");
        showPatchDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means a dialog sent to the background is not shown again on return.
        finish();
    }

    public final void showPatchDialog() {
        DialogFactory dialogFactory = DialogFactory.INSTANCE;
        PatchAlertDialogActivity activity = this;
        // The listener captures this activity so the static handler can read masterUrl and finish
        // it.
        View.OnClickListener listener = (v) -> {
            onConfirmClicked(activity, v);
        };
        String title = this.title;
        if (title == null) {
            title = getResources().getString(R.string.PTCH_UPDT_TXT01);
        }

        String summary = this.summary;
        if (summary == null) {
            summary = getResources().getString(R.string.PTCH_UPDT_MSG05);
        }

        dialogFactory.createInfoDialog(this, listener, title, summary).show(this.getSupportFragmentManager(), null);
    }

    public final void openMasterUrl() {
        String masterUrl = this.masterUrl;
        if (masterUrl != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(masterUrl)));
        }
    }

    public static final void onConfirmClicked(PatchAlertDialogActivity activity, View view) {
        if (activity.masterUrl != null) {
            String masterUrl = activity.masterUrl;
            // An empty URL and a null URL both fall back to relaunching the app.
            if (masterUrl.length() > 0) {
                activity.openMasterUrl();
            } else {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
            }
        } else {
            activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
        }

        activity.finish();
    }
}
