/*
 * Shows a one-button notice about a push-setting change, with an agreement date and a result line
 * chosen by the int extra "KEY_ALERT_TYPE". onCreate reads the type and always builds the layout.
 * The confirm button and the back key both finish with RESULT_OK, so the caller cannot tell them
 * apart. As in ConfirmAlertActivity, the static isShowing flag is raised in onCreate and cleared
 * in onDestroy.
 */
package com.telsarix.v3mobileplus.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class GcmAlertActivity extends AppCompatActivity implements View.OnClickListener {
    public static boolean isShowing = false;
    public int alertType;

private void showAlertLayout() {
    setContentView(R.layout.activity_push_setting_alert);
    TextView resultView = (TextView) findViewById(R.id.text_push_alert_confirm);
    if (resultView != null) {
        resultView.setOnClickListener(this);
    }
    TextView pushSettingdateView = (TextView) findViewById(R.id.text_push_alert_date);

    // 동의일시 set
    PreferenceStore prefStore = new PreferenceStore();
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    if (pushSettingdateView != null) {
        String date = "";

        // For types 1 to 4 the stored preference is parsed as epoch milliseconds. If it is
        // missing, the fallback "0" formats as the epoch start in the device time zone. Other
        // types leave the date empty but still fill the template.
        if (alertType == 1 || alertType == 2 || alertType == 3 || alertType == 4) {
            date = df.format(new Date(Long.parseLong(prefStore.getString(getApplicationContext(), "KEY_ADVERTISEMENT_AGREEMENT_DATE", "0"))));
        }
        pushSettingdateView.setText(String.format(Locale.getDefault(), getString(R.string.SETT_ALER_NOTI_TXT02), date));
    }

    TextView pushSettingTitleView = (TextView) findViewById(R.id.text_push_alert_title);

    TextView descriptionView = (TextView) findViewById(R.id.text_push_alert_result);
    TextView pushMethodView = (TextView) findViewById(R.id.text_push_alert_method);
    if (descriptionView != null) {
        String description = "";
        // Types 1 and 3 insert TXT031 into the TXT03 template, type 4 inserts TXT032 and type 2
        // inserts PUSH_SETT_POPU_TXT01. Types 3 and 4 also hide the method line. Any other type
        // gives an empty description.
        switch (alertType) {
            case 1:
                description = String.format(getString(R.string.SETT_ALER_NOTI_TXT03), getString(R.string.SETT_ALER_NOTI_TXT031));
                break;
            case 4:
                description = String.format(getString(R.string.SETT_ALER_NOTI_TXT03), getString(R.string.SETT_ALER_NOTI_TXT032));
                if (pushMethodView != null) {
                    pushMethodView.setVisibility(View.GONE);
                }
                break;
            case 3:
                description = String.format(getString(R.string.SETT_ALER_NOTI_TXT03), getString(R.string.SETT_ALER_NOTI_TXT031));
                if (pushMethodView != null) {
                    pushMethodView.setVisibility(View.GONE);
                }
                break;
            case 2:
                description = String.format(getString(R.string.SETT_ALER_NOTI_TXT03), getString(R.string.PUSH_SETT_POPU_TXT01));
                break;
        }
        descriptionView.setText(description);
    }
}
    @Override
    public void onBackPressed() {
        // Back returns the same RESULT_OK as the confirm button.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_push_alert_confirm:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isShowing = true;
        super.onCreate(savedInstanceState);
        alertType= getIntent().getIntExtra("KEY_ALERT_TYPE",-1);
        setFinishOnTouchOutside(false);
        showAlertLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing=false;
    }
}
