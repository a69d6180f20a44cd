/*
 * Bridges JavaScript running in the app's WebView pages to native certificate, authentication,
 * signing, cloud, notification and remote-device functions, with each public method acting as one
 * callable entry point. Secret inputs are not taken from the call arguments but from the
 * SecureData holders kept as static fields on ActivityMain (mSecureDataOld, mSecureDataNew,
 * mSecureDataNew1, mSecureDataNew2, mSecureDataID), so the page must fill those before calling.
 * Results flow two ways: synchronous methods return a small JSON string built by onResult, while
 * asynchronous ones answer later through JavaScriptApi callbacks. Alongside that, outcomes are
 * written to the ClientContext's pending SKResult, or to a ServiceResponser.Builder when none
 * exists, for the app that started the flow. Blocking methods hand work to other threads or the UI
 * thread and spin on the shared static state flag until that work writes a terminal value.
 */
package com.dalronia.openpasscore.webview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zenvotro.cert.ca.KSException;
import com.selvetra.ks.KSMyData;
import com.dalronia.cloud.Bio;
import com.dalronia.openpass.sksystemcrypto.SKSystemHash;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.FIDO.FIDOActivity;
import com.dalronia.openpasscore.FIDO.FIDO_History;
import com.dalronia.openpasscore.FIDO.PinChangeActivity;
import com.dalronia.openpasscore.OpenPass;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.application.ApplicationBase;
import com.dalronia.openpasscore.application.activity.Activity2Way;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.application.activity.ActivityVerifyCode;
import com.dalronia.openpasscore.application.activity.SettingsActivity;
import com.dalronia.openpasscore.application.fragment.FMBase;
import com.dalronia.openpasscore.application.fragment.FMWebView;
import com.dalronia.openpasscore.asynktask.ATDeregDeviceId;
import com.dalronia.openpasscore.asynktask.ATRegDeviceDone;
import com.dalronia.openpasscore.asynktask.ATRegDeviceId;
import com.dalronia.openpasscore.asynktask.ATRegDeviceKey;
import com.dalronia.openpasscore.asynktask.ATSetAppPassword;
import com.dalronia.openpasscore.certificate.CertInstaller;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.CertTZ;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.cloud.CloudHelper;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKCallback;
import com.dalronia.openpasscore.common.SKParameter;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.FidoHistoryData;
import com.dalronia.openpasscore.database.dao.CertUseHistoryDAO;
import com.dalronia.openpasscore.database.dao.CmsUploadHistoryDAO;
import com.dalronia.openpasscore.database.dao.DeviceIdDAO;
import com.dalronia.openpasscore.database.dao.PushMsgsDAO;
import com.dalronia.openpasscore.database.dto.CertUseHistoryDTO;
import com.dalronia.openpasscore.database.dto.PushMsgsDTO;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.fcm.FCMHelper;
import com.dalronia.openpasscore.network.LibraryAPI;
import com.dalronia.openpasscore.network.RemoteServiceManager;
import com.dalronia.openpasscore.scraping.SKScraper;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.AuthenticationHelper;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.DeviceUtil;
import com.dalronia.openpasscore.util.JsonUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.SecureDataKdf;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.util.Util;
import com.zenvotro.cert.ca.ProtectedData;
import com.zenvotro.cert.ca.SecureData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.models.AutoConnectDevice;
import com.seltavel.cloud.models.CertificateHistory;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import android.annotation.SuppressLint;
import androidx.annotation.RequiresApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances keep only mTransToken between calls; everything else sits in static fields,
 * ActivityMain statics and Global singletons, so every instance acts on the same certificates,
 * secure data and result objects.
 */
public class JavaScriptInterface {

    private final String TAG = "JavaScriptInterface";

    /**
     * Handshake flag between blocking bridge methods and the work they hand off.
     * checkAuthValueValid uses none, running and done; registerPattern, registerPin,
     * installTaBlockMode and putPwCertIntoTaAsync use none, success and fail, plus tzerror in
     * registerPin. Waiters spin while it still holds their start value, so the handed-off code
     * must always write a terminal value. Being static, one value is shared by all instances and
     * calls.
     */
    public static AtomicReference<String> state = new AtomicReference<String>("none");
    public static byte[] mOtpId = null;
    public static byte[] mOtpSvrRandom = null;
    public static byte[] mOtpSvrPubKey = null;
    /**
     * Transaction token from a successful requestSendPhoneAuthNumber.
     * requestCertifyPhoneAuthNumber refuses to run while it is empty and clears it after a
     * successful verification, so one token completes registration only once.
     */
    private String mTransToken = null;

    public static byte[] pin;

    /**
     * 프로그램 종료
     */
    @JavascriptInterface
    public static void exitApp() {
        // The remote socket is closed before the main activity is finished; each step is skipped
        // on its own when there is nothing to close or finish.
        if (RemoteServiceManager.getInstance().isSocketAlive()) {
            RemoteServiceManager.getInstance().closeSocket();
        }

        if (Global.getInstance().getActivityMain() != null) {
            Global.getInstance().finishActivityMain();
        }
    }

    /**
     * 인증수단 변경을 위해 결과를 응답하고 종료
     * 사용하지 않음
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public static void exitToChangeAuth(String subjectDn) {

        // Without a client context there is no caller to answer, so the method returns without
        // responding.
        ClientContext clientContext = Global.getInstance().getClientContext();
        if (clientContext == null)
            return;

        SKParameter parameter = clientContext.getParameter();
        SKResult result = clientContext.getResult();
        // A pending result is reused if the flow already has one; otherwise a new one is keyed by
        // the original request code so the caller can match the reply.
        if (result == null) {
            result = new SKResult(parameter.getRequestCode());
        }
        // Code 1601 plus the subject DN tells the calling app which certificate the user wants to
        // switch authentication for.
        result.setResultCode(1601)
                .setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.EXIT_TO_CHANGE_AUTH))
                .setBasicCertInfo(subjectDn);

        // The result is handed to ServiceResponser first and waitResponseAndFinish then ends the
        // flow, the same pairing requestAppFinish uses.
        ServiceResponser.getInstance().response(result);
        ServiceResponser.getInstance().waitResponseAndFinish();
    }

    /**
     * 관리자 화면 진입 (일정 횟수 이상 누른 경우)
     */
    @JavascriptInterface
    public static void startAdminActivity() {
        Activity activity = Global.getInstance().getActivity();
        // The counter is static on SettingsActivity and is never reset here, so presses add up
        // across calls. In prod mode five are needed: the fifth call opens settings, and every
        // later call opens it again because the count stays at or above the threshold. Other modes
        // need two.
        SettingsActivity.mPressCounterForEnter++;
        int requiredPressCount = BuildConfigImpl.getInstance().isProdMode() ? 5 : 2;
        if (SettingsActivity.mPressCounterForEnter >= requiredPressCount && activity != null) {
            activity.startActivity(new Intent(Global.getInstance().getActivity(), SettingsActivity.class));
        }
    }

    /**
     * QR 코드 카메라 실행 (제거됨)
     */
    @JavascriptInterface
    public void RunQRCodeCamActivity() {
        LogUtil.e(TAG, "[RunQRCodeCamActivity] removed.");
    }

    /**
     * 스크래핑 중단
     */
    @JavascriptInterface
    public void cancelScraping() {
        // Forces the singleton scraper started by scraping() to stop.
        SKScraper.getInstance().stopForce();
    }

    /**
     * 클라우드에 등록된 인증서의 비밀번호 변경
     * @param dn 비밀번호를 변경할 클라우드 인증서의 DN
     */
    @JavascriptInterface
    public void changeCloudCertPin(String dn) {
        ClientContext clientContext = Global.getInstance().getClientContext();
        // The result obtained for request code 356 receives the final outcome through the callback
        // below.
        SKResult result = clientContext.createOrGetResult(356);
        TotalCert cert = CertManager.getCert(dn, 1);
        // One callback serves every exit path: it records certificate, code and message on the
        // pending result and forwards code and message to the page's setChangeCloudCertPinResult
        // handler. The error paths below call it directly and then return.
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            result.setBasicCertInfo(cert).setResultCode(resultCode).setResultMessage(resultMessage);
            JavaScriptApi.responseCloud("setChangeCloudCertPinResult", resultCode, resultMessage);
        };

        // A cloud certificate is usable only when its wrapped cert and its cloud id both exist; a
        // DN that matches nothing in cloud storage (second lookup argument 1) gives null.
        if (cert == null || cert.getCert() == null || cert.getCert().getId() == null) {
            callback.onResult(-1, "요청하신 인증서가 존재하지 않습니다.");
            return;
        }
        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }
        // The current cloud PIN is read from mSecureDataOld and the new one from mSecureDataNew,
        // so the page must have filled both before calling; CertManager reports completion or
        // failure through the same callback.
        CertManager.changeCloudCertPin(cert, ActivityMain.mSecureDataOld, ActivityMain.mSecureDataNew, callback);
    }

    /**
     * 클라우드 연결 기기 푸시 설정 변경
     * @param deviceUuid 설정을 변경할 기기의 고유 아이디
     * @param flag push 설정 값( true : on / false : off )
     * 사용하지 않음
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public void changeCloudPushOption(String deviceUuid, boolean flag) {

        // The device id and every message are wrapped in literal double quotes before they reach
        // responseCloud, unlike the other cloud callbacks in this class, which pass plain values.
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            JavaScriptApi.responseCloud("setChangeCloudPushOptionResult", "\"" + deviceUuid + "\"", resultCode, resultMessage);
        };

        JSONObject json = new JSONObject();
        try {
            // The option holds a single entry keyed by this device id; saving it below replaces
            // whatever CLOUD_PUSH_OPTION held before.
            json.put(deviceUuid, flag);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(
                    -1,
                    "\"설정 변경 중 오류가 발생했습니다.\n" + StringUtil.getExtraExceptionGuide(e) + "\""
            );
            return;
        }
        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }
        // The option is saved before setClientConfig runs on the shared client, and checkConnect's
        // outcome decides the reply: success sends 0, any exception sends -1 with its guide text.
        PreferencesUtil.putString("CLOUD_PUSH_OPTION", json.toString());
        CloudHelper.setClientConfig(TotalCertManager.mgr.client);

        TotalCertManager.mgr.client.checkConnect(
                OK -> {
                    callback.onResult(0, "\"성공\"");
                },
                e -> {
                    callback.onResult(
                            -1,
                            "\"설정 변경 중 오류가 발생했습니다.\n" + StringUtil.getExtraExceptionGuide(e) + "\""
                    );
                }
        );
    }

    /**
     * PIN 변경 화면 보여주기
     */
    @JavascriptInterface
    public void changePIN(){
        // The intent is built from the application context but started from the current activity
        // context.
        Intent SubIntent = new Intent(Global.getInstance().getApplicationContext(), PinChangeActivity.class);
        Global.getInstance().getActivityContext().startActivity(SubIntent);
    }


    /**
     * 새로운 인증수단 값 규칙 확인
     * @param authType 인증수단
     * @param issuerDn 인증서 DN
     * @return
     * {
     *      resultCode: 규칙 확인 결과 코드(성공 0, 실패 음수)
     *      resultMessage: 실패 메시지 or 성공 메시지
     * }
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public String checkAuthValueValid(int authType, String issuerDn) {

        // Bails out before touching state when there is no WebView; the work below must run on the
        // WebView's thread because it calls getUrl.
        if (ActivityMain.mWebView == null){
            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED));
        }

        // Set before posting so the spin loop below waits until the posted task writes done.
        // Bridge calls arrive on a WebView background thread, so blocking here leaves the UI
        // thread free to run the task.
        state.set("running");

        // StringBuffer's methods are synchronized, and the task appends before writing done, so
        // this thread sees the full JSON once the loop ends.
        final StringBuffer retJson = new StringBuffer(50);
        ActivityMain.mWebView.post(() -> {
            // Type 13 is always refused, as is any type isValidAuthetication rejects; both get the
            // generic unexpected-error reply.
            if (authType == 13 || !AuthenticationHelper.isValidAuthetication(authType)) {
                retJson.append(onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED)));
                state.set("done");

            } else {
                // Password checks (type 11) read the candidate from mSecureDataNew1 and every
                // other type from mSecureDataNew, the same holders the change methods use later.
                SecureDataKdf newSecureData = authType == 11 ? ActivityMain.mSecureDataNew1 : ActivityMain.mSecureDataNew;
                AuthenticationHelper helper = AuthenticationHelper.getInstance();

                // Format rules come first; with a null confirmation only the single value is
                // validated, and any returned message goes to the page unchanged.
                String errMsg = helper.validateAuthValueRule(authType, newSecureData, null);
                if (errMsg != null) {
                    retJson.append(onResult(-1, errMsg));
                } else {
                    // 서비스로부터의 요청인 경우 같은 비밀번호 가능
                    int requestCode = -1;
                    try {
                        // A page opened for a cloud flow carries requestCodeCloud in its URL, e.g.
                        // ...?requestCodeCloud=355 gives 355 and skips the same-value comparison.
                        // Without the parameter getQueryParameter returns null, parseInt throws,
                        // and requestCode stays -1.
                        requestCode = Integer.parseInt(Uri.parse(ActivityMain.mWebView.getUrl()).getQueryParameter("requestCodeCloud"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (requestCode != -1) {
                        retJson.append(onResult(0, "신규 비밀번호 검증이 완료 되었습니다."));
                    } else {
                        // checkAuthValue returns 0 when the candidate already verifies against the
                        // certificate's current value, so 0 here means the new value equals the
                        // old one and is refused.
                        int ret = helper.checkAuthValue(issuerDn, authType, 0, newSecureData);
                        if (ret == 0) {
                            retJson.append(onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_CHANGE_FAILED_SAME_VALUE)));
                        } else {
                            retJson.append(onResult(0, "신규 비밀번호 검증이 완료 되었습니다."));
                        }
                    }
                }
                state.set("done");
            }
        });
        // Busy-waits for the posted task; both of its branches end by writing done, which is what
        // lets this loop exit. state is reset to none afterwards for the next caller.
        while (state.get().equalsIgnoreCase("running")) {}
        state.set("none");
        return retJson.toString();
    }

    /**
     * 클라우드 인증서 비밀번호 확인
     */
    @JavascriptInterface
    public void checkCloudCertPin(String dn) {
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            JavaScriptApi.responseCloud("setCheckCloudCertPinResult", resultCode, resultMessage);
        };

        // Looks up the certificate in cloud storage (second argument 1), like the other cloud
        // methods in this class.
        TotalCert cert = CertManager.getCert(dn, 1);
        if (cert == null || cert.getCert() == null || cert.getCert().getId() == null) {
            callback.onResult(-1, "요청하신 인증서가 존재하지 않습니다.");
            return;
        }
        // Only mSecureDataOld is needed: the PIN typed on the page is checked against the cloud
        // certificate and the outcome goes to setCheckCloudCertPinResult.
        CertManager.checkCloudCertPin(cert, ActivityMain.mSecureDataOld, callback);
    }

    /**
     * 알림 권한 설정 여부 체크
     */
    @JavascriptInterface
    public void checkNotificationEnabled() {

        boolean isChannelEnabled = true;

        // Notification channels exist only from API 26, so on older devices the channel test is
        // skipped and isChannelEnabled stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) Global.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // A missing NotificationManager is logged and the channel is treated as enabled.
            if (notificationManager == null) {
                LogUtil.e(TAG, "SystemService Error(NotificationManager)");
            } else if (notificationManager.getNotificationChannel("op_noti_ch_push").getImportance() == NotificationManager.IMPORTANCE_NONE) {
                isChannelEnabled = false;
            }
        }

        // The app-wide switch is tested before the channel: 1701 means notifications are off for
        // the whole app, 1702 means only the push channel is muted. When both are on no callback
        // is made at all, so the page must treat silence as enabled.
        NotificationManagerCompat manager = NotificationManagerCompat.from(Global.getInstance().getApplicationContext());
        if (!manager.areNotificationsEnabled()) {
            JavaScriptApi.responseNotificationEnabled(
                    1701,
                    StringUtil.getMessage(StringUtil.MSG_LIST.ERR_NOTI_DISABLED_GO_SETTINGS)
            );
        } else if (!isChannelEnabled) {
            JavaScriptApi.responseNotificationEnabled(
                    1702,
                    StringUtil.getMessage(StringUtil.MSG_LIST.ERR_NOTI_DISABLED_GO_SETTINGS)
            );
        }
    }

    /**
     * 인증수단 잠금 여부 확인
     * @param issuerDn 인증서 DN
     * @param authType 인증수단
     * @return
     * {
     *      resultCode: 확인 결과 코드(성공 0, 잠김 또는 실패 음수)
     *      resultMessage: 결과 메시지
     * }
     */
    @JavascriptInterface
    public String checkPasswordLock(String issuerDn, int authType) {
        try {
            // Option 0 is passed as in every other check here. A locked method and a thrown
            // exception both reply -1 with the helper's last message, and authFailCount is always
            // 0.
            if (AuthenticationHelper.getInstance().isLocked(issuerDn, authType, 0)) {
                return onResult(-1, AuthenticationHelper.getInstance().getLastMsg(), 0);
            } else {
                return onResult(0, "성공", 0);
            }
        } catch (Exception e) {
            return onResult(-1, AuthenticationHelper.getInstance().getLastMsg(), 0);
        }
    }

    /**
     * 새로운 비밀번호 일치 여부 및 규칙 확인
     * @return
     * {
     *      resultCode: 규칙 확인 결과 코드(성공 0, 실패 음수)
     *      resultMessage: 실패 메시지 or 성공 메시지
     * }
     */
    @JavascriptInterface
    public String checkPasswordSameAndValid() {
        AuthenticationHelper helper = AuthenticationHelper.getInstance();

        // Type 11 is validated with mSecureDataNew1 as the value and mSecureDataNew2 passed as its
        // confirmation.
        String errMsg = helper.validateAuthValueRule(11, ActivityMain.mSecureDataNew1, ActivityMain.mSecureDataNew2);
        if (errMsg != null) {
            return onResult(-1, AuthenticationHelper.getInstance().getLastMsg());
        }

        return onResult(0, "신규 비밀번호 검증이 완료 되었습니다.");
    }

    /**
     * PIN 값 확인 후 결과를 콜백으로 전달
     * @param i 콜백 아이디
     * @param value 확인할 인증서 DN
     * @param finAction "reserve"가 아니면 확인 후 입력값 초기화
     */
    @JavascriptInterface
    public void checkPin(int i, String value, String finAction) {
        LogUtil.d(TAG, "Check PIN");

        // The loading view wraps a check that runs synchronously on the bridge thread; its answer
        // reaches the page through callback id i, not through a return value.
        JavaScriptApi.showLoading();

        // value is passed on as the certificate DN; the PIN itself comes from mSecureDataOld, and
        // 12 is the PIN type.
        checkAuthValueAsync(i, value, 12, 0);

        if (!finAction.equals("reserve")) {
            ActivityMain.mSecureDataOld.clearPlain();
        }
        JavaScriptApi.hideLoading();
    }

    /**
     * Synchronous variant: the PIN is read from mSecureDataOld, not from value, and the JSON reply
     * carries resultCode, resultMessage and an authFailCount of 0.
     */
    @JavascriptInterface
    public String checkPin(String certDn, String value) {
        return checkAuthValueSync(certDn, 12, 0);
    }


    /**
     * 원격 연결 설정에서 인증 코드 검사
     * @param code 검사할 코드
     * @return
     *  {
     *      resultCode: 검사 결과 코드, 성공 0, 에러 음수
     *      resultMessage : 검사 결과 메시지
     *      authFailCount : 검사 실패 회수
     *  }
     */
    @JavascriptInterface
    public String checkVerifyCode(String code) {
        // The code's bytes in the platform default charset are hashed with SHA-256 and
        // Base64-encoded without line breaks, then compared as text with the value the client
        // context holds.
        SKSystemHash hashInterface = new SKSystemHash("SHA256");
        String _verifyPin = new String(Base64.encode(hashInterface.doHash(code.getBytes()), Base64.NO_WRAP));
        String remoteDeviceVerifyCode = Global.getInstance().getClientContext().getRemoteDeviceVerifyCode();

        int resultCode = 0;
        String resultMessage = StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_4DIGIT_CODE_CORRECT);
        // An authFailCount of -1 means the code matched; each failure records an attempt on the
        // client context and returns the count that call reports.
        int authFailCount = -1;

        if (StringUtil.isNotNull(_verifyPin)) {
            if (_verifyPin.equals(remoteDeviceVerifyCode) == false) {
                resultCode = -1;
                resultMessage = StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_4DIGIT_CODE_INCORRECT);
                authFailCount = Global.getInstance().getClientContext().addRemoteDeviceVerificationTryCount();
            }
        } else {
            resultCode = -1;
            resultMessage = StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_4DIGIT_CODE_EMPTY);
            authFailCount = Global.getInstance().getClientContext().addRemoteDeviceVerificationTryCount();
        }

        // Example reply: {"resultCode":"-1","resultMessage":"...","authFailCount":"2"}; all three
        // values are strings because onResult builds them by string concatenation.
        return onResult(resultCode, resultMessage, authFailCount);
    }

    @JavascriptInterface
    public int clearPatternPassword() {

        Context con = Global.getInstance().getContext();
        if (con == null) return -1;

        // Uses the private SharedPreferences file named pref, the same file setPatternPassword,
        // getPatternPassword, getPatternLock and getAgree use.
        SharedPreferences pref = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("patternPassword");
        // apply writes to disk in the background, but the in-memory preferences already reflect
        // the removal for the next read.
        editor.apply();

        // 패턴 비밀번호가 삭제되었으므로 사용하지 않음으로 설정
        setPatternLock(false);

        // -1 only when there is no context; otherwise both the removal and the lock reset are done
        // and 0 is returned.
        return 0;
    }

    /**
     * 원격 기기 접속 비밀번호 적용 여부 저장
     * @param status 1이면 적용
     */
    @JavascriptInterface
    public void dbSetAppPassword(int status) {
        // Only exactly 1 stores true; 0 or any other number stores false.
        PreferencesUtil.putBoolean("REMOTE_CONNECT_PASSWORD_APPLIED", (1 == status));
    }

    /**
     * 클라우드 인증서 삭제
     * @param certDn 삭제 할 클라우드 인증서 DN
     */
    @JavascriptInterface
    public void deleteCloudCert(String certDn) {

        ClientContext clientContext = Global.getInstance().getClientContext();
        // Unlike changeCloudCertPin, cloud support is checked before the certificate test, so an
        // unsupported device sees the guide even for an unknown DN.
        SKResult result = clientContext.createOrGetResult(361);
        TotalCert cert = CertManager.getCert(certDn, 1);
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            result.setBasicCertInfo(cert).setResultCode(resultCode).setResultMessage(resultMessage);
            JavaScriptApi.responseCloud("setDeleteCloudCertResult", resultCode, resultMessage);
        };

        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }
        if (cert == null || cert.getCert() == null || cert.getCert().getId() == null) {
            callback.onResult(-1, "요청하신 인증서가 존재하지 않습니다.");
            return;
        }
        CertManager.deleteCloudCertCert(cert, callback);
    }

    /**
     * 원격 기기 연결 해제
     */
    @JavascriptInterface
    public void deregisterDeviceId() {
        // DEV_KEY is the stored device key sent to ATDeregDeviceId; when it is empty the page gets
        // a generic failure at once and no task starts.
        String deviceKey = PreferencesUtil.getString("DEV_KEY", "");
        if (StringUtil.isNull(deviceKey)) {
            JavaScriptApi.responseDeregisterDeviceId(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_FAILED));
            return;
        }

        // The task runs asynchronously; its callback forwards the server's code and message
        // unchanged on both branches, and an exception while responding becomes -1 with the
        // exception text appended.
        new ATDeregDeviceId((code, msg, bundle) -> {
            try {
                if (code == 0) {
                    JavaScriptApi.responseDeregisterDeviceId(code, msg);
                } else {
                    JavaScriptApi.responseDeregisterDeviceId(code, msg);
                }
            } catch (Exception e) {
                JavaScriptApi.responseDeregisterDeviceId(
                        -1,
                        StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + "(" + e + ")"
                );
            }
        }).execute(deviceKey);
    }

    /**
     * 클라우드 서비스와 자동 연결 해제
     * @param appId 연결을 해제할 서비스의 ID ( 전체 연결해제일 경우 빈문자열 )
     */
    @JavascriptInterface
    public void disconnectCloud(String appId) {
        LogUtil.d(TAG, appId);

        ClientContext clientContext = Global.getInstance().getClientContext();
        SKResult result = clientContext.createOrGetResult(352);
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            result.setResultCode(resultCode).setResultMessage(resultMessage);
            JavaScriptApi.responseCloud("setDisconnectCloudResult", resultCode, resultMessage);
        };
        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }

        Client client = CloudHelper.createClient();
        // A null or empty appId disconnects every automatic connection; otherwise only that app's
        // auto-connect entry is deleted.
        if (StringUtil.isNull(appId)) {
            client.disconnect(
                    () -> {
                        // 인증서 정보 초기화
                        TotalCertManager.refreshCertList(0, (code, message) -> {});

                        callback.onResult(0, "클라우드 서비스 자동 연결이 해제 되었습니다.");
                    },
                    e -> {
                        callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));
                    }
            );
        } else {
            client.deleteAutoConnect(appId,
                    response -> {
                        // The local certificate list is refreshed only when response is true; the
                        // reply is 0 with the fixed message in both cases, and only the error
                        // callback sends -1.
                        if (response) {
                            // 인증서 정보 초기화
                            TotalCertManager.refreshCertList(0, (code, message) -> {});
                        }
                        callback.onResult(0, "선택하신 기기의\n클라우드 서비스 자동 연결이\n해제 되었습니다.");
                    },
                    e -> {
                        callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));
                    }
            );
        }
    }

    /**
     * 클라우드 인증서를 다운로드 받아 단말에 저장
     * @param certDn 다운로드 받을 인증서 DN
     */
    @JavascriptInterface
    public void downloadCertFromCloud(String certDn) {

        ClientContext clientContext = Global.getInstance().getClientContext();
        // Request code 355 is also the requestCodeCloud value that requestUploadCertToCloudPage
        // puts in its page URL.
        SKResult result = clientContext.createOrGetResult(355);
        TotalCert cert = CertManager.getCert(certDn, 1);
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            result.setBasicCertInfo(cert).setResultCode(resultCode).setResultMessage(resultMessage);
            JavaScriptApi.responseCloud("setDownloadCertFromCloudResult", resultCode, resultMessage);
        };

        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }

        // A missing cloud certificate is reported twice: as a toast on the current activity and
        // through the callback.
        if (cert == null) {
            ToastFactory.showD(
                    Global.getInstance().getActivity(),
                    "인증서가 존재하지 않습니다.\n마이패스를 종료하신 후 다시 진행해주세요.",
                    null
            );
            callback.onResult(-1, "인증서가 존재하지 않습니다.\n마이패스를 종료하신 후 다시 진행해주세요.");
            return;
        }
        // Downloads using the cloud PIN in mSecureDataOld and stores the certificate locally under
        // the password in mSecureDataNew1. On success the certificate manager is initialised again
        // for storage 1 before the page is told.
        CertManager.downloadCertFromCloud(
                cert,
                ActivityMain.mSecureDataOld,
                ActivityMain.mSecureDataNew1,
                () -> {
                    TotalCertManager.init(
                            Global.getInstance().getActivityMain(),
                            1,
                            (resultCode, resultMessage) -> {
                                callback.onResult(resultCode, "클라우드 인증서를 기기 내에 저장했습니다.");
                            }
                    );
                },
                (resultCode, resultMessage) -> {
                    callback.onResult(resultCode, resultMessage);
                }
        );
    }


    /**
     * 인증서를 웹 클라우드로 전송
     * @param dn 웹 클라우드로 전송할 인증서 DN
     * 사용하지 않음
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public void exportCertToWebCloud(String dn) {
        Global.getInstance().getClientContext().createOrGetResult(112);

        SKParameter parameter = Global.getInstance().getClientContext().getParameter();
        // The export code must have at least 12 characters; it is cut into three 4-character
        // parts, e.g. ABCD1234WXYZ becomes ABCD, 1234 and WXYZ. A shorter code throws
        // StringIndexOutOfBoundsException.
        String authCode = parameter.getExportAuthCode();

        CertManager.getInstance().requestCertExport(dn, authCode.substring(0, 4), authCode.substring(4, 8), authCode.substring(8, 12));
    }

    /**
     * 로컬 및 클라우드 인증서 리스트 반환
     */
    @JavascriptInterface
    public void getAllCertList() {
        LogUtil.d(TAG, "webview requests cert list: all");
        // Both lists use certificate type 10 and the caller's policy list; the second argument
        // picks local (0) or cloud (1) storage, and the page gets the two JSON arrays as separate
        // arguments of setAllCertList.
        List<Map<String, String>> localCertList = CertManager.getCertList(10, 0, Global.getInstance().getClientContext().getPolicyList());
        List<Map<String, String>> cloudCertList = CertManager.getCertList(10, 1, Global.getInstance().getClientContext().getPolicyList());

        JavaScriptApi.responseCloud("setAllCertList", JsonUtil.getJsonFromList(localCertList).toString(), JsonUtil.getJsonFromList(cloudCertList).toString());
    }

    /**
     * 인증서 상세 정보 json 반환
     * @param certDn 상세 정보를 반환할 인증서 DN
     * @return 인증서 정보 json (인증서가 없으면 null)
     */
    @JavascriptInterface
    public String getCert(String certDn) {
        LogUtil.d(TAG, " > getCert( " + certDn + " )");
        // Searches local storage only (0); a certificate held only in the cloud returns null here.
        TotalCert cert = CertManager.getCert(certDn, 0);
        if (cert == null) {
            LogUtil.e(TAG, "TotalCert is not found.(" + certDn + ")");

            ClientContext clientContext = Global.getInstance().getClientContext();
            if (clientContext != null) {
                LogUtil.e(TAG, "Caller: " + clientContext.getAppID());
                LogUtil.e(TAG, "Launch type: " + clientContext.getType().name());

                // The failure log includes the current page URL; WebView.getUrl must be called on
                // the UI thread, so that part is posted there and may print after this method has
                // already returned null.
                if (Global.getInstance().getActivityMain() != null) {
                    Global.getInstance().getActivityMain().runOnUiThread(
                            () -> {
                                try {
                                    LogUtil.e(TAG, "URL: " + URLDecoder.decode(ActivityMain.mWebView.getUrl(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    );
                }
            }
            return null;
        }

        Map<String, String> mapCert = CertManager.getCertInfoForUI(cert);

        LogUtil.d(TAG, "cert.size() : " + mapCert.size());
        LogUtil.d(TAG, "JSONObject(cert).tostring() : " + new JSONObject(mapCert));

        return new JSONObject(mapCert).toString();
    }

    @JavascriptInterface
    public String getCertList(int type) {
        // Local certificates (storage 0) of the requested type, filtered by the caller's policy
        // list, as a JSON array string.
        return JsonUtil.getJsonFromList(CertManager.getCertList(type, 0, Global.getInstance().getClientContext().getPolicyList())).toString();
    }

    /**
     * 클라우드 인증서 상세 정보 반환
     * @param dn 정보를 가져올 클라우드 인증서 DN
     */
    @JavascriptInterface
    public void getCloudCertDetail(String dn) {
        TotalCert cert = CertManager.getCert(dn, 1);
        if (cert == null || cert.getCert() == null || cert.getCert().getId() == null) {
            JavaScriptApi.responseCloud("setCloudCertDetailResult", -1, "요청하신 인증서가 존재하지 않습니다.", "");
            return;
        }

        try {
            // Dates use the device's default time zone and the pattern yyyy-MM-dd HH:mm:ss; a
            // failure in any field sends -1 with empty data rather than a partial object.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject json = new JSONObject();
            json.put("subjectDn", cert.getSubjectDn());
            json.put("notBefore", df.format(cert.getCert().getNotBefore()));
            json.put("notAfter", df.format(cert.getCert().getNotAfter()));
            json.put("issuerName", cert.getIssuerName());
            json.put("serial", cert.getSerialNumberInt());

            JavaScriptApi.responseCloud("setCloudCertDetailResult", 0, "성공", json.toString());
        } catch (Exception e) {
            JavaScriptApi.responseCloud(
                    "setCloudCertDetailResult",
                    -1,
                    "인증서 상세 정보 중 오류가 발생했습니다.\n" + StringUtil.getExtraExceptionGuide(e),
                    ""
            );
        }
    }

    /**
     * 클라우드 인증서 리스트 반환
     */
    @JavascriptInterface
    public void getCloudCertList() {
        LogUtil.d(TAG, "webview requests cert list: cloud");
        JavaScriptApi.responseCloud("setCloudCertList", JsonUtil.getJsonFromList(CertManager.getCertList(10, 1, Global.getInstance().getClientContext().getPolicyList())).toString());
    }


    /**
     * 인증서 클라우드 이용 기록 반환
     * @param dn 이용기록을 요청할 인증서 DN
     */
    @JavascriptInterface
    public void getCloudCertUseHistory(String dn) {
        // The callback's second argument doubles as payload: with code 0 it is the JSON array,
        // sent as data while the message becomes the fixed success text; with any other code it is
        // the error text and data is empty.
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            String message = resultCode == 0 ? "성공" : resultMessage;
            String data = resultCode == 0 ? resultMessage : "";
            JavaScriptApi.responseCloud("setCloudCertUseHistoryResult", resultCode, message, data);
        };

        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }

        Client client = CloudHelper.createClient();
        client.getCertificateHistory(
                history -> {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Each history entry becomes one object; action codes go through
                        // convCloudCertUseHistoryAction, which passes unknown codes through
                        // unchanged.
                        for (CertificateHistory data : history) {
                            JSONObject json = new JSONObject();
                            json.put("dateTime", df.format(data.getDate()));
                            json.put("action", convCloudCertUseHistoryAction(data.getAction()));
                            json.put("svcProvider", data.getCustomerName());
                            json.put("svcName", data.getServiceName());
                            json.put("device", data.getDevice());
                            json.put("subjectDn", data.getSubjectDn());

                            jsonArray.put(json);
                        }

                        callback.onResult(0, jsonArray.toString());
                    } catch (Exception e) {
                        callback.onResult(-1, "인증서 이용 기록 조회 중 오류가 발생했습니다.\n" + StringUtil.getExtraExceptionGuide(e));
                    }
                },
                e -> {
                    callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));

                });
    }

    /**
     * 클라우드 연결된 기기정보 반환
     * 사용하지 않음
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public void getCloudConnectedDevices() {
        // Same payload convention as getCloudCertUseHistory: on success the device array is
        // delivered as data and the message is the fixed success text.
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            String message = resultCode == 0 ? "성공" : resultMessage;
            String data = resultCode == 0 ? resultMessage : "";
            JavaScriptApi.responseCloud("setCloudConnectedDevices", resultCode, message, data);
        };

        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }

        Client client = CloudHelper.createClient();
        client.getAutoConnectInfo(
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (AutoConnectDevice data : response) {
                            JSONObject json = new JSONObject();
                            json.put("regDate", df.format(data.getRegisteredAt()));
                            // requireNonNull makes a device without a last-login time throw; the
                            // catch then replies -1 for the whole request, so no partial list is
                            // sent.
                            json.put("lastLoginDate", df.format(Objects.requireNonNull(data.getLastLoggedInAt())));
                            // Empty model, nickname, platform and service values are shown as a
                            // dash; deviceId is passed as it is.
                            json.put("model", StringUtil.isNull(data.getHwModel()) ? "-" : data.getHwModel());
                            json.put("nickname", StringUtil.isNull(data.getNickName()) ? "-" : data.getNickName());
                            json.put("platform", StringUtil.isNull(data.getPlatformVersion()) ? "-" : data.getPlatformVersion());
                            json.put("svcName", StringUtil.isNull(data.getServiceName()) ? "-" : data.getServiceName());
                            json.put("deviceId", data.getDeviceId());
                            jsonArray.put(json);
                        }
                        callback.onResult(0, jsonArray.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(-1, "연결된 기기 조회 중 오류가 발생했습니다.\n" + StringUtil.getExtraExceptionGuide(e));
                    }
                },
                e -> {
                    e.printStackTrace();
                    callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));
                }
        );
    }

    /**
     * FIDO 서비스 인증 기록 1개 상세 보기
     * 사용하지 않음
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public String getFidoHistoryDetail(String param1, String param2, String param3) {
        Gson gson = new Gson();

        List<FidoHistoryData> list = null;
        try {
            // A database failure leaves list null, and Gson serialises null as the text null,
            // which is what the page then receives.
            list = DBOpenHelper.getInstance().selectFIDOAuthHistoryData(param1, param2, param3);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "DB Data Null");
        }

        return gson.toJson(list);
    }

    /**
     * FIDO 서비스 인증기록 전체 보기
     */
    @JavascriptInterface
    public String getFidoHistoryList() {
        Gson gson = new Gson();

        List<FidoHistoryData> list = null;
        try {
            // Same null-on-failure behaviour as the detail query; this one reads the registration
            // history.
            list = DBOpenHelper.getInstance().selectFIDORegHistoryData();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "DB Data Null");
        }

        return gson.toJson(list);
    }

    /**
     * 로컬 인증서 리스트 반환
     */
    @JavascriptInterface
    public void getLocalCertList() {
        LogUtil.d(TAG, "webview requests cert list: local");
        JavaScriptApi.responseCloud("setLocalCertList", JsonUtil.getJsonFromList(CertManager.getCertList(10, 0, Global.getInstance().getClientContext().getPolicyList())).toString());
    }

    /**
     * 키패드에서 사용하는 인증서 반환
     */
    @JavascriptInterface
    public String getNativeKeypadCerificate() {
        LogUtil.d(TAG, " > getNativeKeypadCerificate()");
        // Returns the same fixed hex string on every call; nothing here reads the certificate
        // store or device state.
        return "308204e2308203caa003020102020307b5df300d06092a864886f70d01010b05003055310b3009060355040613024b5231123010060355040a0c095369676e4b6f72656131153013060355040b0c0c416363726564697465644341311b301906035504030c125369676e4b6f726561205465737420434133301e170d3137303731313034323730305a170d3138303731313134353935395a308196310b3009060355040613024b5231123010060355040a0c095369676e4b6f72656131183016060355040b0c0fed858cec8aa4ed8ab8ec9785eca28531183016060355040b0c0fed858cec8aa4ed8ab8ed9a8cec82ac31183016060355040b0c0fed858cec8aa4ed8ab8eca780eca0903125302306035504030c1cebb295ec9db8ebb294ec9aa9ed858cec8aa4ed8ab82d34303435333930820121300d06092a864886f70d01010105000382010e00308201090282010078ed11387ab6782e16fda5fa0f10d97344cf857dcb890534665ea2af2f82ab23e03d8bab522fda1c7d3f386d159802c8cdf489114ec2241e8f6428d1dc9ed603f4fc5b2cd53330ac28bc2fb5ce0850e866a6d48df913d6ec42feffff670b20a67071d0790b7fc4511065dc5fa82d7658ef5ce3d3cc08ca2f520cbb0f0a748387c50ae682c63281f0f8be124164eb4a1ff28295967389be90d1cfab35858e3ad7b2df8d304ff0e3ca4253ad26b09b582d8b6245beda60d90e28b6b81efb9148813afda1d1213958b72f28ac48e570e2a32500247b5af81f2154221dfbf4aac52432aaa8d2f31b75dd33060a384a6745aba63fc1e1101c8fa42c66a92dbc27cef70203010001a3820178308201743081930603551d2304818b30818880140f0433219e193bd0ac90471e9119dd0be50c67e5a16da46b3069310b3009060355040613024b52310d300b060355040a0c044b495341312e302c060355040b0c254b6f7265612043657274696669636174696f6e20417574686f726974792043656e7472616c311b301906035504030c124b697361205465737420526f6f7443412035820135301d0603551d0e04160414fb4613742ce8ddfb8f3f33f7ce2b808807f7f88b300e0603551d0f0101ff040403020520301a0603551d200101ff0410300e300c060a2a831a8c9a440501010d30550603551d1f044e304c304aa048a04686446c6461703a2f2f3231312e3137352e38312e3130323a3638392f6f753d6470397031312c6f753d4163637265646974656443412c6f3d5369676e4b6f7265612c633d4b52303a06082b06010505070101042e302c302a06082b06010505073001861e687474703a2f2f3231312e3137352e38312e3130312f6f6373702e706870300d06092a864886f70d01010b050003820101001361b0d0353f939f962a7737f658f9ea05af13cad6f79ceff052dd96174d5a1d5e7b7b4ba5fe89e207aaa26ea6aa57fa93bbaedfd83b0cac69bcbe0b07083deac9cbf6c86c38f7f3aceb685709f3595e4263a1a65516f33ba0ce8cd8c964f5246a09097c56db4ee483e09604032f1c94934b6acc023cc02fe7bd21c28eccc2441e4710bdee401242af6bc930cea4af3e987c0586b9f3c94d3116540def09891d4c2bb1fed0818f2b3a4cf0a9524554ebe3ed032cec4ec73bd6d09fd6fb1c656ecf2b5ca7759dd154d6e4dbb607b42c5b54287aab3c8ca39ac1016872c5bd615a42183f0b5224eb09c8c87f721a9b6287f02c380f1f3bf227d276a12ceeccbf3d";
    }

    /**
     * 인증서의 패턴 등록 유형 확인
     * @return 패턴 등록 유형 (인증서가 없거나 오류 시 -1)
     */
    @JavascriptInterface
    public int getPatternType(String certDn) {

        // The single-argument lookup is used; a missing certificate and an exception from
        // getPatternType both return -1, so the page cannot tell them apart.
        TotalCert cert = CertManager.getCert(certDn);
        if (cert == null) {
            return -1;
        }

        try {
            return cert.getPatternType();
        } catch (Exception e) {
            LogUtil.e(TAG, "Pattern is not registered. (" + certDn + ")");
            e.printStackTrace();
            return -1;
        }
    }

    @JavascriptInterface
    public void getPopupMsg(String msg) {
        WvPopupHandler handler = Global.getInstance().getWVPopupHandler();
        // Empty input and the literal text undefined, compared without case, are ignored, so the
        // handler keeps its previous message.
        if (StringUtil.isNotNull(msg) && !msg.equalsIgnoreCase("undefined")) {
            handler.setCurrentMsg(msg);
        }

    }

    /**
     * FIDO 등록 기록 보기
     */
    @JavascriptInterface
    public void historyFIDO() {
        Intent SubIntent = new Intent(Global.getInstance().getApplicationContext(), FIDO_History.class);
        Global.getInstance().getActivityContext().startActivity(SubIntent);
    }

    @JavascriptInterface
    public void insertDBRegDeviceId(int status, String kind) {
        // The status is stored as its decimal text under the given kind;
        // saveOrUpdateLatestDeviceId decides whether a row is added or replaced.
        new DeviceIdDAO().saveOrUpdateLatestDeviceId(kind, String.valueOf(status));
    }

    /**
     * fingerPrint 지원 여부 확인
     */
    @JavascriptInterface
    public int isFingerPrintSupport() {
        LogUtil.d(TAG, " > isFingerPrintSupport()");
        return CertManager.isFingerPrintSupport();
    }


    /**
     * 사용자 개인 설정 정보 반환
     */
    @JavascriptInterface
    public void queryUserPreferences() {
        // PreferencesUtil is switched to the DEVICE set for this read and restored afterwards; the
        // stored text, or an empty string, goes to setQueryUserPreferencesResult without parsing.
        PreferencesUtil.changeSet(PreferencesUtil.SET.DEVICE);
        String userPreferences = PreferencesUtil.getString("USER_PREFERENCES", "");
        LogUtil.d(TAG, userPreferences);
        JavaScriptApi.call(ActivityMain.mWebView, "setQueryUserPreferencesResult", userPreferences);
        PreferencesUtil.restorePrevSet();
    }

    @JavascriptInterface
    public String registerPattern(String certDn, String dn, String newPass) {
        // The progress popup handler is created lazily from the main WebView; later steps update
        // its sign-progress message.
        if (Global.getInstance().getWVPopupHandler() == null) {
            Global.getInstance().createPopupHandler(ActivityMain.mWebView);
        }
        WvPopupHandler progressHandler = Global.getInstance().getWVPopupHandler();

        progressHandler.getProgressPopupMsg();
        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_INIT);

        // newPass is only checked for emptiness; the pattern itself comes from the secure-data
        // holders. Every reply of this method reports authFailCount -1 except the
        // missing-password-certificate case.
        if (StringUtil.isNull(newPass)) {
            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.RULE_CHECK_FAILED_EMPTY_PATTERN), -1);
        }

        // Blocks until the TA is available, installing it if needed; that also leaves state at
        // success, which is why state is reset before the registration handshake below.
        if (!installTaBlockMode()) {
            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED), -1);
        }
        TotalCert cert = CertManager.getCert(certDn);

        // 5년 인증서의 경우 PIN 인증서를 이용하여 등록
        if (cert.getCertYearType() == 5) {
            // The pattern is registered through the PIN certificate's TA key via
            // addNewAuthMethodByPinCert, with mSecureDataNew passed as both new value and
            // confirmation, so the confirmation check compares the value with itself.
            return addNewAuthMethodByPinCert(certDn, 14, ActivityMain.mSecureDataOld, ActivityMain.mSecureDataNew, ActivityMain.mSecureDataNew);
        }

        // Code 141 identifies pattern registration; the builder only collects the outcome when
        // there is no pending SKResult.
        ServiceResponser.Builder responseBuilder = new ServiceResponser.Builder(141);
        responseBuilder.setIdentifier(certDn);

        SKResult result = Global.getInstance().getClientContext().getResult();
        if (result != null) {
            result.setBasicCertInfo(certDn);
        }

        String errMsg;
        int resultCode;

        // Registration needs the password certificate (type 11), and for one-year certificates its
        // key file must also exist. For example, a one-year certificate whose password key file is
        // gone fails here with the type-14 not-found message and its current pattern fail count.
        if (cert.getCert(11) == null || (1 == cert.getCertYearType() && !cert.getCert(11).cert.isKeyFileExist())) {
            // 비밀번호 인증서가 없는 경우에는 등록 불가
            if (result != null) {
                result.setResultCode(-1)
                        .setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 14));
            } else {
                responseBuilder.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 14));
            }
            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 14), cert.getAuthFailCount(14));
        }

        // 비밀번호 인증서를 사용하여 새로운 인증수단 등록
        state.set("none");

        // Starts the TA work on its own thread; if reading the secure data fails it writes fail
        // before returning, so the loop below ends at once.
        putPwCertIntoTaAsync(cert, 14);

        // Spins until the worker callback writes success or fail.
        while (state.get().equals("none")) {
        }

        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);

        String authType = StringUtil.getAuthTypeName(14);
        // success and fail map to the completed and failed messages; any other value maps to the
        // unexpected-failure message, each formatted with the pattern type name.
        if (state.get().equals("success")) {
            resultCode = 0;
            errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_COMPLETED), authType);
        } else if (state.get().equals("fail")) {
            resultCode = -1;
            errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_FAILED), authType);
        } else {
            resultCode = -1;
            errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_FAILED_UNEXPECTED), authType);
        }
        if (result != null) {
            result.setResultCode(resultCode).setResultMessage(errMsg);
            // The lists record the pattern as 8 in the newer numbering, while this method uses 14
            // for the same method.
            if (resultCode == 0) {
                result.setCertAuthMethod("addedAuthList", 8, false)
                        .setCertAuthMethod("regAuthList", 8, false);
            }
        } else {
            responseBuilder.setResult(resultCode, errMsg);
        }

        return onResult(resultCode, errMsg, -1);
    }

    @JavascriptInterface
    public String registerPin(String certDn, String dn, String pin) {
        if (Global.getInstance().getWVPopupHandler() == null) {
            Global.getInstance().createPopupHandler(ActivityMain.mWebView);
        }
        WvPopupHandler progressHandler = Global.getInstance().getWVPopupHandler();
        TotalCert cert = CertManager.getCert(certDn);

        SKResult result = Global.getInstance().getClientContext().getResult();
        // Code 117 identifies PIN registration when no pending SKResult exists.
        ServiceResponser.Builder responseBuilder = new ServiceResponser.Builder(117);
        responseBuilder.setIdentifier(certDn);

        if (result != null) {
            result.setBasicCertInfo(certDn);
        }

        // The pin argument is only tested for emptiness; the PIN that gets registered is read from
        // mSecureDataNew. Checks run in order: empty input, unknown certificate, missing password
        // certificate, PIN rule, each recording the failure on the result or builder before
        // replying.
        if (StringUtil.isNull(pin)) {
            if (result != null) {
                result.setResultCode(-1).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.RULE_CHECK_FAILED_EMPTY_PIN));
            } else {
                responseBuilder.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.RULE_CHECK_FAILED_EMPTY_PIN));
            }
            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.RULE_CHECK_FAILED_EMPTY_PIN), -1);
        }

        if (cert == null) {
            if (result != null) {
                result.setResultCode(-1).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND));
            } else {
                responseBuilder.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND));
            }
            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND), -1);
        }

        int resultCode;
        String errMsg;

        // Same password-certificate requirement as registerPattern, reported with the type-12
        // message.
        if (cert.getCert(11) == null || (1 == cert.getCertYearType() && !cert.getCert(11).cert.isKeyFileExist())) {
            // 비밀번호 인증서가 없는 경우에는 등록 불가
            if (result != null) {
                result.setResultCode(-1)
                        .setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 12));
            } else {
                responseBuilder.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 12));
            }
            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 12), -1);
        }

        // PIN에 대한 검증 필요
        if ((errMsg = AuthenticationHelper.getInstance().validateAuthValueRule(12, ActivityMain.mSecureDataNew, null)) != null) {
            // The PIN format rule is checked on mSecureDataNew before any TA work starts.
            if (result != null) {
                result.setResultCode(-1).setResultMessage(errMsg);
            } else {
                responseBuilder.setResult(-1, errMsg);
            }
            return onResult(-1, errMsg, -1);
        }

        // 비밀번호 인증서를 사용하여 새로운 인증수단 등록
        state.set("none");
        String authType;

        // With the TA loaded the worker starts at once; otherwise CertInstaller runs first, and
        // its callback starts the worker on success or writes tzerror on failure, which ends the
        // wait below.
        if (Global.getInstance().isTaLoaded()) {
            putPwCertIntoTaAsync(cert, 12);
        } else {
            CertInstaller installer = new CertInstaller(Global.getInstance().getActivity(),
                    (isSuccessed, errMsg1) -> {
                        LogUtil.d(TAG, "TZ installed : " + isSuccessed);
                        if (isSuccessed) {
                            putPwCertIntoTaAsync(cert, 12);
                        } else {
                            state.set("tzerror");
                        }
                    }
            );
            installer.start();
        }

        // Spins until the worker writes success or fail, or the installer writes tzerror.
        while (state.get().equals("none")) {
        }

        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);

        authType = StringUtil.getAuthTypeName(12);
        // Example: a failed installer gives tzerror, which becomes -1 with the TA-access-failed
        // text formatted with the PIN type name.
        switch (state.get()) {
            case "success":
                resultCode = 0;
                errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_COMPLETED), authType);
                break;
            case "fail":
                resultCode = -1;
                errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_FAILED), authType);
                break;
            case "tzerror":
                resultCode = -1;
                errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED), authType);
                break;
            default:
                resultCode = -1;
                errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_FAILED_UNEXPECTED), authType);
                break;
        }
        if (result != null) {
            result.setResultCode(resultCode).setResultMessage(errMsg);
            // The PIN is recorded as 2, the newer numbering, on both lists.
            if (resultCode == 0) {
                result.setCertAuthMethod("addedAuthList", 2, false)
                        .setCertAuthMethod("regAuthList", 2, false);
            }
        } else {
            responseBuilder.setResult(resultCode, errMsg);
        }
        return onResult(resultCode, errMsg, -1);
    }

    @JavascriptInterface
    public String registerPassword(String certDn, String password) {
        // Password registration: the current value comes from mSecureDataOld, the new password
        // from mSecureDataNew1 and its confirmation from mSecureDataNew2; the password argument is
        // not read.
        return addNewAuthMethodByPinCert(certDn, 11, ActivityMain.mSecureDataOld, ActivityMain.mSecureDataNew1, ActivityMain.mSecureDataNew2);
    }

    /**
     * 인증수단 삭제
     * @param issuerDn 인증서 DN
     * @param authType 삭제하고자하는 인증수단 (10이면 인증서 삭제)
     * @param authValue 사용하지 않음
     * @param option 사용하지 않음
     */
    @JavascriptInterface
    public String removeAuthType(String issuerDn, int authType, String authValue, int option) {

        // The single-argument lookup is used; the requestCode chosen below is written onto the
        // pending result so the caller sees which removal ran.
        TotalCert cert = CertManager.getCert(issuerDn);

        SKResult resultMessageObj = Global.getInstance().getClientContext().getResult();
        int result = 0;
        int requestCode = -1;
        String msg;

        // Types 11 to 14 remove one authentication method, type 10 deletes the whole certificate,
        // and any other type fails with requestCode -1.
        switch (authType) {
            case 11:
            case 12:
            case 13:
            case 14:
                // Request codes by certificate kind: OTP certificates use 221 for type 13 and 243
                // otherwise; other certificates use 116 for 11, 119 for 12, 121 for 13 and 143 for
                // 14. For example removing the PIN (12) of a non-OTP certificate reports 119.
                if (cert.isOTP()) {
                    requestCode = 243;

                    if (authType == 13) {
                        requestCode = 221;
                    }
                } else {
                    requestCode = 116;

                    if (authType == 12) {
                        requestCode = 119;
                    } else if (authType == 13) {
                        requestCode = 121;
                    } else if (authType == 14) {
                        requestCode = 143;
                    }
                }

                // Option 0 is passed; the boolean picks the delete-completed or delete-failed
                // message, each naming authType.
                boolean ret = CertManager.removeAuthType(issuerDn, authType, 0);

                if (ret) {
                    msg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_DELETE_COMPLETED, authType);
                } else {
                    result = -1;
                    msg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_DELETE_FAILED, authType);
                }
                break;
            case 10:
                // Whole-certificate deletion reports 230 for OTP certificates and 130 otherwise.
                // The DN goes onto the result before deleteCertificate runs, and the final block
                // does not set it again for this case.
                requestCode = cert.isOTP() ? 230 : 130;

                if (resultMessageObj != null) {
                    resultMessageObj.setBasicCertInfo(issuerDn);
                }

                if (CertManager.deleteCertificate(issuerDn)) {
                    msg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_DELETE_COMPLETED);
                } else {
                    result = -1;
                    msg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_DELETE_FAILED);
                }
                break;
            default:
                result = -1;
                msg = "Unexpected authentication type.";
                break;
        }

        // Without a pending result the outcome is only returned to the page; no builder is used in
        // this method.
        if (resultMessageObj != null) {
            resultMessageObj.setRequestCode(requestCode).setResultCode(result).setResultMessage(msg);
            if (authType != 10) {
                resultMessageObj.setBasicCertInfo(issuerDn);
            }
        }

        return onResult(result, msg);
    }

    @JavascriptInterface
    public String removeAuthTypeWithoutAuthentication(@NonNull String issuerDn, int authType) {
        // Delegates with a null auth value and option 0; removeAuthType does not read those two
        // arguments.
        return removeAuthType(issuerDn, authType, null, 0);
    }


    /**
     * 앱 종료 후 결과를 교환 앱 응답
     */
    @JavascriptInterface
    public void requestAppFinish() {

        LogUtil.d(TAG, " > requestAppFinish() ActivityMain.mMtsRequestCode : " + ActivityMain.mMtsRequestCode);

        // finish 를 위해 response 호출
        int requestCode = ActivityMain.mMtsRequestCode;

        // Request code 123 gets an extra failure notice through LibraryAPI before the normal
        // finish path.
        if (requestCode == 123) {
            LibraryAPI.send(requestCode, -1, "실패");
        }

        ClientContext clientContext = Global.getInstance().getClientContext();
        ServiceResponser responser = ServiceResponser.getInstance();

        // The pending result is sent once and then cleared, so a repeated finish call does not
        // resend it; waitResponseAndFinish runs whether or not there was a result.
        if (clientContext != null && clientContext.getResult() != null) {
            responser.response(clientContext.getResult());
            clientContext.setResult(null);
        }
        responser.waitResponseAndFinish();
    }

    /**
     * 에러코드와 함께 앱 종료 후 결과를 교환 앱 응답
     */
    @JavascriptInterface
    public void requestAppFinishWithErrorCode(String errorCode) {

        ServiceResponser responser = ServiceResponser.getInstance();

        ClientContext clientContext = Global.getInstance().getClientContext();
        if (clientContext != null && clientContext.getResult() != null) {
            SKResult result = clientContext.getResult();
            // errorCode must be a decimal integer string; Integer.valueOf throws
            // NumberFormatException for anything else before any response is sent. The message is
            // always the certificate-not-found text, whatever the code.
            result.setResultCode(Integer.valueOf(errorCode)).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND));
            responser.response(result);
            clientContext.setResult(null);
        } else {
            // Without a pending result the reply is keyed by ActivityMain.mMtsRequestCode.
            responser.response(ActivityMain.mMtsRequestCode, Integer.valueOf(errorCode), StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND));
        }

        responser.waitResponseAndFinish();


    }

    /**
     * 인증 이용 내역 요청
     */
    @JavascriptInterface
    public String requestCertHistory(String option) {
        // option goes straight to the DAO as its filter; each row becomes a map through
        // convertHistory.
        Vector<CertUseHistoryDTO> historyList = new CertUseHistoryDAO().queryUseHistory(option);

        List<Map<String, String>> history = new ArrayList<>();
        for(CertUseHistoryDTO dto : historyList) {
            history.add(convertHistory(dto));
        }
        return JsonUtil.getJsonFromList(history).toString();
    }

    /**
     * 인증 이용 내역 요청(전체)
     */
    @JavascriptInterface
    public void requestCertHistoryAll(int certificateType) {
        // false is passed as the second argument of getCertHistory; the data goes to the page
        // through responseCertHistoryAll rather than a return value.
        JavaScriptApi.responseCertHistoryAll(TotalCertManager.getCertHistory(certificateType, false));
    }

    /**
     * 인증서 발급 및 빌링 요청
     * @param subjectDn 주체 DN
     * @param orderId 계약정보
     * @param productInfo 상품정보
     * @param cpId 사업 아이디 값
     * @param cpPrice 1인 경우 TA 저장소를 사용하여 발급
     */
    @JavascriptInterface
    public void requestCertIssueBilling(String subjectDn, String orderId, String productInfo, int cpId, int cpPrice) {
        LogUtil.d(TAG, "test ==> requestCertIssueBilling :: " + productInfo);

        // cpPrice selects the storage: 1 issues into the TA, any other value uses the regular
        // store.
        if (cpPrice == 1) {
            JavaScriptApi.showLoading();

            // Blocks until the TA is available, then issues and finishes the current activity; the
            // non-TA path leaves the activity open.
            installTaBlockMode();

            // 인증서 발급 시에는 인증서 저장소가 TA인 것으로 사용합니다.
            CertManager.getInstance().requestCertIssueBilling(subjectDn, orderId, productInfo, cpId, true);

            Global.getInstance().finishActivity();
        } else {
            CertManager.getInstance().requestCertIssueBilling(subjectDn, orderId, productInfo, cpId, false);
        }
    }

    /**
     * 인증서 갱신과 빌링 요청
     * @param certDn 주체 DN
     * @param cpPrice "NEW"인 경우 새 인증수단 값 사용
     */
    @JavascriptInterface
    public void requestCertUpdateBilling(String certDn, String cpPrice) {
        TotalCert cert = CertManager.getCert(certDn);
        // One-year certificates renew with the password type (11); others renew with the PIN type
        // (12).
        boolean isOneYearCert = (1 == cert.getCertYearType());

        if (isOneYearCert) {
            // With NEW the renewal also sets a new value, mSecureDataNew1 for passwords or
            // mSecureDataNew for PINs; otherwise null is passed as the new value. Only the PIN
            // path checks the rules first, and a rule failure goes to the page as code -1 with no
            // renewal.
            if (cpPrice.equals("NEW")) {
                CertManager.getInstance().requestCertUpdateBilling(certDn, 11, ActivityMain.mSecureDataOld, ActivityMain.mSecureDataNew1);
            } else {
                CertManager.getInstance().requestCertUpdateBilling(certDn, 11, ActivityMain.mSecureDataOld, null);
            }
        } else {
            if (cpPrice.equals("NEW")) {
                String errMsg = AuthenticationHelper.getInstance().validateAuthValueRule(12, ActivityMain.mSecureDataNew, null);
                if (errMsg != null) {
                    JavaScriptApi.responseCertUpdateBilling(Integer.toString(-1), errMsg);
                    return;
                }

                CertManager.getInstance().requestCertUpdateBilling(certDn, 12, ActivityMain.mSecureDataOld, ActivityMain.mSecureDataNew);
            } else {
                CertManager.getInstance().requestCertUpdateBilling(certDn, 12, ActivityMain.mSecureDataOld, null);
            }
        }
    }

    @JavascriptInterface
    public void requestCertExport(String dn, String firstAuthCode, String secondAuthCode, String thirdAuthCode) {
        CertManager.getInstance().requestCertExport(dn, firstAuthCode, secondAuthCode, thirdAuthCode);
    }

    @JavascriptInterface
    public void requestCertImport1() {
        CertManager.getInstance().requestCertImport1();
    }

    @JavascriptInterface
    public void requestCertImport2() {
        CertManager.getInstance().requestCertImport2();
    }

    /**
     * 휴대폰 인증번호 인증
     * @param code 수신한 인증번호
     */
    @JavascriptInterface
    public void requestCertifyPhoneAuthNumber(String code) {
        // Checks run in order: a token must exist from requestSendPhoneAuthNumber, the code must
        // be non-empty, and it must be exactly six characters. Example: 12345 fails the format
        // check and nothing is sent to the server.
        if (StringUtil.isNull(mTransToken)) {
            JavaScriptApi.responseCertifyPhoneAuthNumber(-1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_DEVICE_REGISTER_PHONE_NUMBER_FIRST));
            return;
        } else if (StringUtil.isNull(code)) {
            JavaScriptApi.responseCertifyPhoneAuthNumber(-1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_DEVICE_REGISTER_PHONE_AUTH_CODE_EMPTY));
            return;
        } else if (code.length() != 6) {
            JavaScriptApi.responseCertifyPhoneAuthNumber(-1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_DEVICE_REGISTER_PHONE_AUTH_CODE_INVALID_FORMAT));
            return;
        }

        // On success the token is cleared so the same transaction cannot complete twice; on
        // failure it is kept, so another code can be tried against it.
        new ATRegDeviceDone((code2, msg, bundle) -> {
            if (code2 == 0) {
                JavaScriptApi.responseCertifyPhoneAuthNumber(code2, msg);
                mTransToken = null;
            } else {
                JavaScriptApi.responseCertifyPhoneAuthNumber(-1, msg);
            }
        }).execute(mTransToken, code);
    }

    /**
     * 클라우드 관리페이지 요청
     * @param requestCode 이동할 관리 페이지의 요청 코드
     */
    @JavascriptInterface
    public void requestCloudManagePage(int requestCode) {
        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(null);
            return;
        }

        // The target URL is built once so every branch below loads the same page.
        String url = HtmlApi.startMovePage(requestCode, new Bundle(0));
        boolean cloudConnected = TotalCertManager.cloudConnected;
        // When already connected the page loads directly, unless the request is 362, which always
        // goes through the initialisation path below.
        if (cloudConnected && requestCode != 362) {
            Global.getInstance().getActivity().runOnUiThread(
                    () -> {
                        ActivityMain.mWebView.loadUrl(url);
                    }
            );
        } else {
            if (requestCode == 352 && !cloudConnected) {      // 자동 연결 조회인 경우

                // The local flag says disconnected, so the shared client is asked; true loads the
                // page, while false or an exception only shows a toast and leaves the current
                // page.
                TotalCertManager.mgr.client.checkConnect(
                        success -> {
                            if (!success) {
                                ToastFactory.showI(Global.getInstance().getActivity(), "클라우드 서비스에 연결되어 있지 않습니다.", null);
                            } else {
                                Global.getInstance().getActivity().runOnUiThread(
                                        () -> {
                                            ActivityMain.mWebView.setVisibility(View.VISIBLE);
                                            ActivityMain.mWebView.loadUrl(url);
                                        }
                                );
                            }
                        },
                        e -> {
                            ToastFactory.showI(Global.getInstance().getActivity(), "클라우드 서비스 연결 여부가 확인되지 않습니다.\n잠시 후 다시 이용해주세요.\n(" + e.toString() + ")", null);
                        }
                );

            } else {
                // Marks the certificate list stale and hides the WebView while the certificate
                // manager initialises for cloud storage (1); the view is shown again only on
                // success.
                TotalCertManager.certListExpired = true;
                Global.getInstance().getActivity().runOnUiThread(
                        () -> {
                            ActivityMain.mWebView.setVisibility(View.INVISIBLE);
                        }
                );

                // 클라우드 연결이 되어있지 않은 상태
                Global.getInstance().getClientContext().setStorageType(1);
                TotalCertManager.init(Global.getInstance().getActivityMain(), (resultCode, resultMessage) -> {
                    if (resultCode == 0) {
                        Global.getInstance().getActivity().runOnUiThread(
                                () -> {
                                    ActivityMain.mWebView.setVisibility(View.VISIBLE);
                                    ActivityMain.mWebView.loadUrl(url);
                                }
                        );
                    } else {
                        if (Global.getInstance().getActivityMain() != null) {
                            ToastFactory.showI(Global.getInstance().getActivity(), resultMessage, null);
                            // On failure the toast and cancelCloudRegistration run only if the
                            // main activity still exists; the WebView stays hidden in that case.
                            Global.getInstance().getActivityMain().cancelCloudRegistration();
                        }
                    }
                });
            }
        }
    }

    /**
     * 지문 인증 후 TA 영역에 지문 인증서 등록
     *
     * @param dn 대상 인증서 DN
     * @param bioId 로그 출력용
     * @param authType 기존 인증서 유형("1": 비밀번호 인증서, "3": PIN 인증서)
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @JavascriptInterface
    public void requestMakeFingerCert(String dn, String bioId, String authType) {
        LogUtil.d(TAG, " > requestMakeFingerCert( " + dn + ", " + bioId + " )");

        if (Global.getInstance().getWVPopupHandler() == null) {
            Global.getInstance().createPopupHandler(ActivityMain.mWebView);
        }
        Global.getInstance().getWVPopupHandler();


        // Local storage only; request code 120 for ordinary certificates and 220 for OTP ones.
        TotalCert tCert = CertManager.getCert(dn, 0);
        int requestCode = 120;

        if (tCert.isOTP()) {
            requestCode = 220;
        }

        SKResult serviceResult = Global.getInstance().getClientContext().getResult();
        ServiceResponser.Builder responseBuilder = new ServiceResponser.Builder(requestCode)
                .setIdentifier(dn);

        if (serviceResult != null) {
            serviceResult.setBasicCertInfo(dn);
        }

        // PIN-based registration ("3") needs both the signing certificate and the PIN key id in
        // the TA; without them it fails before makeFingerCert is reached.
        if (authType.equals("3") && (tCert.getBinSignCert() == null || tCert.getKeyIdInTA(12) == null)) {
            if (serviceResult != null) {
                serviceResult.setResultCode(-1).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CANNOT_QUERY_CERT));
            } else {
                responseBuilder.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CANNOT_QUERY_CERT));
            }
            JavaScriptApi.responseFingerPrintError(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CANNOT_QUERY_CERT));
            return;
        }

        // 지문 인증서 등록 결과 콜백
        CertTZ.CertTZCallback callback = new CertTZ.CertTZCallback() {
            @Override
            public void onCertComplete(String certData) {
                // Success records 4, fingerprint in the newer numbering, on both lists, or 13 as
                // the added type on the builder; the certificate's last-used method becomes
                // fingerprint (13).
                if (serviceResult != null) {
                    serviceResult.setResultCode(0).setResultMessage("성공")
                            .setCertAuthMethod("addedAuthList", 4, false)
                            .setCertAuthMethod("regAuthList", 4, false);
                } else {
                    responseBuilder.setResult(0, certData).setAddedAuthType(13);
                }
                tCert.setLastAuthType(13);
                JavaScriptApi.responseFingerPrintSuccess("");
            }

            @Override
            public void onCertError(String msg) {
                if (serviceResult != null) {
                    serviceResult.setResultCode(-1).setResultMessage(msg);
                } else {
                    responseBuilder.setResult(-1, msg);
                }
                JavaScriptApi.responseFingerPrintError(msg);
            }
        };

        // 지문 관련 처리 콜백
        BiometricPrompt.AuthenticationCallback PromptCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // Negative-button text shorter than five characters is replaced with the standard
                // cancel message, then handled like a cancel: code 1600 and the page goes back.
                switch (errorCode) {
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        if (errString.length() < 5) {
                            errString = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_CANCELLED);
                        }
                        // fall through
                    case BiometricPrompt.ERROR_CANCELED:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                        if (serviceResult != null) {
                            serviceResult.setResultCode(1600).setResultMessage(errString.toString());
                        } else {
                            responseBuilder.setResult(1600, errString.toString());
                        }
                        JavaScriptApi.goBack();
                        break;
                    case BiometricPrompt.ERROR_LOCKOUT:
                        // Lockout moves the certificate's last-used method back to password for
                        // one-year certificates or PIN otherwise, then falls through to be
                        // reported as an error like permanent lockout and 1113.
                        if (tCert.getCertYearType() == 1) {
                            tCert.setLastAuthType(11);
                        } else {
                            tCert.setLastAuthType(12);
                        }
                        // fall through
                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                    case 1113:
                        if (serviceResult != null) {
                            serviceResult.setResultCode(-1).setResultMessage(errString.toString());
                        } else {
                            responseBuilder.setResult(-1, errString.toString());
                        }
                        JavaScriptApi.responseFingerPrintError(errString.toString());
                        break;
                    // Other errors only log and toast; nothing is written to the result and the
                    // page is not told.
                    default:
                        LogUtil.d(TAG, errString + "(" + errorCode + ")");
                        ToastFactory.showI(Global.getInstance().getActivity(), errString.toString(), null);
                        break;
                }
            }

            /**
             * 지문이 일치하지 않는 경우
             */
            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger writes 1600 on a pending result but -1 on the builder,
                // then toasts and tells the page; BiometricPrompt keeps the prompt open for
                // another try.
                if (serviceResult != null) {
                    serviceResult.setResultCode(1600).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_MATCH));
                } else {
                    responseBuilder.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_MATCH));
                }

                ToastFactory.showI(Global.getInstance().getActivity(), StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_MATCH), null);
                JavaScriptApi.responseFingerPrintFail();
            }

            /**
             * 지문 인증 성공시
             */
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                JavaScriptApi.showLoading();
                // For "1" the TA certificate is built on a new thread from the password key (11)
                // with request type 2; for "3" from the PIN key (12) with type 3. The stored value
                // comes from mSecureDataOld and callback reports the outcome.
                if (authType.equals("1")) {
                    if (Global.getInstance().isTaLoaded()) {
                        CertTZ tz = new CertTZ(tCert, CertManager.alias, CertManager.fpub, tCert.getKeyIdInTA(11), ActivityMain.mSecureDataOld, 2, callback);
                        new Thread(tz).start();
                    } else {
                        // When the TA is not loaded it is installed first; for "1" an install
                        // failure records 1120 with the TA-access message and reports it to the
                        // page.
                        CertInstaller installer = new CertInstaller(Global.getInstance().getActivity(), (isSuccessed, errMsg) -> {
                            if (isSuccessed) {
                                CertTZ tz = new CertTZ(tCert, CertManager.alias, CertManager.fpub, tCert.getKeyIdInTA(11), ActivityMain.mSecureDataOld, 2, callback);
                                new Thread(tz).start();
                            } else {
                                if (serviceResult != null) {
                                    serviceResult.setResultCode(1120).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED));
                                } else {
                                    responseBuilder.setResult(1120, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED));
                                }
                                LogUtil.e(TAG, "TA installation failed: " + errMsg);
                                JavaScriptApi.responseFingerPrintError(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED));
                            }
                        });
                        installer.start();
                    }

                } else if (authType.equals("3")) {
                    if (Global.getInstance().isTaLoaded()) {
                        CertTZ tz = new CertTZ(tCert, CertManager.alias, CertManager.fpub, tCert.getKeyIdInTA(12), ActivityMain.mSecureDataOld, 3, callback);
                        new Thread(tz).start();
                    } else {
                        CertInstaller installer = new CertInstaller(Global.getInstance().getActivity(), (isSuccessed, errMsg) -> {
                            CertTZ tz = new CertTZ(tCert, CertManager.alias, CertManager.fpub, tCert.getKeyIdInTA(12), ActivityMain.mSecureDataOld, 3, callback);
                            new Thread(tz).start();
                        });
                        installer.start();
                    }
                }
            }
        };

        // Hands PromptCallback to CertManager; everything that follows happens in PromptCallback
        // and, after a match, in callback.
        CertManager.makeFingerCert(dn, ActivityMain.mSecureDataOld, authType, PromptCallback);
    }

    /**
     * 서버로부터 수신한 알림메시지 1개 내용 보기
     */
    @JavascriptInterface
    public String requestNotiMessage(int index) {
        PushMsgsDAO dao = new PushMsgsDAO();
        // index is the message sequence number and the single message is wrapped in a one-element
        // list; a missing message becomes an empty map, so the page receives [{}].
        PushMsgsDTO msg = dao.queryMsg(index);

        List<Map<String, String>> history = new ArrayList<>();
        history.add(convertNotiMessage(msg));

        return JsonUtil.getJsonFromList(history).toString();
    }

    /**
     * 수신한 알림 메시지 목록 보기
     */
    @JavascriptInterface
    public String requestNotiMessageList(int count) {
        PushMsgsDAO dao = new PushMsgsDAO();
        // This overload passes null as the index filter; the two-argument form below passes the
        // caller's indexes instead.
        Vector<PushMsgsDTO> msgList = dao.queryMsgs(null, count);

        List<Map<String, String>> history = new ArrayList<>();
        for (PushMsgsDTO dto : msgList) {
            history.add(convertNotiMessage(dto));
        }
        return JsonUtil.getJsonFromList(history).toString();
    }

    @JavascriptInterface
    public String requestNotiMessageList(int count, String indexes) {
        PushMsgsDAO dao = new PushMsgsDAO();
        Vector<PushMsgsDTO> msgList = dao.queryMsgs(indexes, count);

        List<Map<String, String>> history = new ArrayList<>();
        for (PushMsgsDTO dto : msgList) {
            history.add(convertNotiMessage(dto));
        }
        return JsonUtil.getJsonFromList(history).toString();
    }

    /**
     * 이메일로 등록 메일 발송
     */
    @JavascriptInterface
    public void requestSendEmail(String email) {
        ClientContext clientContext = Global.getInstance().getClientContext();
        // Without a client context the default company id 00000 is used. The second task argument
        // is 2 here and 1 in the SMS variant below.
        String companyId = (clientContext == null) ? "00000" : clientContext.getCompanyID();

        new ATRegDeviceId((code, msg, bundle) -> {
            try {
                if (code == 0) {
                    JavaScriptApi.responseSendEmail(code, msg);
                } else {
                    JavaScriptApi.responseSendEmail(code, msg);
                }
            } catch (Exception e) {
                JavaScriptApi.responseSendEmail(-1, e.toString());
            }
        }, true).execute(companyId, "2", email);
    }

    /**
     * SMS 인증번호 요청
     * @param phoneNumber 사용자 핸드폰 번호
     */
    @JavascriptInterface
    public void requestSendPhoneAuthNumber(String phoneNumber) {
        ClientContext clientContext = Global.getInstance().getClientContext();
        String companyId = (clientContext == null) ? "00000" : clientContext.getCompanyID();

        new ATRegDeviceId((code, msg, bundle) -> {
            try {
                if (code == 0) {
                    // The server's transaction token is kept in mTransToken for
                    // requestCertifyPhoneAuthNumber; a success without a token is reported as
                    // failure, and codes are sent as text.
                    mTransToken = bundle.getString("token");
                    if (!TextUtils.isEmpty(mTransToken)) {
                        JavaScriptApi.responseSendPhoneAuthNumber(String.valueOf(code), msg);
                    } else {
                        JavaScriptApi.responseSendPhoneAuthNumber(String.valueOf(-1), "등록 중 오류가 발생하였습니다.(토큰 누락) 잠시 후 다시 시도해주세요.");
                    }

                } else {
                    JavaScriptApi.responseSendPhoneAuthNumber(String.valueOf(-1), msg);
                }
            } catch (Exception e) {
                JavaScriptApi.responseSendPhoneAuthNumber(String.valueOf(-1), e.toString());
            }
        }, true).execute(companyId, "1", phoneNumber);
    }

    /**
     * 원격 기기 접속 비밀번호 설정
     * @param pw 설정할 원격 기기 연결 비밀번호
     */
    @JavascriptInterface
    public void requestSetAppPassword(String pw) {

        // Only a five-character password is hashed (SHA-256 over UTF-8, Base64 without line
        // breaks); any other length is replaced by an empty string, which the task then sends.
        // Example: 12345 is hashed, 1234 becomes empty.
        if (pw.length() == 5) {
            SKSystemHash hash = new SKSystemHash("SHA256");
            pw = Base64.encodeToString(hash.doHash(pw.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } else {
            pw = "";
        }

        DeviceIdDAO dao = new DeviceIdDAO();
        // A registered device id is required first; without one the page gets the not-registered
        // message and no request is made.
        if (dao.queryLatestDeviceId() == null) {
            JavaScriptApi.responseSetPassword(-1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_UESRID_NOT_REGISTERED));
            return;
        }

        new ATSetAppPassword((code, msg, bundle) -> {
            JavaScriptApi.responseSetPassword(code, msg);
        }).execute(pw);
    }

    /**
     * 전자서명 요청
     * @param signMode 서명 방식
     * @param authType 전자서명을 위해 사용하는 수단
     * @param requestCode 호출한 함수의 고유 번호를 구분하기 위한 상수 값
     * @param dn 전자서명을 요청할 인증서의 DN 값
     * @param pin 클라우드가 아닌 경우 전달되는 값
     * @param isCloud 인증서 저장소가 클라우드인지 여부
     */
    @JavascriptInterface
    public void requestSign(int signMode, int authType, int requestCode, String dn, String pin, boolean isCloud) {

        DebugHelper.timerStart(DebugHelper.TIMER_SIGN);

        // Local signing goes to the five-argument overload, which restarts the same timer.
        if (isCloud == false) {
            requestSign(signMode, authType, requestCode, dn, pin);
            return;
        }

        ServiceResponser responser = ServiceResponser.getInstance();
        // Cloud replies use response version 2 and record which auth type was used.
        ServiceResponser.Builder builder = new ServiceResponser.Builder(requestCode).setIdentifier(dn)
                .setVersion(2)
                .setUsedAuthType(authType);

        ClientContext clientContext = Global.getInstance().getClientContext();
        // A pending result is created if none exists, so the outcome is written to an SKResult
        // here even when the caller did not prepare one.
        if (clientContext.getResult() == null) {
            clientContext.setResult(new SKResult());
        }
        SKResult result = clientContext.getResult();

        if (result != null) {
            result.setRequestCode(requestCode)
                    .setBasicCertInfo(dn)
                    .setCertAuthMethod("selectedAuthType", AuthenticationHelper.convAuthTypeDefineOldToNew(authType), true);
        }

        // 전자서명을 위해 사용할 인증서 데이터를 확인한다.
        final TotalCert cert = CertManager.getCert(dn, authType, 1);

        // When prepareSign fails the page has already been told, so returning is enough; on
        // success it has also created a fresh progress popup handler.
        if (prepareSign(cert, responser, builder) == false) {
            return;
        }
        DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": prepare cert");

        WvPopupHandler progressHandler = Global.getInstance().getWVPopupHandler();
        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);

        Vector<byte[]> plains;
        Vector<JSONObject> serviceInfo;
        if (requestCode == 154) { // plains가 UCPIDRequestInfo와 ConsentInfo 쌍으로 들어오기 때문에 추가로 작업해준다.
            // Each input yields two entries in order, the encoded UCPID request and then the
            // consent bytes, while serviceInfo keeps the parsed input. For example three inputs
            // give six plains and three serviceInfo entries, a pairing formatMultiSignResponse
            // relies on.
            plains = new Vector<>(ApplicationBase.mPlainTexts.size() * 2);
            try {
                serviceInfo = new Vector<>(ApplicationBase.mPlainTexts.size());
                for (int i=0; i < ApplicationBase.mPlainTexts.size(); i++) {
                    String plain = new String(ApplicationBase.mPlainTexts.get(i));
                    JSONObject plainJson = new JSONObject(plain);

                    JSONObject ucpidRequestInfoJson = plainJson.getJSONObject("ucpidRequestInfo");
                    String consentInfo = plainJson.getString("consentInfo");

                    plains.add(UCPIDRequestInfo(ucpidRequestInfoJson));
                    plains.add(consentInfo.getBytes(StandardCharsets.UTF_8));
                    serviceInfo.add(plainJson);
                }
            } catch (Exception e) {
                // Any parse error fails the whole request with 1100; with a pending result,
                // requestAppFinish sends it and ends the flow.
                String errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), "원문 오류");
                if (result != null) {
                    result.setResultCode(1100).setResultMessage(errMsg);
                    requestAppFinish();
                } else {
                    responser.response(requestCode, 1100, errMsg);
                    responser.waitResponseAndFinish();
                }
                return;
            }
        } else {
            // Other request codes sign the plain texts as given and have no service info.
            plains = ApplicationBase.mPlainTexts;
            serviceInfo = null;
        }

        Vector<JSONObject> finalServiceInfo = serviceInfo;
        // Shared completion for both cloud paths: signatures are formatted as a JSON array, with
        // the first certificate-chain entry passed as the CA organisation text, and a formatting
        // failure turns success into -1.
        CertManager.CallbackBytesList resultAction = (errCode, errMsg, signedData, cert_chain) -> {
            progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
            JSONArray jsonArrayResult = null;
            if (errCode == 0) { // only for multiple json format
                jsonArrayResult = formatMultiSignResponse(requestCode, signedData, finalServiceInfo, new String(cert_chain[0]));
                if (jsonArrayResult == null) {
                    errCode = -1;
                    errMsg = "결과 데이터 생성 중 오류가 발생했습니다.";
                }
            }
            // The builder is sent from here only when there is no pending result; a pending result
            // is only updated here.
            if (result != null) {
                result.setResultCode(errCode).setResultMessage(errMsg);
                if (jsonArrayResult != null) {
                    result.setResultData(jsonArrayResult);
                }
            } else {
                builder.setResult(errCode, errMsg);
                if (jsonArrayResult != null) {
                    builder.setData(jsonArrayResult);
                }
                responser.response(builder);
            }
            JavaScriptApi.responseSign(errCode, errMsg, -1);
        };
        // Type 12 signs with the cloud PIN in mSecureDataOld; any other type first runs cloud
        // biometric authentication, and its success value becomes the secret used for signing.
        if (authType == 12) {
            CertManager.cloudSign(requestCode, plains, cert.getCertId(), ActivityMain.mSecureDataOld, resultAction);
        } else {
            CertManager.cloudBioAuth(requestCode, cert.getCertId(), new Bio.Callback() {
                @Override
                public void onAuthenticationSucceeded(Bio.OPERATION operation, int index, ProtectedData result) {
                    // The ProtectedData is cast to SecureData, so the Bio callback must deliver a
                    // SecureData instance or the cast throws.
                    CertManager.cloudSign(requestCode, plains, cert.getCertId(), (SecureData) result, resultAction);
                }

                @Override
                public void onAuthenticationError(int result, CharSequence msg) { }

                @Override
                public void onAuthenticationFailed() { }
            });
        }
    }

    /**
     * 로컬 인증서 전자서명 요청
     * @param signMode 서명 방식
     * @param authType 전자서명을 위해 사용하는 수단
     * @param requestCode 요청 코드
     * @param issuerDn 전자서명을 요청할 인증서의 DN 값
     * @param pin 사용하지 않음
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @JavascriptInterface
    public void requestSign(final int signMode, final int authType, final int requestCode, final String issuerDn, final String pin) {
        DebugHelper.timerStart(DebugHelper.TIMER_SIGN);

        ServiceResponser responser = ServiceResponser.getInstance();
        ServiceResponser.Builder responseBuilder = new ServiceResponser.Builder(requestCode).setIdentifier(issuerDn)
                .setUsedAuthType(authType);


        // Unlike the cloud path no SKResult is created here; with none pending, outcomes go
        // through responseBuilder.
        SKResult result = Global.getInstance().getClientContext().getResult();
        if (result != null) {
            result.setBasicCertInfo(issuerDn)
                    .setCertAuthMethod("selectedAuthType", AuthenticationHelper.convAuthTypeDefineOldToNew(authType), true);
        }

        // 전자서명을 위해 사용할 인증서 데이터를 확인한다.
        final TotalCert cert = CertManager.getCert(issuerDn, authType, 0);
        if (prepareSign(cert, responser, responseBuilder) == false) {
            return;
        }
        DebugHelper.printElapsedTime(DebugHelper.TIMER_SIGN, null, ": prepare cert");

        WvPopupHandler progressHandler = Global.getInstance().getWVPopupHandler();
        LogUtil.d("Service.Request", "plain(base64): " + ApplicationBase.mB64PlainText);
        LogUtil.d("Service.Request", "md(base64): " + ApplicationBase.mB64MessageDigest);

        // 멀티 서명 여부를 확인하여 처리방식을 다르게 해줍니다.
        boolean multipleSignRequested = ApplicationBase.mPlainTexts != null;

        // The single-request inputs are Base64 texts, each of which may be null and then stays
        // null in the vectors below; a decoding error fails the request with 1100 like the other
        // input errors.
        byte[] plainsBCheck, mdListBCheck;
        try {
            String plainStringBase64 = ApplicationBase.mB64PlainText;
            plainsBCheck = plainStringBase64 == null ? null : SKUtil.b642bin(plainStringBase64);
            String mdStringBase64 = ApplicationBase.mB64MessageDigest;
            mdListBCheck = mdStringBase64 == null ? null : SKUtil.b642bin(mdStringBase64);
        } catch (Exception e) {
            String errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), "원문 오류");
            if (result != null) {
                result.setResultCode(1100).setResultMessage(errMsg);
                requestAppFinish();
            } else {
                responser.response(requestCode, 1100, errMsg);
                responser.waitResponseAndFinish();
            }
            return;
        }

        Vector<byte[]> plains;
        Vector<byte[]> mdList;
        final Vector<JSONObject> serviceInfo;

        if (multipleSignRequested) {
            // multiple sign request
            if (requestCode == 154) { // plains가 UCPIDRequestInfo와 ConsentInfo 쌍으로 들어오기 때문에 추가로 작업해준다.
                plains = new Vector<>(ApplicationBase.mPlainTexts.size() * 2);
                try {
                    serviceInfo = new Vector<>(ApplicationBase.mPlainTexts.size());
                    for (int i=0; i < ApplicationBase.mPlainTexts.size(); i++) {
                        String plainString = new String(ApplicationBase.mPlainTexts.get(i));
                        JSONObject plainJson = new JSONObject(plainString);

                        JSONObject ucpidRequestInfoJson = plainJson.getJSONObject("ucpidRequestInfo");
                        String consentInfo = plainJson.getString("consentInfo");

                        plains.add(UCPIDRequestInfo(ucpidRequestInfoJson));
                        plains.add(consentInfo.getBytes(StandardCharsets.UTF_8));
                        serviceInfo.add(plainJson);
                    }
                } catch (Exception e) {
                    String errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SIGN_FAILED_WITH_DESC), "원문 오류");

                    if (result != null) {
                        result.setResultCode(1100).setResultMessage(errMsg);
                        requestAppFinish();
                    } else {
                        responser.response(requestCode, 1100, errMsg);
                        responser.waitResponseAndFinish();
                    }
                    return;
                }
            } else {
                plains = ApplicationBase.mPlainTexts;
                serviceInfo = null;
            }
            // For multi-sign, mdList is created empty, with only its capacity set, so no digests
            // are supplied.
            mdList = new Vector<>(ApplicationBase.mPlainTexts.size());
        } else {
            // single sign request
            plains = new Vector<>(1);
            // Single sign uses one plain and one digest, either of which may be null.
            plains.add(plainsBCheck);
            mdList = new Vector<>(1);
            mdList.add(mdListBCheck);
            serviceInfo = null;
        }

        if (AuthenticationHelper.isKnowledgebaseAuthentication(authType)) {
            JavaScriptApi.showLoading();
            // 지식 기반 인증수단 서명은 별도 스레드에서 수행
            new Thread(() -> {
                // The worker signs with its own SecureData copy, and the plain array read from
                // mSecureDataOld is zeroed right after copying. If reading fails the copy stays
                // empty and signing still proceeds with it.
                SecureData secureDataOldCopy = new SecureData();
                try {
                    byte[] pwArr = ActivityMain.mSecureDataOld.getData();
                    secureDataOldCopy.setData(pwArr);

                    Util.memFillZero(pwArr);

                } catch (Exception e) {
                    LogUtil.e(TAG, "SecureData 복호화 실패");
                    e.printStackTrace();
                }

                // Request 108 returns the certificate data from getP58 without signing; a null
                // lookup ends the thread at that point.
                if (requestCode == 108) {
                    String errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED);

                    progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);
                    String certificateData = CertManager.getP58(issuerDn);
                    progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                    if (certificateData == null) return;
                    if (result != null) {
                        result.setResultCode(0).setResultMessage(errMsg).setCertificateData(certificateData);
                    } else {
                        responseBuilder.setCertificateData(certificateData).setResult(0, errMsg);
                        responser.response(responseBuilder);
                    }

                    JavaScriptApi.responseSign(0, StringUtil.getMessage(StringUtil.MSG_LIST.SIGN_SUCCESS), -1);

                } else if (requestCode == 171) {
                    // Request 171 likewise returns certificate data, as the bytes of the getP58
                    // text looked up by subject DN.
                    progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                    String errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED);
                    String certData = CertManager.getP58(cert.getSubjectDn());
                    if (certData == null) return;

                    if (result != null) {
                        result.setResultCode(0).setResultMessage(errMsg).setResultData(certData.getBytes());
                    } else {
                        responseBuilder.setResult(0, errMsg);
                        responseBuilder.setData(certData.getBytes());
                        responser.response(responseBuilder);
                    }

                    JavaScriptApi.responseSign(0, errMsg, -1);

                } else {
                    // Every other request signs through authByKnowledgeBase with the copy, the
                    // plains and mdList.
                    CertManager.authByKnowledgeBase(requestCode, plains, cert, authType, secureDataOldCopy, mdList, (code, errMsg, signedData, cert_chain) -> {
                        if (code == 0 && signedData != null) {

                            // Ordinary signatures go to the result here; sign modes 4 and 8 and
                            // requests 109, 134, 137 and 138 instead obtain a random value through
                            // getRandom. Example: signMode 4 takes the getRandom branch whatever
                            // the request code.
                            if (signMode != 4 && signMode != 8 && requestCode != 109 && requestCode != 134 && requestCode != 137 && requestCode != 138) {
                                if (result != null) {
                                    result.setResultCode(code).setResultMessage(errMsg);
                                    if (multipleSignRequested) {
                                        JSONArray jsonArrayResult = formatMultiSignResponse(requestCode, signedData, serviceInfo, cert.getIssuerOrg());
                                        if (jsonArrayResult == null) {
                                            result.setResultCode(-1).setResultMessage("결과 데이터 생성 중 오류가 발생했습니다.");
                                            JavaScriptApi.responseSign(-1, "결과 데이터 생성 중 오류가 발생했습니다.", -1);
                                            progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                                            return;
                                        }
                                        result.setResultData(jsonArrayResult);
                                    } else {
                                        result.setResultData(signedData.get(0));
                                    }
                                } else {
                                    // The builder records whether the TA was used, and multi-sign
                                    // replies switch to version 2.
                                    responseBuilder.setTrustZoneUsage(CertManager.isTapOperation(cert, authType)).setResult(code, errMsg);
                                    if (multipleSignRequested) {
                                        JSONArray jsonArrayResult = formatMultiSignResponse(requestCode, signedData, serviceInfo, cert.getIssuerOrg());
                                        if (jsonArrayResult == null) {
                                            responseBuilder.setResult(-1, "결과 데이터 생성 중 오류가 발생했습니다.");
                                            JavaScriptApi.responseSign(-1, "결과 데이터 생성 중 오류가 발생했습니다.", -1);
                                            progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                                            return;
                                        }
                                        responseBuilder.setData(jsonArrayResult);
                                        responseBuilder.setVersion(2);
                                    } else {
                                        responseBuilder.setData(signedData.get(0));
                                    }
                                    // App-to-app replies for non-OTP certificates also carry the
                                    // Base64 signing certificate.
                                    if (!cert.isOTP() && Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.APPTOAPP) {
                                        responseBuilder.setCertificateData(SKUtil.bin2b64(cert.getBinSignCert()));
                                    }
                                    responser.response(responseBuilder);
                                }

                            } else {
                                // getRandom reuses the signing output; only a 0 result yields the
                                // random value, otherwise the data stays null.
                                CertManager.getRandom(cert, authType, secureDataOldCopy, signedData, (resultCode1, resultMessage1, signedData1, cert_chain1) -> {
                                    progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                                    byte[] ranVal = null;
                                    if (resultCode1 == 0) {
                                        ranVal = signedData1.get(0);
                                    }

                                    if (result != null) {
                                        result.setResultCode(resultCode1).setResultMessage(resultMessage1);
                                        if (ranVal != null) {
                                            result.setResultData(ranVal);
                                        }
                                    } else {
                                        // Sign modes 4 and 8 omit the certificate data; the listed
                                        // request codes in other modes include it.
                                        if (signMode != 4 && signMode != 8) {
                                            responseBuilder.setCertificateData(SKUtil.bin2b64(cert.getBinSignCert()));
                                        }
                                        responseBuilder.setResult(resultCode1, resultMessage1);
                                        responseBuilder.setData(ranVal);
                                        responser.response(responseBuilder);
                                    }
                                });
                            }
                        } else {
                            progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                            if (result != null) {
                                result.setResultCode(code).setResultMessage(errMsg);
                            } else {
                                // Error handling
                                responser.response(requestCode, code, errMsg);
                            }
                        }

                        // The page is told as soon as the signing callback runs; in the getRandom
                        // branch that happens before the random value arrives and uses the signing
                        // code.
                        JavaScriptApi.responseSign(code, errMsg, -1);
                        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                    });
                }
            }).start();
        } else {
            // Biometric methods sign through authByBiometric without a knowledge-based value;
            // non-zero error codes are handled at the end of the callback.
            CertManager.authByBiometric(requestCode, plains, cert, authType, mdList, (errCode, errMsg1, signedData, cert_chain) -> {
                if (errCode == 0) {
                    if (requestCode == 108) {
                        String errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED);
                        String certificateData = CertManager.getP58(issuerDn);
                        if (certificateData == null) return;
                        if (result != null) {
                            result.setResultCode(0).setResultMessage(errMsg).setCertificateData(certificateData);
                        } else {
                            responseBuilder.setCertificateData(certificateData);
                            responseBuilder.setResult(0, errMsg);
                            responser.response(responseBuilder);
                        }
                        JavaScriptApi.responseSign(0, StringUtil.getMessage(StringUtil.MSG_LIST.SIGN_SUCCESS), -1);
                        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                    } else {
                        // 서명 결과값 확인
                        if (cert_chain == null || cert_chain.length < 1 || cert_chain[0] == null) {
                            // A missing first chain entry is reported only to the page; the result
                            // and builder are left untouched.
                            JavaScriptApi.responseSign(-1, "생성된 서명 데이터가 충분하지 않습니다.", -1);
                            return;
                        }
                        byte[] chainData = cert_chain[0];

                        if (signMode != 4 && signMode != 8 && requestCode != 109 && requestCode != 134 && requestCode != 137 && requestCode != 138) {
                            // Request 171 returns the certificate data as bytes, as in the
                            // knowledge-based branch.
                            if (requestCode == 171) {
                                progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);
                                String certData = CertManager.getP58(cert.getSubjectDn());
                                progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                                if (certData == null) return;
                                if (result != null) {
                                    result.setResultCode(errCode).setResultMessage(errMsg1).setResultData(certData.getBytes());
                                } else {
                                    responseBuilder.setResult(errCode, errMsg1);
                                    responseBuilder.setData(certData.getBytes());
                                    responser.response(responseBuilder);
                                }
                                JavaScriptApi.responseSign(0, errMsg1, -1);
                            } else {
                                progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                                if (result != null) {
                                    result.setResultCode(errCode).setResultMessage(errMsg1);
                                    if (multipleSignRequested) {
                                        JSONArray jsonArrayResult = formatMultiSignResponse(requestCode, signedData, serviceInfo, cert.getIssuerOrg());
                                        if (jsonArrayResult == null) {
                                            result.setResultCode(-1).setResultMessage("결과 데이터 생성 중 오류가 발생했습니다.");
                                            JavaScriptApi.responseSign(-1, "결과 데이터 생성 중 오류가 발생했습니다.", -1);
                                            progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                                            return;
                                        }
                                        result.setResultData(jsonArrayResult);
                                    } else {
                                        result.setResultData(signedData.get(0));
                                    }
                                    // Sign mode -1 adds the Base64 signing certificate for non-OTP
                                    // certificates; the builder path also marks TA usage as true.
                                    if (signMode == -1 && !cert.isOTP()) {
                                        result.setCertificateData(SKUtil.bin2b64(cert.getBinSignCert()));
                                    }
                                } else {
                                    responseBuilder.setResult(errCode, errMsg1).setTrustZoneUsage(true);
                                    if (multipleSignRequested) {
                                        JSONArray jsonArrayResult = formatMultiSignResponse(requestCode, signedData, serviceInfo, cert.getIssuerOrg());
                                        if (jsonArrayResult == null) {
                                            responseBuilder.setResult(-1, "결과 데이터 생성 중 오류가 발생했습니다.");
                                            JavaScriptApi.responseSign(-1, "결과 데이터 생성 중 오류가 발생했습니다.", -1);
                                            progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);
                                            return;
                                        }
                                        responseBuilder.setData(jsonArrayResult);
                                        responseBuilder.setVersion(2);
                                    } else {
                                        responseBuilder.setData(signedData.get(0));
                                    }
                                    if (signMode == -1 && !cert.isOTP()) {
                                        responseBuilder.setCertificateData(SKUtil.bin2b64(cert.getBinSignCert()));
                                    }
                                    responser.response(responseBuilder);
                                }
                            }
                        } else {
                            // Here getRandom receives the first chain entry rather than a
                            // secure-data copy.
                            CertManager.getRandom(cert, authType, chainData, signedData, (resultCode1, resultMessage1, signedData1, cert_chain1) -> {
                                progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_RETURNING);

                                byte[] ranVal = null;
                                if (resultCode1 == 0) {
                                    ranVal = signedData1.get(0);
                                }

                                if (result != null) {
                                    result.setResultCode(resultCode1).setResultMessage(resultMessage1);
                                    if (ranVal != null) {
                                        result.setResultData(ranVal);
                                    }
                                } else {
                                    if (signMode != 4 && signMode != 8) {
                                        responseBuilder.setCertificateData(SKUtil.bin2b64(cert.getBinSignCert()));
                                    }
                                    responseBuilder.setResult(resultCode1, resultMessage1);
                                    responseBuilder.setData(ranVal);
                                    responser.response(responseBuilder);
                                }
                            });
                        }

                        JavaScriptApi.responseSign(errCode, errMsg1, -1);
                    }
                } else if (errCode == 1501) {
                    // 1501 only shows a toast.
                    ToastFactory.showI(Global.getInstance().getActivity(), errMsg1, null);
                } else if (errCode == 1502) {
                    // 1502 reports the error and cancels fingerprint authentication.
                    JavaScriptApi.responseFingerPrintError(errMsg1);
                    CertManager.cancelFingerprintAuthentication();
                } else if (errCode == 1600) {
                    // 1600 reports the error and moves the last-used method back to password for
                    // one-year certificates or PIN otherwise.
                    JavaScriptApi.responseFingerPrintError(errMsg1);
                    if (cert.getCertYearType() == 1) {
                        cert.setLastAuthType(11);
                    } else {
                        cert.setLastAuthType(12);
                    }
                } else if (errCode == 1120) {
                    // 1120 is sent through responseSign as -1; any other code reports the error,
                    // hides the loading view and cancels authentication.
                    JavaScriptApi.responseSign(-1, errMsg1, -1);
                } else {
                    JavaScriptApi.responseFingerPrintError(errMsg1);
                    JavaScriptApi.hideLoading();
                    CertManager.cancelFingerprintAuthentication();
                }
            });
        }
    }

    /**
     * 클라우드 인증서 등록 페이지 호출
     */
    @JavascriptInterface
    public void requestUploadCertToCloudPage() {
        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(null);
            return;
        }

        // The fixed page carries requestCodeCloud=355, which checkAuthValueValid reads to skip its
        // same-value check.
        String url = HtmlApi.getResourceRootPath() + "/html/cert_list_cloud_common.html?requestCodeCloud=355";
        if (TotalCertManager.cloudConnected) {
            Global.getInstance().getActivity().runOnUiThread(
                    () -> {
                        ActivityMain.mWebView.loadUrl(url);
                    }
            );
        } else {
            // Same initialisation as requestCloudManagePage: mark the list stale, hide the view,
            // initialise cloud storage, then show and load on success or toast and cancel on
            // failure.
            TotalCertManager.certListExpired = true;
            Global.getInstance().getActivity().runOnUiThread(
                    () -> {
                        ActivityMain.mWebView.setVisibility(View.INVISIBLE);
                    }
            );

            // 클라우드 연결이 되어있지 않은 상태
            Global.getInstance().getClientContext().setStorageType(1);
            TotalCertManager.init(Global.getInstance().getActivityMain(), (resultCode, resultMessage) -> {
                if (resultCode == 0) {
                    Global.getInstance().getActivity().runOnUiThread(
                            () -> {
                                ActivityMain.mWebView.setVisibility(View.VISIBLE);
                                ActivityMain.mWebView.loadUrl(url);
                            }
                    );
                } else {
                    if (Global.getInstance().getActivityMain() != null) {
                        ToastFactory.showI(Global.getInstance().getActivity(), resultMessage, null);
                        Global.getInstance().getActivityMain().cancelCloudRegistration();
                    }
                }
            });
        }
    }

    /**
     * 사용자 검증 요청
     * @param dn 인증서 주체 DN
     * @param signedData 검증에 사용할 인증수단
     */
    @JavascriptInterface
    public void requestUserVerify(String dn, int signedData) {

        // && binds tighter than ||, so the request is invalid when the DN is empty, when a
        // knowledge-based type has no value in mSecureDataOld, or when mSecureDataID is empty for
        // any type.
        boolean isInvalidParam = (TextUtils.isEmpty(dn)) // dn 검사
                || AuthenticationHelper.isKnowledgebaseAuthentication(signedData) && !ActivityMain.mSecureDataOld.hasData() // pw, pin, pattern 검사
                || !ActivityMain.mSecureDataID.hasData();

        if (isInvalidParam) {
            JavaScriptApi.responseSign(-1, "파라미터가 부족합니다", 0);

        } else {
            // signedData is the auth type here; the certificate is looked up for that type in
            // local storage, and a miss replies 1105 with the not-found message for that type.
            TotalCert cert = CertManager.getCert(dn, signedData, 0);
            if (cert == null) {
                JavaScriptApi.responseSign(1105, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, signedData), 0);
            } else {
                // The outcome goes to a pending result if there is one, otherwise straight to the
                // service as request 128, and to the page in both cases.
                CertManager.verifyUser(cert, signedData, ActivityMain.mSecureDataID, ActivityMain.mSecureDataOld, (code, msg) -> {

                    ClientContext clientContext = Global.getInstance().getClientContext();
                    if (clientContext != null && clientContext.getResult() != null) {
                        SKResult result = clientContext.getResult();
                        result.setResultCode(code).setResultMessage(msg);
                    } else {
                        ServiceResponser.getInstance().response(128, code, msg);
                    }

                    JavaScriptApi.responseSign(code, msg, 0);
                });
            }
        }
    }

    /**
     * 사용자 검증 후 스크래핑 실행
     * @param certDn 스크래핑 진행을 요청할 인증서 DN
     */
    @JavascriptInterface
    public void scraping(String certDn, int authType) {
        TotalCert cert = CertManager.getCert(certDn);

        ClientContext clientContext = Global.getInstance().getClientContext();
        SKParameter parameter = clientContext.getParameter();

        // Verification always uses the password type 11 with mSecureDataID and mSecureDataOld,
        // whatever authType says; the scraper is configured only after it succeeds.
        CertManager.verifyUser(cert, 11, ActivityMain.mSecureDataID, ActivityMain.mSecureDataOld, (errorCode, errorMsg) -> {
            if (errorCode != 0) {
                JavaScriptApi.completeScrapingWithError(errorMsg);

            } else {
                // The scraper singleton is set up for each run with mSecureDataParam, the
                // certificate, its password and the ID value, then gets an observer for captcha
                // steps.
                SKScraper manager = SKScraper.getInstance()
                        .init(Global.getInstance().getActivity(), ActivityMain.mSecureDataParam)
                        .setCert(cert)
                        .setCertPw(ActivityMain.mSecureDataOld)
                        .setSsn(ActivityMain.mSecureDataID, null)
                        .addObserver(new SKScraper.Observer() {
                            @Override
                            public void captchaStarted(String reqJob, int threadIdx, int jobIdx) {
                                // A captcha step opens Activity2Way on the UI thread with the job
                                // name and the thread and job indexes as extras.
                                Activity activity = Global.getInstance().getActivity();
                                activity.runOnUiThread(() -> {
                                    Intent i = new Intent(activity, Activity2Way.class);
                                    i.putExtra("reqJob", reqJob);
                                    i.putExtra("threadIdx", threadIdx);
                                    i.putExtra("jobIdx", jobIdx);
                                    activity.startActivity(i);
                                });
                            }
                        });

                // The request is invalid when the caller sent no sign data or the scraper rejects
                // the jobs; both record request 181 with code 1100.
                boolean invalidRequest = !(parameter.getDataForSign() != null && manager.addJobs(parameter.getDataForSign()));

                // 요청 값 확인
                if (invalidRequest) {
                    StringUtil.MSG_LIST msg = StringUtil.MSG_LIST.ERR_INVALID_REQUEST;
                    clientContext.setResult(new SKResult(181, 1100, StringUtil.getMessage(msg)));
                    JavaScriptApi.completeScraping(StringUtil.getMessage(msg));
                } else {
                    // start's callback stores the final code, message, device UUID and the result
                    // data's text as bytes; a false return is recorded as -1 with the
                    // unexpected-error text.
                    boolean success = manager.start((resultCode, resultMesssage, resultData) -> {
                        clientContext.setResult(
                                new SKResult(181, resultCode, resultMesssage)
                                        .setDeviceUuid(SKScraper.getInstance().getDeviceUuid())
                                        .setResultData(resultData.toString().getBytes())
                        );
                        JavaScriptApi.completeScraping(resultMesssage);
                    });

                    if (!success) {
                        StringUtil.MSG_LIST msg = StringUtil.MSG_LIST.ERR_UNEXPECTED;
                        clientContext.setResult(new SKResult(181, -1, StringUtil.getMessage(msg)).setDeviceUuid(SKScraper.getInstance().getDeviceUuid()));
                        JavaScriptApi.completeScraping(StringUtil.getMessage(msg));
                    }
                }
            }
        });
    }

    /**
     * 원격 기기 연결 비밀번호 등록 유무 확인
     * @return result 0 등록되어 있지 않음, 1 등록되어 있음
     */
    @JavascriptInterface
    public int selectDBPassword() {
        // Maps the stored flag to 1 or 0; a never-written flag reads as false and gives 0.
        return PreferencesUtil.getBoolean("REMOTE_CONNECT_PASSWORD_APPLIED", false) ? 1 : 0;
    }

    /**
     * 원격 기기 서비스 연결 여부 확인
     * @return true: 연결되어 있음, false : 연결되어 있지 않음
     */
    @JavascriptInterface
    public boolean selectDBRegDeviceId() {
        DeviceIdDAO dao = new DeviceIdDAO();

        return dao.queryLatestDeviceId() != null;
    }

    /*
     * Invoked On Activity Screen Backpressed
     */
    @JavascriptInterface
    public void setAnimationIsBack() {
        FragmentActivity activity = Global.getInstance().getActivity();
        if (activity == null) {
            return;
        }

        // The fragment tagged WEB_VIEW must be an FMWebView or the cast throws; when no such
        // fragment exists nothing changes.
        FMBase fm = (FMWebView) activity.getSupportFragmentManager().findFragmentByTag("WEB_VIEW");
        if (fm != null) {
            fm.isBack = true;
        }
    }

    @JavascriptInterface
    public void setError(int errorCode, String description) {

        ClientContext clientContext = Global.getInstance().getClientContext();
        if (clientContext == null) {
            return;
        }
        SKResult result = clientContext.getResult();
        if (result == null) {
            return;
        }
        result.setResultCode(errorCode);

        // A non-empty description always wins. Without one, code 1113 gets the auth-not-found
        // message for the caller's selected auth type converted back to the old numbering; other
        // codes store the description as given, possibly null or empty.
        if (StringUtil.isNotNull(description)) {
            result.setResultMessage(description);
        } else {
            if (errorCode == 1113) {
                int backwardAuthType = AuthenticationHelper.convAuthTypeDefineNewToOld(clientContext.getParameter().getAuthSelect());
                description = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_NOT_FOUND, backwardAuthType, false);
            }
            result.setResultMessage(description);
        }
    }

    /**
     * 패턴 비밀번호 설정
     * @param pattern 설정할 패턴 문자열
     */
    @JavascriptInterface
    public int setPatternPassword(String pattern) {

        Context con = Global.getInstance().getContext();
        if (con == null) return -1;

        SharedPreferences pref = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stores the pattern text as given; patternLock is not touched, unlike
        // clearPatternPassword, which turns it off.
        editor.putString("patternPassword", pattern);
        editor.apply();

        return 0;
    }

    /**
     * 사용자 개인 설정 정보 갱신
     */
    @JavascriptInterface
    public void setUserPreferences(String preference) {
        PreferencesUtil.changeSet(PreferencesUtil.SET.DEVICE);
        try {
            String originalPreference = PreferencesUtil.getString("USER_PREFERENCES", "");

            JSONObject oriJson;
            if (StringUtil.isNotNull(originalPreference)) {
                oriJson = new JSONObject(originalPreference);
            } else {
                oriJson = new JSONObject();
            }

            // The merge is shallow: each top-level key of the update replaces the stored one and
            // other keys stay. Example: stored {a:1,b:2} plus {b:3,c:4} gives {a:1,b:3,c:4}.
            // Invalid JSON in either leaves the stored value unchanged.
            JSONObject updateJson = new JSONObject(preference);
            Iterator<?> keys = updateJson.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                oriJson.put(key, updateJson.get(key));
            }
            PreferencesUtil.putString("USER_PREFERENCES", oriJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the previous preference set is restored even when parsing
        // fails.
        PreferencesUtil.restorePrevSet();
    }

    /**
     * 클라우드에 등록된 인증서 잠금 해제
     * @param certDn 잠금을 해제할 인증서의 DN
     */
    @JavascriptInterface
    public void unlockCloudCert(String certDn) {
        ClientContext clientContext = Global.getInstance().getClientContext();
        // Request code 362 labels the pending result that the callback fills.
        SKResult result = clientContext.createOrGetResult(362);
        TotalCert cert = CertManager.getCert(certDn, 1);
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            result.setBasicCertInfo(cert).setResultCode(resultCode).setResultMessage(resultMessage);
            JavaScriptApi.responseCloud("setUnlockCloudCertResult", resultCode, resultMessage);
        };

        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }

        if (cert == null || cert.getCert() == null || cert.getCert().getId() == null) {
            callback.onResult(-1, "요청하신 인증서가 존재하지 않습니다.");
            return;
        }
        // Only a locked certificate reaches the unlock call; an unlocked one is refused with -1.
        if (cert.getCert().isLocked()) {
            CertManager.unlockCloudCertCert(cert, callback);
        } else {
            callback.onResult(-1, "잠겨 있지 않은 인증서입니다.");
        }
    }

    /**
     * 클라우드 서비스 탈퇴
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public void unregisterCloud() {
        // The WebView is hidden while the account is deleted, and both the success and failure
        // callbacks show it again.
        Global.getInstance().getActivity().runOnUiThread(
                () -> {
                    ActivityMain.mWebView.setVisibility(View.INVISIBLE);
                }
        );

        ClientContext clientContext = Global.getInstance().getClientContext();
        SKResult result = clientContext.createOrGetResult(353);
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            result.setResultCode(resultCode).setResultMessage(resultMessage);
            JavaScriptApi.responseCloud("setUnregisterCloudResult", resultCode, resultMessage);
        };

        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }

        Client client = CloudHelper.createClient();
        client.deleteAccount(
                () -> {
                    Global.getInstance().getActivity().runOnUiThread(
                            () -> {
                                ActivityMain.mWebView.setVisibility(View.VISIBLE);
                            }
                    );
                    // The certificate list is refreshed with a no-op callback before the success
                    // reply.
                    TotalCertManager.refreshCertList(0, (key, msg) -> {});          // 인증서 정보 초기화
                    callback.onResult(0, "클라우드 서비스 탈퇴가 완료되었습니다.");
                },
                e -> {
                    Global.getInstance().getActivity().runOnUiThread(
                            () -> {
                                ActivityMain.mWebView.setVisibility(View.VISIBLE);
                            }
                    );
                    callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));
                }
        );
    }

    /**
     * 디바이스 내의 인증서를 클라우드로 업로드
     * @param certDn 업로드 할 인증서의 DN
     * 사용하지 않음
     */
    @SuppressLint("unused")
    @JavascriptInterface
    public void uploadCertToCloud(String certDn) {

        ClientContext clientContext = Global.getInstance().getClientContext();
        SKResult result = clientContext.createOrGetResult(354);
        TotalCert cert = CertManager.getCert(certDn, 0);
        SKCallback.MessageCallback callback = (resultCode, resultMessage) -> {
            result.setBasicCertInfo(cert).setResultCode(resultCode).setResultMessage(resultMessage);
            JavaScriptApi.responseCloud("setUploadCertToCloudResult", resultCode, resultMessage);
        };

        if (!Util.isCloudSupported()) {
            showGuideCloudNotSupported(callback);
            return;
        }

        // Upload needs the underlying certificate object; a missing one is reported with the
        // CERT_NOT_EXIST marker appended to the generic message.
        if (cert == null || cert.getCert() == null || cert.getCert().cert == null) {
            callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + "\n" + "CERT_NOT_EXIST");
            return;
        }
        // Errors from the upload are prefixed with the generic unexpected-error message.
        CertManager.uploadCertToCloud(
                cert.getCert().cert,
                () -> {
                    callback.onResult(0, "클라우드로 인증서 올리기가 완료 되었습니다.");
                },
                (resultCode, resultMessage) -> {
                    callback.onResult(resultCode, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + "\n" + resultMessage);
                }
        );
    }

    /**
     * 원격 연결 설정에서 인증번호 검토 실패시
     */
    @JavascriptInterface
    public void verifyCodeFail() {
        Activity activity = Global.getInstance().getActivity();
        // Only ActivityVerifyCode is finished, with 449 here and 448 in verifyCodeSuccess; from
        // any other activity both calls do nothing.
        if (activity instanceof ActivityVerifyCode) {
            activity.setResult(449);
            Global.getInstance().finishActivity();
        }
    }

    /**
     * 원격 연결 설정에서 인증번호 검토 성공시
     */
    @JavascriptInterface
    public void verifyCodeSuccess() {
        Activity activity = Global.getInstance().getActivity();
        if (activity instanceof ActivityVerifyCode) {
            activity.setResult(448);
            Global.getInstance().finishActivity();
        }
    }

    /**
     * 진동
     */
    @SuppressLint("MissingPermission")
    @JavascriptInterface
    public void vibrate() {
        Vibrator vibrator = (Vibrator) Global.getInstance().getActivityContext().getSystemService(Context.VIBRATOR_SERVICE);
        try {
            // A 5 ms pulse; any exception, including a missing vibrator service, is caught and
            // only printed.
            vibrator.vibrate(5L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void cancelFingerprintAuth() {
        CertManager.cancelFingerprintAuthentication();
    }

    @JavascriptInterface
    public String changePassword(String certDn, String newPassword) {
        // newPassword is only checked for emptiness; the values actually used come from the
        // ActivityMain secure-data holders.
        return changeAuthValueSync(certDn, newPassword, 11);
    }

    @JavascriptInterface
    public String changePasswordTZ(String certDn, String newPassword) {
        // Identical to changePassword.
        return changePassword(certDn, newPassword);
    }

    @JavascriptInterface
    public String changePattern(String certDn, String oldPattern, String newPattern) {
        // oldPattern is not read; the current value is taken from mSecureDataOld.
        return changeAuthValueSync(certDn, newPattern, 14);
    }

    @JavascriptInterface
    public String changePin(String certDn, String oldPin, String newPin) {
        return changeAuthValueSync(certDn, newPin, 12);
    }

    @JavascriptInterface
    public String checkPassword(String certDn, String password) {
        // The password is read from mSecureDataOld and cleared after the check, not taken from the
        // argument.
        return checkAuthValueSync(certDn, 11, 0);
    }

    @JavascriptInterface
    public String checkPattern(String certDn, String pattern) {
        return checkAuthValueSync(certDn, 14, 0);
    }

    @JavascriptInterface
    public String checkPinRule() {
        // An empty string means the PIN in mSecureDataNew passes the rules; anything else is the
        // error text to show.
        String errMsg = AuthenticationHelper.getInstance().validateAuthValueRule(12, ActivityMain.mSecureDataNew, null);
        if (errMsg != null) {
            return errMsg;
        }
        return "";
    }

    @JavascriptInterface
    public String checkPinRuleFIDO() {
        // Same as checkPinRule but reads the holder on FIDOActivity.
        String errMsg = AuthenticationHelper.getInstance().validateAuthValueRule(12, FIDOActivity.mSecureDataNew, null);
        if (errMsg != null) {
            return errMsg;
        }
        return "";
    }

    @JavascriptInterface
    public String getPhoneNumber() {
        return DeviceUtil.getPhoneNumber(Global.getInstance().getApplicationContext());
    }

    @SuppressLint("unused")
    @JavascriptInterface
    public void isCloudPushEnabled(String deviceUuid) {
        // The device id is wrapped in double quotes, as in changeCloudPushOption's reply.
        JavaScriptApi.responseCloud("setIsCloudPushEnabledResult", "\"" + deviceUuid + "\"", CloudHelper.getPushSetting(deviceUuid));
    }

    @JavascriptInterface
    public void lauchToast() {
        ToastFactory.showD(Global.getInstance().getActivity(), "추후 업데이트 예정입니다.", null);
    }

    @JavascriptInterface
    public void notSupport() {
        ToastFactory.showD(Global.getInstance().getActivity(), "해당 기기에서 지원되지 않는 기능입니다.", null);
    }

    /**
     * 알림 설정 화면 열기
     * @param settingType 1 또는 2
     */
    @JavascriptInterface
    public void openSettings(int settingType) {
        // Only 1 and 2 open a screen, 2 passing true and 1 false as openNotificationSettings'
        // flag; other values do nothing.
        if (settingType == 1 || settingType == 2) {
            DeviceUtil.openNotificationSettings(Global.getInstance().getContext(), settingType == 2);
        }
    }

    /**
     * 현재 페이지의 쿼리 정보를 바탕으로 대상 페이지로 이동
     * @param pageType 이동할 페이지 유형
     * @param authType 인증수단
     */
    @JavascriptInterface
    public void redirect(int pageType, int authType) {
        // Runs on the UI thread because WebView.getUrl must be called there; the current URL's
        // query supplies the DN, opCode and requestCode.
        Global.getInstance().getActivity().runOnUiThread(() -> {
            ClientContext clientContext = Global.getInstance().getClientContext();
            SKParameter parameter = clientContext.getParameter();
            Uri uri = Uri.parse(ActivityMain.mWebView.getUrl());
            String query = uri.getQuery();
            String dnSelected = "";
            String subjectDn;
            try {
                dnSelected = uri.getQueryParameter("dnSelected");
                subjectDn = uri.getQueryParameter("subjectDn");
            } catch (Exception e) {
                LogUtil.d(TAG, e.toString());
                subjectDn = "";
            }

            int opCode;
            // A missing or non-numeric opCode becomes -1.
            try {
                String opCodeParam = uri.getQueryParameter("opCode");
                opCode = StringUtil.isNotNull(opCodeParam) ? Integer.parseInt(opCodeParam) : -1;
            } catch (Exception e) {
                LogUtil.d(TAG, e.toString());
                opCode = -1;
            }

            String targetUrl = null;
            // Page type 1 restarts signing, 2 opens an auth-registration page and 3 the
            // certificate list; other values leave targetUrl null and only log.
            if (pageType == 1) {
                if (parameter != null && parameter.getVersion() == 2) {
                    // An authType of -1 or 0 means none was chosen: the certificate's last-used
                    // method, converted to the newer numbering, is selected instead.
                    if (authType != -1 && authType != 0) {
                        parameter.setAuthSelect(authType);
                    } else {
                        TotalCert cert = CertManager.getCert(subjectDn);
                        if (cert != null) {
                            parameter.setAuthSelect(AuthenticationHelper.convAuthTypeDefineOldToNew(cert.getLastAuthType()));
                        }
                    }
                    if (StringUtil.isNotNull(subjectDn)) {
                        parameter.setSubjectDn(subjectDn);
                    }
                    targetUrl = HtmlApi.startSignProcess(parameter.getRequestCode(), opCode, clientContext.getCompanyID(),
                            clientContext.getAppID(), parameter);
                    // Without dnSelected in the current URL, the flag the builder appends is
                    // stripped again, e.g. ...&dnSelected=1&x=y becomes ...&x=y.
                    if (StringUtil.isNull(dnSelected)) {
                        targetUrl = targetUrl.replace("&dnSelected=1", "");
                    }
                } else {
                    // Parameters with any version other than 2 use the older builder with type 10
                    // and the requestCode from the URL, -1 when missing or invalid.
                    int requestCode;
                    try {
                        String requestCodeParam = uri.getQueryParameter("requestCode");
                        Objects.requireNonNull(requestCodeParam);
                        requestCode = Integer.parseInt(requestCodeParam);
                    } catch (Exception e) {
                        LogUtil.d(TAG, e.toString());
                        requestCode = -1;
                    }
                    targetUrl = HtmlApi.startSignProcess(clientContext.getCompanyID(), clientContext.getAppID(), opCode, 10,
                            requestCode, subjectDn);
                }
            } else if (pageType == 2) {
                int requestCode = -1;
                try {
                    String requestCodeParam = uri.getQueryParameter("requestCode");
                    Objects.requireNonNull(requestCodeParam);
                    requestCode = Integer.parseInt(requestCodeParam);
                } catch (Exception e) {
                    LogUtil.d(TAG, e.toString());
                }
                TotalCert cert = CertManager.getCert(subjectDn);
                // Sign requests get signprocess=1 appended to the copied query.
                if (CertManager.isSignRequest(requestCode)) {
                    query = query + "&signprocess=1";
                }
                // authType uses the newer numbering: 1 password, 2 PIN, 4 fingerprint, 8 pattern.
                // Fingerprint and pattern pick the password-based page for one-year certificates
                // and the PIN-based page otherwise.
                if (authType == 1) {
                    targetUrl = HtmlApi.getResourceRootPath() + "/html/pw_register_cert.html?" + query;
                } else if (authType == 2) {
                    targetUrl = HtmlApi.getResourceRootPath() + "/html/pin_register_input_pw.html?" + query;
                } else if (authType == 4) {
                    targetUrl = cert.getCertYearType() == 1
                            ? HtmlApi.getResourceRootPath() + "/html/cert_sign_fg.html?" + query
                            : HtmlApi.getResourceRootPath() + "/html/pin_sign_fg.html?" + query;
                } else if (authType == 8) {
                    targetUrl = cert.getCertYearType() == 1
                            ? HtmlApi.getResourceRootPath() + "/html/pat_register_input_pw.html?" + query
                            : HtmlApi.getResourceRootPath() + "/html/pat_register_input_pin.html?" + query;
                }
            } else if (pageType == 3) {
                // The certificate list page receives the current query unchanged.
                targetUrl = HtmlApi.getResourceRootPath() + "/html/" + HtmlApi.getCertListHtml() + "?" + query;
            }

            if (StringUtil.isNotNull(targetUrl)) {
                ActivityMain.mWebView.loadUrl(targetUrl);
            } else {
                LogUtil.e(TAG, "Cannot find target url");
            }
        });
    }

    @JavascriptInterface
    public void startQrReader() {
        OpenPass.getInstance().startStandAlone(Global.getInstance().getActivity(), 2);
    }

    /*
        UTILS
     */
    @JavascriptInterface
    public static String getBuildInfo() {
        String display = Build.DISPLAY;

        // Build strings longer than 22 characters are cut to the first 21 plus three dots, so a
        // 30-character string becomes 24 characters, while a 22-character one is kept whole.
        if (display.length() > 22) {
            display = display.substring(0, 21) + "...";
        }

        return (display);
    }

    @JavascriptInterface
    public static String getDeviceInfo() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public static String getSDKInfo() {
        // Example: 14 (34), the release name followed by the API level in parentheses.
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    @NonNull
    @JavascriptInterface
    public static String getVersion() {
        // TZ_PROTECTION_TYPE defaults to n; its first character, lower-cased, opens the
        // parenthesised suffix.
        String verCode = PreferencesUtil.getString("TZ_PROTECTION_TYPE", "n");
        String run = "prod";
        String releaseTag = "release";

        String protectionDetail;
        // For stored text longer than three characters the detail is that text without its first
        // four characters and its last one; e.g. ABCDefgh gives efg and the full result 2.5.-1pr
        // (aefg), while the default n gives 2.5.-1pr (n).
        if (verCode.length() > 3) {
            protectionDetail = verCode.substring(4, verCode.length() - 1);
        } else {
            protectionDetail = "";
        }

        // run and releaseTag contribute only their first letters, p and r.
        return "2.5.-1" + run.charAt(0) + releaseTag.charAt(0) + " (" + verCode.substring(0, 1).toLowerCase() + protectionDetail + ")";
    }

    @JavascriptInterface
    public static boolean getAgree() {
        return Global.getInstance().getContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("agreed", false);
    }

    @JavascriptInterface
    public static void setPatternLock(boolean b) {

        Context con = Global.getInstance().getContext();
        if (con == null) return;

        SharedPreferences pref = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("patternLock", b);
        editor.apply();
    }

    @JavascriptInterface
    public boolean isAppToAppMode() {
        return Constant.LAUNCH_TYPE.APPTOAPP == Global.getInstance().getLaunchType();
    }

    @JavascriptInterface
    public boolean isBrowserMode() {
        return Constant.LAUNCH_TYPE.BROWSER == Global.getInstance().getLaunchType();
    }

    @JavascriptInterface
    public boolean isPushMode() {
        return Constant.LAUNCH_TYPE.PUSH == Global.getInstance().getLaunchType();
    }

    @JavascriptInterface
    public boolean isStandAloneMode() {
        return Constant.LAUNCH_TYPE.STANDALONE == Global.getInstance().getLaunchType();
    }

    @JavascriptInterface
    public boolean isMTSMode() {
        // True for any of the three non-standalone launch types tested above.
        return isAppToAppMode() || isBrowserMode() || isPushMode();
    }

    @JavascriptInterface
    public static boolean getPatternLock() {

        Context con = Global.getInstance().getContext();
        if (con == null) return false;

        SharedPreferences pref = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // A missing context and a never-written flag both read as false.
        return pref.getBoolean("patternLock", false);
    }

    @JavascriptInterface
    public static String getPatternPassword() {

        Context con = Global.getInstance().getContext();
        if (con == null) return "";

        SharedPreferences pref = con.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The stored pattern text, or an empty string when no context exists or none was saved.
        return pref.getString("patternPassword", "");
    }

    /**
     * Registers the device key once per company and app pair, using 00000 and single when there is
     * no client context. A DEVICE_UNIQUE_KEY history row marks success; a failure writes no row,
     * so the next call tries again.
     */
    public static void initRegDevice() {

        String companyId;
        String appId;
        if (Global.getInstance().getClientContext() == null) {
            companyId = "00000";
            appId = "single";
        } else {
            companyId = Global.getInstance().getClientContext().getCompanyID();
            appId = Global.getInstance().getClientContext().getAppID();
        }

        CmsUploadHistoryDAO dao = new CmsUploadHistoryDAO();

        if (dao.queryHistory(companyId, appId, "DEVICE_UNIQUE_KEY") != null) {
            return;
        }

        LogUtil.i("Service.Remote.DeviceKey", "Dev registering...");
        new ATRegDeviceKey((resultCode, resultMessage, bundle) -> {
            if (resultCode == 0) {
                dao.saveHistory(companyId, appId, "DEVICE_UNIQUE_KEY");
            } else {
                LogUtil.e("Service.Remote.DeviceKey", "ERR: " + resultMessage);
            }
        }).execute();
    }

    public static void initRegFcm() {
        FCMHelper.getInstance().startRegistration(false, false);
    }

    /**
     * Adds an authentication method by calling TapInterface.changePIN on the PIN certificate's TA
     * key with the current and new values, then recording the method for that key. Request code is
     * 114 for password, otherwise 241 for OTP and 141 for other certificates, so a pattern on an
     * OTP certificate reports 241. Each failed precondition records its reason and returns -1.
     */
    private String addNewAuthMethodByPinCert(String certDn, int authType, SecureData currentAuthValue, SecureData newAuthValue, SecureData newAuthValueConfirm) {

        TotalCert cert = CertManager.getCert(certDn);
        int requestCode = authType == 11 ? 114 : cert.isOTP() ? 241 : 141;
        ServiceResponser.Builder responseBuilder = new ServiceResponser.Builder(requestCode);

        SKResult result = Global.getInstance().getClientContext().getResult();
        if (result != null) {
            result.setBasicCertInfo(certDn);
        }

        if (!cert.hasCert(12)) {
            if (result != null) {
                result.setResultCode(-1).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND));
            } else {
                responseBuilder.setResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND));
            }

            return onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND));
        }

        String errMsg = AuthenticationHelper.getInstance().validateAuthValueRule(authType, newAuthValue, newAuthValueConfirm);
        if (errMsg != null) {
            if (result != null) {
                result.setResultCode(-1).setResultMessage(errMsg);
            } else {
                responseBuilder.setResult(-1, errMsg);
            }
            return onResult(-1, errMsg);
        }

        byte[] pinCertKeyId = cert.getKeyIdInTA(12);
        int resultCode = -1;
        WvPopupHandler progressHandler = Global.getInstance().getWVPopupHandler();
        // Progress moves to the TA-open step even when the key checks below fail.
        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_TA_OPEN);
        if (cert.getBinSignCert() == null || pinCertKeyId == null) {
            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CANNOT_QUERY_CERT);
            resultCode = -1;
        } else {
            // Both the success and the failure branch close the TA interface afterwards.
            if (TapInterface.open()) {
                String authTypeStr = StringUtil.getAuthTypeName(authType);
                try {
                    byte[] curAuthVal = currentAuthValue.getData();
                    // Pattern values go through convertPatternAuthValue first; other types use the
                    // raw bytes.
                    byte[] newAuthVal = (authType == 14 ? AuthenticationHelper.getInstance().convertPatternAuthValue(newAuthValue.getData()) : newAuthValue.getData());

                    progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_SIGNING);
                    int ret = TapInterface.changePIN(pinCertKeyId, curAuthVal, newAuthVal);
                    // Both plain arrays are zeroed right after the TA call, before its result is
                    // examined.
                    Util.memFillZero(curAuthVal, newAuthVal);

                    // A non-zero TA result fails; a TA success that saveNewCertDetailData cannot
                    // record (new type, PIN key id, storage tap) fails with a DB note; only both
                    // steps succeeding give 0.
                    if (ret != 0) {
                        errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_FAILED), authTypeStr);

                    } else if (!CertManager.saveNewCertDetailData(cert.getSubjectDn(), authType, "", pinCertKeyId, 0, "tap")) {
                        LogUtil.e(TAG, "Certificate is created but failed to insert into DB");
                        resultCode = -1;
                        errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_FAILED), authTypeStr) + " (DB 오류)";

                    } else {
                        errMsg = String.format(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_REGISTRATION_COMPLETED), authTypeStr);
                        resultCode = 0;
                    }
                } catch (KSException e) {
                    // A KSException from getData or the pattern conversion ends with the
                    // secure-data error message.
                    LogUtil.e(TAG, e.getMessage());
                    resultCode = -1;
                    errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION);
                }
                TapInterface.close();

            } else {
                errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED);
                TapInterface.close();
                resultCode = -1;
            }
        }

        // On success a pending result gets the newer-numbering type on both lists, while the
        // builder gets the old type as the added type.
        if (result != null) {
            result.setResultCode(resultCode).setResultMessage(errMsg);
            if (resultCode == 0) {
                result.setCertAuthMethod("addedAuthList", AuthenticationHelper.convAuthTypeDefineOldToNew(authType), false)
                        .setCertAuthMethod("regAuthList", AuthenticationHelper.convAuthTypeDefineOldToNew(authType), false);
            }
        } else {
            responseBuilder.setResult(resultCode, errMsg);
            responseBuilder.setIdentifier(certDn);
            if (resultCode == 0) {
                responseBuilder.setAddedAuthType(authType);
            }
        }

        return onResult(resultCode, errMsg);
    }

    /**
     * Shared by changePassword, changePattern and changePin. Request codes: PIN 118, or 218 for
     * OTP; pattern 142, or 242 for OTP; anything else 114.
     */
    private String changeAuthValueSync(String certDn, String newAuthValue, int authType) {

        TotalCert cert = CertManager.getCert(certDn);
        int requestCode;
        switch (authType) {
            case 12:
                requestCode = (cert.isOTP() ? 218 : 118);
                break;
            case 14:
                requestCode = (cert.isOTP() ? 242 : 142);
                break;
            default:
                requestCode = 114;
                break;
        }

        SKResult result = Global.getInstance().getClientContext().getResult();
        ServiceResponser.Builder responseBuilder = new ServiceResponser.Builder(requestCode)
                .setIdentifier(certDn);
        if (result != null) {
            result.setBasicCertInfo(certDn);
        }

        String authTypeStr = StringUtil.getAuthTypeName(authType);
        // Empty input fails with a message naming the auth type and authFailCount -1.
        if (StringUtil.isNull(newAuthValue)) {
            if (result != null) {
                result.setResultCode(-1).setResultMessage(String.format("변경할 %s 입력이 비어있습니다.", authTypeStr));
            } else {
                responseBuilder.setResult(-1, String.format("변경할 %s 입력이 비어있습니다.", authTypeStr));
            }
            return onResult(-1, String.format("변경할 %s 입력이 비어있습니다.", authTypeStr), -1);
        }

        int resultCode = -1;
        String errMsg;

        String proof = DebugHelper.TIMER_PW_CHANGE;
        DebugHelper.timerStart(proof);

        // checkAuthValue returning 0 means the new value already opens the certificate, so the
        // change is refused as same-value; passwords are tested with mSecureDataNew1, other types
        // with mSecureDataNew.
        if ((authType == 11 ? AuthenticationHelper.getInstance().checkAuthValue(certDn, authType, 0, ActivityMain.mSecureDataNew1)
                : AuthenticationHelper.getInstance().checkAuthValue(certDn, authType, 0, ActivityMain.mSecureDataNew)) == 0) {
            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_CHANGE_FAILED_SAME_VALUE);
        } else {
            // Passwords also pass the confirmation mSecureDataNew2; in both cases the message is
            // the helper's last message.
            if (authType == 11) {
                resultCode = AuthenticationHelper.getInstance().changeAuthValue(certDn, authType, ActivityMain.mSecureDataOld, ActivityMain.mSecureDataNew1, ActivityMain.mSecureDataNew2);
            } else {
                resultCode = AuthenticationHelper.getInstance().changeAuthValue(certDn, authType, ActivityMain.mSecureDataOld, ActivityMain.mSecureDataNew);
                if (authType == 14 && resultCode == 0) {
                    // A successful pattern change sets pattern type 33 on the certificate.
                    cert.setPatternType(33);
                }
            }
            errMsg = AuthenticationHelper.getInstance().getLastMsg();
        }

        // PIN and pattern changes clear the plain current value afterwards; a password change
        // leaves mSecureDataOld as it is.
        if (authType == 12 || authType == 14) {
            // 변경 이후 입력 정보 초기화
            ActivityMain.mSecureDataOld.clearPlain();
        }

        // Logs the time since timerStart under the TIMER_PW_CHANGE tag.
        LogUtil.d(proof, DebugHelper.timerElapsed(proof));

        if (result != null) {
            result.setResultCode(resultCode).setResultMessage(errMsg);
        } else {
            responseBuilder.setResult(resultCode, errMsg);
        }

        return onResult(resultCode, errMsg, 0);
    }

    /**
     * Runs on the calling thread despite its name; the outcome goes out through responseFromNative
     * with callbackId and null data.
     */
    private void checkAuthValueAsync(int callbackId, final String issuerDn, final int authType, final int option) {

        int resultCode = AuthenticationHelper.getInstance().checkAuthValue(issuerDn, authType, option, ActivityMain.mSecureDataOld);
        // The plain value is cleared right after the check, whatever the outcome, so every check
        // needs the value entered again.
        ActivityMain.mSecureDataOld.clearPlain();
        String resultMessage = AuthenticationHelper.getInstance().getLastMsg();

        JavaScriptApi.responseFromNative(callbackId, resultCode, resultMessage, null);
    }

    /**
     * Same check and clearing as the callback version, returned as JSON with authFailCount 0.
     */
    private String checkAuthValueSync(String issuerDn, int authType, int option) {

        int resultCode = AuthenticationHelper.getInstance().checkAuthValue(issuerDn, authType, option, ActivityMain.mSecureDataOld);
        ActivityMain.mSecureDataOld.clearPlain();

        String resultMessage = AuthenticationHelper.getInstance().getLastMsg();
        int authFailCount = 0;

        return onResult(resultCode, resultMessage, authFailCount);
    }

    /**
     * Returns true at once when the TA is loaded; otherwise resets state to none, starts
     * CertInstaller and spins until the installer writes success or fail.
     */
    private boolean installTaBlockMode() {
        if (Global.getInstance().isTaLoaded()) {
            return true;
        }

        state.set("none");

        final CertInstaller installer = new CertInstaller(Global.getInstance().getActivity(),
                (success, msg) -> {
                        if (success) {
                            state.set("success");
                        } else {
                            state.set("fail");
                        }
                });
        WvPopupHandler progressHandler = Global.getInstance().getWVPopupHandler();
        // The install step is shown only if a popup handler already exists.
        if (progressHandler != null) {
            progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_TA_INSTALL);
        }
        installer.start();

        while (state.get().equals("none")) ;

        if (state.get().equals("success")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When responseErrorIfInvalid reports true, the page gets a generic failure and signing stops.
     * Otherwise a new popup handler is created even if one exists, and its progress starts at the
     * init step.
     */
    private boolean prepareSign(TotalCert cert, ServiceResponser responser, ServiceResponser.Builder responseBuilder) {

        if (responser.responseErrorIfInvalid(cert, responseBuilder) == true) {
            JavaScriptApi.responseSign(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_FAILED), -1);
            return false;
        }

        Global.getInstance().createPopupHandler(ActivityMain.mWebView);
        WvPopupHandler progressHandler = Global.getInstance().getWVPopupHandler();

        progressHandler.getProgressPopupMsg();
        progressHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_INIT);

        return true;
    }

    private JSONArray formatMultiSignResponse(int requestCode, Vector<byte[]> signedData, Vector<JSONObject> json, String caOrg) {
        JSONArray result = null;
        try {
            result = new JSONArray();
            // For request 154 signatures come in pairs matching the plains order: index 2i is the
            // UCPID request and 2i+1 the consent for service entry i, so two entries use 0,1 and
            // 2,3. Both are URL-safe Base64 without padding or line breaks.
            if (requestCode == 154) { // 서명 결과를 JSONObject 형태로 구성
                JSONObject temp = new JSONObject();
                JSONArray signedDataList = new JSONArray();
                for (int i = 0; i < json.size(); i++) {
                    JSONObject serviceInfo = json.get(i);
                    JSONObject tempInfo = new JSONObject();
                    tempInfo.put("orgCode", serviceInfo.getString("orgCode"));
                    tempInfo.put("signedPersonInfoReq", new String(Base64.encode(signedData.get(i*2), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)));
                    tempInfo.put("signedConsent", new String(Base64.encode(signedData.get(i*2+1), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)));
                    signedDataList.put(tempInfo);
                }

                temp.put("signedDataList", signedDataList);
                temp.put("caOrg", caOrg);

                // The 154 result is an array holding a single object with signedDataList and
                // caOrg.
                result.put(temp);
            } else {
                // Other requests give one standard Base64 string per signature.
                for (int i = 0; i < signedData.size(); i++) {
                    byte[] signedObj = signedData.get(i);
                    result.put(SKUtil.bin2b64(signedObj));
                }
            }
        } catch(Exception e){
            LogUtil.e(TAG, "formatting error: " + e);
            e.printStackTrace();
            // Any error, such as a missing orgCode, returns null, which every caller reports as a
            // result-data error.
            return null;
        }
        return result;
    }

    /**
     * Reads five boolean consent flags from userAgreeInfo and three strings passed on as UTF-8
     * bytes; a missing key throws JSONException, which the signing methods turn into a 1100 reply.
     */
    private byte[] UCPIDRequestInfo(JSONObject json) throws Exception {
        JSONObject userAgreeInfo = json.getJSONObject("userAgreeInfo");

        boolean realName = userAgreeInfo.getBoolean("realName"); // 성명
        boolean gender = userAgreeInfo.getBoolean("gender"); // 성별
        boolean nationalInfo = userAgreeInfo.getBoolean("nationalInfo"); // 내국인 or 외국인 or 재외국민
        boolean birthDate = userAgreeInfo.getBoolean("birthDate"); // 생년월일
        boolean ci = userAgreeInfo.getBoolean("ci"); // CI

        String ucpidNonce = json.getString("ucpidNonce");
        String userAgreement = json.getString("userAgreement");
        String ispUrlInfo = json.getString("ispUrlInfo");

        return KSMyData.UCPIDRequestInfo(realName, gender, nationalInfo, birthDate, ci, ucpidNonce.getBytes(StandardCharsets.UTF_8), userAgreement.getBytes(StandardCharsets.UTF_8), ispUrlInfo.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Values are stored as strings, so a reply looks like
     * {"resultCode":"-1","resultMessage":"..."}; line breaks in the message go through
     * convNewLineForWeb.
     */
    private String onResult(int errCode, String msg) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("resultCode", "" + errCode);
        resultMap.put("resultMessage", "" + StringUtil.convNewLineForWeb(msg));

        return new JSONObject(resultMap).toString();
    }

    /**
     * Same shape plus authFailCount, also as a string.
     */
    private String onResult(int errCode, String msg, int cnt) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("resultCode", "" + errCode);
        resultMap.put("resultMessage", "" + StringUtil.convNewLineForWeb(msg));
        resultMap.put("authFailCount", "" + cnt);

        return new JSONObject(resultMap).toString();
    }

    private Map<String, String> convertHistory(CertUseHistoryDTO dto) {
        Map<String, String> map = new HashMap<>();
        map.put("companyId",dto.getCompanyId());
        map.put("appId",dto.getAppId());
        map.put("subjectDn",dto.getSubjectDn());

        // lastUpdateTime must parse as a long; otherwise NumberFormatException aborts the whole
        // history request.
        long timesetamp = Long.parseLong(dto.getLastUpdateTime());
        map.put("authDate", Util.getDateLocal(timesetamp));
        map.put("authTime",Util.getTimeLocal(timesetamp));
        map.put("authType",Integer.toString(dto.getAuthType()));
        map.put("successYn", dto.isSignSucceeded() ? "Y" : "N");
        map.put("companyName",dto.getCompanyName());

        // For the remote-service app name the company id is appended in parentheses, e.g. Name
        // (12345).
        if (dto.getAppName().equals(StringUtil.getString(R.string.remote_service))) {
            map.put("appName",dto.getAppName() + " (" + dto.getCompanyId() + ")");
        } else {
            map.put("appName",dto.getAppName());
        }

        return map;
    }

    private Map<String, String> convertNotiMessage(PushMsgsDTO dto) {
        Map<String, String> map = new HashMap<>();

        // A null message yields an empty map rather than an error.
        if (dto != null) {
            map.put("id", String.valueOf(dto.getSeq()));
            map.put("comp_id", dto.getCompanyId());

            long timesetamp = Long.parseLong(dto.getReceiveTime());
            map.put("recvDate", Util.getDateLocal(timesetamp));
            map.put("recvTime", Util.getTimeLocal(timesetamp));
            map.put("title", dto.getTitle());
            map.put("content", dto.getContent());
        }

        return map;
    }

    /**
     * Starts the TA registration for the password certificate and reports only through the static
     * state, success or fail. The current value comes from mSecureDataOld and the new one from
     * mSecureDataNew; the local pin shadows the static field of the same name.
     */
    private void putPwCertIntoTaAsync(final TotalCert cert, int authType) {
        final int requestType;
        byte[] pin = null;
        final byte[] newPin;
        final byte[] pwCertKeyId;
        final byte[] pwCertContent;

        try {
            pin = ActivityMain.mSecureDataOld.getData();
            newPin = ActivityMain.mSecureDataNew.getData();

        } catch (KSException e) {
            e.printStackTrace();
            // On a read failure whatever was read is zeroed and fail is written before returning,
            // which releases the caller's spin loop at once.
            Util.memFillZero(pin, null);
            state.set("fail");

            return;
        }

        // The worker gets its own copies and the originals are zeroed immediately; either callback
        // zeroes the copies once the TA step ends.
        byte[] pinForAsync = (pin != null) ? Arrays.copyOf(pin, pin.length) : null;
        byte[] newPinForAsync = (newPin != null) ? Arrays.copyOf(newPin, newPin.length) : null;
        Util.memFillZero(pin, newPin);

        // Request type 4 for pattern, 1 for every other type.
        requestType = (authType == 14) ? 4 : 1;
        // The TA step uses the password certificate's signing key and certificate.
        pwCertKeyId = cert.getBinSignKey();
        pwCertContent = cert.getBinSignCert();

        CertTZ tz = new CertTZ(cert, pwCertKeyId, pinForAsync, pwCertContent, newPinForAsync, requestType, new CertTZ.CertTZCallback() {
            @Override
            public void onCertComplete(String msg) {
                // Success also records authType as the certificate's last-used method.
                JavaScriptInterface.state.set("success");
                cert.setLastAuthType(authType);

                // 사용이 끝났으므로 값을 초기화
                Util.memFillZero(pinForAsync, newPinForAsync);
            }

            @Override
            public void onCertError(String msg) {
                JavaScriptInterface.state.set("fail");

                // 사용이 끝났으므로 값을 초기화
                Util.memFillZero(pinForAsync, newPinForAsync);
            }
        });
        // The TA work runs on a new thread, so this method returns before state changes.
        new Thread(tz).start();
    }

    /**
     * Maps cloud history action codes to display labels; empty input gives an empty string and
     * unknown codes come back unchanged.
     */
    private String convCloudCertUseHistoryAction(String action) {
        String result = "";

        if (StringUtil.isNull(action)) {
            return "";
        }

        switch (action) {
            case "GET":             result = "인증서 요청"; break;
            case "PIN_SUCCESS":     result = "간편비밀번호 일치"; break;
            case "PIN_FAIL":        result = "간편비밀번호 불일치"; break;
            case "INSERT":          result = "인증서 등록"; break;
            case "DELETE":          result = "인증서 삭제"; break;
            case "UPDATE":          result = "간편비밀번호 변경"; break;
            case "ACTIVE_CERT":     result = "인증서 활성화"; break;
            default:
                result = action;
                break;
        }

        return result;
    }

    private void showGuideCloudNotSupported(SKCallback.MessageCallback callback) {
        String msg = "클라우드 서비스는 안드로이드 N(24)버전부터 지원합니다.\n(현재 기기의 안드로이드 버전: " + Build.VERSION.SDK_INT + ")";
        // The toast duration is lengthened only for this message and restored right after.
        ToastFactory.setDuration(ToastFactory.LONG);
        ToastFactory.showI(Global.getInstance().getActivity(), msg, null);
        ToastFactory.restoreDuration();
        // callback may be null, as in the page-navigation methods; then only the toast is shown.
        if (callback != null) {
            callback.onResult(-1, msg);
        }
    }
}
