/*
 * Extends the AZMSGActivity message screen to handle settings menu entries in addition to those of
 * the base class, and runs the opt-out flow for the notice board. Menu ids 1 to 3 open terms
 * details with codes "03" to "05" through NotiboardPrefs. Id 4 shows a revoke confirmation whose
 * confirm button reaches requestUnregistration. That method shows a non-cancelable progress
 * dialog, turns notifications off, checks the network and sends both agreement types as "N" with
 * unregistrationCallback. The callback dismisses the shared progressDialog on every outcome;
 * success also wipes stored consent and settings and shows a completion dialog that closes this
 * activity.
 */
package com.telsarix.notiboard.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.telsarix.notiboard.AzHandler;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.gcm.AGREEMENT_TYPE;
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.telsarix.v3mobileplus.gcm.PushData;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;
import com.elnolio.az.activity.AZMSGActivity;

import java.util.ArrayList;

import core.NotiboardPrefs;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.n2.PushAgreementCallback;

public class NotiBoardMainActivity extends AZMSGActivity {

    /**
     * Created by showProgressDialog and closed by the callback or by requestUnregistration; null
     * until the first opt-out request.
     */
    public Dialog progressDialog = null;

    /**
     * Each of the three outcomes dismisses the progress dialog. Only onSuccess resets local state,
     * while onError and onFailure turn notifications back on to undo the setNotiEnabled(false)
     * done before sending.
     */
    public PushAgreementCallback unregistrationCallback = new PushAgreementCallback() {
        @Override
        public void onSuccess() {
            // 수신 동의 정보 초기화
            NotiboardPrefs.setAgreeMessage(getApplicationContext(), null);

            AzHandler.getInstance().release();

            // 진행 팝업 닫기
            getProgressDialog(NotiBoardMainActivity.this).dismiss();

            // 광고성 정보 수신 동의 상태 설정
            NotiboardPrefs.setAlimAdAgreement(getApplicationContext(), "N", new PreferenceStore().getString(getApplicationContext(), "KEY_NOTIBOARD_AD_AGREEMENT_DATE", "0"));

            // The ad consent has just been recorded as "N" with the date stored under
            // KEY_NOTIBOARD_AD_AGREEMENT_DATE, or "0" when none was saved. The status is marked
            // UNREGISTRATION before the whole prefs store is cleared.
            NotiboardPrefs.setStatus(getApplicationContext(), "UNREGISTRATION", "N/A");

            // 설정 정보 초기화
            NotiboardPrefs.clear(NotiBoardMainActivity.this);

            // The main screen in use (web or native) re-reads the notice badge.
            if ("Y".equals(MplConfig.getInstance().getWebviewMainEnabled(getApplicationContext())) == true) {
                // The two checks are opposite outcomes of the same setting: "Y" refreshes the web
                // main screen's menu icon, and any other value refreshes the native main screen's
                // badge.
                MainActivity.requestMenuIconUpdate();
            }

            if ("Y".equals(MplConfig.getInstance().getWebviewMainEnabled(NotiBoardMainActivity.this)) == false) {
                SAMainActivity.requestBadgeUpdate();
            }

            // 수신 거부 처리 완료 팝업 표시
            notifyUnregistrationComplete(NotiBoardMainActivity.this);
        }

        @Override
        public void onError(String message) {
            AzHandler.getInstance().setNotiEnabled(true);

            // 진행 팝업 닫기
            getProgressDialog(NotiBoardMainActivity.this).dismiss();
        }

        @Override
        public void onFailure() {
            AzHandler.getInstance().setNotiEnabled(true);

            // 진행 팝업 닫기
            getProgressDialog(NotiBoardMainActivity.this).dismiss();
        }
    };

    /**
     * 진행 중 표시 팝업
     */
    public final void showProgressDialog() {
        // Each call builds a new dialog and replaces the field; setCancelable(false) keeps it on
        // screen until code dismisses it.
        progressDialog = new Dialog(this, R.style.MPLAlertDialog);
        View contentView = getLayoutInflater().inflate(R.layout.activity_noti_board_unregistration_progress_alert, null);
        progressDialog.setContentView(contentView);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse slide on close, matching the entry animation set in onCreate.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        // finish only schedules the close, so when the board is disabled onCreate still cancels
        // the notifications and calls super.
        if (!NotiboardPrefs.isEnabled(getApplicationContext())) {
            finish();
        }

        // Notice-board notifications of this group are cleared each time this screen is created.
        NotificationIdUtil.cancelNotificationGroup(getApplicationContext(), NotificationIdUtil.NotificationId.NOTIBOARD);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MplConfig.getInstance().getWebviewMainEnabled(NotiBoardMainActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the web main screen's menu icon on every resume when the web main setting is
        // "Y".
        boolean isGlobal = "Y".equals(MplConfig.getInstance().getWebviewMainEnabled(getApplicationContext()));
        if (isGlobal == true) {
            MainActivity.requestMenuIconUpdate();
        }
    }

    @Override
    public void showSettingsScreen(int menuId) {
        // The base class handles the menu id first; the switch then adds ids 1 to 4, and any other
        // id does nothing here.
        super.showSettingsScreen(menuId);

        // SDK에서 처리하지 않는 나머지 메뉴 처리
        switch (menuId) {
            case 1: {
                // These codes match the ones NotiBoardActivatePushAgreeDetailActivity maps to
                // toolbar titles and sends as grpId.
                NotiboardPrefs.showTermsDetail(getApplicationContext(), "03");
                break;
            }
            case 2: {
                NotiboardPrefs.showTermsDetail(getApplicationContext(), "04");
                break;
            }
            case 3: {
                NotiboardPrefs.showTermsDetail(getApplicationContext(), "05");
                break;
            }
            case 4: {
                // 수신 거부 확인 팝업 표시
                showRevokeDialog();
                break;
            }
        }
    }

    /**
     * 알림장 수신 거부 요청
     */
    public final void requestUnregistration() {
        showProgressDialog();

        // A false result means nothing was switched off, so the else branch only closes the
        // progress dialog and shows the error dialog, without restoring anything.
        boolean isReset = AzHandler.getInstance().setNotiEnabled(false);
        if (isReset) {
            // 네트워크 연결 상태 체크
            boolean isNetworkReady = SAMainActivity.isNetworkConnected(getApplicationContext());
            if (isNetworkReady == false) {
                // Without a network, the disable just made is undone before the error dialog is
                // shown, and no request is sent.
                AzHandler.getInstance().setNotiEnabled(true);
                progressDialog.dismiss();
                showErrorDialog();
                return;
            }

            // 수신 동의, 광고성 수신 동의 모두 "N" 으로 설정
            ArrayList<PushData> data = new ArrayList<PushData>();
            // Both the notice consent and the ad consent are revoked in one request.
            PushData pushData = new PushData(AGREEMENT_TYPE.AlimAgree.name(),"N");
            data.add(pushData);
            PushData pushDataAd = new PushData(AGREEMENT_TYPE.AlimAdAgree.name(),"N");
            data.add(pushDataAd);

            // 수신 거부 요청
            final PushAgreementHandler pushAgreementHandler = new PushAgreementHandler();
            // The result arrives in unregistrationCallback, which closes the progress dialog for
            // every outcome.
            pushAgreementHandler.sendPushAgreement(NotiBoardMainActivity.this, data, unregistrationCallback);
        } else {
            // 에러 알림 팝업 표시
            progressDialog.dismiss();
            showErrorDialog();
        }
    }

    /**
     * 알림장 수신 거부 중 발생하는 에러용 팝업
     */
    public final void showErrorDialog() {
        final Dialog dialog = new Dialog(this, R.style.MPLAlertDialog);
        View contentView = getLayoutInflater().inflate(R.layout.activity_noti_board_unregisteration_result_error_alert, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);

        // A tap anywhere on the alert's root view dismisses it, because the dialog itself cannot
        // be cancelled.
        View alertRoot = contentView.findViewById(R.id.rl_noti_board_unregistration_complete_alert_error);
        alertRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public final void showRevokeDialog() {
        Dialog dialog = new Dialog(this, R.style.MPLAlertDialog);
        dialog.setContentView(R.layout.layout_revoke_alimjang);
        // The left button only closes the confirmation; the right button starts the opt-out
        // through startUnregistration.
        dialog.findViewById(R.id.btn_left).setOnClickListener((v) -> dialog.dismiss());
        dialog.findViewById(R.id.btn_right).setOnClickListener((v) -> {
            /* 수신 거부 */
            startUnregistration(NotiBoardMainActivity.this);
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 알림장 수신 거부 완료 안내 팝업
     */
    public final void showCompleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.MPLAlertDialog);
        View contentView = getLayoutInflater().inflate(R.layout.activity_noti_board_unregistration_result_complete_alert, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);

        // Confirming dismisses the dialog and then closes this activity, ending the opt-out flow.
        View alertRoot = contentView.findViewById(R.id.rl_noti_board_unregistration_complete_alert_ok);
        alertRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NotiBoardMainActivity.this.finish();
            }
        });

        dialog.show();
    }

    /**
     * 진행 중 표시 팝업 조회
     *
     * @param activity NotiBoardMainActivity 참조값
     * @return 진행 중 표시 팝업
     */
    public static Dialog getProgressDialog(NotiBoardMainActivity activity) {
        // Lets the anonymous callback reach the instance field through an explicit activity
        // reference.
        return activity.progressDialog;
    }

    /**
     * 수신 거부 요청
     *
     * @param activity NotiBoardMainActivity 참조값
     */
    public static void startUnregistration(NotiBoardMainActivity activity) {
        // Used by the revoke dialog's confirm button to start the request on the given activity.
        activity.requestUnregistration();
    }

    /**
     * 수신 거부 완료 알림 처리
     *
     * @param activity NotiBoardMainActivity 참조값
     */
    public static void notifyUnregistrationComplete(NotiBoardMainActivity activity) {
        // Called from the callback's onSuccess after all local state has been reset.
        activity.showCompleteDialog();
    }

}
