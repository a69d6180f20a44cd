/*
 * Runs the main screen of the certificate flows. onCreate points Global at this activity, builds
 * the shared SecureDataKdf objects, works out who launched it from the ClientContext and then
 * shows the intro fragment. Lifecycle callbacks keep Global pointing at this activity, reload the
 * certificate list through TotalCertManager and mark that list stale on pause or finish. The back
 * key first walks the web view history, then the fragments, then an exit policy chosen by launch
 * type. Results from child activities go to the web page through JavaScriptApi and are copied into
 * the client's SKResult so the caller can be answered.
 */
package com.dalronia.openpasscore.application.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.zenvotro.signkoreakeypad.KeyPad;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.SecureStorageWrapper;
import com.dalronia.openpasscore.application.fragment.FMBase;
import com.dalronia.openpasscore.application.fragment.FMIntro;
import com.dalronia.openpasscore.certificate.CertInstaller;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.fcm.FCMHelper;
import com.dalronia.openpasscore.network.RemoteServiceManager;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.DeviceUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.SecureDataKdf;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.webview.JavaScriptApi;
import com.dalronia.openpasscore.webview.JavaScriptInterface;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * Several fields are public static so code elsewhere can reach them without a reference to the
 * activity; they belong to the class and outlive any one instance.
 */
public class ActivityMain extends ActivityBase {

    /**
     * Checked by onBackPressed: when set and able to go back one entry, the back key navigates the
     * page instead of the fragments.
     */
    public static WebView mWebView = null;
    private Bundle mBundle = null;

    /**
     * Built in onCreate from mSecureDataParam. The other four are constructed from mSecureDataOld,
     * so it must exist before them. If construction throws, fields not yet assigned keep their
     * previous values, which are null on the first launch.
     */
    public static SecureDataKdf mSecureDataOld = null;
    public static SecureDataKdf mSecureDataNew = null;
    public static SecureDataKdf mSecureDataNew1 = null;
    public static SecureDataKdf mSecureDataNew2 = null;
    public static SecureDataKdf mSecureDataID = null;

    /**
     * Shared key-derivation inputs. prepareSecureData fills them only while random is null, so
     * they are set once per process and reused by later instances of this activity.
     */
    public static SecureDataKdf.CryptoParam mSecureDataParam = new SecureDataKdf.CryptoParam();

    /**
     * Identifies the launcher. onCreate reads it from Global's ClientContext, falling back to
     * "single" and STANDALONE. The id is saved across recreation, and onResume uses both values to
     * restore that context.
     */
    private String mCallerAppId;
    private Constant.LAUNCH_TYPE mCallerLaunchType;

    private final String TAG = "ActivityMain";

    /**
     * Double-back exit state for PUSH launches. The first back press sets it to true, and
     * mRunnable clears it 1500 ms later.
     */
    private boolean mEnableExit = false;
    private final String STATE_KEY_CALLER_APP_ID = "caller_app_id";
    private final Handler mExitHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mEnableExit = false;
        }
    };

    private Toast mExitToast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_activity_main);

        LogUtil.d(TAG, "[STEP] start");

        DebugHelper.purgeLogs();

        // Global must point at this activity before any later step uses its contexts. The TA load
        // status is reset to false on every creation.
        Global.getInstance().setApplicationContext(getApplicationContext());
        Global.getInstance().setActivityContext(this);
        Global.getInstance().setTaLoadStatus(false);
        // When DeviceUtil rejects the OS version against JELLY_BEAN_MR2, onCreate stops here.
        // Secure data, intent handling and the intro screen are all skipped.
        if(DeviceUtil.checkOsVersionRequirement(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) == false)
        {
            return;
        }

        // A non-empty stored pattern password turns pattern lock on. An empty one leaves the lock
        // setting unchanged.
        String patternPassword = JavaScriptInterface.getPatternPassword();
        if (patternPassword.equals("") == false) {
            JavaScriptInterface.setPatternLock(true);
        }

        // 보호가 필요한 데이터의 암호화 파라미터 (최초 1회 초기화)
        prepareSecureData();
        // The parameters must be prepared first. If construction throws, a toast is shown whose
        // callback finishes the activity, but onCreate keeps running in the meantime.
        try {
            mSecureDataOld = new SecureDataKdf(mSecureDataParam);
            mSecureDataNew = new SecureDataKdf(mSecureDataOld);
            mSecureDataNew1 = new SecureDataKdf(mSecureDataOld);
            mSecureDataNew2 = new SecureDataKdf(mSecureDataOld);
            mSecureDataID = new SecureDataKdf(mSecureDataOld);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "SecureData generation failed.");
            ToastFactory.showI(ActivityMain.this, "초기화 중 오류가 발생하였습니다.(SecureData)\n잠시 후 다시 시도해주세요.", ()->{
                Global.getInstance().finishActivity();
            });
        }

        SecureStorageWrapper.getInstance().submitUseHistory();

        // The installer runs only when the TZ_INSTALLED preference was set earlier; otherwise this
        // step is skipped.
        if (PreferencesUtil.getBoolean("TZ_INSTALLED", false)) {
            prepareTa();
        }

        if(getCallingActivity() != null)
        {

            LogUtil.d("getCallingActivity : " + getCallingActivity().getPackageName());
        }

        Intent intent = getIntent();
        mBundle = intent.getExtras();

        // No client context means a standalone launch, recorded with the app id "single".
        ClientContext clientContext = Global.getInstance().getClientContext();
        if (clientContext == null) {
            mCallerAppId = "single";
            mCallerLaunchType = Constant.LAUNCH_TYPE.STANDALONE;
        }
        else {
            mCallerAppId = clientContext.getAppID();
            mCallerLaunchType = clientContext.getType();
        }



        // A launch through the NOTIFICATION_YES action shows a spinner while the remote channel is
        // set up. Any dialog left in the shared static field is dismissed first, so only one is
        // visible. Cancelling the spinner finishes the activity.
        if("com.dalronia.openpasscore.NOTIFICATION_YES".equals(intent.getAction())){
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_CHANNEL_ESTABLISHING));
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Global.getInstance().finishActivity();
                }
            });
            progressDialog.show();
        }

        // start() adds the intro fragment with mBundle, so the extras must be captured above
        // before it runs.
        start();

        setSMSReceiver();
    }

    @Override
    public void onDestroy() {
        LogUtil.d("FLOW", "ActivityMain onDestroy");
        super.onDestroy();

        // Releases everything tied to this instance: the Global context, pending popups, any
        // fingerprint prompt, the FCM registration timer and the secure storage wrapper used in
        // onCreate.
        Global.getInstance().clearContext(this);

        Global.getInstance().clearPopupHandler();
        CertManager.cancelFingerprintAuthentication();

        FCMHelper.getInstance().terminateRegistrationTimer();
        SecureStorageWrapper.release();
    }

    @Override
    public void finish()
    {
        LogUtil.d("FLOW","ActivityMain finish");
        // Cleanup runs after super.finish(). The cert list is flagged stale so it is reloaded next
        // time, the remote dialog is dismissed and an open socket is closed.
        super.finish();
        TotalCertManager.certListExpired = true;
        RemoteServiceManager.getInstance().dismissDialog();
        if(RemoteServiceManager.getInstance().isSocketAlive())
        {
            RemoteServiceManager.getInstance().closeSocket();
        }

        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void cancelCloudRegistration() {
        super.cancelCloudRegistration();
        ClientContext clientContext = Global.getInstance().getClientContext();
        // Standalone launches and request code 354 end the activity. For other callers only the
        // inherited mMoWebView is hidden, and the activity stays open.
        if (clientContext.getType() == Constant.LAUNCH_TYPE.STANDALONE || clientContext.getParameter().getRequestCode() == 354) {
            Global.getInstance().finishActivity();
        }
        else {
            mMoWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared spinner. onCreate sets it for notification launches and finish clears it; because it
     * is static, code elsewhere may also assign it.
     */
    public static ProgressDialog progressDialog;

    private void prepareSecureData() {
        // random (20byte, auto gen) + salt (static)
        // VALUE 영역은  33(0x21) ~ 126(0x7E)
        if (mSecureDataParam.random == null) {
            // Example: nextInt(94) returning 0 gives 0x21 ('!') and 93 gives 0x7E ('~'), so every
            // byte is a printable non-space ASCII character. The 20 bytes pass through
            // SKUtil.bin2hex before being stored, while salt and iv are fixed strings.
            Random rd = new SecureRandom();
            byte[] value = new byte[20];
            for (int i = 0; i < 20; i++) {
                char c = (char) (rd.nextInt(0x7F - 0x21) + 0x21);
                value[i] = (byte) c;
            }
            mSecureDataParam.random = SKUtil.bin2hex(value);
            mSecureDataParam.salt = "0106000704040404080887010403030303030303";
            mSecureDataParam.iv = "4D6F62696C655472816E734B65793131";
        }
    }

    private void prepareTa() {
        // A failed install is only logged, and the activity carries on without the module.
        new CertInstaller(ActivityMain.this, new CertInstaller.CertInstallerListener() {
            @Override
            public void onCertInstallResult(boolean success, String data) {
                if (!success) {
                    LogUtil.e(TAG, "TAP module is not initialized.");
                }
            }
        }).start();
    }


    private void setSMSReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
    }

    private void start() {
        // Asks Google Play services to update the security provider in the background. Both
        // outcomes are only logged, so startup neither waits for nor stops on it.
        ProviderInstaller.installIfNeededAsync(Global.getInstance().getApplicationContext(),
                new ProviderInstaller.ProviderInstallListener() {

            @Override
            public void onProviderInstalled()
            {
                LogUtil.i(TAG, "Provider installed");
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent)
            {
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                if (availability.isUserResolvableError(errorCode))
                {
                    LogUtil.d(TAG, "Provider install failed: " + availability.getErrorString(errorCode));
                }
                else
                {
                    LogUtil.d(TAG, "Provider install failed. (not resolvable)");
                }
            }
        });

        // Shows the intro screen in main_container with the launch extras, tagged INTRO.
        // onBackPressed later removes any FMIntro instance.
        FMBase.addFragment(R.id.main_container, "INTRO", mBundle, true, false,
                "INTRO");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d("FLOW", "ActivityMain onSaveInstanceState");
        super.onSaveInstanceState(outState);

        // Only the caller id is saved here; the rest of the global state is written by
        // Global.saveInstanceState.
        outState.putString(STATE_KEY_CALLER_APP_ID, mCallerAppId);

        Global.getInstance().saveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d("FLOW", "ActivityMain onRestoreInstanceState " + mCallerAppId);

        super.onRestoreInstanceState(savedInstanceState);

        // The caller id is read back before Global restores its state, because
        // restoreInstanceState takes it as an argument.
        mCallerAppId = savedInstanceState.getString(STATE_KEY_CALLER_APP_ID);

        Global.getInstance().setApplicationContext(getApplicationContext());
        Global.getInstance().setActivityContext(this);
        Global.getInstance().restoreInstanceState(savedInstanceState, mCallerAppId);

        try {
            LogUtil.d(TAG, "TotalCertManager.init");
            // Reloads the certificate list after recreation. Status -1 shows an error dialog that
            // cannot be cancelled. Pressing OK answers the client's request code with -1 and an
            // unexpected-error message, then calls waitResponseAndFinish. Other statuses are
            // ignored here, and a thrown exception is only logged.
            TotalCertManager.init(this, (status, msg) -> {
                LogUtil.d(TAG, "TotalCertManager.init done");
                if (status == -1) {
                    new AlertDialog.Builder(Global.getInstance().getContext())
                            .setTitle(StringUtil.getString(R.string.dialog_error))
                            .setMessage(StringUtil.getMessage(StringUtil.MSG_LIST.CERT_LIST_LOADING_FAILED))
                            .setCancelable(false)
                            .setPositiveButton(StringUtil.getString(R.string.ok), (dialog, which) -> {
                                ServiceResponser.getInstance().response(
                                        Global.getInstance().getClientContext().getParameter().getRequestCode(),
                                        -1,
                                        StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED)
                                );
                                ServiceResponser.getInstance().waitResponseAndFinish();

                            }).show();
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "Cannot refresh certificate list.");
        }

    }

    @Override
    public void onResume() {
        LogUtil.d("FLOW", "ActivityMain onResume");
        Global.getInstance().setActivityContext(this);

        // Puts back the ClientContext recorded for this caller. A failure is logged and the resume
        // carries on.
        if (Global.getInstance().restoreClientContext(mCallerAppId, mCallerLaunchType) == false) {
            LogUtil.e(TAG, "Client Context is not restored. (" + mCallerAppId + ")");
        }

        // Starts a load only when none is running. Any non-zero status shows a toast whose
        // callback finishes the activity.
        if (!TotalCertManager.isLoading) {
            LogUtil.d(TAG, "TotalCertManager.init");
            TotalCertManager.init(this, (status, msg) -> {
                LogUtil.d(TAG, "TotalCertManager.init done");
                if (status != 0) {
                    ToastFactory.showI(Global.getInstance().getActivity(), StringUtil.getMessage(StringUtil.MSG_LIST.CERT_LIST_LOADING_FAILED), () -> Global.getInstance().finishActivity()) ;
                }
            });
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.i(TAG, "Invalidate cert list");
        // Flags the list stale on pause so it is reloaded when the user comes back.
        TotalCertManager.certListExpired = true;
    }

    public String getCallerAppId() {
        return mCallerAppId;
    }

    public Constant.LAUNCH_TYPE getCallerLaunchType() {
        return mCallerLaunchType;
    }

    public static KeyPad mKeypad = null;

    public static int mMtsRequestCode = -1;

    private void onAppExitBackPressed() {

        // APPTOAPP, STANDALONE, BROWSER and INAPPSVC exit at once, first sending any pending
        // result to the caller. PUSH needs two presses, and other types ignore the press.
        Constant.LAUNCH_TYPE type = Global.getInstance().getLaunchType();
        switch (type) {
            case APPTOAPP:
            case STANDALONE:
            case BROWSER:
            case INAPPSVC:
                CertManager.cancelFingerprintAuthentication();

                ClientContext clientContext = Global.getInstance().getClientContext();
                if (clientContext != null && clientContext.getResult() != null) {
                    ServiceResponser.getInstance().response(clientContext.getResult());
                }
                Global.getInstance().finishActivity();
                break;
            case PUSH:

                // Example: a press at t=0 shows the toast and arms the flag. A press at t=1000 ms
                // finishes the activity, while one at t=2000 ms finds the flag cleared and starts
                // over. The toast is created once and reused.
                if (mEnableExit) {
                    if (mExitToast != null)
                        mExitToast.cancel();

                    CertManager.cancelFingerprintAuthentication();
                    Global.getInstance().finishActivity();
                } else {
                    if (mExitToast == null)
                        mExitToast = Toast.makeText(ActivityMain.this,
                                StringUtil.getMessage(StringUtil.MSG_LIST.CONFIRM_EXIT), Toast.LENGTH_SHORT);

                    mExitToast.show();

                    mExitHandler.postDelayed(mRunnable, 1500);
                    mEnableExit = true;
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Web history takes priority. If the page can go back one entry, the JavaScript side
        // handles it and nothing else runs.
        if (mWebView != null) {
            if (mWebView.canGoBackOrForward(-1)) {
                JavaScriptApi.goBack();
                return;
            }
        }
        try {
            // Any intro fragment is removed before the back-stack check, so it is never treated as
            // a screen to return to. Errors are printed and ignored.
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fList = fm.getFragments();
            for (Fragment f : fList) {
                if (f instanceof FMIntro) {
                    getSupportFragmentManager().beginTransaction().remove(f).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With an empty back stack the launch-type exit policy applies. Otherwise FMBase gets
            // the first chance, and the system handles the press only when FMBase returns false.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                onAppExitBackPressed();
            } else if (!FMBase.onBackPressed()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("FLOW", "ActivityMain onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(this.getClass().getSimpleName() + " onActivityResult rq : " + requestCode + " rs : " + resultCode);
        Global.getInstance().setActivityContext(this);

        // The defaults mean failure: rc "-1", an empty message and result -1. Cases that break
        // overwrite them before the shared tail copies them into SKResult.
        String userInfoRc = "-1";
        String userInfoRm = "";
        String userInfoSubjectDn = "";

        int result = -1;
        String value = "";

        switch (requestCode) {
            // Certificate issue result. Code 789 carries rc, rm and subjectDn; any other code
            // reports a generic failure to the page with rc still "-1".
            case 788:
                if (resultCode == 789) {
                    userInfoSubjectDn = data.getExtras().getString("subjectDn", null);
                    userInfoRc = data.getExtras().getString("rc", null);
                    userInfoRm = data.getExtras().getString("rm", null);
                    data.getExtras().getString("expiredTime", null);
                } else {
                    userInfoRm = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_FAILED);
                }
                JavaScriptApi.responseCertIssueBilling(userInfoRc, userInfoRm, userInfoSubjectDn);

                // The issue succeeds only on rc "CMP200". If the activity gives no rc, the issue
                // counts as a failure.
                result = "CMP200".equals(userInfoRc) ? 0 : -1;
                value = userInfoRm;
                break;
            // Certificate renewal. Without result code 781 nothing is reported at all, and success
            // needs rc "CMP201".
            case 780:
                if (resultCode == 781) {
                    userInfoRc = data.getExtras().getString("rc", null);
                    userInfoRm = data.getExtras().getString("rm", null);
                    userInfoSubjectDn = data.getExtras().getString("subjectDn", null);
                    // A missing certYearType, read as -1, is only logged and does not change the
                    // outcome.
                    if (-1 == data.getExtras().getInt("certYearType", -1)) {
                        LogUtil.e(TAG, "[ERR]ActivityCertUpdateBilling: 알 수 없는 인증서 유효기한 타입");
                    }
                } else {
                    return;
                }
                JavaScriptApi.responseCertUpdateBilling(userInfoRc, userInfoRm);

                result = userInfoRc.equals("CMP201") ? 0 : -1;
                value = userInfoRm;
                break;
            // Handled like 788, with 779 as the success code. rc "CMP200" gives 0; anything else,
            // including a missing rc, gives -1.
            case 778:
                if (resultCode == 779) {
                    userInfoSubjectDn = data.getExtras().getString("subjectDn", null);
                    userInfoRc = data.getExtras().getString("rc", null);
                    userInfoRm = data.getExtras().getString("rm", null);
                } else {
                    userInfoRm = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_FAILED);
                }
                JavaScriptApi.responseCertIssueBilling(userInfoRc, userInfoRm, userInfoSubjectDn);

                result = "CMP200".equals(userInfoRc) ? 0 : -1;
                value = userInfoRm;
                break;
            // Export is processed only for result code 777. rc "SC202" or "SC203" gives 0, and a
            // null rc gives -1 because of the null check. CLOUDIF launches answer through
            // responseCloud with the composed message and return, leaving SKResult untouched.
            case Constant.ACTIVITY_REQUEST_ICRP_EXPORT:
                if (resultCode == 777) {
                    userInfoRc = data.getExtras().getString("rc", null);
                    userInfoRm = data.getExtras().getString("rm", null);
                    userInfoSubjectDn = data.getExtras().getString("subjectDn", null);

                    result = userInfoRc != null && (userInfoRc.equals("SC202") || userInfoRc.equals("SC203")) ? 0
                            : -1;
                    value = result == 0
                            ? "가져오기 화면에서 확인을 누르시면 클라우드 인증서 등록을 시작합니다."
                            : "가져오기 화면에서 취소 후 재시도해주세요\n(" + userInfoRc + ":" + userInfoRm + ")";

                    if (Global.getInstance().getClientContext().getType() == Constant.LAUNCH_TYPE.CLOUDIF) {
                        JavaScriptApi.responseCloud("setExportCertToWebCloudResult", result, value);
                        return;
                    }
                } else {
                    return;
                }
                JavaScriptApi.responseCertExport(userInfoRc, userInfoRm);

                // Non-cloud launches report the raw rm to the page and to SKResult instead of the
                // composed message.
                result = userInfoRc != null && (userInfoRc.equals("SC202") || userInfoRc.equals("SC203")) ? 0
                        : -1;
                value = userInfoRm;
                break;
            case Constant.ACTIVITY_REQUEST_ICRP_VERIFY_CODE:
                // Verify-code flow. Result 449 closes the main activity through Global, and every
                // outcome returns without touching SKResult.
                if (resultCode == 449) {
                    Global.getInstance().finishActivityMain();
                    return;
                }
                return;
            case Constant.ACTIVITY_REQUEST_ICRP_IMPORT:
                // Import has two stages. Code 775 delivers rc, rm and the three num values to the
                // page and returns. Code 776 reports the copied certificate and records success
                // when rc is "SC201". Other codes return.
                if (resultCode == 775) {
                    JavaScriptApi.responseCertImport1(
                            data.getExtras().getString("rc", null),
                            data.getExtras().getString("num1", null),
                            data.getExtras().getString("num2", null),
                            data.getExtras().getString("num3", null),
                            data.getExtras().getString("rm", null)
                    );

                    return;
                }
                else if (resultCode == 776) {
                    JavaScriptApi.responseCertImport2(
                            userInfoRc = data.getExtras().getString("rc", null),
                            userInfoRm = data.getExtras().getString("rm", null),
                            userInfoSubjectDn = data.getExtras().getString("copiedCertDn", null),
                            data.getExtras().getString("copiedCertPolicy", null)
                    );

                    result = userInfoRc.equals("SC201") ? 0 : -1;
                    value = userInfoRm;
                }
                else {
                    return;
                }
                break;
            // Unknown request codes are ignored.
            default:
                return;
        }

        // Shared tail for the cases that break. The outcome is written into the SKResult from the
        // client context, the same getResult call that onAppExitBackPressed passes to
        // ServiceResponser. Nothing happens when there is no context or no result.
        if (Global.getInstance().getClientContext() != null) {
            SKResult skResult = Global.getInstance().getClientContext().getResult();
            if (skResult != null) {
                skResult.setResultCode(result).setResultMessage(value).setBasicCertInfo(userInfoSubjectDn);
            }
        }
    }

}
