/*
 * Runs the intro screen's startup: onCreateView shows or hides the intro image depending on the
 * launch action, resets a three-slot progress array and calls initialize. initialize loads the
 * certificate library, makes sure a device key is stored, registers the device when agreed, purges
 * old usage history and, for push launches, opens a remote session socket. A Handler polls the
 * progress array and, once every slot is set, adds the WEB_VIEW fragment, unless the app was
 * launched by push. For push flows, initRemoteAuth instead turns a request map into bundle
 * parameters for the shared ClientContext and adds WEB_VIEW itself. Error dialogs tagged
 * error_finish end the activity from their positive button.
 */
package com.dalronia.openpasscore.application.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvetra.ks.KSCertificateManager;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.SKConstant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.database.dao.CertUseHistoryDAO;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.network.RemoteServiceManager;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.util.DeviceUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.webview.JavaScriptInterface;

import java.util.Arrays;
import java.util.Map;

public class FMIntro extends FMBase {

    private final String TAG = FMIntro.class.getSimpleName() ;
    /**
     * These constants index mInitResults, and STEP_CNT sets its length, so a new step needs a new
     * index below it and a higher count.
     */
    private final int STEP_INIT_CERT_LIB = 0;
    private final int STEP_INIT_DEVICE_INFO = 1;
    private final int STEP_PREPARE_WEBSOCKET = 2;
    private final int STEP_CNT = 3;

    /**
     * Both fields are static, so each onCreateView replaces the view and image seen by every
     * instance.
     */
    public static View mView;
    public static ImageView imageView;
    /**
     * Holds one flag per startup step, allocated all false in onCreateView. The handler treats the
     * screen as ready only when every slot is true. STEP_PREPARE_WEBSOCKET is also set by
     * initRemoteAuth.
     */
    boolean[] mInitResults;
    /**
     * Holds the fragment arguments from onCreate. initialize reads action, channel and gateway
     * from it, and initRemoteAuth writes its request parameters into the same object.
     */
    private Bundle mBundle = null;

    // region 초기화 컴포넌트
    private final Handler mInitFinishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 0 is handled. Each pass scans every flag and logs each unfinished index.
            // If any flag is false, it reposts itself after 10 ms, so polling continues until all
            // steps are done.
            if (msg.what == 0) {
                boolean isInit = true;
                for(int i=0; i< mInitResults.length ; i++){
                    if(!mInitResults[i]) {
                        LogUtil.d(TAG, "initializing: " + i);
                        isInit = false;
                    }
                }

                LogUtil.d(TAG, "initialized");

                if(isInit){
                    // Clearing the queued what-0 messages keeps a later pass from adding the
                    // WEB_VIEW fragment a second time.
                    mInitFinishHandler.removeMessages(0);

                    ClientContext context = Global.getInstance().getClientContext();
                    // Push launches skip the web view here, because initRemoteAuth adds it once
                    // the remote request arrives. A null ClientContext is treated as a normal
                    // launch.
                    if (context == null || context.getType() != Constant.LAUNCH_TYPE.PUSH) {
                        addFragment(R.id.main_container, "WEB_VIEW", mBundle, true, false, "WEB_VIEW");
                        LogUtil.d(DebugHelper.TIMER_INIT, DebugHelper.timerElapsed(DebugHelper.TIMER_INIT));
                    }
                }else{
                    mInitFinishHandler.sendEmptyMessageDelayed(0, 10);
                }
            }
            return true;
        }
    }); // 끝 - 초기화 완료 핸들러

    private void initCertificateManager(int step) {
        LogUtil.d(TAG, "[STEP] init("+step+")");

        // Only -3700 and -3701 are accepted, and any other return shows the error_finish dialog.
        // Because of short-circuiting, libInitialize runs a second time only when the first result
        // isn't -3700. The flag below is set either way, so a failed load doesn't stall the
        // handler; the dialog is what ends the activity.
        if(KSCertificateManager.libInitialize(Global.getInstance().getApplicationContext()) != -3700
        && KSCertificateManager.libInitialize(Global.getInstance().getApplicationContext()) != -3701){
            new FMDialog().setTag("error_finish")
                    .setMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_LIB_NOT_FOUND))
                    .setOnButtonClickListener(new FMDialog.OnClickListener() {
                        @Override
                        public void onClickNegative(DialogInterface dialog, int which) {
                        }
                        @Override
                        public void onClickPositive(DialogInterface dialog, int which) {
                            Global.getInstance().finishActivity();
                        }
                    }).show();
        }

        mInitResults[step] = true;
    }

    private void initDeviceInfo(int step){
        LogUtil.d(TAG, "[STEP] init("+step+")");

        DebugHelper.timerStart(DebugHelper.TIMER_INIT_DEVICE);
        String strDeviceKey = PreferencesUtil.getString("DEV_KEY", "");
        String strDeviceKeyType = PreferencesUtil.getString("DEV_KEY_TYPE", "");

        // Regeneration is skipped only when both preference values pass StringUtil.isNotNull.
        // Otherwise DeviceUtil.saveDeviceKeyIntoPreference runs. Both paths mark the step done and
        // log the device timer.
        if(StringUtil.isNotNull(strDeviceKey) && StringUtil.isNotNull(strDeviceKeyType)){
            mInitResults[step] = true;
            LogUtil.d(DebugHelper.TIMER_INIT_DEVICE, DebugHelper.timerElapsed(DebugHelper.TIMER_INIT_DEVICE));
            return;
        }

        DeviceUtil.saveDeviceKeyIntoPreference();

        mInitResults[step] = true;
        LogUtil.d(DebugHelper.TIMER_INIT_DEVICE, DebugHelper.timerElapsed(DebugHelper.TIMER_INIT_DEVICE));
    }

    private void initialize() {
        LogUtil.d(TAG, "[STEP] init");

        DebugHelper.timerStart(DebugHelper.TIMER_INIT_NATIVE_LIB);
        // This message is queued before any step runs. That is harmless, since the handler only
        // reads flags and reposts in 10 ms while any step is unfinished.
        mInitFinishHandler.sendEmptyMessageDelayed(0,100);

        String action = "";
        // NOTE. Intent 정보는 여기서 확인한다.
        if(mBundle!= null) action = mBundle.getString("action");

        initCertificateManager(STEP_INIT_CERT_LIB);
        LogUtil.d(DebugHelper.TIMER_INIT_NATIVE_LIB, DebugHelper.timerElapsed(DebugHelper.TIMER_INIT_NATIVE_LIB));

        // Both branches queue another what-0 message after 100 ms, so two are pending. The first
        // handler pass that finds all flags set removes the rest.
        if("com.dalronia.openpasscore.NOTIFICATION_YES".equals(action)) {
            Message msg = mInitFinishHandler.obtainMessage();
            msg.obj = false;
            mInitFinishHandler.sendMessageDelayed(msg, 100);
        }else{
            mInitFinishHandler.sendEmptyMessageDelayed(0,100);
        }

        initDeviceInfo(STEP_INIT_DEVICE_INFO);
        // Registration runs only when the agreement flag is set, and only after initDeviceInfo has
        // checked or written the device key preferences.
        if(JavaScriptInterface.getAgree()){
            JavaScriptInterface.initRegDevice();
            JavaScriptInterface.initRegFcm();
        }

        new CertUseHistoryDAO().purgeOldData(30);
        // The step is marked done before the push session below is prepared, so the handler's
        // readiness never waits on the socket.
        mInitResults[STEP_PREPARE_WEBSOCKET] = true;

        // 바로 푸시클라이언트 준비
        if ("com.dalronia.openpasscore.NOTIFICATION_YES".equals(action)
            && Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.PUSH) {
            // channel and gateway come from the launch arguments. init runs first, and the socket
            // opens only if prepareRemoteServiceSession returns true.
            String channelID = mBundle.getString("channel");
            RemoteServiceManager remoteServiceManager = RemoteServiceManager.getInstance();
            remoteServiceManager.init(channelID);
            boolean result = remoteServiceManager.prepareRemoteServiceSession();
            if(result){
                LogUtil.d(DebugHelper.TIMER_PUSH_ACCEPT, "Gateway key generated: " + DebugHelper.timerElapsed(DebugHelper.TIMER_PUSH_ACCEPT));
                remoteServiceManager.openSocket(mBundle.getString("gateway"));
            }else{
                // A failed session shows error_finish. Its positive button ends the activity and
                // its negative button does nothing.
                new FMDialog().setTag("error_finish")
                        .setMessage(StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISH_FAILED))
                        .setOnButtonClickListener(new FMDialog.OnClickListener() {
                            @Override
                            public void onClickNegative(DialogInterface dialog, int which) {
                            }
                            @Override
                            public void onClickPositive(DialogInterface dialog, int which) {
                                Global.getInstance().finishActivity();
                            }
                        }).show();
            }
        }

    } // 끝 - 초기화 루틴

    /**
     * Converts a remote request map into the shared parameter bundle, stores it on the
     * ClientContext and adds WEB_VIEW. Returns null on success. When message decoding fails in ops
     * 7 to 9, it records an SKResult with code 1100 and returns that error text. op_code and
     * sel_cert_dn must be present, since toString is called on them directly.
     */
    public String initRemoteAuth(Map<String, Object> map){
        int requestCode = SKConstant.REQUEST_CODE_UNDEFINED;
        int dum_length = 0;

        int opCode = Integer.parseInt(map.get("op_code").toString());

        String message = null;
        String messageDigest = null;
        String dum_data = null;
        ClientContext clientContext = Global.getInstance().getClientContext();

        // Ops 1 to 6 only pick a request code and keep message as the raw map value. An unknown op
        // code keeps REQUEST_CODE_UNDEFINED and still continues.
        switch(opCode){
            case 1:
                requestCode = SKConstant.REQUEST_CODE_ZENVOTRO_FULL_SIGN;
                break;

            case 2:
                requestCode = SKConstant.REQUEST_CODE_CMS_FULL_SIGN;
                break;

            case 3:
                requestCode = SKConstant.REQUEST_CODE_P58;
                break;

            case 4:
                requestCode = SKConstant.REQUEST_CODE_RANDOM_ZENVOTRO;
                break;

            case 5:
                requestCode = SKConstant.REQUEST_CODE_CMS_COMPACT_SIGN;
                break;

            case 6:
                requestCode = SKConstant.REQUEST_CODE_MAKE_OTP_VALUE;
                break;

            case 7:
            case 8:

                if(opCode == 7) requestCode = SKConstant.REQUEST_CODE_SIGN_HASH_ZENVOTRO;
                else requestCode = SKConstant.REQUEST_CODE_RANDOM_HASH_ZENVOTRO;

                // Hash ops decode the base64 message and keep the decoded text as messageDigest.
                // message is then replaced with a dummy built from dum_length, the byte 0x3f and
                // the first byte of dum_data. For example, op_code 7 with dum_length "32" gives
                // REQUEST_CODE_SIGN_HASH_ZENVOTRO and a dummy requested at length 32. If any of
                // the three keys is missing, the raw message is used later.
                if(map.get("message")!= null
                        && map.get("dum_data") != null
                        && map.get("dum_length") != null ) {
                    try {
                        message = new String(SKUtil.b642bin(map.get("message").toString()));
                        messageDigest = message;
                        dum_data = map.get("dum_data").toString();
                        dum_length = Integer.parseInt(map.get("dum_length").toString());
                        message = CertManager.generateDummyForHashSign(dum_length, (byte)0x3f, dum_data.getBytes()[0]);
                    } catch (Exception e) {
                        String errmsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INVALID_REQUEST) + "\n(파라메터 오류)";
                        SKResult result = new SKResult();
                        result.setResultCode(1100);
                        result.setResultMessage(errmsg);
                        clientContext.setResult(result);

                        return errmsg;
                    }

                }
                break;

            case 9:
                requestCode = SKConstant.REQUEST_CODE_SIGN_HASH_CMS_WITH_TIME;
                try {
                    // Unlike ops 7 and 8, message is required here: a missing key throws and is
                    // reported as the same 1100 parameter error.
                    message = new String(SKUtil.b642bin(map.get("message").toString()));
                } catch (Exception e) {
                    String errmsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INVALID_REQUEST) + "\n(파라메터 오류)";
                    SKResult result = new SKResult();
                    result.setResultCode(1100);
                    result.setResultMessage(errmsg);
                    clientContext.setResult(result);
                    return errmsg;
                }
                break;
            default:

        }

        // Only ops 7 to 9 can set message by decoding; all others use the raw string. When the key
        // is absent, the bundle gets a null message.
        if(message == null && map.get("message")!= null ) message= map.get("message").toString();
        String sel_cert_dn = map.get("sel_cert_dn").toString();
        Object serial = map.get("serial");
        Object policy_mode = map.get("policyMode");
        Object policy_list = map.get("policyList");
        Object auth_select = map.get("authSelect");
        Object auth_allow = map.get("authAllow");
        Object ui = map.get("ui");
        Object link = map.get("link");
        Object version = map.get("version");
        Object logo_url = map.get("logo_url");
        Object logo_height = map.get("logo_height");

        // cn=으로 시작하지 않는 DN은 base64로 인코딩된 값으로 보고 디코딩한다.
        if(!sel_cert_dn.toLowerCase().startsWith("cn=")) {
            sel_cert_dn = new String(Base64.decode(sel_cert_dn,Base64.DEFAULT));
        }

        // Missing optional keys get defaults: policyMode "0", policyList empty, authSelect,
        // authAllow, link and version 0, ui 1, logo_height -1. serial and logo_url are left out
        // entirely. Numeric values must parse as integers, or parseInt throws out of this method.
        mBundle.putInt("op_code", opCode);
        mBundle.putInt("requestCode", requestCode);
        mBundle.putString("message", message);
        if(messageDigest != null) mBundle.putString("messageDigest", messageDigest);
        mBundle.putString("dum_data", dum_data);
        mBundle.putInt("dum_length", dum_length);
        mBundle.putString("sel_cert_dn", sel_cert_dn);
        // The same DN is stored under both sel_cert_dn and subjectDn.
        mBundle.putString("subjectDn", sel_cert_dn);
        mBundle.putString("policyMode", policy_mode== null ? String.valueOf(0) : policy_mode.toString());
        mBundle.putString("policyList", policy_list== null ? "" :policy_list.toString());
        mBundle.putInt("authSelect", auth_select== null ? 0 : Integer.parseInt(auth_select.toString()));
        mBundle.putInt("authAllow", auth_allow == null ? 0 : Integer.parseInt(auth_allow.toString()));
        mBundle.putInt("ui", ui== null ? 1 : Integer.parseInt(ui.toString()));
        mBundle.putInt("link", link== null ? 0 : Integer.parseInt(link.toString()));
        mBundle.putInt("version", version== null ? 0 : Integer.parseInt(version.toString()));

        if(serial != null) mBundle.putString("serial", serial.toString());
        if(logo_url != null) mBundle.putString("logo_url", logo_url.toString());
        mBundle.putInt("logo_height", logo_height== null ? -1 : Integer.parseInt(logo_height.toString()));

        // The fragment's own arguments are passed here and to the WEB_VIEW fragment, so launch
        // keys such as action stay next to the new ones.
        clientContext.setParameter(mBundle);

        // NOTE. v2 로직인 경우 취소 메시지를 등록한다.
        if (mBundle.getInt("version", 1) == 2) {
            String msg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED);
            SKResult result = new SKResult();
            result.setResultCode(1600);
            result.setResultMessage(msg);
            clientContext.setResult(result);
        }
        // This flag is set here too, although initialize already marks it. WEB_VIEW is then added
        // directly, not through the handler.
        mInitResults[STEP_PREPARE_WEBSOCKET] = true;

        addFragment(R.id.main_container, "WEB_VIEW", mBundle, true, false, "WEB_VIEW");
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments may be null, so initialize and onCreateView check for null before reading
        // action.
        mBundle = getArguments();
        LogUtil.d(TAG, "[STEP] start");

        // Starts the overall timer that the handler logs when it adds the web view.
        DebugHelper.timerStart(DebugHelper.TIMER_INIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.op_fm_intro, container, false);

        String action = "";
        // NOTE. Intent 정보는 여기서 확인한다.
        if(mBundle!= null) action = mBundle.getString("action");

        imageView = mView.findViewById(R.id.iv_image_view);

        // Deep-link and notification launches hide the intro image. Every other action shows it,
        // including the empty action used when there are no arguments.
        switch (action) {
            case Intent.ACTION_VIEW:
            case "com.dalronia.openpasscore.NOTIFICATION_YES":
            case "com.dalronia.openpasscore.NOTIFICATION_NO":
                imageView.setVisibility(View.GONE);
                break;
            default:
                imageView.setVisibility(View.VISIBLE);
                break;
        }

        // The flags are reset before initialize so that every step, and the handler's polling,
        // start from false.
        mInitResults = new boolean[STEP_CNT];
        Arrays.fill(mInitResults, false);

        // All startup steps run synchronously here. The handler messages they post are delayed by
        // 100 ms.
        initialize();

        return mView;

    }




}
