/*
 * Shows a yes/no confirmation whose wording depends on the int extra "KEY_ALERT_TYPE" and reports
 * a "yes" back to the caller. onCreate reads the type and builds the layout only for types 1, 2
 * and 5, so any other value leaves the activity with no content. Yes returns RESULT_OK with the
 * launching intent and the type echoed in it, while no goes through the back path. The static
 * isShowing flag is raised in onCreate and cleared in onDestroy.
 */
package com.telsarix.v3mobileplus.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;

public class ConfirmAlertActivity extends AppCompatActivity implements View.OnClickListener {
    public static boolean isShowing = false;
    /**
     * Read from the launching intent, -1 when absent. Both the text and the reply switch on it.
     */
    public int alertType;

    public final void showConfirmAlert() {

        setContentView(R.layout.activity_push_unregistration_confirm_alert);
        TextView yesView = findViewById(R.id.text_push_asking_alert_yes);
        TextView noView = findViewById(R.id.text_push_asking_alert_no);
        if (yesView != null) yesView.setOnClickListener(this);
        if (noView != null) noView.setOnClickListener(this);
        TextView descriptionView = findViewById(R.id.text_push_asking_alert_description);
        if (descriptionView != null) {
            String description = "";
            // Types 1 and 2 only set the description, while type 5 also relabels both buttons. Any
            // unmatched type leaves the description empty.
            switch (alertType) {
                case 1:
                    description = getString(R.string.SETT_ALER_DES03);
                    break;
                case 2:
                    description = getString(R.string.SETT_ALER_DES04);
                    break;
                case 5:
                    description = getString(R.string.BHAP_ALERT_DLG01);
                    yesView.setText(R.string.BHAP_ALERT_BTN01);
                    noView.setText(R.string.BHAP_ALERT_BTN02);
                    break;
            }
            descriptionView.setText(description);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_push_asking_alert_no:
                onBackPressed();
                break;
            case R.id.text_push_asking_alert_yes:
                // The launching intent is reused as the result, so the caller gets back its own
                // extras with KEY_ALERT_TYPE set to the current type.
                Intent intent = getIntent();
                switch (alertType) {
                    case 1:
                        intent.putExtra("KEY_ALERT_TYPE", 1);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case 2:
                        intent.putExtra("KEY_ALERT_TYPE", 2);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case 5:
                        intent.putExtra("KEY_ALERT_TYPE", 5);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag already reads true while creation is still
        // running.
        isShowing = true;
        super.onCreate(savedInstanceState);
        alertType = getIntent().getIntExtra("KEY_ALERT_TYPE", -1);
        setFinishOnTouchOutside(false);
        switch (alertType) {
            case 1:
            case 2:
            case 5:
                showConfirmAlert();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
