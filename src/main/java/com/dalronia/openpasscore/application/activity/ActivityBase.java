/*
 * Base activity whose subclasses share cloud-registration screens shown in a WebView and the start
 * and stop of the V3MobilePlusCtl controller. The Client.Delegate callbacks prepare the WebView on
 * first use and hand their completion callbacks to CloudRegisterJsReceiver, so the page's
 * JavaScript can answer them. Each callback then loads a page, and CustomWebViewClient reports
 * page events back here. Page-finish handling depends on moHelper being created before the first
 * auth page loads. The controller is started from onResume and stopped from onDestroy, but only in
 * ActivityMain.
 */
package com.dalronia.openpasscore.application.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.interfaces.V3MobilePlusCtl;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.cloud.MoTransactionHelper;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PermissionUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.webview.CustomWebViewClient;
import com.dalronia.openpasscore.webview.SKKeypadBridge2;
import com.dalronia.openpasscore.webview.WebChromeClientBuilder;
import com.dalronia.openpasscore.webview.cloud.CloudRegisterJsCaller;
import com.dalronia.openpasscore.webview.cloud.CloudRegisterJsReceiver;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;
import com.seltavel.cloud.AcquiredUserInfo;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.PhoneNumberProofMethod;
import com.seltavel.cloud.PhoneNumberProofTransaction;

import java.util.function.BiConsumer;

import android.annotation.SuppressLint;
import shared.V3MobilePlusListener;

public class ActivityBase extends AppCompatActivity implements V3MobilePlusListener, Client.Delegate, CustomWebViewClient.OnCustomWebViewClientListener {
    private final String TAG = "ActivityBase";
    /**
     * Request codes matched in onActivityResult; REQUEST_SETTINGS_STORAGE has no case there, so
     * its results fall through to the superclass.
     */
    public static final int REQUEST_SETTINGS_STORAGE = 112;
    public static final int REQUEST_SETTINGS_NOTIFICATION = 113;
    public static final int REQUEST_GOOGLE_PLAY_UPDATE = 9101;

    /**
     * Local asset folder for the bundled cloud pages; HTML_EULA is a server-relative path instead
     * and is joined to a host in proceedToUserAgreement.
     */
    private static final String HTML_ROOT = "file:///android_asset/00000/single/html/";
    public static final String HTML_EULA = "/notice/html/conditionsOfUse.html";
    public static final String HTML_USER_INFO = HTML_ROOT + "cloud_login.html";
    public static final String HTML_MO1 = HTML_ROOT + "cloud_auth_1.html";
    public static final String HTML_MO2 = HTML_ROOT + "cloud_auth_2.html";

    /**
     * Chooses the slide direction in animate; onPageFinished sets it back to false after every
     * page load.
     */
    boolean isBack = false;

    CloudRegisterJsCaller jsCaller;
    CloudRegisterJsReceiver jsReceiver;
    MoTransactionHelper moHelper;
    public WebView mMoWebView;

    /**
     * Picks an animation from two flags: back navigation leaving slides out right, back entering
     * slides in left, and forward navigation uses the mirror pair.
     */
    private void animate(WebView webView, boolean isLeave) {
        int anim;
        if (isBack) {
            anim = isLeave ? R.anim.slide_out_right : R.anim.slide_in_left;
        }
        else {
            anim = isLeave ? R.anim.slide_out_left : R.anim.slide_in_right;
        }

        webView.startAnimation(AnimationUtils.loadAnimation(Global.getInstance().getApplicationContext(), anim));
    }

    /**
     * Sets up the shared WebView on first use, so the delegate callbacks call it only while
     * mMoWebView is null.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Each subclass puts the WebView in its layout under a different id, so the view id is
        // chosen by the runtime class.
        if (this instanceof ActivityEntryPoint) {
            mMoWebView = findViewById(R.id.trans_webview);
        }
        else if (this instanceof ActivityMain) {
            mMoWebView = findViewById(R.id.main_webview);
        }
        else {
            mMoWebView = findViewById(R.id.webview);
        }

        jsReceiver = new CloudRegisterJsReceiver(this);
        jsCaller = new CloudRegisterJsCaller(mMoWebView);

        mMoWebView.getSettings().setJavaScriptEnabled(true);
        mMoWebView.getSettings().setLoadWithOverviewMode(true);
        mMoWebView.getSettings().setUseWideViewPort(true);
        mMoWebView.getSettings().setLoadWithOverviewMode(true);
        mMoWebView.getSettings().setBuiltInZoomControls(false);
        mMoWebView.getSettings().setSupportZoom(false);
        mMoWebView.setHorizontalScrollBarEnabled(false);
        mMoWebView.getSettings().setTextZoom(100);
        mMoWebView.setWebViewClient(new CustomWebViewClient(this));
        // The same receiver object is exposed to page scripts under two names, so pages calling
        // either name reach the same stored processors.
        mMoWebView.addJavascriptInterface(jsReceiver, "AppInterface");
        mMoWebView.addJavascriptInterface(jsReceiver, "conditionsOfUse");
        mMoWebView.addJavascriptInterface(new SKKeypadBridge2(), "keypadARD");

        mMoWebView.clearHistory();
        mMoWebView.clearCache(true);
        // Returning true consumes every long press, so the WebView shows no default long-press
        // selection or menu.
        mMoWebView.setOnLongClickListener(v -> true);
        mMoWebView.setLongClickable(false);
        mMoWebView.setHapticFeedbackEnabled(false);

        WebChromeClientBuilder webChromeClientBuilder = new WebChromeClientBuilder();
        WebChromeClient chromeClient = webChromeClientBuilder.build();
        mMoWebView.setWebChromeClient(chromeClient);


        BuildConfigImpl.initDebuggingSupport(this);
        BuildConfigImpl.initDebuggingSupport(mMoWebView);
    }

    /**
     * Can be called from any thread: the helper is cancelled directly, while the view is cleared
     * on the UI thread as WebView requires.
     */
    public void cancelCloudRegistration() {
        if (moHelper != null) {
            moHelper.cancel();
        }

        runOnUiThread(() -> {
            if (mMoWebView != null) {
                mMoWebView.clearView();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult (" + requestCode + "/" + resultCode + ")");
        // A Play update result other than RESULT_OK, for example requestCode 9101 with
        // RESULT_CANCELED, closes the app activity through Global. The notification-settings
        // result is taken without any action.
        switch (requestCode) {
        case REQUEST_SETTINGS_NOTIFICATION:
            break;
        case REQUEST_GOOGLE_PLAY_UPDATE:
            switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                Global.getInstance().finishActivity();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        
        LogUtil.v(TAG, "getPackageName : " + this.getPackageName());

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // only updates its name and description, so running this on every onCreate is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.i(TAG, "Notification Channel created");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notiChannelPush = new NotificationChannel(
                    "op_noti_ch_push",
                    StringUtil.getString(R.string.noti_channel_name_push),
                    NotificationManager.IMPORTANCE_HIGH);
            notiChannelPush.setDescription(StringUtil.getString(R.string.noti_channel_desc_push));
            notificationManager.createNotificationChannel(notiChannelPush);

            NotificationChannel notiChannelAppIf = new NotificationChannel(
                    "op_noti_ch_app_interface",
                    StringUtil.getString(R.string.noti_channel_name_app_interface),
                    NotificationManager.IMPORTANCE_LOW);
            notiChannelAppIf.setDescription(StringUtil.getString(R.string.noti_channel_desc_app_interface));
            notificationManager.createNotificationChannel(notiChannelAppIf);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onResume, which starts the controller only in ActivityMain.
        if ((this instanceof ActivityMain) && (mV3MPlusCtl != null)) {
            this.terminateV3MP();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d("onPageFinished(): " + url);
        // The loading overlay is optional per layout, so it is looked up and hidden only when
        // present.
        View loadingView = findViewById(R.id.loading_layer);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // HTML_MO1 is loaded only after onPhoneNumberProofTransactionStart assigns moHelper, so
        // the auth code can be pushed into the page once it has loaded.
        if (url.contains(HTML_MO1)) {
            jsCaller.setAuthCode(moHelper.getAuthCode());
        }

        isBack = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d(TAG, "onPageStarted " + url);

        // The leave animation plays only when the WebView has history to go back to, so the first
        // page loads without sliding.
        if (mMoWebView != null && mMoWebView.canGoBack()) {
            animate(mMoWebView, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; V3Starter checks the connection first, so resuming again while
        // connected does not start the controller twice.
        if (this instanceof ActivityMain) {
            this.startV3MP();
        }

        try {
            // WebView timers are shared by the whole process, so resuming them on ActivityMain's
            // static WebView affects every activity. Any failure is caught so that onResume still
            // completes.
            if (ActivityMain.mWebView != null) {
                ActivityMain.mWebView.resumeTimers();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // ---------------------------------------------
    // V3 MobilePlus 기능을 활용하기 위한 Methods
    // ---------------------------------------------
    private V3MobilePlusCtl mV3MPlusCtl = null;
    /**
     * Created during activity construction on the main thread, so its posts run on the main
     * looper.
     */
    private final Handler mHandler = new Handler();

    /**
     * Gets the controller from the application context rather than the activity and runs V3Starter
     * to do the connection check and start.
     */
    public void startV3MP()
    {
        // V3MobilePlus 초기 로딩
        LogUtil.i("V3MP.Init", "initializing");
        this.mV3MPlusCtl = V3MobilePlusCtl.getInstance(this.getApplicationContext());

        new V3Starter(mV3MPlusCtl, this).start();
    }

    @Override
    public void OnPatchState(boolean b) {
        LogUtil.i("V3MP.Init", "patch state: " + b);
    }

    @Override
    public void OnV3MobilePlusStarted()
    {
        LogUtil.i("V3MP.Init", "started");
    }

    @Override
    public void OnV3MobilePlusStatus(int code, String msg)
    {
        LogUtil.i("V3MP.Init", "status: " + code + "/" + msg);
    }

    /**
     * The thread does no work of its own: run only posts to mHandler, so the check, listener
     * registration and start all run on the main thread.
     */
    public class V3Starter extends Thread {
        public V3MobilePlusCtl v3Ctl;

        private final V3MobilePlusListener listener;

        public V3Starter(V3MobilePlusCtl v3mCtrl, V3MobilePlusListener l) {
            this.v3Ctl = v3mCtrl;

            this.listener = l;
        }

        @Override
        public void run() {
            super.run();
            mHandler.post(() -> {
                V3MobilePlusCtl v3mCtrl = this.v3Ctl;
                if (v3mCtrl == null) {
                    LogUtil.e("V3MP.Init", "V3MobilePlusCtl instance is null");
                }
                else if (!v3mCtrl.isConnected("v3plus20-20190315")) {
                    LogUtil.i("V3MP.Init", "not running");

                    // 리스너를 연결한다.
                    v3mCtrl.addListener(this.listener);

                    // 단독 실행이 아니면 2, 단독 실행이면 1
                    ClientContext cc = Global.getInstance().getClientContext();
                    // When no client context exists, the standalone value 1 is used as well.
                    if (cc != null && cc.getType() != Constant.LAUNCH_TYPE.STANDALONE) {
                        v3mCtrl.setIntroType(2);
                    }
                    else {
                        v3mCtrl.setIntroType(1);
                    }

                    LogUtil.i("V3MP.Init", "starting");
                    // Results 103 and 104 are logged as errors, but every result is logged and
                    // execution goes on the same way.
                    int startResult = v3mCtrl.start(1, "v3plus20-20190315");
                    if (startResult == 103) {
                        LogUtil.e("V3MP.Init", "V3MP NOT CONNECTABLE.");
                    }
                    else if (startResult == 104) {
                        LogUtil.e("V3MP.Init", "INVALID V3MP LICENSE.");
                    }
                    LogUtil.i("V3MP.Init", "startup result: " + startResult);
                }
            });
        }
    }

    /**
     * Calls start with mode 2, which the surrounding log lines mark as stopping. It then removes
     * this activity as a listener to balance the addListener in V3Starter.
     */
    public void terminateV3MP()
    {
        // onDestroy에서 V3MobilePlus를 사용하기 위해 생성한
        // instance에 대한 리소스 해제를 한다
        if (mV3MPlusCtl != null)
        {
            LogUtil.i("V3MP.Init", "Stopping");
            mV3MPlusCtl.start(2, "v3plus20-20190315");
            LogUtil.i("V3MP.Init", "Stopped");
            mV3MPlusCtl.removeListener(this);
        }
    }

    @Override
    public void acknowledgeConditionsOfUse(@Nullable AcquiredUserInfo info, AcknowledgeConditionsOfUseReason reason, @NonNull BiConsumer<String, String> processor, @NonNull Runnable reject) {
        if (mMoWebView == null) {
            initWebView();
        }
        mMoWebView.setVisibility(View.VISIBLE);
        jsReceiver.setEulaProcessor(processor, reject);

        if (reason == AcknowledgeConditionsOfUseReason.duplicatedUserInfo) {
            jsCaller.popup("다른 이름으로 가입된 정보가 있습니다.\n진행하시겠습니까?\n이전 가입 정보로 클라우드에 저장된\n인증서는 모두 삭제됩니다.", 3);
        }
        else if (reason == AcknowledgeConditionsOfUseReason.updated) {
            jsCaller.popup("클라우드 이용 약관이 개정 되었습니다.\n확인 후 이용해주세요.", 3);
        }
        else {
            proceedToUserAgreement();
        }
    }

    /**
     * Picks the development or production host from the build mode and appends HTML_EULA. The load
     * runs on the UI thread because the delegate may call it from another thread.
     */
    public void proceedToUserAgreement() {
        runOnUiThread(() -> {
            String url = BuildConfigImpl.getInstance().isDevMode() ? "https://test-server.example:9700" : "https://server.example:8700";
            mMoWebView.loadUrl(url + HTML_EULA);
        });
    }

    @Override
    public void acquireUserInfo(@NonNull Client.UserInfoAcceptor acceptor, @NonNull Runnable reject) {
        if (mMoWebView == null) {
            initWebView();
        }
        mMoWebView.setVisibility(View.VISIBLE);
        jsReceiver.setUserInfoProcessor(acceptor, reject);

        runOnUiThread(() -> mMoWebView.loadUrl(HTML_USER_INFO));
    }

    @Override
    public void onPhoneNumberProofTransactionStart(@NonNull PhoneNumberProofTransaction transaction, @NonNull Runnable reject) {
        if (mMoWebView == null) {
            initWebView();
        }
        mMoWebView.setVisibility(View.VISIBLE);
        // The status callback updates the page as the proof goes on. InProgress shows the
        // remaining seconds, Complete hides and clears the WebView, and the two failure states
        // show popups.
        moHelper = new MoTransactionHelper(this, transaction, (status, sec, err) -> {
            switch (status) {
            case InProgress:
                jsCaller.remainTime(sec);
                break;
            case Complete:
                moHelper.complete();
                mMoWebView.setVisibility(View.GONE);
                mMoWebView.clearView();
                break;
            case Timeout:
                jsCaller.popup("인증 시간이 초과되었습니다.", 0);
                break;
            case AuthCodeInvalidated:
                jsCaller.popup("인증코드 전송 횟수를 초과하였습니다.", 0);
                break;
            case AuthCodeDoesNotMatch:
                // err fills the attempt counter, so err = 2 shows "[2/5]". The helper resumes
                // checking before the popup is shown, letting the user try again.
                String msg = String.format("인증코드가 일치하지 않습니다.\n정확한 인증코드를 전송해 주시기 바랍니다.\n[%d/5]", err);
                moHelper.resume();
                jsCaller.popup(msg, 1);
                break;
            }
        }).startStatusChecker();
        // Registered after the helper exists, so the page's calls act on this transaction and not
        // on an earlier one.
        jsReceiver.setPhoneAuthProcessor(moHelper, reject);

        // Mobile proof loads HTML_MO2; every other method loads HTML_MO1, whose load triggers the
        // auth-code injection in onPageFinished.
        if (transaction.getProofMethod() == PhoneNumberProofMethod.Mobile) {
            runOnUiThread(() -> mMoWebView.loadUrl(HTML_MO2));
        }
        else {
            runOnUiThread(() -> mMoWebView.loadUrl(HTML_MO1));
        }
    }
}
