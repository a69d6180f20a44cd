/*
 * Runs as background work that, only when the stored notiboard code equals "100000000", syncs
 * notiboard settings and then either reports the user's alert agreements or records all three
 * notiboard agreements as "N". doWork reduces the ad-consent input to "Y" or "N" and checks the
 * stored id. It initializes AzHandler before asking it to update settings, and on success hands
 * off to registerPushAgreement. All state is read and written through NotiboardPrefs using the
 * application context.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.notiboard.AzHandler;
import com.telsarix.v3mobileplus.gcm.AGREEMENT_TYPE;
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.telsarix.v3mobileplus.gcm.PushData;

import java.util.ArrayList;

import core.NotiboardPrefs;
import com.igaworks.dfinery.internal.logging.NetworkUtils;
import com.igaworks.dfinery.internal.n2.PushAgreementCallback;

/**
 * 노티보드 등록을 하기 위한 Worker
 */
public class RegisterNotiboardWorker extends Worker {

    public RegisterNotiboardWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String notiboardAdPushAgree;
        String notiboardAdPushAgreeTemp = getInputData().getString("KEY_NOTIBOARD_AD_PUSH_AGREEMENT");
        // Anything other than exactly "Y", including a missing key, becomes "N", so later steps
        // only ever see "Y" or "N".
        if (notiboardAdPushAgreeTemp != null && notiboardAdPushAgreeTemp.contentEquals("Y")) {
            notiboardAdPushAgree = "Y";
        } else {
            notiboardAdPushAgree = "N";
        }
        // 알림판 등록 단말 조회
        String az_code = NotiboardPrefs.getAzCode(getApplicationContext());
        // For any other stored code nothing is written and the work still reports success.
        if (az_code.contentEquals("100000000")) {
            final String az_id = NotiboardPrefs.getAzId(getApplicationContext());
            // One timestamp is shared so the three resets below carry the same time.
            long agree_time = System.currentTimeMillis();
            // 알림판 사용자 id가 존재하지 않으면 알림판 미사용 처리.
            if (az_id == null || az_id.contentEquals("")) {
                NotiboardPrefs.setNotiboardAgreement(getApplicationContext(), "N", String.valueOf(agree_time));
                NotiboardPrefs.setAlimAgreement(getApplicationContext(), "N", String.valueOf(agree_time));
                NotiboardPrefs.setAlimAdAgreement(getApplicationContext(), "N", String.valueOf(agree_time));
                // Returning success rather than failure means a missing id ends the work without a
                // retry.
                return Result.success();
            }

            NotiboardPrefs.setAzId(getApplicationContext(), az_id);

            // 알림판 서버에서와 동기화 및 동의여부 확인
            AzHandler.getInstance().initialize(getApplicationContext());
            // initialize must come first on the same singleton before updateNotiSetting is called.
            if (AzHandler.getInstance().updateNotiSetting(true)) {
                // 알림판 등록단말 동의관련 처리
                registerPushAgreement(notiboardAdPushAgree);

            } else {
                // A failed or refused sync is treated the same as having no id.
                NotiboardPrefs.setNotiboardAgreement(getApplicationContext(), "N", String.valueOf(agree_time));
                NotiboardPrefs.setAlimAgreement(getApplicationContext(), "N", String.valueOf(agree_time));
                NotiboardPrefs.setAlimAdAgreement(getApplicationContext(), "N", String.valueOf(agree_time));
            }
        }
        return Result.success();
    }

    public final void registerPushAgreement(final String notiboardAdPushAgree) {
        // When offline nothing is sent and the local ad agreement is left unchanged.
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            // 알림/알림광고 정보 동의 데이터만 전달
            ArrayList<PushData> pushData = new ArrayList<>();
            // The general alert agreement is always sent as "Y"; only the ad agreement follows the
            // input.
            pushData.add(new PushData(AGREEMENT_TYPE.AlimAgree.getValue(), "Y"));
            pushData.add(new PushData(AGREEMENT_TYPE.AlimAdAgree.getValue(), notiboardAdPushAgree));

            long agree_time = System.currentTimeMillis();
            // The ad agreement is saved locally before the send result is known, so it stays even
            // if the request fails.
            NotiboardPrefs.setAlimAdAgreement(getApplicationContext(), notiboardAdPushAgree, String.valueOf(agree_time));
            new PushAgreementHandler().sendPushAgreement(getApplicationContext(), pushData, new PushAgreementCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    // Only a successful send updates the registration status; the failure and
                    // error callbacks leave prefs untouched.
                    NotiboardPrefs.setStatus(getApplicationContext(), "REGISTRATION", "N/A");
                }

                @Override
                public void onError(@org.jetbrains.annotations.NotNull String errorMsg) {

                }
            });
        }
    }
}
