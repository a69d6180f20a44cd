/*
 * Runs an Android service that takes requests from other apps or from push-notification actions
 * one at a time, answers them, and then stops itself. onCreate registers two notification
 * channels, stores this service in Global and goes foreground. onHandleIntent routes each intent:
 * notification actions open a remote session through RemoteServiceManager, and a few codes are
 * served by handlePublicAccessibleRequest without a client context. The rest need the caller's
 * package from its "pendingActivity" PendingIntent and, except init code 101, a restored client
 * context. Replies go through ServiceResponser, LibraryAPI or the caller's ResultReceiver.
 */
package com.dalronia.openpasscore.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.cloud.EventNotifyDelgate;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.fcm.FCMHelper;
import com.dalronia.openpasscore.network.LibraryAPI;
import com.dalronia.openpasscore.network.RemoteServiceManager;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PermissionUtil;
import com.dalronia.openpasscore.util.StringUtil;

import org.json.JSONArray;

public class SKIntentService extends IntentService {
    /**
     * The no-argument constructor lets the system create the service; the name passed to
     * IntentService names its worker thread.
     */
    public SKIntentService() {
        super("SKIntentService");
    }

    public SKIntentService(String name) {
        super(name);
    }

    private static final String TAG = "SKIntentService";
    /**
     * The same ID is used by startForeground and by the check in onHandleIntent that re-posts the
     * notification, so both must stay equal.
     */
    private final int _FOREGROUND_NOTI_ID = 90001;

    /**
     * Only on Android 8.0 and later does this post the ongoing notification on the
     * "op_noti_ch_app_interface" channel and promote the service to the foreground; that channel
     * must already exist, which is why onCreate creates channels before calling this.
     */
    private void createNotificationForService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(this, "op_noti_ch_app_interface")
                    .setSmallIcon(R.drawable.plus_96_ico_w)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.noti_big))
                    .setTicker(StringUtil.getString(R.string.noti_ticker))
                    .setContentTitle(StringUtil.getString(R.string.noti_title_app_interface))
                    .setContentText(StringUtil.getMessage(StringUtil.MSG_LIST.FORESERVICE_ONGOING))
                    .build();
            startForeground(_FOREGROUND_NOTI_ID, notification);

            LogUtil.d(TAG, "foreground service started");
        }
    }

    /**
     * The caller is identified by the creator package of the PendingIntent it put under
     * "pendingActivity", not by any name string in the bundle; a missing PendingIntent or an empty
     * creator yields null, which every caller treats as a reason to stop.
     */
    private String getCallerPackageName(Bundle svcBundle) {
        PendingIntent pendingIntent = svcBundle.getParcelable("pendingActivity");
        if (pendingIntent == null) {
            LogUtil.e(TAG, "호출한 앱의 패키지명을 확인할 수 없습니다.");
            return null;
        }

        String clientPackageName = pendingIntent.getCreatorPackage();
        if (clientPackageName == null || clientPackageName.length() == 0) {
            LogUtil.e(TAG, "호출한 앱의 패키지명을 추출할 수 없습니다.");
            return null;
        }

        return clientPackageName;
    }

    /**
     * Handles init code 101: registers the caller with Global, then sets up an encrypted channel
     * from the client's public key and nonce plus a fresh nonce of this side. License failures are
     * answered with 1201 and a receiver setup failure with -1, and both stop the service at once.
     */
    private void handleInitRequest(Bundle svcBundle, String clientPackageName) {
        ServiceResponser responser = ServiceResponser.getInstance();
        ClientContext.RESULT result = Global.getInstance().addAppServiceContext(svcBundle, clientPackageName);
        switch (result) {
            case FAIL_LICENSE_DATA_NULL:
            case FAIL_LICENSE_VALIDATION_ERROR:
            case FAIL_LICENSE_PACKAGE_NAME_MISMATCH:
            case FAIL_LICENSE_PARSE_ERROR:
                LogUtil.e(TAG, "라이선스 오류가 발생하였습니다.");
                responser.response(101, 1201, "라이센스 검증 실패");
                terminateService();
                return;
            case FAIL_RESULT_RECEIVER_ERROR:
                LogUtil.e(TAG, "앱간 통신을 위한 환경(ResultReceiver) 설정 중 오류가 발생하였습니다.");
                responser.response(101, -1, "파라미터 오류");
                terminateService();
                return;
            default:
                break;
        }

        // Read only after addAppServiceContext passed, so it refers to the context just registered
        // for this caller.
        ClientContext currClientContext = Global.getInstance().getClientContext();

        String clientPublicKey = svcBundle.getString("clientPublicKey");
        String clientNonce = svcBundle.getString("clientNonce");
        // This side's nonce goes into createChannel and is also returned to the client as
        // "openpassNonce", so both ends hold both nonces.
        String openpassNonce = SKAppE2E.getInstance().createB64Nonce();

        // The same result variable is reused for the channel step, so the license check above no
        // longer affects the branches below.
        result = currClientContext.createChannel(clientPublicKey, clientNonce, openpassNonce);
        switch (result) {
            case FAIL_CHANNEL_DATA_NULL:
                responser.response(101, -1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISH_FAILED) + "\n(empty)");
                LogUtil.i(TAG, "Channel info not provided");
                break;
            case FAIL_CHANNEL_KEY_GEN:
                responser.response(101, -1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISH_FAILED) + "\n(key)");
                LogUtil.i(TAG, "Channel key generation failed");
                break;
            default:
                break;
        }

        // Channel failures are reported here through LibraryAPI as well as through responser
        // above.
        if (ClientContext.RESULT.FAIL_CHANNEL_DATA_NULL == result) {
            LibraryAPI.send(101, -1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISH_FAILED) + "\n(null)");
            LogUtil.i(TAG, "Channel info not provided");
        } else if (ClientContext.RESULT.FAIL_CHANNEL_KEY_GEN == result) {
            LibraryAPI.send(101, -1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISH_FAILED) + "\n(key)");
            LogUtil.i(TAG, "Channel key generation failed");
        } else {
            // On success the reply carries requestCode 101, resultCode 0, this side's public key
            // and nonce, and a fixed sample message encrypted with SKAppE2E under
            // "encryptedPlainText".
            Bundle resultData = new Bundle();
            resultData.putInt("requestCode", 101);
            resultData.putInt("resultCode", 0);

            resultData.putString("openpassPublicKey", currClientContext.getMyEccPubKeyInfo());
            resultData.putString("openpassNonce", openpassNonce);

            // 초기화에서 임의의 메시지 암호화해서 전달
            byte[] encryptedInitMsg = SKAppE2E.getInstance().encrypt(
                    "DalroNia".getBytes());
            resultData.putByteArray("encryptedPlainText", encryptedInitMsg);

            // No terminateService here; onHandleIntent stops the service after its switch returns.
            LibraryAPI.send(101, resultData);
            LogUtil.i(TAG, "MyPass initialized");
        }
    }

    /**
     * Lists the codes an anonymous client may still use: 133, 140, 145, 161 and 9000; any other
     * code returns false and is refused at the license check in onHandleIntent.
     */
    private boolean isPublicAccessibleRequest(int requestCode) {
        switch (requestCode) {
            // 버전 정보 조회
            case 133:
            // 인증서 저장
            case 140:
            case 145:
            // 인증서 목록 조회
            case 161:
            case 9000:
                return true;
        }

        return false;
    }

    /**
     * Runs the caller and receiver checks for every request code, so a request without
     * "pendingActivity" ends here. It answers 140, 133 and 161 straight to the caller's
     * ResultReceiver without restoring a client context. True tells onHandleIntent to return;
     * false, including after a failed receiver setup, lets normal dispatch go on.
     */
    private boolean handlePublicAccessibleRequest(Bundle svcBundle) {
        int requestCode = svcBundle.getInt("requestCode");

        String clientPackageName;
        if ((clientPackageName = getCallerPackageName(svcBundle)) == null) {
            terminateService();
            return true;
        }

        // The wrapper unparcels the caller's receiver with the caller's class loader; see
        // SKResultReceiverWrapper.
        SKResultReceiverWrapper rcvWrapper = new SKResultReceiverWrapper();
        if (!rcvWrapper.setResultReceiver(Global.getInstance().getContext(), svcBundle, clientPackageName)) {
            LogUtil.e(TAG, "결과 응답을 위한 ResultReceiver 설정에 실패하였습니다.");
            terminateService();

            return false;
        }

        switch (requestCode) {
            case 140: {
                // 전달받은 인증서를 저장한다.
                int jobStatus = CertManager.saveCertIntoPreferences(svcBundle);
                switch (jobStatus) {
                    case 0: {
                        LibraryAPI.send(rcvWrapper.getResultReceiver(), requestCode, jobStatus, "성공");
                        break;
                    }
                    case 1100: {
                        LibraryAPI.send(rcvWrapper.getResultReceiver(), requestCode, jobStatus, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INVALID_REQUEST));
                        break;
                    }
                    default: {
                        LibraryAPI.send(rcvWrapper.getResultReceiver(), requestCode, jobStatus, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED));
                        break;
                    }
                }
                terminateService();
                return true;
            }
            case 133: {
                // The version query is answered with a fixed string and resultCode 0.
                LibraryAPI.send(rcvWrapper.getResultReceiver(), requestCode, 0, "2.5.-1");
                terminateService();
                return true;
            }
            case 161: {
                SKResult result = new SKResult();
                result.setRequestCode(requestCode);

                // Only storage values 0 and 1 need a storage permission; any other value skips the
                // check. For example storage 2 without permission still lists certificates, while
                // storage 1 without permission gets 1301.
                int storage = svcBundle.getInt("storage");
                // Either the permissions in PERMISSION_LIST_STORAGE or WRITE_EXTERNAL_STORAGE is
                // enough.
                boolean storageGranted = PermissionUtil.isPermissionAllowed(PermissionUtil.PERMISSION_LIST_STORAGE)
                        || PermissionUtil.isPermissionAllowed("android.permission.WRITE_EXTERNAL_STORAGE");

                // 저장소(0, 1)를 대상으로 하는 경우에는 저장소 권한이 필요함
                if ((storage != 1 && storage != 0) || storageGranted) {
                    // The delegate's callback is empty; the reply is built in the completion
                    // callback passed to TotalCertManager.init instead.
                    EventNotifyDelgate delegate = new EventNotifyDelgate(() -> {
                    });

                    LogUtil.d(TAG, "TotalCertManager.init");
                    // The reply and terminateService happen inside the callback, whenever init
                    // invokes it; code and msg are ignored and the reply always carries resultCode
                    // 0 with the current brief certificate list.
                    TotalCertManager.init(delegate, 0,
                            (code, msg) -> {
                                LogUtil.d(TAG, "TotalCertManager.init done");
                                JSONArray briefCertsInfo = CertManager.getBriefCertsInfo();
                                result.setResultCode(0).setResultMessage("성공").setBriefCertsInfo(briefCertsInfo);

                                Bundle resultBundle = new Bundle();
                                resultBundle.putInt("requestCode", requestCode);
                                resultBundle.putInt("resultCode", result.getResultCode());
                                resultBundle.putString("resultData", result.getResult());
                                LibraryAPI.send(rcvWrapper.getResultReceiver(), requestCode, resultBundle);
                                terminateService();
                            });
                    return true;
                }

                // Reached only for storage 0 or 1 without permission; the caller gets 1301 with a
                // permission-required message.
                result.setResultCode(1301)
                        .setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_PERMISSION_REQUIRED));
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("requestCode", requestCode);
                resultBundle.putInt("resultCode", result.getResultCode());
                resultBundle.putString("resultData", result.getResult());
                LibraryAPI.send(rcvWrapper.getResultReceiver(), requestCode, resultBundle);
                terminateService();
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the foreground notification (true drops it) on the versions where it was started,
     * then stops the service.
     */
    private void terminateService() {
        LogUtil.i(TAG, "terminateService");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    /**
     * Creates the channels before createNotificationForService, because the foreground
     * notification posts to "op_noti_ch_app_interface"; "op_noti_ch_push" uses high importance for
     * push messages, the service channel low importance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.i(TAG, "Notification Channel created");

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 오픈패스 푸시 수신용 채널
            {
                NotificationChannel openpassPushChannel =
                        new NotificationChannel(
                                "op_noti_ch_push",
                                StringUtil.getString(R.string.noti_channel_name_push),
                                NotificationManager.IMPORTANCE_HIGH);
                openpassPushChannel.setDescription(StringUtil.getString(R.string.noti_channel_desc_push));
                notificationManager.createNotificationChannel(openpassPushChannel);
            }

            // 오픈패스와 앱간 통신을 위한 서비스용 채널
            {
                NotificationChannel appCentricChannel = new NotificationChannel(
                        "op_noti_ch_app_interface",
                        StringUtil.getString(R.string.noti_channel_name_app_interface),
                        NotificationManager.IMPORTANCE_LOW);
                appCentricChannel.setDescription(StringUtil.getString(R.string.noti_channel_desc_app_interface));
                notificationManager.createNotificationChannel(appCentricChannel);
            }
        }

        // Global gets this service and the application context before any request code runs.
        Global.getInstance().setServiceContext(this);
        Global.getInstance().setApplicationContext(this.getApplicationContext());

        createNotificationForService();

        LogUtil.i(TAG, "SKIntentService started.");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        LogUtil.i(TAG, "SKIntentService processing...");

        // If the foreground notification is no longer shown, it is posted again before any work
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FCMHelper.isNotificationActive(_FOREGROUND_NOTI_ID)) {
            LogUtil.e(TAG, "Notification is not shown.");
            createNotificationForService();
        }

        // A null intent or one without extras has no receiver to answer, so the service just
        // stops.
        if (intent == null) {
            terminateService();
            return;
        }

        Bundle svcBundle = intent.getExtras();
        if (svcBundle == null) {
            terminateService();
            return;
        }

        // 푸시 알림에서 전달된 action 처리
        String action = intent.getAction();
        // Both notification actions register a remote context with their own action type, dismiss
        // the notification on Android 12 and later, init RemoteServiceManager with "channel" and
        // open a socket to "gateway". MSG keeps the service running once the socket is open and
        // stops only on failure; NO stops right after, whatever the result.
        if (action != null) {
            if (action.equals("com.dalronia.openpasscore.NOTIFICATION_MSG")) {
                Global.getInstance().addRemoteServiceContext(svcBundle, Constant.REMOTE_SERVICE_ACTION.MSG);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    FCMHelper.dismissNotification();
                }

                String channel = svcBundle.getString("channel");
                RemoteServiceManager remoteService = RemoteServiceManager.getInstance();
                remoteService.init(channel);

                if (remoteService.prepareRemoteServiceSession()) {
                    String gateway = svcBundle.getString("gateway");
                    remoteService.openSocket(gateway);
                } else {
                    LogUtil.e(TAG, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISH_FAILED));
                    terminateService();
                }

                return;
            } else if (action.equals("com.dalronia.openpasscore.NOTIFICATION_NO")) {
                Global.getInstance().addRemoteServiceContext(svcBundle, Constant.REMOTE_SERVICE_ACTION.NO);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    FCMHelper.dismissNotification();
                }

                String channel = svcBundle.getString("channel");
                RemoteServiceManager remoteService = RemoteServiceManager.getInstance();
                remoteService.init(channel);

                if (remoteService.prepareRemoteServiceSession()) {
                    String gateway = svcBundle.getString("gateway");
                    remoteService.openSocket(gateway);
                } else {
                    LogUtil.e(TAG, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISH_FAILED));
                }

                terminateService();

                return;
            }
        }

        // A missing "requestCode" reads as 0, which matches no case below and is logged as
        // unexpected if it reaches the switch.
        int requestCode = svcBundle.getInt("requestCode");

        LogUtil.i(TAG, "requestCode(svc) : " + String.valueOf(requestCode));

        // True means the request was answered or the service was stopped, so nothing more runs.
        if (handlePublicAccessibleRequest(svcBundle)) {
            return;
        }

        // 호출한 앱의 패키지명 추출
        ServiceResponser responser = ServiceResponser.getInstance();
        String clientPackageName = getCallerPackageName(svcBundle);
        if (clientPackageName == null) {
            responser.response(requestCode, 1201, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CALLER_NOT_IDENTIFIED));
            terminateService();
            return;
        }

        LogUtil.d(TAG, "호출한 앱의 패키지명 : " + clientPackageName);
        // The identified package is written into the bundle before it is passed to
        // restoreCallerContextForAppToApp and handleInitRequest.
        svcBundle.putString("clientPackageName", clientPackageName);

        // 레퍼런스 갱신
        Global.getInstance().setServiceContext(this);
        Global.getInstance().setApplicationContext(this.getApplicationContext());

        // 초기화 요청 이외에는 클라이언트 컨텍스트를 복원
        if (requestCode != 101) {
            // Every code except 101 needs the context set up by an earlier init; if it cannot be
            // restored the caller gets 1108 and the service stops.
            boolean isContextSuccessfullyRestored = Global.getInstance().restoreCallerContextForAppToApp(
                    this,
                    svcBundle,
                    clientPackageName,
                    requestCode);

            ClientContext clientContext = Global.getInstance().getClientContext();
            if (!isContextSuccessfullyRestored) {
                LogUtil.e(TAG, "client context restoration failed.");

                responser.response(requestCode, 1108, "MyPass가 초기화되지 않았거나 강제 종료 되었습니다.");
                terminateService();
                return;
            }

            // An anonymous client may only use the codes in isPublicAccessibleRequest; anything
            // else gets 1201.
            if (clientContext.isAnonymousClient() && !isPublicAccessibleRequest(requestCode)) {
                LogUtil.e(TAG, "라이센스 검증 실패");
                responser.response(requestCode, 1201, "라이센스 검증 실패");
                return;
            }

            // Parameters left over from the previous request are cleared before dispatch.
            Global.getInstance().getClientContext().clearParameter();
        }

        switch (requestCode) {
            case 101:
                handleInitRequest(svcBundle, clientPackageName);
                break;

            case 103:
            case 104:
            case 106:
            case 107:
            case 109:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 132:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
            case 141:
            case 142:
            case 143:
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
            case 213:
            case 217:
            case 218:
            case 224:
            case 226:
            case 230:
            case 241:
            case 242:
            case 243:
            case 244:
                // These codes are answered with 1400 and a fixed success message, with no further
                // work here.
                responser.response(requestCode, 1400, "성공");
                break;

            case 120:
            case 121:
            case 220:
            case 221: {
                // -1 gives 1302 (biometrics not supported), 0 gives 1303 (none registered), and
                // any other value gives 1400.
                int resultStatus = CertManager.isFingerPrintSupport();
                switch (resultStatus) {
                    case -1: {
                        responser.response(requestCode,
                                1302,
                                StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_SUPPORTED));
                        break;
                    }
                    case 0: {
                        responser.response(requestCode,
                                1303,
                                StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_REGISTERED));
                        break;
                    }
                    default: {
                        responser.response(requestCode, 1400, "성공");
                        break;
                    }
                }
                break;
            }

            case 131:
                // Code 131 is only logged; the caller gets no reply.
                LogUtil.e(TAG, "Deprecated request: " + requestCode);
                break;

            case 9000:
                // Code 9000 is answered through an SKResult with resultCode 0.
                responser.response(new SKResult(requestCode, 0, "성공"));
                break;

            default:
                LogUtil.e(TAG, "Unexpected request: " + requestCode);
                break;
        }

        // Shared stop point for every branch of the switch, including init.
        terminateService();
    }
}
