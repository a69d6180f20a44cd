/*
 * Shows the result after push agreement is submitted: the current time as the agreement date, a
 * fixed result line, and one line each for the news-info and advertisement choices read from
 * PushAgreementState. Leaving by the confirm button or by back both call
 * EulaPushSettingActivityKt.Companion.finishAfterPermissionCheck and record that the agreement
 * dialog was shown, so the two exits end in the same state. A touch outside does not close it.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.n2.PushAgreementState;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class EulaPushSettingCompleteDialogActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        showResultView();
    }

    private void showResultView(){
        setContentView(R.layout.activity_init_eula_push_agree_result_dialog);
        TextView resultView = (TextView) findViewById(R.id.text_push_alert_confirm);
        if (resultView != null) resultView.setOnClickListener(this);
        TextView pushSettingdateView = (TextView) findViewById(R.id.text_push_alert_date);

        //set date
        if (pushSettingdateView != null) {
            // The date is the moment this view is built, not a stored agreement time. It appears
            // in the device locale's short date-time format.
            long time = System.currentTimeMillis();
            String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
            pushSettingdateView.setText(String.format(Locale.getDefault(), getString(R.string.SETT_ALER_NOTI_TXT02), date));
        }

        TextView descriptionView = (TextView) findViewById(R.id.text_push_alert_result);
        if (descriptionView != null) {
            // The template's placeholder gets an empty string, so only its fixed text remains.
            String description = String.format(getString(R.string.SETT_ALER_NOTI_TXT03), "");
            descriptionView.setText(description);
        }

        TextView infoAgreeTextView = findViewById(R.id.text_push_info_agree);
        if (infoAgreeTextView != null) {
            // Each agreement line picks its agreed or declined wording from the stored state at
            // build time.
            if (PushAgreementState.isNewsInfoAgreed(this.getApplicationContext())) {
                infoAgreeTextView.setText(getString(R.string.PUSH_SETT_POPU_TXT02));
            }
            else {
                infoAgreeTextView.setText(getString(R.string.PUSH_SETT_POPU_TXT021));
            }
        }

        TextView adAgreeTextView = findViewById(R.id.text_push_ad_agree);
        if (PushAgreementState.isAdvertisementAgreed(this.getApplicationContext())) {
            adAgreeTextView.setText(getString(R.string.PUSH_SETT_POPU_TXT03));
        }
        else {
            adAgreeTextView.setText(getString(R.string.PUSH_SETT_POPU_TXT031));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity before the two follow-up calls run.
        super.onBackPressed();
        EulaPushSettingActivityKt.Companion.finishAfterPermissionCheck();
        PushAgreementState.setNewAgreeDialogShown(this.getApplicationContext(), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_push_alert_confirm:
                // finish() only schedules the close, so the calls after it still run.
                finish();
                EulaPushSettingActivityKt.Companion.finishAfterPermissionCheck();
                PushAgreementState.setNewAgreeDialogShown(this.getApplicationContext(), true);
                break;
        }
    }
}
