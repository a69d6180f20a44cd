/*
 * Gives a host app one shared object for reaching the library. init stores the application context
 * in Global and registers the host's TapInterface.Methods. Push token refreshes and push messages
 * are handed to FCMHelper. startStandAlone turns a public REQUEST_ constant into an internal
 * request code and opens ActivityEntryPoint with it, while the remaining methods each delegate a
 * single query. mParam is the only mutable state and lives only for the length of one
 * startStandAlone call.
 */
package com.dalronia.openpasscore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.dalronia.openpasscore.application.activity.ActivityEntryPoint;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.fcm.FCMHelper;
import com.dalronia.openpasscore.util.DeviceUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.webview.JavaScriptInterface;

public class OpenPass {
	 public final static int REQUEST_MAIN = 1;
	 public final static int REQUEST_QR_READER = 2;
	 public final static int REQUEST_CERT_LIST = 3;
	 public final static int REQUEST_REGISTER_DEVICE = 4;
	 public final static int REQUEST_OTP_LIST = 5;
	 public final static int REQUEST_CERT_HISTORY = 6;
	 public final static int REQUEST_GUIDE = 7;
	 public final static int REQUEST_CLOUD_UPLOAD = 8;
	 public final static int REQUEST_INAPP_SVC = 9;	
	 public final static int REQUEST_WEBPASS = 10;
	
	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance, and getInstance returns it.
	 */
	private static final OpenPass ourInstance = new OpenPass();
	public static final int REQUEST_CODE_MPL_EULA = 8901;
    public static final int PUSH_NOTIFICATION_ID = 8801;
    private final String TAG = "MyPass";
    /**
     * Holds the JSON argument of the current startStandAlone call; it is set at the start of that
     * call and cleared to null once the activity has been started.
     */
    private String mParam = null;

    public void handleFcmTokenRefreshed(Context context) {
        LogUtil.d(TAG, "handleFcmTokenRefreshed");
        FCMHelper.getInstance().handleTokenRefreshed(context);
    }

    public void handlePushMessage(Context context, RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "handlePushMessage");
        FCMHelper.getInstance().handleMessage(context, remoteMessage);
    }

    public void init(Context context, TapInterface.Methods methods) {
        Global.getInstance().setApplicationContext(context);
        TapInterface.registerApp(methods);
    }

    public boolean isOpenPassPushMessage(RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "isOpenPassPushMessage");
        // Returns FCMHelper.isMyMessage's result for the message checked against a fixed
        // identifier string.
        return FCMHelper.isMyMessage(remoteMessage, "126899120442");
    }

    public void startStandAlone(Context context, int request) {
        // Delegates with null JSON, so this path never adds a data extra.
        startStandAlone(context, request, null);
    }

    public void startStandAlone(Context context, int request, String jsonStr) {
        mParam = jsonStr;

        LogUtil.d(TAG, "startStandAlone: " + request);

        Intent intent = new Intent(context, ActivityEntryPoint.class);
        intent.setAction(Intent.ACTION_MAIN);

        Bundle extras = new Bundle();

        // Maps the public constant to the code the entry activity reads from the requestCode
        // extra; for example REQUEST_CERT_LIST (3) is sent as 124. REQUEST_WEBPASS and any
        // unlisted value fall to default, so the activity still starts, but its extras carry no
        // requestCode.
        switch (request) {
            case REQUEST_MAIN:
                extras.putInt("requestCode", 301);
                break;
            case REQUEST_QR_READER:
                extras.putInt("requestCode", 302);
                break;
            case REQUEST_CERT_LIST:
                extras.putInt("requestCode", 124);
                break;
            case REQUEST_REGISTER_DEVICE:
                extras.putInt("requestCode", 125);
                break;
            case REQUEST_OTP_LIST:
                extras.putInt("requestCode", 224);
                break;
            case REQUEST_CERT_HISTORY:
                extras.putInt("requestCode", 113);
                break;
            case REQUEST_GUIDE:
                extras.putInt("requestCode", 303);
                break;
            case REQUEST_CLOUD_UPLOAD:
                extras.putInt("requestCode", 354);
                // Only the cloud upload and in-app service requests forward the JSON argument, and
                // only when StringUtil.isNotNull accepts it.
                if (StringUtil.isNotNull(mParam)) extras.putString("data", mParam);
                break;
            case REQUEST_INAPP_SVC:
                extras.putInt("requestCode", 304);
                if (StringUtil.isNotNull(mParam)) extras.putString("data", mParam);
                break;
            default:
                break;
        }

        intent.putExtras(extras);
        context.startActivity(intent);

        // Clearing here keeps a later call on this shared instance from seeing a stale argument.
        mParam = null;
    }

    public static OpenPass getInstance() {
        return ourInstance;
    }

    private OpenPass() {
    }

    public boolean getAgreementStatus() {
        return JavaScriptInterface.getAgree();
    }

    public String getCertHistory(int count) {
        return TotalCertManager.getCertHistory(count, true);
    }

    public boolean isSupportedDevice() {
        // Reports support by asking DeviceUtil about the ARM architecture only.
        return DeviceUtil.isSupported(DeviceUtil.CPU_ARCH.ARM);
    }
}
