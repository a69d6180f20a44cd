/*
 * A WorkManager job that submits the user's agreement answers and then opens the result dialog.
 * doWork reads three answers from the input data, reduces each to exactly "Y" or "N", and passes
 * them to sendAgreement. sendAgreement submits four entries through PushAgreementHandler only when
 * a network is connected. Whichever callback fires, EulaPushSettingCompleteDialogActivity is
 * started. doWork reports success once the submission has been started.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3mobileplus.gcm.AGREEMENT_TYPE;
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.telsarix.v3mobileplus.gcm.PushData;
import com.igaworks.dfinery.internal.agreement.AgreementStorage;
import com.igaworks.dfinery.internal.n2.PushAgreementCallback;
import com.igaworks.dfinery.internal.logging.NetworkUtils;

import java.util.ArrayList;

public class SendPushAgreeInfoWorker extends Worker {

    public SendPushAgreeInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }

    @NonNull
    @Override
    public Result doWork() {
        String newsAgreement = getInputData().getString("KEY_NEWSINFO_AGREEMENT");
        String advertisementAgreement = getInputData().getString("KEY_ADVERTISEMENT_AGREEMENT");
        String privacyAgreement = getInputData().getString("KEY_PRIVACY_AGREEMENT");
        // Anything other than exactly "Y" becomes "N", including null, empty or lowercase input;
        // for example "y" is sent as "N".
        if (newsAgreement == null) {
            newsAgreement = "N";
        } else if (!newsAgreement.contentEquals("Y")) {
            newsAgreement = "N";
        }

        if (advertisementAgreement == null) {
            advertisementAgreement = "N";
        } else if (!advertisementAgreement.contentEquals("Y")) {
            advertisementAgreement = "N";
        }

        if (privacyAgreement == null) {
            privacyAgreement = "N";
        } else if (!privacyAgreement.contentEquals("Y")) {
            privacyAgreement = "N";
        }

        sendAgreement(newsAgreement, advertisementAgreement, privacyAgreement);
        // Success is returned even when offline or before any callback runs, so WorkManager does
        // not retry this work.
        return Result.success();
    }

    public final void sendAgreement(String newsAgreement, String advertisementAgreement, String privacyAgreement) {
        AgreementStorage.setPrivacyEulaAgreed(getApplicationContext(), AgreementStorage.isPrivacyEulaAgreed(getApplicationContext()));

        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(getApplicationContext());
        // With no connection nothing is sent and no dialog is shown.
        if (isNetworkConnected) {
            new PushAgreementHandler().sendPushAgreement(getApplicationContext(),
                new ArrayList<PushData>(){{
                    add(new PushData(AGREEMENT_TYPE.NewsInfo.name(), newsAgreement));
                    add(new PushData(AGREEMENT_TYPE.EventAd.name(), advertisementAgreement));
                    // The EULA entry is always "Y", unlike the three input-driven answers.
                    add(new PushData(AGREEMENT_TYPE.EulaAgree.name(), "Y"));
                    add(new PushData(AGREEMENT_TYPE.EulaPrivAgree.name(), privacyAgreement));
                }},
                new PushAgreementCallback() {

                    @Override
                    public void onSuccess() {
                        // Success, failure and error all lead to the same dialog, so it appears
                        // whatever the outcome.
                        onAgreementDone(SendPushAgreeInfoWorker.this);
                    }

                    @Override
                    public void onFailure() {
                        onAgreementDone(SendPushAgreeInfoWorker.this);
                    }

                    @Override
                    public void onError(String errorCode) {
                        onAgreementDone(SendPushAgreeInfoWorker.this);
                    }
                }
            );
        }
    }

    public static void onAgreementDone(SendPushAgreeInfoWorker worker) {
        worker.showCompleteDialog();

    }

    public final void showCompleteDialog() {
        Intent intent = new Intent(getApplicationContext(), EulaPushSettingCompleteDialogActivity.class);
        // Needed because the activity is started from the application context, outside any
        // existing activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getApplicationContext().startActivity(intent);
    }
}
