/*
 * Turns every incoming launch into a client context held by Global, then leads it through
 * agreement and permission screens before passing it to ActivityMain or another screen. The launch
 * can be a launcher start, an app-to-app or browser VIEW intent, an in-app service request or a
 * notification tap. onCreate sorts the launch by intent action and request code, records the
 * launch type and builds the matching context through the receive* methods. It then starts the
 * first unmet gate: isV3EulaRequired, then isMyPassEulaRequired, then isPermissionRequestRequired.
 * Gate screens return through onActivityResult, which resumes the same chain until initCertList
 * and proceed dispatch the request. mBundle is the shared state: the intent extras, enriched with
 * decoded parameters and forwarded to the next screen.
 */
package com.dalronia.openpasscore.application.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.asynktask.ATSetAppPassword;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.cloud.EventNotifyDelgate;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKParameter;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.database.dao.DeviceIdDAO;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.fcm.FCMHelper;
import com.dalronia.openpasscore.network.LibraryAPI;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.service.browser.RequestHolder;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.AuthenticationHelper;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.DeviceUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PermissionUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.util.Util;
import com.dalronia.openpasscore.webview.JavaScriptInterface;
import com.seltavel.goldengate.service.GoldenGate;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * Entry activity that classifies a request and forwards it; it either finishes itself or leaves
 * Global to finish it once a response is queued.
 */
public class ActivityEntryPoint extends ActivityBase {
  private static final String TAG = "ActivityEntryPoint";

  /**
   * Intent extras, never null once onCreate has run. Later methods read "requestCode" from it, and
   * it is forwarded whole with putExtras, so any key added here reaches the next activity.
   */
  private Bundle mBundle = null;

  /**
   * Set by the onCreate branches and by receiveBrowserRequest. It stays null on the in-app-service
   * VIEW path and the NOTIFICATION_NOTI path, and isV3EulaRequired then treats the launch as
   * non-standalone.
   */
  private Constant.LAUNCH_TYPE mLaunchType;
  /**
   * Created with the constructing thread's looper. initCertList posts onto it and clears all of
   * its pending callbacks once certificate loading reports back.
   */
  private final Handler mHandler = new Handler();

  /**
   * Kept so that finish can dismiss any dialog that is still open and drop the reference.
   */
  private AlertDialog mAlertDialog;



  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    LogUtil.d("FLOW", "ActivityEntryPoint onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.op_activity_trans);
    findViewById(R.id.bg_layer).setBackgroundColor(Color.WHITE);
    // Marks the certificate list stale; only a successful TotalCertManager.init in initCertList
    // sets it back to false.
    TotalCertManager.certListExpired = true;
    Intent intent = getIntent();
    mBundle = intent.getExtras();
    // An intent without extras gets an empty Bundle, so getInt returns 0 and getString returns
    // null instead of throwing.
    if(mBundle == null) mBundle = new Bundle();
    int requestCode = mBundle.getInt("requestCode");
    LogUtil.d(TAG, "requestCode(acty) : " + requestCode);

    BuildConfigImpl.initDebuggingSupport(this);

    LogUtil.d("getCallingActivity : " + getCallingActivity());

    if(getCallingActivity() != null) {
      LogUtil.d("getCallingActivity : " + getCallingActivity().getPackageName());
    }

    // Registers this activity as Global's activity context before any dialog is built from
    // Global.getInstance().getActivityContext(), as the push branch below does.
    Global.getInstance().setActivityContext(this);
    DeviceUtil.checkOsVersionRequirement(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2);

    Uri uri = getIntent().getData();
    String action = intent.getAction();
    // An intent with no action skips all routing and only shows a toast that finishes the
    // activity.
    if(action != null) {
      // Devices that fail the ARM check get a non-cancelable dialog whose button finishes the
      // activity; nothing else in onCreate runs.
      if(!DeviceUtil.isSupported(DeviceUtil.CPU_ARCH.ARM)) {
        mAlertDialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle("안내")
            .setMessage("지원하지 않는 기기입니다.")
            .setPositiveButton("확인", (dialogInterface, i) -> Global.getInstance().finishActivity())
            .create();
        mAlertDialog.show();
        return;
      }

      // Request code 304 skips action routing, context setup and the anonymous-client check, and
      // goes straight to the gate chain; once the gates pass, proceed hands the bundle to
      // ActivityInAppSvc.
      if(requestCode == 304) {
        mLaunchType = Constant.LAUNCH_TYPE.INAPPSVC;
      }
      else {
        mBundle.putString("action", action);

        // Each case registers exactly one kind of client context in Global, which the code after
        // the switch reads back as the current client context.
        switch(action) {
          case Intent.ACTION_MAIN:

            mLaunchType = Constant.LAUNCH_TYPE.STANDALONE;

            receiveStandaloneRequest();
            break;
          case Intent.ACTION_VIEW:

            // A VIEW intent whose launchType extra equals the INAPPSVC ordinal is an in-app
            // service request. Without a data URI it is app-to-app, and with a URI it comes from a
            // browser or cloud link.
            if(mBundle.getInt("launchType") == Constant.LAUNCH_TYPE.INAPPSVC.ordinal()) {
              receiveInAppSvcRequest(mBundle);
            }
            else {
              if(uri == null) {
                mLaunchType = Constant.LAUNCH_TYPE.APPTOAPP;
                // receiveAppRequest has already logged the failure or sent an error to the caller,
                // so the activity only needs to close.
                if(!receiveAppRequest()) {
                  Global.getInstance().finishActivity();
                  return;
                }
              }
              else {
                if(!receiveBrowserRequest(uri)) {
                  ServiceResponser.getInstance().waitResponseAndFinish();
                  return;
                }
              }
            }
            break;
          case "com.dalronia.openpasscore.NOTIFICATION_YES":
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
              FCMHelper.dismissNotification();
            }

            // A "cloud" push is handled like a launcher start. Any other push type registers a
            // remote-service context with the YES action and starts the accept timer.
            String pushType = mBundle.getString("push_type", "");

            if(pushType.equals("cloud")) {

              mLaunchType = Constant.LAUNCH_TYPE.STANDALONE;

              receiveStandaloneRequest();
            }
            else {

              mLaunchType = Constant.LAUNCH_TYPE.PUSH;

              DebugHelper.timerStart(DebugHelper.TIMER_PUSH_ACCEPT);
              LogUtil.d(DebugHelper.TIMER_PUSH_ACCEPT, "STARTED");

              Global.getInstance().addRemoteServiceContext(mBundle, Constant.REMOTE_SERVICE_ACTION.YES);

              // The default "Y" means a missing preference also triggers the exit dialog; only an
              // explicit "N" lets the push continue.
              String deviceKeyInitialRegistration = PreferencesUtil.getString("DEVICE_KEY_INITIAL_REGISTRATION", "Y");

              if(!deviceKeyInitialRegistration.equals("N")) {

                mAlertDialog = new AlertDialog.Builder(Global.getInstance().getActivityContext())
                    .setPositiveButton(StringUtil.getString(R.string.exit), (dialog, which) -> Global.getInstance().finishActivity())
                    .setCancelable(false)
                    .setMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_DEVICE_REGISTRATION_DATA_DELETED))
                    .setPositiveButton(StringUtil.getString(R.string.exit), (dialog, which) -> Global.getInstance().finishActivity())
                    .show();
                return;

              }
            }
            break;
          case "com.dalronia.openpasscore.NOTIFICATION_NOTI":
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
              FCMHelper.dismissNotification();
            }
            Global.getInstance().addStandaloneContext();
            break;
        }

        // This is the context that the switch above just registered, or an existing one for the
        // unmatched case.
        ClientContext clientContext = Global.getInstance().getClientContext();

        // A missing "ui" extra reads as 0 and leaves the context's UI type unchanged.
        int uiType = mBundle.getInt("ui");
        if(uiType != 0) {
          clientContext.setUIType(uiType);
        }

        // Request 354 forces storage type 1. If Util.isCloudSupported is false it answers -3 with
        // a message that includes SDK_INT, then waits for the response and finishes. Otherwise a
        // "cloud" push selects storage 1 and every other non-in-app-service context selects 0.
        if(requestCode == 354) {

          clientContext.setStorageType(1);

          if(!Util.isCloudSupported()) {

            String message = "클라우드 서비스는 안드로이드 M(23)버전부터 지원합니다.\n(현재 기기의 안드로이드 버전: " + android.os.Build.VERSION.SDK_INT + ")";

            // The long duration applies only to this toast; restoreDuration runs right after showI
            // is called.
            ToastFactory.setDuration(ToastFactory.LONG);
            ToastFactory.showI(this, message, () -> {
              ServiceResponser responser = ServiceResponser.getInstance();
              responser.response(requestCode, -3, message);
              responser.waitResponseAndFinish();
            });
            ToastFactory.restoreDuration();

            return;
          }
        }
        else {

          String pushType = mBundle.getString("push_type", "");
          if(pushType.equals("cloud")) {
            clientContext.setStorageType(1);
          }
          else {
            if(clientContext.getType() != Constant.LAUNCH_TYPE.INAPPSVC) {
              clientContext.setStorageType(0);
            }
          }
        }

        // An ActivityMain started by a launcher launch has caller id "single" and is closed before
        // the new request is handled.
        ActivityMain activityMain = Global.getInstance().getActivityMain();
        if(activityMain != null) {
          String initAppId = activityMain.getCallerAppId();
          if(initAppId.equals("single")) {
            Global.getInstance().finishActivityMain();
          }
        }


        // Request 145 is fully handled here, ahead of the anonymous-client check and the gate
        // chain below.
        if(processPublicAccessibleRequest(requestCode)) {
          return;
        }

        // Anonymous clients receive result 1201 and the activity finishes without showing any
        // screen.
        if(clientContext.isAnonymousClient()) {
          ServiceResponser.getInstance().response(new SKResult(requestCode, 1201, "라이센스 검증 실패"));
          Global.getInstance().finishActivity();
          return;
        }

      }


      // Only the first unmet gate is launched. Its screen returns through onActivityResult, which
      // checks the remaining gates in the same order before loading certificates.
      if(isV3EulaRequired(mLaunchType)) {
        requestV3Eula();
      }

      else if(isMyPassEulaRequired()) {
        requestMyPassEula();
      }

      else if(isPermissionRequestRequired()) {
        requestPermission();
      }

      else if(requestCode == 304) {
        // Request 304 goes to proceed without loading the certificate list, because proceed
        // forwards it straight to ActivityInAppSvc.
        proceed();
      }
      else {

        initCertList();
      }
    }
    else {
      // Intents without an action are rejected; the callback finishes the activity once the toast
      // completes.
      ToastFactory.showI(this, "정의되지 않은 경로로 요청되었습니다. 다시 시도해주세요.", () -> Global.getInstance().finishActivity());
    }
  }

  @Override
  public void onResume() {
    LogUtil.d("FLOW", "ActivityEntryPoint onResume");

    super.onResume();
  }

  @Override
  public void onPause() {
    LogUtil.d("FLOW", "ActivityEntryPoint onPause");

    super.onPause();
  }

  @Override
  public void onDestroy() {
    LogUtil.d("FLOW", "ActivityEntryPoint onDestroy");

    super.onDestroy();
  }

  @Override
  public void finish() {
    LogUtil.d("FLOW", "ActivityEntryPoint finish");

    super.finish();

    // The dialog is dismissed only while it is still showing and Global still has an activity; the
    // reference is always cleared.
    if(mAlertDialog != null) {
      if(mAlertDialog.isShowing()) {
        if(Global.getInstance().getActivity() != null) {
          mAlertDialog.dismiss();
        }
      }
      mAlertDialog = null;
    }
  }

  @Override
  public void onBackPressed() {
    LogUtil.d("FLOW", "ActivityEntryPoint onBackPressed");


    super.onBackPressed();


    // Fingerprint authentication is cancelled only when the back press actually finishes this
    // activity.
    if(isFinishing()) {
      CertManager.cancelFingerprintAuthentication();
    }

    if(moHelper != null) {
      moHelper.cancel();
    }
  }

  @Override
  public void cancelCloudRegistration() {
    super.cancelCloudRegistration();
    Global.getInstance().finishActivity();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogUtil.d("FLOW", "ActivityEntryPoint onActivityResult");

    super.onActivityResult(requestCode, resultCode, data);

    // The gate screen that just returned may have taken over as Global's activity context, so this
    // activity is registered again before it continues.
    Global.getInstance().setActivityContext(this);

    switch(requestCode) {

      // Result from requestV3Eula. RESULT_OK continues with the MyPass agreement, then the
      // permission check, then the certificate list. Result 1301 answers the caller with 1301 for
      // missing permissions, and any other result answers 1600.
      case 8901:
        if(resultCode == RESULT_OK) {
          LogUtil.i(TAG, "V3MP EULA DONE");
          if(!JavaScriptInterface.getAgree()) {
            requestMyPassEula();
          }
          else {
            if(isPermissionRequestRequired()) {
              requestPermission();
            }
            else {
              initCertList();
            }
          }
        }
        else if(resultCode == 1301) {
          LogUtil.i(TAG, "PERMISSION DENIED: " + resultCode);
          ToastFactory.showI(this, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_PERMISSION_REQUIRED), () -> {
            ServiceResponser responser = ServiceResponser.getInstance();
            responser.response(mBundle.getInt("requestCode"), 1301, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_PERMISSION_REQUIRED));
            responser.waitResponseAndFinish();
          });
        }
        else {
          LogUtil.i(TAG, "V3MP EULA CANCELED OR DENIED: " + resultCode);
          ToastFactory.showI(this, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_EULA_NOT_COMPLETED), () -> {
            ServiceResponser responser = ServiceResponser.getInstance();
            responser.response(mBundle.getInt("requestCode"), 1600, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_EULA_NOT_COMPLETED));
            responser.waitResponseAndFinish();
          });
        }
        break;

      // Shared result code of both ActivityEula screens (type 1 agreement and type 2 permission).
      // On success the flow resumes by request code: 145 answers the certificate list, 304 goes to
      // proceed, and anything else loads certificates.
      case 901:
        if(resultCode == RESULT_OK) {

          int requestCodeTemp = mBundle.getInt("requestCode");
          if(requestCodeTemp == 145) {
            responseNpkiCert();
          }
          else if(requestCodeTemp == 304) {
            proceed();
          }
          else {
            initCertList();
          }
        }
        else {
          ServiceResponser responser = ServiceResponser.getInstance();
          // Any non-OK result from the agreement or permission screen answers 1600 and finishes
          // once the response is delivered.
          responser.response(mBundle.getInt("requestCode"), 1600, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED));
          responser.waitResponseAndFinish();
        }
        break;
    }
  }



  /**
   * Request codes listed here need an interactive screen, so proceed sends them through
   * handleInteractiveRequestConflict; every other code falls through to proceed's own switch.
   */
  private boolean isInteractiveViewRequest(int requestCode) {
    switch(requestCode) {

      case 104: case 105: case 106: case 107:
      case 109:
      case 111: case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119: case 120: case 121:
      case 123: case 124: case 125: case 126: case 127: case 128:
      case 130:
      case 132:
      case 134: case 135: case 136: case 137: case 138: case 139:
      case 141: case 142: case 143:
      case 150: case 151: case 152: case 153: case 154:
      case 171:
      case 213:
      case 217: case 218:
      case 220: case 221:
      case 224:
      case 226:
      case 230:
      case 241: case 242: case 243: case 244:
      case 303:
      case 354: case 355: case 356: case 357: case 358:
      case 361: case 362:
      case 364:
        return true;
    }
    return false;
  }

  private boolean isMyPassEulaRequired() {
    // The agreement state is read from JavaScriptInterface.getAgree; the gate is needed while it
    // is false.
    return !JavaScriptInterface.getAgree();
  }

  private boolean isPermissionRequestRequired() {
    // True when any permission in PERMISSION_LIST_ESSENTIAL is not yet granted.
    return !PermissionUtil.isPermissionAllowed(PermissionUtil.PERMISSION_LIST_ESSENTIAL);
  }


  private void initCertList() {
    // Posted to the handler, so loading starts after the current message, such as onCreate or
    // onActivityResult, has returned.
    mHandler.post(() -> {


      LogUtil.d(TAG, "TotalCertManager.init");
      TotalCertManager.init(ActivityEntryPoint.this, (resultCode, resultMessage) -> {

        LogUtil.d(TAG, "TotalCertManager.init done");

        // Drops every other pending post on mHandler once loading reports back, so that no queued
        // work runs after the result.
        mHandler.removeCallbacksAndMessages(null);
        // Result 0 marks the list fresh and continues in proceed. Any other code shows the failure
        // message and forwards that same code and message to the caller before finishing.
        if(resultCode == 0) {
          TotalCertManager.certListExpired = false;
          proceed();
        }
        else {
          ToastFactory.setDuration(Toast.LENGTH_LONG);
          ToastFactory.showI(this, StringUtil.getMessage(StringUtil.MSG_LIST.CERT_LIST_LOADING_FAILED) + "\n" + resultMessage, () -> {
            ServiceResponser responser = ServiceResponser.getInstance();
            responser.response(mBundle.getInt("requestCode"), resultCode, resultMessage);
            responser.waitResponseAndFinish();
          });
          ToastFactory.restoreDuration();

          LogUtil.e(TAG, "certificate initializing failed: " + resultMessage);
        }
      });
    });
  }

  private void proceed() {
    int requestCode = mBundle.getInt("requestCode");

    // Request 304 passes the whole bundle to ActivityInAppSvc and closes this activity.
    if(requestCode == 304) {
      Intent intentInAppSvc = new Intent(ActivityEntryPoint.this, ActivityInAppSvc.class);
      intentInAppSvc.putExtras(mBundle);
      startActivity(intentInAppSvc);
      Global.getInstance().finishActivity();
      return;
    }

    String clientPackageName = mBundle.getString("clientPackageName");
    ClientContext clientContext = Global.getInstance().getClientContext();

    // Interactive codes go through conflict handling. Code 145 reloads certificates and answers
    // with the NPKI list. Every other code goes to handleRequestAfterPermissionCheck.
    if(isInteractiveViewRequest(requestCode)) {

      handleInteractiveRequestConflict(clientPackageName, clientContext.getType());
    }
    else {
      LogUtil.d("ActivityEntryPoint requestCode : " + requestCode);

      switch(requestCode) {

        case 145:
          SKResult result = new SKResult();
          result.setRequestCode(requestCode);

          TotalCertManager.init(ActivityEntryPoint.this, (resultCode, resultMessage) -> {
            if(resultCode == 0) {
              JSONArray npkiCertList = CertManager.getNpkiCerts();
              // The result data is the JSON array text encoded with String.getBytes, which uses
              // the platform default charset.
              result.setResultCode(0).setResultMessage("성공").setResultData(npkiCertList.toString().getBytes());
            }
            else {
              result.setResultCode(resultCode).setResultMessage(resultMessage);
            }

            ServiceResponser responser = ServiceResponser.getInstance();
            responser.response(result);
            responser.waitResponseAndFinish();
          });
          break;

        default:

          handleRequestAfterPermissionCheck();
          break;
      }
    }
  }

  /**
   * Decides whether a new interactive request may replace a running ActivityMain. With no
   * ActivityMain it starts at once. A standalone ("single") ActivityMain is closed and the new
   * context restored. The same app with the same launch type makes this activity close and leaves
   * the existing screen in place. Any other owner leads to a confirmation dialog that names the
   * current caller.
   */
  private void handleInteractiveRequestConflict(String clientPackageName, Constant.LAUNCH_TYPE launchType) {
    if((launchType == Constant.LAUNCH_TYPE.APPTOAPP) || (launchType == Constant.LAUNCH_TYPE.INAPPSVC)) {

      // For app-to-app and in-app service launches, AuthenticationHelper may end the request here;
      // a true return means it was handled and nothing more is done.
      if(AuthenticationHelper.returnIfNotAvaliableRequest(mBundle)) {
        return;
      }
    }

    ActivityMain activityMain = Global.getInstance().getActivityMain();
    if(activityMain == null) {
      startInteractiveViewActivity(launchType);
      return;
    }

    String callerAppId = activityMain.getCallerAppId();
    Constant.LAUNCH_TYPE callerLaunchType = activityMain.getCallerLaunchType();
    if(callerAppId.equals("single")) {
      Global.getInstance().finishActivityMain();
      if(!Global.getInstance().restoreClientContext(clientPackageName, launchType)) {
        LogUtil.e(TAG, "Client Context is not restored. (from: standalone, to: " + clientPackageName + ")");
      }
      startInteractiveViewActivity(launchType);
      return;
    }


    // A repeat request from the app that already owns ActivityMain is ignored only when the launch
    // type also matches; a different launch type from the same app still goes to the dialog.
    if(callerAppId.equals(clientPackageName)) {

      if(launchType == callerLaunchType) {
        Global.getInstance().finishActivity();
        return;
      }

    }

    // Looks up the current owner's context by the key Global builds from its app id and launch
    // type.
    String key = Global.getInstance().getClientContextAppIdKey(callerAppId, callerLaunchType);
    ClientContext clientContext = Global.getInstance().getClientContext(key);

    // When the owner has no stored context, there is nothing to protect, so the new context is
    // restored and started without asking.
    if(clientContext == null) {

      if(!Global.getInstance().restoreClientContext(clientPackageName, launchType)) {
        LogUtil.e(TAG, "Client Context is not restored. (from: " + callerAppId + ", to: " + clientPackageName + ")");
      }
      startInteractiveViewActivity(launchType);
      return;
    }

    Constant.LAUNCH_TYPE callerLaunchTypeFromFirstClientContext = clientContext.getType();

    // Browser owners keep the raw callerAppId in the dialog. Otherwise the installed app label is
    // used, falling back to the context's app name and then, for APPTOAPP only, the generic
    // client_app string.
    if(callerLaunchTypeFromFirstClientContext != Constant.LAUNCH_TYPE.BROWSER) {
      PackageManager pm = getPackageManager();
      String label = null;
      try {

        // getApplicationInfo throws when the package is not installed; the catch leaves label
        // null, so the fallbacks apply.
        ApplicationInfo ai = pm.getApplicationInfo(callerAppId, PackageManager.GET_META_DATA);
        label = (String) pm.getApplicationLabel(ai);

      }
      catch(Exception e) {
        e.printStackTrace();
        LogUtil.d(TAG, "Caller information is not found: " + callerAppId);
      }

      if(StringUtil.isNull(label)) {
        if(StringUtil.isNotNull(clientContext.getAppName())) {
          callerAppId = clientContext.getAppName();
        }
        else if(callerLaunchTypeFromFirstClientContext == Constant.LAUNCH_TYPE.APPTOAPP) {
          callerAppId = StringUtil.getString(R.string.client_app);
        }
      }
      else {
        callerAppId = label;
      }
    }

    // Proceed closes the running ActivityMain and starts the new request. Cancel sends result 1600
    // for the new request code and closes this activity, leaving the existing screen as it was.
    new AlertDialog.Builder(this).setTitle(StringUtil.getString(R.string.guidance)).setMessage(String.format(StringUtil.getMessage(StringUtil.MSG_LIST.REQUEST_COLLISION_CONFIRM), callerAppId))
        .setCancelable(false).setPositiveButton(StringUtil.getString(R.string.progression), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Global.getInstance().finishActivityMain();

            startInteractiveViewActivity(launchType);
          }
        }).setNegativeButton(StringUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            LibraryAPI.send(mBundle.getInt("requestCode"), 1600, "성공");
            Global.getInstance().finishActivity();
          }
        }).show();
  }

  private void handleRequestAfterPermissionCheck() {
    // Request 129 needs a stored device id, or it answers -1 with the not-registered message. The
    // ATSetAppPassword callback finishes the activity, then reports 0 on success and -1 for any
    // non-zero task code, together with the task's message.
    if(mBundle.getInt("requestCode") == 129) {
      DeviceIdDAO deviceIdDao = new DeviceIdDAO();
      if(deviceIdDao.queryLatestDeviceId() == null) {
        LibraryAPI.send(129, -1, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_UESRID_NOT_REGISTERED));
        Global.getInstance().finishActivity();
        return;
      }

      ATSetAppPassword task = new ATSetAppPassword((resultCode, resultMessage, data) -> {
        Global.getInstance().finishActivity();

        if(resultCode != 0) {
          LibraryAPI.send(129, -1, resultMessage);
        }
        else {
          LibraryAPI.send(129, 0, resultMessage);
        }
      });
      task.execute("");
    }
    else {
      // Every other code opens the interactive screen chosen for the current launch type.
      startInteractiveViewActivity(mLaunchType);
    }
  }

  /**
   * Returns true when the request was consumed here. For 145 with a permission missing, it runs
   * the gate chain so that onActivityResult's 901 branch answers. With all permissions granted it
   * answers straight away, and the agreement gates are not consulted.
   */
  private boolean processPublicAccessibleRequest(int requestCode) {
    switch(requestCode) {
      case 145:

        if(isPermissionRequestRequired()) {

          if(isV3EulaRequired(mLaunchType)) {
            requestV3Eula();
          }

          else if(isMyPassEulaRequired()) {
            requestMyPassEula();
          }

          else {
            requestPermission();
          }
        }
        else {
          responseNpkiCert();
        }
        return true;
      default:
        return false;
    }
  }


  /**
   * Restores the calling app's context, turns the "parameters" extra into an SKParameter and
   * copies its fields into mBundle. Returning false tells onCreate to finish without going
   * further.
   */
  private boolean receiveAppRequest() {
    String clientPackageName = mBundle.getString("clientPackageName");
    int requestCode = mBundle.getInt("requestCode");

    int storageType = mBundle.getInt("storage", 0);


    if(!Global.getInstance().restoreCallerContextForAppToApp(this, mBundle, clientPackageName, requestCode)) {
      LogUtil.e("MyPass", "Client Context is not restored. (" + clientPackageName + ")");

      return false;
    }

    ClientContext clientContext = Global.getInstance().getClientContext();
    // Clears any parameter left in the restored context before this request's values are set.
    clientContext.clearParameter();

    String parameters = mBundle.getString("parameters");

    if(parameters != null) {
      SKResult skResult = new SKResult();
      // Presets result 1600 in the context, so that a flow ending without an explicit result
      // reports cancelled or finished.
      skResult.setResultCode(1600).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED));
      clientContext.setResult(skResult);
      // The encoded parameter blob is removed so it is not forwarded to the next screen.
      mBundle.remove("parameters");

      try {
        String decryptParams;
        // The chain runs Base64, then SKAppE2E decrypt, then UTF-8 for app-to-app callers, and
        // then URL decoding, Base64 again and UTF-8 for every caller. Other launch types skip the
        // decrypt step.
        if(clientContext.getType() == Constant.LAUNCH_TYPE.APPTOAPP) {

          byte[] decParams = SKAppE2E.getInstance().decrypt(SKUtil.b642bin(parameters));
          decryptParams = new String(decParams, StandardCharsets.UTF_8);
        }
        else {
          decryptParams = parameters;
        }

        String strParams = URLDecoder.decode(decryptParams, "UTF-8");
        String decodedParams = new String(SKUtil.b642bin(strParams), StandardCharsets.UTF_8);

        SKParameter skParameter = new SKParameter(decodedParams);
        clientContext.setParameter(skParameter);

        skResult.setRequestCode(requestCode);

        mBundle.putInt("requestCode", requestCode);

        // Copies the parsed fields under the bundle keys that later screens read; policyMode and
        // dum_length are stored as strings.
        mBundle.putString("subjectDn", skParameter.getSubjectDn());
        mBundle.putString("serial", skParameter.getSerial());
        mBundle.putInt("version", skParameter.getVersion());
        mBundle.putString("policyMode", String.valueOf(skParameter.getPolicyMode()));
        mBundle.putString("policyList", skParameter.getPolicyList());
        mBundle.putInt("authSelect", skParameter.getAuthSelect());
        mBundle.putInt("authAllow", skParameter.getAuthAllow());
        mBundle.putInt("ui", skParameter.getUIType());
        mBundle.putInt("link", skParameter.getProcessLink());
        mBundle.putString("referenceNumber", skParameter.getCertIssueRefNum());
        mBundle.putString("authCode", skParameter.getCertIssueAuthCode());
        mBundle.putInt("validity", skParameter.getCertIssueValidity());
        mBundle.putInt("storage", skParameter.getStorage());
        mBundle.putString("plainText", skParameter.getDataForSign());
        mBundle.putString("dum_length", String.valueOf(skParameter.getMaskingLengthForSign()));
        mBundle.putString("dum_data", skParameter.getMaskingDataForSign());
      }
      catch(Exception e) {
        LogUtil.e(TAG,"cannot decrypt parameter\n" + e.toString());

        SKResult request_result = new SKResult(requestCode, 1100, "파라메터 처리 중 오류가 발생하였습니다.");
        LibraryAPI.send(requestCode, request_result);

        return false;
      }
    }
    else {
      // Without a blob, a bundle with version above 1 is parsed into the parameter itself when
      // none is set yet; parse errors are only logged.
      int version = mBundle.getInt("version", 1);
      if(version > 1) {

        if(clientContext.getParameter() == null) {
          try {
            clientContext.setParameter(mBundle);
          }
          catch(Exception e) {
            LogUtil.e(TAG, "Error processing parameters");
          }
        }
      }
    }

    // storageType was read when this method started, before the decoded "storage" value was
    // written into mBundle, so it reflects the caller's original extra, or 0 if there was none.
    clientContext.setStorageType(storageType);

    return true;
  }

  /**
   * When GoldenGate.isGGValid fails, the URI is read as a cloud link and the launch type becomes
   * CLOUDIF. Otherwise it becomes BROWSER and the request is parsed by RequestHolder. A false
   * return makes onCreate wait for the response and finish.
   */
  private boolean receiveBrowserRequest(Uri uri) {
    if(!GoldenGate.isGGValid(this)) {
      mLaunchType = Constant.LAUNCH_TYPE.CLOUDIF;
      boolean result = false;

      try {
        String scheme = uri.getScheme();
        // Accepts the "openpass" scheme or the "webpassm" host. A null scheme or host, or a
        // requestCode that is not an integer, throws and is caught, so the result stays false.
        if(scheme.equals("openpass") || uri.getHost().equals("webpassm")) {
          String reqCode = uri.getQueryParameter("requestCode");
          String authCode = uri.getQueryParameter("exportAuthCode");

          // Both requestCode and exportAuthCode must be present before a cloud interaction context
          // is added.
          if(!StringUtil.isNull(reqCode) && !StringUtil.isNull(authCode)) {
            mBundle.putInt("requestCode", Integer.parseInt(reqCode));
            mBundle.putString("exportAuthCode", authCode);

            Global.getInstance().addCloudInteractionContext(mBundle);

            result = true;
          }
        }
      }
      catch(Exception e) {
        e.printStackTrace();
      }

      if(!result) {
        LogUtil.e("Service.Browser.URL", "올바르지 않은 URL 요청입니다.");
        ToastFactory.showI(this, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INVALID_REQUEST), null);
      }

      return result;
    }
    else {
      mLaunchType = Constant.LAUNCH_TYPE.BROWSER;

      try {
        GoldenGate gate = new GoldenGate(this, null, null);

        RequestHolder requestHolder = new RequestHolder();
        ServiceResponser responser = ServiceResponser.getInstance();

        // init returning -1 answers the browser with -1 and the invalid-request message, then
        // shows a toast.
        int ret = requestHolder.init(gate, uri);
        if(ret == -1) {
          responser.setLaunchType(Constant.LAUNCH_TYPE.BROWSER);
          responser.response(-1, -1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INVALID_REQUEST));
          ToastFactory.showI(this, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_INVALID_REQUEST), null);
          return false;
        }

        Global.getInstance().addBrowserServiceContext(requestHolder);

        responser.setBrowserInterface(gate);

        // Values parsed from the URI are merged into mBundle, so the rest of the flow reads them
        // like intent extras.
        mBundle.putAll(requestHolder.getHolder());

        ClientContext clientContext = Global.getInstance().getClientContext();

        int version = mBundle.getInt("version", 1);
        if(version > 1) {

          if(clientContext.getParameter() == null) {
            try {
              clientContext.setParameter(mBundle);
            }
            catch(Exception e) {
              LogUtil.e(TAG, "Error processing parameters");
            }
          }
        }
      }
      catch(Exception e) {
        e.printStackTrace();
        ToastFactory.showI(this, "서버 접속 주소가 설정되지 않았습니다.", null);
        return false;
      }


      ClientContext clientContext = Global.getInstance().getClientContext();
      String pkgName = mBundle.getString("clientPackageName");
      int requestCode = mBundle.getInt("requestCode");
      int storageType = mBundle.getInt("storage", 0);


      SKResult result = new SKResult();
      result.setRequestCode(requestCode);

      // Presets result 1600, as the app-to-app path does, so a flow that ends early reports
      // cancelled or finished.
      result.setResultCode(1600).setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED));
      clientContext.setResult(result);

      clientContext.setStorageType(storageType);

      // Repeats the parameter setup done inside the try block; the null check makes it do nothing
      // when that earlier call already set a parameter.
      int version = mBundle.getInt("version", 1);
      if(version > 1) {

        if(clientContext.getParameter() == null) {
          try {
            clientContext.setParameter(mBundle);
          }
          catch(Exception e) {
            LogUtil.e(TAG, "Error processing parameters");
          }
        }
      }

      return true;
    }
  }

  private void receiveInAppSvcRequest(Bundle bundle) {

    CertManager.isSignRequest(bundle.getInt("requestCode"));

    // Registers the in-app service context directly from the given bundle, without decoding any
    // parameters.
    Global.getInstance().addInAppSvcContext(bundle);
  }

  private void receiveStandaloneRequest() {
    // "single" is the caller id that the ActivityMain checks in onCreate and
    // handleInteractiveRequestConflict compare against.
    mBundle.putString("clientPackageName", "single");

    AppCompatActivity tempActivity = Global.getInstance().getActivity();
    ClientContext tempClientContext = Global.getInstance().getClientContext();

    if(tempClientContext != null) {
      if(tempClientContext.getType() == Constant.LAUNCH_TYPE.STANDALONE) {
        // If a standalone context is already mid permission check, this new launch finishes
        // through Global and re-registers the previously current activity as the context, instead
        // of adding a second context.
        if(PermissionUtil.mIsPermissionChecking) {  // from entry point during permission checking

          Global.getInstance().finishActivity();

          Global.getInstance().setActivityContext(tempActivity);

          return;
        }
      }
    }

    Global.getInstance().addStandaloneContext();
  }



  private void requestMyPassEula() {

    LogUtil.i(TAG, "MYPASS EULA REQUEST");

    Intent i = new Intent(this, ActivityEula.class);
    // Type 1 selects the agreement screen; its result comes back under request code 901.
    i.putExtra("type", 1);
    startActivityForResult(i, 901);
  }

  private void requestPermission() {

    LogUtil.i(TAG, "PERMISSION REQUEST");

    Intent i = new Intent(this, ActivityEula.class);
    // Type 2 selects the permission screen and uses the same request code 901, so onActivityResult
    // handles both outcomes alike.
    i.putExtra("type", 2);
    startActivityForResult(i, 901);
  }

  private void requestV3Eula() {

    LogUtil.i(TAG, "V3MP EULA REQUEST");

    Intent intent = new Intent();
    String owner = Global.getInstance().getApplicationContext().getPackageName();
    // Explicit component in this app's own package, so the activity is resolved by class name
    // rather than by an intent filter; its result arrives as 8901.
    intent.setComponent(new ComponentName(owner, owner + ".mainwebview.MainActivity"));
    intent.putExtra("launch_type", 2);
    startActivityForResult(intent, 8901);
  }

  private boolean isV3EulaRequired(Constant.LAUNCH_TYPE launchType) {

    // A missing "is_initialized" key is logged and read as false. Standalone launches skip this
    // gate whatever the stored value is.
    SharedPreferences sharedPrefs = Global.getInstance().getContext().getSharedPreferences("com.telsarix.v3mobileplus_preferences", MODE_PRIVATE);
    if (!sharedPrefs.contains("is_initialized")) {
      LogUtil.i(TAG, "V3MP EULA: Key does not exist");
    }
    boolean isInitialized = sharedPrefs.getBoolean("is_initialized", false);
    LogUtil.i(TAG, "V3MP EULA: " + isInitialized);
    if (isInitialized || launchType == Constant.LAUNCH_TYPE.STANDALONE) {

      LogUtil.i(TAG, "V3MP EULA ALREADY DONE OR SKIPPED");
      return false;
    }
    else {
      return true;
    }
  }

  private void responseNpkiCert() {
    SKResult result = new SKResult();
    result.setRequestCode(145);

    // Certificate loading here is driven by an EventNotifyDelgate with an empty callback rather
    // than by this activity.
    EventNotifyDelgate eventNotifyDelgate = new EventNotifyDelgate(() -> {
    });

    TotalCertManager.init(eventNotifyDelgate, (resultCode, resultMessage) -> {
      if(resultCode == 0) {
        JSONArray npkiCertList = CertManager.getNpkiCerts();
        result.setResultCode(0).setResultMessage("성공").setResultData(npkiCertList.toString().getBytes());
      }
      else {
        result.setResultCode(resultCode).setResultMessage(resultMessage);
      }

      ServiceResponser responser = ServiceResponser.getInstance();
      responser.response(result);
      // Unlike the 145 case in proceed, this path finishes straight after queuing the response
      // instead of calling waitResponseAndFinish.
      Global.getInstance().finishActivity();
    });
  }



  /**
   * Standalone launches choose by request code: 302 opens ActivityQRReader, 354 first forces
   * storage type 1, the listed codes open ActivityMain with VIEW, and all others open ActivityMain
   * with MAIN. Non-standalone launches, including a null launch type, always open ActivityMain
   * with VIEW.
   */
  private void startInteractiveViewActivity(Constant.LAUNCH_TYPE launchType) {

    Class<?> cls;
    Intent intent = null;


    if(launchType == Constant.LAUNCH_TYPE.STANDALONE) {

      switch(mBundle.getInt("requestCode")) {
        case 302:
          cls = ActivityQRReader.class;
          intent = new Intent(this, cls);
          intent.setAction(Intent.ACTION_VIEW);
          break;
        case 354:

          Global.getInstance().getClientContext().setStorageType(1);
          cls = ActivityMain.class;
          intent = new Intent(this, cls);
          intent.setAction(Intent.ACTION_VIEW);
          break;

        case 124:
        case 125:
        case 224:

          cls = ActivityMain.class;
          intent = new Intent(this, cls);
          intent.setAction(Intent.ACTION_VIEW);
          break;

        case 364:
        case 357:
        case 358:

          cls = ActivityMain.class;
          intent = new Intent(this, cls);
          intent.setAction(Intent.ACTION_VIEW);
          break;

        default:
          cls = ActivityMain.class;
          intent = new Intent(this, cls);
          intent.setAction(Intent.ACTION_MAIN);
          break;
      }
    }
    else {
      cls = ActivityMain.class;
      intent = new Intent(this, cls);
      intent.setAction(Intent.ACTION_VIEW);
    }

    // The whole bundle, including decoded parameter keys and "action", goes to the started screen.
    intent.putExtras(mBundle);
    startActivity(intent);

    // The entry activity is closed through Global only while Global still reports an
    // ActivityEntryPoint as its current activity.
    if(Global.getInstance().getActivity() instanceof ActivityEntryPoint) {
      Global.getInstance().finishActivity();
    }
  }
}
