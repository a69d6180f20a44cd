/*
 * Runs the main screen of an authentication flow. It starts either as a plain launch or from a
 * push-notification tap, checks permissions, registration and SIM state, and then shows either a
 * main status view or a register view where keypad input is sent with an auth token. Session work
 * goes through SessionController, and its listener callbacks (SIM, network, register, image and
 * auth results) choose a screen state through setTypeAndShow or hand an outcome code to
 * SessionState or DialogHelper. Event results that arrive through sendResultMessage are handled in
 * handleResultCode. A static, weakly referenced MainHandler runs delayed key input, the exit check
 * after a pause and ad-list updates on the thread that created it in onCreate. The ad layer's
 * visibility depends on a stored preference and a rule based on the time the ad was hidden.
 */
package com.telsarix.v3mobileplus.smartauth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.dfinery.internal.web.DeviceUtil;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.usim.interfaces.AuthJOB;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainmenu.userguide.HelpActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import common.AdFragment;
import common.AdListAdapter;
import common.AppItem;
import common.AppListManager;
import common.AppUtils;
import common.AuthManager;
import common.DataFragment;
import common.DialogHelper;
import common.GuideActivity;
import common.LifecycleTracker;
import common.MainFragment;
import common.MenuItemClickListener;
import common.MenuPageActivity;
import common.NotiActivity;
import common.PageChangeListener;
import common.SessionController;
import common.SessionState;
import common.SmartAuthManager;
import common.PermissionMonitor;

/**
 * Handles clicks on its own views and the ad fragment's checked changes, and implements the
 * SessionController and DataFragment listener interfaces. The listener methods move the flow
 * forward, and the handler carries out the deferred work.
 */
public class SAMainActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SessionController.Listener, DataFragment.Listener {
    /**
     * Message "what" codes for MainHandler. Each one is routed through dispatchMessage, and
     * MSG_PAUSE_CHECK is the only one that is ever removed again, by onResume.
     */
    private static final int MSG_RESULT_CODE    = 10000;        //Result 코드 값
    private static final int MSG_PAUSE_CHECK    = 10001;        //onPause 이후 지연 확인
    private static final int MSG_UPDATE_MAIN    = 10002;        //메인 화면 진행 문구 표시
    private static final int MSG_REQUEST_KEY    = 10003;        //입력된 키 값 전달
    private static final int MSG_REFRESH_LIST   = 10004;        //광고 : 리스트 전체 갱신
    private static final int MSG_SHOW_AD_LIST   = 10005;        //광고 : 항목 수 변경
    private static final int MSG_AD_ITEM_RESULT = 10006;        //광고 : 항목 결과 보고

    /**************************************************************************************************
     * 1. 메인화면 상태 (viewMode)
     **************************************************************************************************/
    private static final int MODE_MAIN      = 1;
    /**
     * viewMode picks which content fragment is visible: MODE_MAIN shows mainFragment, and
     * MODE_REGISTER shows dataFragment, where push registration and keypad input take place.
     */
    private static final int MODE_REGISTER  = 2;

    /**************************************************************************************************
     * 2. 화면 상태 (currentType)
     **************************************************************************************************/
    public static final int NOT_SET                     = -1;
    /**
     * currentType values. Their order matters: onAuthResult treats any value from STATE_PROCESSING
     * upward as a flow in progress, so a failure that arrives while currentType is STATE_READY or
     * STATE_TUTORIAL only updates the result title and icon.
     */
    public static final int STATE_IDLE                  = 0;
    public static final int STATE_READY                 = 1;
    public static final int STATE_TUTORIAL              = 2;
    public static final int STATE_PROCESSING            = 3;
    public static final int STATE_INFO                  = 4;
    public static final int STATE_REGISTER              = 5;
    public static final int STATE_CHECK                 = 6;
    public static final int STATE_SIM                   = 7;
    public static final int STATE_CANCEL                = 8;
    public static final int STATE_DIALOG                = 9;

    /**************************************************************************************************
     * 3. 이벤트 (handleResultCode)
     **************************************************************************************************/
    public static final int EVENT_RETRY                     = 1000;
    /**
     * Together with EVENT_RETRY above, these are the case_code values that handleResultCode
     * switches on when sendResultMessage delivers them. They are also the event codes handed to
     * SessionState and DialogHelper.
     */
    public static final int EVENT_RETRY_LIMIT               = 1001;
    public static final int EVENT_SERVICE_START             = 1002;
    public static final int EVENT_CANCEL_PUSH               = 1003;
    public static final int EVENT_CLOSE                     = 1004;
    public static final int EVENT_PUSH_FAILED               = 1005;
    public static final int EVENT_RESULT_CLOSE              = 1006;
    public static final int EVENT_PENDING_SESSION           = 1007;
    public static final int EVENT_MARKET                    = 1008;
    public static final int EVENT_APP_INFO                  = 1009;
    public static final int EVENT_AUTH_MODE                 = 1010;
    public static final int EVENT_CLEAR_VIEWS               = 1011;
    public static final int EVENT_RESET                     = 1012;
    public static final int EVENT_EXIT                      = 1013;

    /**************************************************************************************************
     * 4. 요청 코드
     **************************************************************************************************/
    public static final int PERMISSION_REQUEST              = 1;

    /**************************************************************************************************
     * 5. 키 상수
     **************************************************************************************************/
    public static final String NOTI_TYPE_KEY    = "noti_type";
    /**
     * Intent extra keys read in readIntentExtras. NOTI_TYPE_KEY is also written into the intent
     * that starts NotiActivity, so that screen receives the current notiType.
     */
    public static final String PUSH_TIME_KEY    = "push_time";
    public static final String PUSH_DATA_KEY    = "push_data";
    public static final String PARTNERSHIP_KEY  = "partnership";
    public static final String TIME_LIMIT_KEY   = "time_limit";
    public static final String RES_CODE_KEY     = "res_code";
    public static final String RES_MSG_KEY      = "res_msg";
    /**
     * Preference flag read with a default of true. It decides whether setupAdFragment may show the
     * ad layer, and whether onCreate calls setStartOnLaunch(true) or setWaiting(true) on a plain
     * launch.
     */
    private static final String KEY_AD          = "sa_ad";

    /**************************************************************************************************
     * 6. 기능 관련 상수
     **************************************************************************************************/
    public static final int NOTI_NONE           = -1;
    /**
     * notiType stays NOTI_PUSH only while SAService still holds the launch intent's push data.
     * readIntentExtras and several failure and cancel paths set it back to NOTI_NONE.
     */
    public static final int NOTI_PUSH           = 1;
    /**
     * Package name checked in onResume to choose the banner icon, and in openSodaApp to either
     * launch the app or open its store page.
     */
    public static final String SODA_PACKAGE_NAME = "com.telsarix.v3mobilesecurity.soda";

    /**************************************************************************************************
     * 7. 기타 값들
     **************************************************************************************************/
    public static boolean isCreated = false;                                                        //액티비티 생성 여부
    /**
     * Last mode reported by onModeChanged. It is read when the EVENT_AUTH_MODE dialog is answered:
     * 0 retries the auth, -1 starts service auth, and any other value does nothing.
     */
    private static int authMode = 0;                                                                //인증 모드
    /**
     * Number of ad items still expected. It is reset in onCreate, set from AppListManager on a
     * type-0 MSG_SHOW_AD_LIST, and decremented by each MSG_AD_ITEM_RESULT whose arg1 is non-zero;
     * the ad fragment is hidden once it reaches 0 or below.
     */
    private static int itemCount = 0;                                                               //app item count
    /**
     * Static so that sendResultMessage can post without an instance. Each onCreate replaces it,
     * and its weak reference means messages for an activity that has already been collected are
     * dropped.
     */
    private static MainHandler handler = null;                                                      //핸들러 객체
    /**
     * Prefix of the ADLAYER_CLOSE log label when the layer is closed only for now, as opposed to
     * the "Permanently_" label logged by onCheckedChanged.
     */
    private static final String TEMPORARY_PREFIX = "Temporary_";                                    //이벤트 보고용

    /**
     * Exposed through getStatusImage. It stays null when onCreate returns early at the
     * session-ready check.
     */
    private ImageView statusImage = null;
    /**
     * Set by onStatusChanged(0). The next onResume then finishes the activity instead of
     * refreshing the screen.
     */
    private boolean finishRequested = false;

    /**
     * mainFragment and dataFragment are looked up by id in onCreate only after the session-ready
     * check, so every earlier return leaves them null.
     */
    private MainFragment mainFragment = null;                                       //메인 화면 객체
    private DataFragment dataFragment = null;                                       //데이터 화면 객체
    /**
     * Assigned only by setupAdFragment. It stays null when onCreate hides the dim view for a
     * pending push with no usable SIM, which is why each ad message case checks it first.
     */
    private AdFragment adFragment = null;                                           //광고 화면 객체
    private int viewMode = MODE_MAIN;                                               //뷰 상태
    /**
     * Set only through setTypeAndShow (directly or through setCurrentType), and reset to
     * STATE_READY in onDestroy.
     */
    private int currentType = STATE_READY;                                          //화면 타입
    /**
     * Compared before it is incremented in handleRetry. Starting from 0, three failures show the
     * retry dialog and the fourth reaches EVENT_RETRY_LIMIT; onRetryRequested restarts the count
     * at 1, which leaves two dialogs before the limit.
     */
    private int retryCount = 0;                                                     //재시도 카운트
    /**
     * Set by EVENT_RESULT_CLOSE and cleared on every resume. It makes the register-mode pause
     * check simply close the screen instead of cancelling the auth.
     */
    private boolean sessionEnded = false;                                           //세션 종료 처리 완료
    /**
     * Time of the last back press that showed the exit toast, used for the two-second double-press
     * exit in onBackPressed.
     */
    private long lastBackPressTime = 0;                                             //마지막 back button 누른 시간
    /**
     * pushTime and pushData come from the latest intent. authToken is the token from a successful
     * onRegisterResult, and it is what key input and cancellation are sent with.
     */
    private String pushTime, pushData, authToken;
    private int notiType = NOTI_NONE;
    /**
     * The push actually being registered. onSimStatus sets it and compares against it so the same
     * push is not started twice; cancel and error paths remove it from SAService.
     */
    private String activePushTime, activePushData;
    /**
     * Read from the push intent with a default of 20 and passed to dataFragment.showRegisterInfo.
     */
    private int timeLimit;

    /**
     * Shared instance from getInstance with the application context. onDestroy releases it and
     * sets it to null, which the many null checks then respect.
     */
    private SessionController sessionController = null;                                   //세션 컨트롤러
    /**
     * Created only after the session-ready check in onCreate, so the MSG_REFRESH_LIST case checks
     * it for null.
     */
    private AdListAdapter listAdapter = null;                                       //광고 리스트 어댑터

    /**
     * languageChanged is set by onConfigurationChanged and consumed once by onResume.
     * currentLanguage holds the language code last seen.
     */
    private boolean languageChanged = false;
    private String currentLanguage = null;

    // 외부 헬퍼 클래스용 정적 접근자
    public static void launchMenuPage(SAMainActivity activity) {
        // Calls a private method on the given instance, so code outside the class can open the
        // menu page.
        activity.startMenuPageActivity();
    }

    /**
     * Returns the instance's status image, which is null before onCreate has passed the
     * session-ready check.
     */
    public static ImageView getStatusImage(SAMainActivity activity) {
        return activity.statusImage;
    }

    public static void launchGuideScreen(SAMainActivity activity, int type) {
        activity.openGuideScreen(type);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Deferred exit check. onResume removes this message, so a return within 1000 ms cancels
        // it; otherwise dispatchMessage decides whether the screen should close.
        handler.sendEmptyMessageDelayed(MSG_PAUSE_CHECK, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A status change to 0 while the activity was away finishes it here, before any view
        // refresh runs.
        if(finishRequested){
            finish();
            return;
        }
        // A screen opened from a push refreshes the main fragment on every resume.
        if (notiType == NOTI_PUSH) {
            mainFragment.refresh();
        }

        // bannerAd 상태 refresh
        if (DeviceUtil.isPackageInstalled(SAMainActivity.this, SODA_PACKAGE_NAME) == true) {
            // The banner follows whether the package is installed right now, so installing or
            // removing it while this screen is paused shows up on return.
            ImageView iv = (ImageView) findViewById(R.id.soda_ad_image);
            iv.setImageResource(R.drawable.state_icon_active);
            TextView tv = (TextView) findViewById(R.id.soda_text);
            tv.setText(R.string.web_run_soda);
        } else {
            // Only the icon is reset when the package is absent; any text set earlier by the
            // installed branch is left as it is.
            ImageView iv = (ImageView) findViewById(R.id.soda_ad_image);
            iv.setImageResource(R.drawable.state_icon);
        }

        // 언어변환 처리
        if (languageChanged == true) {
            // Cleared before reset so that one language change causes exactly one reset of the
            // main fragment.
            languageChanged = false;
            mainFragment.reset();
        }

        // Stops the pending exit check posted by onPause. Clearing sessionEnded means a later
        // register-mode pause will cancel the auth again.
        if(handler != null) {
            handler.removeMessages(MSG_PAUSE_CHECK);
        }
        sessionEnded = false;
        // Refreshes the auth status with the application context on every resume.
        AppUtils.refreshAuthStatus(getApplicationContext());

        // A non-push screen yields when SAService still has pending entries: the service's busy
        // state is cleared and this screen finishes.
        if((notiType != NOTI_PUSH) && SAService.hasPendingEntries()) {
            SAService.clearBusy();
            finish();
        }
        // Recorded after all resume work, so the tracker is marked even when finish() was just
        // called above.
        LifecycleTracker.markResumed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the new configuration to the resources before the language is compared, so later
        // string lookups use the new locale.
        getResources().updateConfiguration(newConfig, null);

        // The first call only records the language. A later call with a different code sets
        // languageChanged, which onResume turns into mainFragment.reset().
        if(currentLanguage == null){
            currentLanguage = Locale.getDefault().getLanguage();
        }else{
            String checkLang = Locale.getDefault().getLanguage();
            if(currentLanguage.equals(checkLang) == false){
                currentLanguage = checkLang;
                languageChanged = true;
            }
        }
    }

    /**************************************************************************************************
     * 뷰 생성 및 초기화
     **************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static flag that is true from onCreate until onDestroy of the latest instance.
        isCreated = true;

        // The controller and handler are created before setContentView, so the failure path below
        // can already call finish.
        sessionController = SessionController.getInstance(getApplicationContext());
        handler = new MainHandler(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Turns the screen on when the activity is shown and keeps it on while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        currentLanguage = Locale.getDefault().getLanguage();

        // If the layout fails to inflate, the push fields are cleared and the activity finishes
        // without any further setup.
        try {
            setContentView(R.layout.sa_activity_main);
        }catch (Exception e){
            clearSessionAndFinish();
            return;
        }

        //Intent  확인
        readIntentExtras(getIntent());

        // With permissions missing, a push launch removes its SAService entry, marks NotiActivity
        // as pending and cancels the auth. A plain launch exits this way only once registration is
        // REG_OK. Both cases start NotiActivity first.
        if(notiType == NOTI_PUSH) {
            if (PermissionMonitor.getMissingPermissions(SAMainActivity.this).size() > 0) {
                launchNotiActivity();

                if (pushData != null) {
                    SAService.removeEntry(pushData);
                }

                NotiActivity.setPending(true);
                cancelAuthAndFinish();
                return;
            }
        }else{
            if(AuthManager.getInstance().checkRegistered(getApplicationContext(), AuthJOB.REG_NONE.getJobId()) == AuthJOB.REG_OK.getJobId()) {
                if (PermissionMonitor.getMissingPermissions(SAMainActivity.this).size() > 0) {
                    launchNotiActivity();
                    clearSessionAndFinish();
                    return;
                }
            }
        }

        // 권한이 없으면 SIM 없음으로 간주
        int simState = TelephonyManager.SIM_STATE_ABSENT;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            simState = telephManager.getSimState();
        }

        // A pending push with no usable SIM (absent or unknown, or READ_PHONE_STATE not granted)
        // keeps the dim view hidden and skips setupAdFragment, which leaves adFragment null. Every
        // other case sets up the ads and shows the dim view.
        if (SAService.hasEntry(pushData) && (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN)) {
            (findViewById(R.id.dim_view)).setVisibility(View.GONE);
        }
        else {
            setupAdFragment();
            (findViewById(R.id.dim_view)).setVisibility(View.VISIBLE);
        }

        //버전 표시하기
        try {
            // The label is versionName followed by "(Build " versionCode ")", inserted into the
            // version_info string. Any exception shows "-" in its place.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            String versionName = info.versionName + "(Build " + info.versionCode + ")";
            String versionString = String.format(getString(R.string.version_info), versionName);
            if(versionString != null) {
                ((TextView) findViewById(R.id.version)).setText(versionString);
            }
        } catch (Exception e) {
            ((TextView) findViewById(R.id.version)).setText(String.format(getString(R.string.version_info), "-"));
        }


        //세션 컨트롤러 시작
        if(!sessionController.isReady()) {
            // With the controller not ready, a push launch drops its push fields, starts SAService
            // with extra_type 1003 and clears its entries. The session then moves to
            // EVENT_PENDING_SESSION with code 7856, and the method returns before listeners, pager
            // and fragments are set up.
            if(notiType == NOTI_PUSH) {
                notiType = NOTI_NONE;
                pushData = null;
                pushTime = null;

                //Pending 처리
                Intent serviceIntent = new Intent(SAMainActivity.this, SAService.class);
                serviceIntent.putExtra("extra_type", 1003);
                serviceIntent.putExtra("extra_data", pushData);
                startService(serviceIntent);
                SAService.clearEntries();
            }
            SessionState.transition(SAMainActivity.this, EVENT_PENDING_SESSION, 7856);
            return;
        }

        // Registered only after the ready check, so a controller that is not ready never calls
        // back into this instance.
        sessionController.addListener(this);

        findViewById(R.id.soda_ad).setOnClickListener(this);
        statusImage = (ImageView)findViewById(R.id.status_image);

        // The status pager uses TutorialPagerAdapter's three tutorial pages, and
        // PageChangeListener receives this activity.
        ViewPager pager = (ViewPager)findViewById(R.id.status_pager);
        TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener(this));
        findViewById(R.id.status_info).setVisibility(View.GONE);

        //컨텐츠 화면 초기화
        FragmentManager cManager = getSupportFragmentManager();
        // Both fragments are taken from the inflated layout. dataFragment gets this activity both
        // as its host and as its listener.
        mainFragment = (MainFragment)cManager.findFragmentById(R.id.main_fragment);
        dataFragment = (DataFragment)cManager.findFragmentById(R.id.data_fragment);
        mainFragment.setListener(this);
        dataFragment.setHost(this);
        dataFragment.setListener(this);

        //메인 화면 설정
        if (sessionController.getStatus() == 4) {
            // A controller status of 4 resumes straight into processing with the "processing"
            // text. Otherwise the session is reset, and mode 2 shows processing with "analyzing".
            // The text is posted through MSG_UPDATE_MAIN, so showProgress runs after onCreate has
            // returned.
            switchPagerView(MODE_MAIN, STATE_PROCESSING);
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_MAIN, R.string.processing, 0));
        } else {
            sessionController.resetSession();
            if (sessionController.getMode() == 2) {
                switchPagerView(MODE_MAIN, STATE_PROCESSING);
                handler.sendMessage(handler.obtainMessage(MSG_UPDATE_MAIN, R.string.analyzing, 0));
            }
        }

        findViewById(R.id.show_main).setOnClickListener(this);
        findViewById(R.id.register_close).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);

        //메뉴 설정
        findViewById(R.id.menu).setOnClickListener(this);

        //광고 리스트 설정
        listAdapter = new AdListAdapter(getApplicationContext(), sessionController, this);

        // The ad list adapter gets the shared controller and this activity as its listener.
        ListView listView = (ListView)findViewById(R.id.app_listview);
        listView.setAdapter(listAdapter);
        // itemCount is static, so it is reset for each new instance.
        itemCount = 0;
        // A push tap turns waiting off. A plain launch asks the controller to start on launch when
        // KEY_AD is true (the default), and to wait otherwise.
        if (notiType == NOTI_PUSH) {            //push touch 로 들어온 경우
            sessionController.setWaiting(false);
        }else {
            if(new PreferenceMgr(this).getBooleanValue(KEY_AD, true)) {
                sessionController.setStartOnLaunch(true);
            }
            else{
                sessionController.setWaiting(true);
            }
        }

        // These views start hidden. onAuthResult and onSimStatus attach the info button's listener
        // when they report.
        findViewById(R.id.info).setVisibility(View.GONE);
        findViewById(R.id.soda_ad).setVisibility(View.GONE);
        findViewById(R.id.ad_list_layer).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only PERMISSION_REQUEST is handled. NotiActivity returning RESULT_OK with PermissionInit
        // set to 1, or without that extra (default 1), closes this screen; any other result leaves
        // it open.
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case PERMISSION_REQUEST:
                if (RESULT_OK == resultCode) {
                    int isExit = data.getIntExtra("PermissionInit", 1);
                    if (1 == isExit) {
                        clearSessionAndFinish();
                    }
                }
                break;
        }
    }

    /**
     * Static entry point through which code outside the class reports an event (arg1) and its
     * result (arg2). The report reaches handleResultCode through MSG_RESULT_CODE and is dropped
     * when no handler exists yet.
     */
    public static void sendResultMessage(final int arg1, final int arg2) {
        if(handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_RESULT_CODE, arg1, arg2));
        }
    }

    private void readIntentExtras(Intent intent) {
        // Both pairs of push fields are cleared first, so a new intent never inherits an earlier
        // push.
        activePushData = null;
        activePushTime = null;

        pushData = null;
        pushTime = null;

        String partnership = intent.getStringExtra(PARTNERSHIP_KEY);

        //외부앱 연동 형태 Log 작성
        if (sessionController != null) {
            // Logs how the screen was opened. For example, no partnership with REG_OK gives
            // "Direct_None_Registered", and partnership "abc" not yet registered gives
            // "Partner_abc_NotYet". The controller is already set when onCreate calls this, so the
            // first intent is logged too.
            SmartAuthManager aManager = SmartAuthManager.getInstance(SAMainActivity.this);
            String eLabel;

            int status = AuthManager.getInstance().checkRegistered(getApplicationContext(), AuthJOB.REG_NONE.getJobId());
            if (partnership == null) {
                if (status == AuthJOB.REG_OK.getJobId()) {
                    eLabel = "Direct_None_Registered";
                } else {
                    eLabel = "Direct_None_NotYet";
                }
            } else {
                if (status == AuthJOB.REG_OK.getJobId()) {
                    eLabel = "Partner_"+partnership+"_Registered";
                } else {
                    eLabel = "Partner_"+partnership+"_NotYet";
                }
            }

            sessionController.logEvent("MAIN_EXECUTION", "MAIN_DISPLAY", eLabel, aManager.getSessionTime());
        }

        // A missing type extra counts as NOTI_NONE.
        notiType = intent.getIntExtra(NOTI_TYPE_KEY, NOTI_NONE);

        if (notiType == NOTI_PUSH) {
            pushTime = intent.getStringExtra(PUSH_TIME_KEY);
            pushData = intent.getStringExtra(PUSH_DATA_KEY);
            timeLimit = intent.getIntExtra(TIME_LIMIT_KEY, 20);
            // A push whose data SAService no longer holds is treated as a plain launch, and its
            // push fields are cleared.
            if(!SAService.hasEntry(pushData)) {
                notiType = NOTI_NONE;
                pushData = null;
                pushTime = null;
            }
        }
    }

    //NOTI Tap
    @Override
    protected void onNewIntent(Intent intent) {
        // Applies the same permission and readiness checks as onCreate to a new intent for the
        // running instance. A controller that is not ready hands the push to SAService and ends
        // the session with EVENT_PENDING_SESSION.
        super.onNewIntent(intent);

        readIntentExtras(intent);

        if(notiType == NOTI_PUSH) {
            if (PermissionMonitor.getMissingPermissions(SAMainActivity.this).size() > 0) {
                launchNotiActivity();

                if (pushData != null) {
                    SAService.removeEntry(pushData);
                }

                NotiActivity.setPending(true);
                cancelAuthAndFinish();
                return;
            }
        }else {
            if(AuthManager.getInstance().checkRegistered(getApplicationContext(), AuthJOB.REG_NONE.getJobId()) == AuthJOB.REG_OK.getJobId()) {
                if (PermissionMonitor.getMissingPermissions(SAMainActivity.this).size() > 0) {
                    launchNotiActivity();
                    clearSessionAndFinish();
                    return;
                }
            }
        }

        if (sessionController != null && sessionController.isReady()) {
            if (sessionController.getMode() != 2) {
            }
        } else {
            if(notiType == NOTI_PUSH) {
                notiType = NOTI_NONE;
                pushData = null;
                pushTime = null;

                //Pending 처리
                Intent serviceIntent = new Intent(SAMainActivity.this, SAService.class);
                serviceIntent.putExtra("extra_type", 1003);
                serviceIntent.putExtra("extra_data", pushData);
                startService(serviceIntent);
                SAService.clearEntries();
            }
            SessionState.transition(SAMainActivity.this, EVENT_PENDING_SESSION, 7856);
        }
    }

    /**
     * Cancels the auth through the controller when a token exists and removes the active push from
     * SAService before finishing. clearSessionAndFinish alone does neither of these.
     */
    private void cancelAuthAndFinish() {
        if (authToken != null && sessionController != null) {
            sessionController.cancelAuth(authToken);
        }

        if (activePushData != null) {
            SAService.removeEntry(activePushData);
        }

        clearSessionAndFinish();
    }

    private void clearSessionAndFinish() {
        // Clears the active push and notiType before finishing, without touching SAService or the
        // controller.
        activePushTime = null;
        activePushData = null;
        notiType = NOTI_NONE;
        finish();
    }

    /**
     * Runs for each MainHandler message on the handler's thread. It always returns false, and
     * unknown codes fall through to the default case.
     */
    public boolean dispatchMessage(Message msg) {
        switch (msg.what) {

            case MSG_RESULT_CODE:
                handleResultCode(msg.arg1, msg.arg2);
                break;
            // Fires 1000 ms after onPause unless onResume removed it. In register mode, with no
            // dialog showing and SessionState not locked, the screen is dimmed; the auth is then
            // cancelled with an AUTH_CANCEL log whose label ends in "_H", or the screen is simply
            // closed when sessionEnded shows the result was already handled.
            case MSG_PAUSE_CHECK:
                if(viewMode == MODE_REGISTER) {
                    if(!DialogHelper.isShowing && !SessionState.locked) {
                        findViewById(R.id.dim_view).setVisibility(View.VISIBLE);

                        if(!sessionEnded) {
                            if(sessionController != null) {
                                SmartAuthManager aManager = SmartAuthManager.getInstance(SAMainActivity.this);
                                sessionController.logEvent("AUTHENTICATOR", "AUTH_CANCEL", aManager.getAuthKey()+"_H", aManager.getSessionTime());
                            }
                            cancelAuthAndFinish();
                        }
                        else{
                            clearSessionAndFinish();
                        }
                    }
                }else {
                    // Outside register mode the screen closes only when none of these flagged
                    // screens, no dialog and no lock are active, so opening the help, guide, menu
                    // or app-info screens keeps it alive.
                    if(!AppInfoActivity.isRunning && !GuideActivity.isOpen && !DialogHelper.isShowing && !MenuPageActivity.active && !HelpActivity.isActive && !SessionState.locked) {
                        clearSessionAndFinish();
                    }
                }
                break;
            case MSG_UPDATE_MAIN:
                // arg1 holds a string resource id, such as R.string.processing or
                // R.string.analyzing.
                mainFragment.showProgress(msg.arg1);
                break;
            case MSG_REQUEST_KEY:
                // Key input is sent only after a token has arrived; presses made before
                // onRegisterResult succeeds are dropped here, after their 500 ms delay.
                if (authToken != null){
                    sessionController.sendInput(authToken, (String)msg.obj);
                }
                break;
            case MSG_REFRESH_LIST:
                //광고 : 목록 재구성
                if(listAdapter != null) {
                    // Rebuilds the adapter's data before notifying the list, so the ListView
                    // redraws from the fresh data.
                    listAdapter.refreshData();
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_SHOW_AD_LIST:
                // With arg1 0, itemCount is recounted from AppListManager and the ad fragment is
                // hidden when none are left. Any other type hides it at once. Dropping the close
                // listener stops further close callbacks.
                int type = msg.arg1;

                if (adFragment != null) {
                    if (type == 0) {
                        itemCount = AppListManager.getInstance().getItems().size();
                        if (itemCount == 0) {
                            getSupportFragmentManager().beginTransaction().hide(adFragment).commitAllowingStateLoss();
                            adFragment.setOnCloseListener(null);
                        }
                    }
                    else {
                        getSupportFragmentManager().beginTransaction().hide(adFragment).commitAllowingStateLoss();
                        adFragment.setOnCloseListener(null);
                    }
                }
                break;
            case MSG_AD_ITEM_RESULT:
                // With arg1 0, the item at index arg2 is shown under the name in obj; otherwise
                // itemCount drops by one. Example: with itemCount 2, two non-zero results bring it
                // to 0 and the fragment is hidden.
                int resultType = msg.arg1;

                if (adFragment != null) {
                    if (resultType == 0) {
                        showAdItem(msg.arg2, (String)msg.obj);
                    }
                    else {
                        itemCount--;
                    }
                    if (itemCount <= 0) {
                        getSupportFragmentManager().beginTransaction().hide(adFragment).commitAllowingStateLoss();
                        adFragment.setOnCloseListener(null);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Holds the activity weakly, so queued or delayed messages do not keep a finished activity in
     * memory. Messages for a collected activity are ignored.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<SAMainActivity> activityRef;

        MainHandler(SAMainActivity parent) {
            activityRef = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            SAMainActivity parent = activityRef.get();
            if (parent != null) {
                parent.dispatchMessage(msg);
            }
        }
    }

    @Override
    public void onClosed() {
        // The close is routed through SessionState as EVENT_CLOSE, which handleResultCode turns
        // into cancelAuthAndFinish.
        SessionState.transition(this, EVENT_CLOSE, 7863);
    }

    @Override
    public void onDataUpdated(int arg1) {
        // The controller's data-update code is passed on as an error code for the main fragment to
        // show.
        mainFragment.showError(arg1);
    }

    @Override
    public void onServerError(int code, String message) {
        // The active push is removed from SAService and cleared before the pending-session
        // transition, so a later cancelAuthAndFinish does not remove it again.
        if (activePushData != null) {
            SAService.removeEntry(activePushData);
            activePushData = null;
        }
        SessionState.transition(this, EVENT_PENDING_SESSION, 8310);
    }

    @Override
    public void onDeviceError(int code, String message) {
        // Same cleanup as onServerError, with its own transition code.
        if (activePushData != null) {
            SAService.removeEntry(activePushData);
            activePushData = null;
        }
        SessionState.transition(this, EVENT_PENDING_SESSION, 8313);
    }

    @Override
    public void onModeChanged(int mode) {
        // The mode is stored statically, because the answer arrives later through
        // sendResultMessage as EVENT_AUTH_MODE.
        authMode = mode;
        DialogHelper.showDialog(this, 14, EVENT_AUTH_MODE, NOT_SET);
    }

    @Override
    public void onCancel() {
        // Detaches from the controller and empties SAService, then sets SAService's static
        // disabled flag, which only EVENT_MARKET clears in this class. The auth is cancelled with
        // the current token, and all push and token state is cleared before the EVENT_MARKET
        // dialog appears.
        notiType = NOTI_NONE;
        sessionController.removeListener(this);

        SAService.clearEntries();
        SAService.disabled = true;

        if (authToken != null){
            sessionController.cancelAuth(authToken);
        }

        activePushTime = null;
        activePushData = null;
        authToken = null;
        DialogHelper.showDialog(SAMainActivity.this, 10, EVENT_MARKET, NOT_SET);
    }

    @Override
    public void onRegisterResult(int resultCode, String errorCode, String errorString, String authUrl, String token, String id, String name, String phone) {
        // Success needs both a resultCode other than -1 and a non-null token. The token is kept
        // for key input, the register info is shown with timeLimit, and verification is requested.
        // On failure, an empty errorCode gives 7899, "8105" gives 8105, and a non-numeric value
        // gives 7801.
        if (resultCode != -1 && token != null) {
            authToken = token;
            dataFragment.showRegisterInfo(id, name, phone, authUrl, timeLimit);
            sessionController.requestVerify(token);
        } else {
            int failCode = 7899;
            if (errorCode != null && !errorCode.equals("")) {
                failCode = 7801;
                try {
                    failCode = Integer.parseInt(errorCode);
                } catch (Exception ex) {
                }
            }
            SessionState.transitionWithMessage(this, EVENT_PUSH_FAILED, failCode, errorString);
        }
    }

    @Override
    public void onImageReceived(byte[] imageData) {
        // Image bytes go to the data fragment, and a null image fails the push with
        // EVENT_PUSH_FAILED.
        if (imageData != null) {
            dataFragment.showImage(imageData);
        } else {
            SessionState.transition(this, EVENT_PUSH_FAILED, 7806);
        }
    }

    @Override
    public void onNotifyStep(int step) {
        // The step number is passed as the dialog's value, with EVENT_RESULT_CLOSE as the event
        // for its answer.
        DialogHelper.showDialog(this, 6, EVENT_RESULT_CLOSE, step);
    }

    @Override
    public void onCancelRequested(int arg1) {
    }

    @Override
    public void onProgress(int arg1) {
        // Only switches the progress text. arg1 is not used.
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_MAIN, R.string.registering, 0));
    }

    @Override
    public void onResultRequested(int arg1) {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_MAIN, R.string.processing, 0));
    }

    @Override
    public void onAuthResult(boolean isSuccess, int errorCode, String errorText, String errorMessage) {
        // The info button becomes clickable only once a result has arrived. Success marks the
        // status as normal and moves to STATE_INFO, which also shows status_info.
        findViewById(R.id.info).setOnClickListener(this);
        if (isSuccess == true){
            ((TextView) findViewById(R.id.result_title)).setText(R.string.status_normal);
            ((ImageView) findViewById(R.id.result_state)).setImageResource(R.drawable.state_icon_active);
            setCurrentType(STATE_INFO);
        }
        else { //실패
            ((TextView) findViewById(R.id.result_title)).setText(R.string.status_abnormal);
            ((ImageView) findViewById(R.id.result_state)).setImageResource(R.drawable.state_icon);

            // The code comes from errorText: empty gives 7899, a number is parsed, and anything
            // else gives 7801. The message is stored for DialogHelper before routing.
            if(currentType >= STATE_PROCESSING) {
                DialogHelper.lastMessage = errorMessage;

                int resultCode;
                if (errorText != null && !errorText.equals("")){
                    resultCode = 7801;
                    try {
                        resultCode = Integer.parseInt(errorText);
                    } catch (Exception ex) {
                    }
                } else {
                    resultCode = 7899;
                }

                // Routing: 92 goes to STATE_CHECK, which starts a pending-session transition with
                // 92. The listed codes end the session with the message. 8108 goes to STATE_SIM.
                // Any other code counts as a retry, for example a non-numeric errorText yielding
                // 7801.
                if (resultCode == 92) {
                    setTypeAndShow(STATE_CHECK, resultCode);
                }else if (resultCode == 8314 || resultCode == 8105
                        || resultCode == 7841 || resultCode == 7842 || resultCode == 7843
                        || resultCode == 8101 || resultCode == 8107 || resultCode == 8110
                        || resultCode == 7809 || resultCode == 8104 || resultCode == 7862 || resultCode ==  7851 || resultCode ==  8101 || resultCode ==  8102 || resultCode ==  8103) {
                    SessionState.transitionWithMessage(this, EVENT_PENDING_SESSION, resultCode, errorMessage);
                }
                else if (resultCode == 8108) {
                    setCurrentType(STATE_SIM);
                }else {
                    handleRetry(resultCode);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(int newStatus, String text) {
        // Status 0 marks the result as abnormal and returns to STATE_READY. finishRequested makes
        // the next onResume close the screen.
        if(newStatus == 0){
            finishRequested = true;
            (findViewById(R.id.status_info)).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.result_title)).setText(R.string.status_abnormal);
            ((ImageView) findViewById(R.id.result_state)).setImageResource(R.drawable.state_icon);
            setCurrentType(STATE_READY);
        }
    }

    @Override
    public void onItemsChanged(int dataCount) {
        // Only a count of 0 asks for a full list rebuild. Other counts are ignored here.
        if ((0 == dataCount)&&(handler != null)) {       //초기화
            handler.sendMessage(handler.obtainMessage(MSG_REFRESH_LIST));
        }
    }

    @Override
    public void onCountChanged(int dataCount) {
        if (handler != null) {
            // Posted to the handler, so fragment transactions run on the handler's thread rather
            // than inside the callback.
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_AD_LIST, dataCount));
        }
    }

    @Override
    public void onAdItemResult(int position, int result, String itemName) {
        if (handler != null) {
            // The message carries position in arg1, result in arg2 and the item name as obj.
            handler.sendMessage(handler.obtainMessage(MSG_AD_ITEM_RESULT, position, result, itemName));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids whose listener is not set in this class still reach here only
        // if another component registers this activity for them.
        switch (v.getId()) {
            case R.id.register_close:
                clearSessionAndFinish();
                break;

            case R.id.show_main:
                findViewById(R.id.dim_view).setVisibility(View.VISIBLE);
                break;

            case R.id.menu:
                showPopupMenu(v);
                break;

            // Closes the ad layer for now and logs ADLAYER_CLOSE with TEMPORARY_PREFIX plus the
            // user name. The stored ad preference is left unchanged.
            case R.id.soda_ad_close:
                findViewById(R.id.soda_ad_layer).setVisibility(View.GONE);
                if(sessionController != null) {
                    SmartAuthManager aManager = SmartAuthManager.getInstance(SAMainActivity.this);
                    sessionController.logEvent("PARTNERSHIP", "ADLAYER_CLOSE", TEMPORARY_PREFIX+aManager.getUserName(), aManager.getSessionTime());
                }
                break;

            case R.id.cancel_push:
                // Asks for confirmation first. A result of 1 for EVENT_CANCEL_PUSH cancels the
                // auth in handleResultCode.
                DialogHelper.showDialog(this, 9, EVENT_CANCEL_PUSH, NOT_SET);
                break;

            // The keypad buttons 0 to 9 and A to F each send a single character through
            // sendKeyInput.
            case R.id.btn_1:
                sendKeyInput("1");
                break;

            case R.id.btn_2:
                sendKeyInput("2");
                break;

            case R.id.btn_3:
                sendKeyInput("3");
                break;

            case R.id.btn_4:
                sendKeyInput("4");
                break;

            case R.id.btn_5:
                sendKeyInput("5");
                break;

            case R.id.btn_6:
                sendKeyInput("6");
                break;

            case R.id.btn_7:
                sendKeyInput("7");
                break;

            case R.id.btn_8:
                sendKeyInput("8");
                break;

            case R.id.btn_9:
                sendKeyInput("9");
                break;

            case R.id.btn_0:
                sendKeyInput("0");
                break;

            case R.id.btn_a:
                sendKeyInput("A");
                break;

            case R.id.btn_b:
                sendKeyInput("B");
                break;

            case R.id.btn_c:
                sendKeyInput("C");
                break;

            case R.id.btn_d:
                sendKeyInput("D");
                break;

            case R.id.btn_e:
                sendKeyInput("E");
                break;

            case R.id.btn_f:
                sendKeyInput("F");
                break;

            case R.id.info:                                 //공통 i 버튼
                // In STATE_INFO the button opens the app info screen. Otherwise missing
                // permissions send the user to NotiActivity and close this screen, and with all
                // permissions granted the info layout replaces the main layout.
                if(currentType == STATE_INFO) {
                    startAppInfoActivity();
                    break;
                }
                if (PermissionMonitor.getMissingPermissions(SAMainActivity.this).size() > 0) {
                    launchNotiActivity();

                    NotiActivity.setDismissed(true);
                    finish();
                    return;
                }
                (findViewById(R.id.dim_view)).setVisibility(View.GONE);
                (findViewById(R.id.main_layout)).setVisibility(View.GONE);
                (findViewById(R.id.info_layout)).setVisibility(View.VISIBLE);
                break;

            case R.id.soda_ad:        //soda banner, 미설치 시에는 store 연결, 설치 상태에서는 soda 실행
                openSodaApp();
                break;

            // Returns from the info layout and continues according to the state: READY moves to
            // the tutorial, REGISTER retries, and CHECK with error code 8311 lets
            // PermissionMonitor skip the missing permissions.
            case R.id.registered_help:
                (findViewById(R.id.main_layout)).setVisibility(View.VISIBLE);
                (findViewById(R.id.info_layout)).setVisibility(View.GONE);

                if (currentType == STATE_READY) {
                    setCurrentType(STATE_TUTORIAL);
                } else if (currentType == STATE_REGISTER) {
                    onRetryRequested();
                } else if(currentType == STATE_CHECK) {
                    if (mainFragment.getErrorCode() == 8311) {
                        PermissionMonitor.skipMissingPermissions(SAMainActivity.this);
                    }
                }
                break;

            // The three agreement groups open GuideActivity with types 1, 2 and 3. The sign-in and
            // sign-out variants open the same guide as their plain ids.
            case R.id.location_agreement:
            case R.id.location_agreement_sign_in:
            case R.id.location_agreement_sign_out:
                openGuideScreen(1);
                break;
            case R.id.processing_agreement:
            case R.id.processing_agreement_sign_in:
            case R.id.processing_agreement_sign_out:
                openGuideScreen(2);
                break;
            case R.id.use_agreement:
            case R.id.use_agreement_sign_in:
            case R.id.use_agreement_sign_out:
                openGuideScreen(3);
                break;

            case R.id.tutorial_start:
                // The tutorial start button retries only while the tutorial is the current state.
                if (currentType == STATE_TUTORIAL) {
                    onRetryRequested();
                }
                break;

            case R.id.help:
                // Help opens with the same fade transition as the other sub-screens.
                startActivity(new Intent(this, HelpActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            default:
                break;
        }
    }

    private void startMenuPageActivity() {
        // While MenuPageActivity is active, the pause check does not close this screen.
        final Intent intent = new Intent(this, MenuPageActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startAppInfoActivity() {
        // AppInfoActivity.isRunning likewise keeps this screen open during the pause check.
        final Intent intent = new Intent(this, AppInfoActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void openGuideScreen(int type) {
        final Intent intent = new Intent(this, GuideActivity.class);
        // The guide type goes in the "extra_type" extra.
        intent.putExtra("extra_type", type);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void launchNotiActivity() {
        // The pending flag in PermissionMonitor prevents a second NotiActivity from starting while
        // one is already pending. Its result returns through onActivityResult as
        // PERMISSION_REQUEST.
        if (!PermissionMonitor.isPending()) {
            PermissionMonitor.setPending(true);

            Intent notiIntent = new Intent(this, NotiActivity.class);
            notiIntent.putExtra(NOTI_TYPE_KEY, notiType);
            startActivityForResult(notiIntent, PERMISSION_REQUEST);
        }
    }

    private void setupAdFragment() {
        // Registers this activity for the ad fragment's close and checked events before deciding
        // visibility. When KEY_AD is false nothing is shown here, while the listeners stay set.
        adFragment = (AdFragment)getSupportFragmentManager().findFragmentById(R.id.ad_fragment);
        adFragment.setOnCloseListener(this);
        adFragment.setOnCheckedListener(this);

        AuthManager aManager = AuthManager.getInstance();
        boolean enabled = aManager.shouldShowAd(getApplicationContext(), true);
        boolean isGranted = new PreferenceMgr(this).getBooleanValue(KEY_AD, true);
        if(isGranted) {
            // When shouldShowAd allows it, the container and the layer are shown straight away.
            if (enabled) {
                getSupportFragmentManager().beginTransaction().show(AdFragment.getContainer()).commitAllowingStateLoss();
                findViewById(R.id.soda_ad_layer).setVisibility(View.VISIBLE);
            } else {
                long accessTime = aManager.getAdHiddenTime(getApplicationContext(), System.currentTimeMillis());
                // A hidden time still in the future shows the layer at once and skips the
                // six-day rule below.
                if(System.currentTimeMillis() < accessTime) {
                    getSupportFragmentManager().beginTransaction().show(AdFragment.getContainer()).commitAllowingStateLoss();
                    findViewById(R.id.soda_ad_layer).setVisibility(View.VISIBLE);
                    return;
                }

                //숨긴 시점에서 6일이 지난 경우만 다시 표시
                Calendar setCal = Calendar.getInstance();
                // Calendar.HOUR is the 12-hour field, so both times are cut to the start of their
                // AM or PM half, and after() is strict. Example: hiding at 09:00 gives a mark of
                // 00:00 six days later, and the layer returns from 12:00 on that sixth day,
                // because that morning cuts to 00:00, which is not after the mark.
                setCal.setTimeInMillis(accessTime);
                setCal.add(Calendar.DATE, 6);
                setCal.set(Calendar.HOUR, 0);
                setCal.set(Calendar.MINUTE, 0);
                setCal.set(Calendar.SECOND, 0);
                setCal.set(Calendar.MILLISECOND, 0);
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(new Date());
                currentCal.set(Calendar.HOUR, 0);
                currentCal.set(Calendar.MINUTE, 0);
                currentCal.set(Calendar.SECOND, 0);
                currentCal.set(Calendar.MILLISECOND, 0);
                if (currentCal.after(setCal)) {
                    getSupportFragmentManager().beginTransaction().show(AdFragment.getContainer()).commitAllowingStateLoss();
                    findViewById(R.id.soda_ad_layer).setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Adds every available item to adFragment and refreshes its view. When AppListManager has no
     * items, the fragment is hidden and its close listener removed instead.
     */
    private void refreshAdItems() {
        ArrayList<AppItem> items  = AppListManager.getInstance().getItems();
        if((items == null) || (items.size() == 0)) {
            getSupportFragmentManager().beginTransaction().hide(adFragment).commitAllowingStateLoss();
            adFragment.setOnCloseListener(null);
        }
        else {
            for (AppItem item : items) {
                if (item.isAvailable()) {
                    adFragment.addItem(item);
                }
            }

            adFragment.refreshView();
        }
    }

    private void showAdItem(int pos, String appName) {
        // An empty or null list hides the fragment. An index at or past the list end, a null item
        // or an unavailable item is ignored.
        ArrayList<AppItem> items  = AppListManager.getInstance().getItems();
        if((items == null) || (items.size() == 0)) {
            getSupportFragmentManager().beginTransaction().hide(adFragment).commitAllowingStateLoss();
            adFragment.setOnCloseListener(null);
        }
        else {
            if (items.size() > pos) {
                AppItem item = items.get(pos);
                if ((item != null) && (item.isAvailable())) {
                    adFragment.showItem(appName, item);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change of the checkbox, on or off, turns ads off and stores the current time as the
        // hidden time, which setupAdFragment's six-day rule counts from.
        AuthManager aManager = AuthManager.getInstance();
        aManager.setAdEnabled(getApplicationContext(), false);
        long accessTime = System.currentTimeMillis();
        aManager.setAdHiddenTime(getApplicationContext(), accessTime);
        findViewById(R.id.soda_ad_layer).setVisibility(View.GONE);

        if(sessionController != null) {
            SmartAuthManager saManager = SmartAuthManager.getInstance(SAMainActivity.this);
            sessionController.logEvent("PARTNERSHIP", "ADLAYER_CLOSE", "Permanently_"+saManager.getUserName(), saManager.getSessionTime());
        }
    }

    private void sendKeyInput(String input) {
        // The input field is cleared at once and the key is sent after 500 ms. Two quick presses
        // queue two separate MSG_REQUEST_KEY messages.
        if (input != null) {
            dataFragment.clearInput();
            handler.sendMessageDelayed(handler.obtainMessage(MSG_REQUEST_KEY, input), 500);
        }
    }

    private void handleRetry(int result) {
        // Shows the retry dialog with the failure code while attempts remain, and otherwise moves
        // to EVENT_RETRY_LIMIT, which switches to STATE_REGISTER.
        if (retryCount++ < 3) {
            DialogHelper.showDialog(this, 2, EVENT_RETRY, result);
        } else {
            SessionState.transition(this, EVENT_RETRY_LIMIT, result);
        }
    }

    private void stopServiceSession() {
        // Clears the active push and tells SAService with extra_type 1002. Called from onDestroy.
        activePushTime = null;
        activePushData = null;

        Intent intent = new Intent(this, SAService.class);
        intent.putExtra("extra_type", 1002);
        startService(intent);
    }

    private void setCurrentType(int newType) {
        // Uses NOT_SET as the error code, so the main fragment shows the state without an error.
        setTypeAndShow(newType, NOT_SET);
    }

    private void setTypeAndShow(int newType, int errorMsg) {
        // STATE_SIM and STATE_CHECK never reach the main fragment. They end the session through a
        // pending-session transition, STATE_SIM with 8108 and STATE_CHECK with the given code.
        currentType = newType;

        if (newType == STATE_SIM) {
            SessionState.transition(this, EVENT_PENDING_SESSION, 8108);
        } else if(newType == STATE_CHECK) {
            SessionState.transition(this, EVENT_PENDING_SESSION, errorMsg);
        } else {
            mainFragment.showView(currentType, errorMsg);

            if(currentType == STATE_INFO) {
                (findViewById(R.id.status_info)).setVisibility(View.VISIBLE);
            }
        }
    }

    private void switchViewMode(int newMode) {
        // Unlike switchPagerView, this leaves currentType unchanged. commitAllowingStateLoss lets
        // the switch run even after the activity's state has been saved.
        viewMode = newMode;

        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        switch(viewMode) {
            case MODE_MAIN:
                fTransaction.hide(dataFragment);
                fTransaction.show(mainFragment);
                break;
            case MODE_REGISTER:
                fTransaction.hide(mainFragment);
                fTransaction.show(dataFragment);
                break;
        }
        fTransaction.commitAllowingStateLoss();
    }

    private void switchPagerView(int newMode, int stateCode) {
        // Sets currentType through setCurrentType before the fragments are swapped, so STATE_SIM
        // or STATE_CHECK still start their transitions.
        viewMode = newMode;
        setCurrentType(stateCode);

        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        switch(viewMode) {
            case MODE_MAIN:
                fTransaction.hide(dataFragment);
                fTransaction.show(mainFragment);
                break;
            case MODE_REGISTER:
                fTransaction.hide(mainFragment);
                fTransaction.show(dataFragment);
                break;
        }

        fTransaction.commitAllowingStateLoss();
    }

    private void onRetryRequested() {
        // Resetting to 1 leaves two retry dialogs before the limit in handleRetry.
        retryCount = 1;

        setCurrentType(STATE_PROCESSING);
        if(sessionController.getPhase() == 3) {
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_MAIN, R.string.analyzing, 0));
        }
    }

    private void handleResultCode(int case_code, int msg_code){
        // case_code is the event and msg_code the answer. For dialogs, 1 or RESULT_OK is the
        // positive answer.
        switch (case_code) {
            case EVENT_RETRY:
                // RESULT_OK from the retry dialog moves to STATE_REGISTER. Any other answer
                // returns to processing, with the "analyzing" text when the controller phase is 3.
                if(msg_code == Activity.RESULT_OK) {
                    setCurrentType(STATE_REGISTER);
                } else {
                    setCurrentType(STATE_PROCESSING);
                    if (sessionController != null && sessionController.getPhase() == 3) {
                        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_MAIN, R.string.analyzing, 0));
                    }
                }
                break;
            case EVENT_RETRY_LIMIT:
                setCurrentType(STATE_REGISTER);
                break;

            case EVENT_CANCEL_PUSH:
                // Only the answer 1 cancels. The AUTH_CANCEL label ends in "_P" here, against "_H"
                // in the pause check.
                if(msg_code == 1) {
                    if (sessionController != null) {
                        SmartAuthManager aManager = SmartAuthManager.getInstance(SAMainActivity.this);
                        sessionController.logEvent("AUTHENTICATOR", "AUTH_CANCEL", aManager.getAuthKey()+"_P", aManager.getSessionTime());
                    }
                    cancelAuthAndFinish();
                }
                break;
            case EVENT_CLOSE:
                cancelAuthAndFinish();
                break;
            case EVENT_PUSH_FAILED:
                cancelAuthAndFinish();
                break;

            case EVENT_RESULT_CLOSE:
                // sessionEnded is set before finish(), so the pause check posted by the resulting
                // onPause only clears fields instead of cancelling the auth again.
                sessionEnded = true;
                SAService.removeEntry(activePushData);

                activePushTime = null;
                activePushData = null;
                finish();
                break;
            case EVENT_PENDING_SESSION:
                // Empties SAService, resets the session and detaches from the controller before
                // finishing. onDestroy later removes the listener again and releases the
                // controller.
                SAService.clearEntries();

                if (sessionController != null) {
                    sessionController.resetSession();
                    sessionController.removeListener(this);
                }
                finish();
                break;
            case EVENT_MARKET: {
                // An answer of 1 opens this app's store page. Every answer resets the session,
                // clears SAService's disabled flag set by onCancel, and finishes.
                if(msg_code == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.telsarix.v3mobileplus"));
                    startActivity(intent);
                }
                sessionController.resetSession();
                SAService.disabled = false;
                finish();
                break;
            }
            case EVENT_APP_INFO:
                // Only the answer 1 hands off to the controller's finishTo and closes, and only
                // while the controller exists.
                if(msg_code == 1) {
                    if (sessionController != null) {
                        sessionController.finishTo(SAMainActivity.this);
                        finish();
                    }
                }
                break;

            case EVENT_AUTH_MODE:
                // The answer 1 acts on the stored authMode. Any other answer closes the screen.
                if(msg_code == 1) {
                    if(sessionController != null) {
                        if(authMode == 0) {
                            sessionController.retryAuth();
                        } else if(authMode == -1) {
                            sessionController.startServiceAuth();
                        }
                    }
                }
                else{
                    clearSessionAndFinish();
                }
                break;

            case EVENT_CLEAR_VIEWS:
                // EVENT_CLEAR_VIEWS and EVENT_RESET do the same view cleanup and return to main
                // mode in processing state. The first then calls prepareAuth, and the second
                // requestAuth.
                if (sessionController != null) {
                    notiType = NOTI_NONE;
                    if (viewMode == MODE_REGISTER) {
                        switchViewMode(MODE_MAIN);
                    }

                    // 잔존화면 정리
                    findViewById(R.id.dim_view).setVisibility(View.GONE);
                    findViewById(R.id.status_info).setVisibility(View.GONE);
                    findViewById(R.id.soda_ad_layer).setVisibility(View.GONE);
                    setCurrentType(STATE_PROCESSING);
                    sessionController.prepareAuth();
                }
                break;
            case EVENT_RESET:
                if (sessionController != null) {
                    notiType = NOTI_NONE;
                    if (viewMode == MODE_REGISTER) {
                        switchViewMode(MODE_MAIN);
                    }

                    // 잔존화면 정리
                    findViewById(R.id.dim_view).setVisibility(View.GONE);
                    findViewById(R.id.status_info).setVisibility(View.GONE);
                    findViewById(R.id.soda_ad_layer).setVisibility(View.GONE);
                    setCurrentType(STATE_PROCESSING);
                    sessionController.requestAuth();
                }
                break;
            case EVENT_EXIT:
                // Exits through the controller and closes only while the controller exists.
                if(sessionController != null){
                    sessionController.exitTo(SAMainActivity.this);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the ad layer, logging a temporary close. In register mode it asks to
        // cancel the push. In main mode it shows the dim view from STATE_READY, is ignored during
        // processing, and otherwise needs a double press.
        if (findViewById(R.id.soda_ad_layer).getVisibility() == View.VISIBLE) {
            findViewById(R.id.soda_ad_layer).setVisibility(View.GONE);
            if(sessionController != null) {
                SmartAuthManager aManager = SmartAuthManager.getInstance(SAMainActivity.this);
                sessionController.logEvent("PARTNERSHIP", "ADLAYER_CLOSE", TEMPORARY_PREFIX+aManager.getUserName(), aManager.getSessionTime());
            }
        }
        else {
            if (viewMode == MODE_REGISTER) {
                DialogHelper.showDialog(this, 9, EVENT_CANCEL_PUSH, NOT_SET);
            } else {
                if (currentType == STATE_READY && findViewById(R.id.dim_view).getVisibility() == View.GONE) {
                    findViewById(R.id.dim_view).setVisibility(View.VISIBLE);
                } else if(currentType == STATE_PROCESSING) {
                    //아무 동작 하지 않음
                }else {
                    // Example: a press 1500 ms after the recorded one exits, while a press at 2500
                    // ms shows the toast again and records the new time. A negative diff, from a
                    // clock set back, also counts as a first press.
                    long currentTime = System.currentTimeMillis();
                    long diff = currentTime - lastBackPressTime;

                    if (0 <= diff && 2000 >= diff) {
                        super.onBackPressed();
                    } else {
                        lastBackPressTime = currentTime;
                        Toast.makeText(getApplicationContext(), getString(R.string.back_key_pressed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // Every finish path, including the finish() calls inside handleResultCode, reaches
        // markFinished.
        super.finish();
        LifecycleTracker.markFinished(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener, stops the service session and releases the controller. The static
        // isCreated flag is cleared even when a newer instance exists.
        super.onDestroy();
        isCreated = false;

        if (sessionController != null) {
            sessionController.removeListener(this);
            stopServiceSession();
            sessionController.release();
        }

        // currentType returns to the field's initial value. sessionController is nulled, so the null
        // checks elsewhere skip controller calls after destroy.
        sessionController = null;
        currentType = STATE_READY;

    }

    private void openSodaApp() {
        // If the package is installed, its launch intent is started and RUN_SODA is logged.
        // Otherwise the store page is opened with a referrer and INSTALL_SODA is logged.
        SessionController aManager = SessionController.getInstance(SAMainActivity.this);
        if (AppListManager.getInstance().checkInstalled(SAMainActivity.this, SODA_PACKAGE_NAME, null)) {
            Intent it = getApplicationContext().getPackageManager().getLaunchIntentForPackage(SODA_PACKAGE_NAME);
            startActivity(it);
            aManager.logEvent("ETC", "RUN_SODA", "N/A", 0);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+SODA_PACKAGE_NAME+"&referrer=utm_source%3Dmpl%26utm_medium%3Dbanner"));
            startActivity(intent);
            aManager.logEvent("ETC", "INSTALL_SODA", "N/A", 0);
        }
    }

    private void showPopupMenu(View v) {
        // The menu is built on the application context wrapped in an AppCompat popup theme. Item
        // clicks go to MenuItemClickListener with this activity.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.Base_Widget_AppCompat_PopupMenu);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        popupMenu.getMenuInflater().inflate(R.menu.sa_menu_manual, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();
    }

    public static class TutorialPageFragment extends Fragment {
        public static final String KEY_POSITION = "key_position";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Positions 0 to 2 inflate the three tutorial layouts. Any other position returns a
            // null view.
            int position = getArguments().getInt(KEY_POSITION);
            View root = null;

            switch(position) {
                case 0:
                    root = inflater.inflate(R.layout.sa_fragment_tutorial, container, false);
                    break;
                case 1:
                    root = inflater.inflate(R.layout.sa_fragment_tutorial1, container, false);
                    break;
                case 2:
                    root = inflater.inflate(R.layout.sa_fragment_tutorial2, container, false);
                    break;
                default:
                    break;
            }
            return root;
        }
    }

    /**
     * getCount returns 3, matching the three layouts of TutorialPageFragment. Each page is created
     * fresh with its position in the arguments.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new TutorialPageFragment();
            Bundle args = new Bundle();
            args.putInt(TutorialPageFragment.KEY_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**************************************************************************************************
     * 상태 pager 관리
     **************************************************************************************************/
    public static class StatusPageFragment extends Fragment {
        public static final String KEY_POSITION = "key_position";
        private static final int STATUS_UNSET   = -1;
        private static final int STATUS_FIRST   = 1;
        private static final int STATUS_SECOND  = 2;
        private static final int STATUS_THIRD   = 3;
        private static final int STATUS_FOURTH  = 4;
        /**
         * Static, so every StatusPageFragment shares one status. setStatus affects only pages
         * created afterwards.
         */
        private static int status = STATUS_UNSET;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int position = getArguments().getInt(KEY_POSITION);
            View root = null;

            switch(position) {
                // Page 0 depends on the status: FIRST or SECOND inflates status3, THIRD status1
                // and FOURTH status2. While the status is unset, page 0 returns no view.
                case 0:             //상태별 페이지 처리
                    if (status == STATUS_SECOND || status == STATUS_FIRST) root = inflater.inflate(R.layout.sa_fragment_status3, container, false);
                    else if (status == STATUS_THIRD) root = inflater.inflate(R.layout.sa_fragment_status1, container, false);
                    else if (status == STATUS_FOURTH) root = inflater.inflate(R.layout.sa_fragment_status2, container, false);
                    break;
                case 1:
                    root = inflater.inflate(R.layout.sa_fragment_status1, container, false);
                    break;
                default:
                    break;
            }
            return root;
        }

        static void setStatus(int paramStatus){
            status = paramStatus;
        }
    }

    private class StatusPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Defaults to two pages, and setPageCount can change it.
         */
        private int pageCount = 2;
        public StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new StatusPageFragment();
            Bundle args = new Bundle();
            args.putInt(StatusPageFragment.KEY_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public void setPageCount(int pageNum) {
            pageCount = pageNum;
        }
    }

    @Override
    public void onSimStatus(boolean isEnabled, int errorCode) {
        // The info button becomes clickable here as well. An enabled SIM reads as normal unless
        // TelephonyManager reports it absent or unknown; a push is then handed back to SAService
        // and STATE_SIM ends the session.
        findViewById(R.id.info).setOnClickListener(this);
        if(isEnabled) {
            ((TextView) findViewById(R.id.result_title)).setText(R.string.status_normal);
            ((ImageView) findViewById(R.id.result_state)).setImageResource(R.drawable.state_icon_active);
            TelephonyManager aM = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
            if (aM.getSimState() == TelephonyManager.SIM_STATE_ABSENT || aM.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                if(notiType == NOTI_PUSH) {
                    //Pending 처리
                    Intent serviceIntent = new Intent(SAMainActivity.this, SAService.class);
                    serviceIntent.putExtra("extra_type", 1003);
                    serviceIntent.putExtra("extra_data", pushData);
                    startService(serviceIntent);
                    SAService.clearEntries();
                }
                setCurrentType(STATE_SIM);
                return;
            }
            // A plain launch shows the dim view and the info state. A push still held by SAService
            // starts registration.
            if(notiType == NOTI_NONE) {
                (findViewById(R.id.dim_view)).setVisibility(View.VISIBLE);
                setCurrentType(STATE_INFO);
            }else if(notiType == NOTI_PUSH && SAService.hasEntry(pushData)) {
                //Pending 처리
                Intent serviceIntent = new Intent(SAMainActivity.this, SAService.class);
                // SAService is told with extra_type 1003 first. Registration then starts only when
                // this push is not already the active one, switching to register mode in
                // STATE_DIALOG with the overlays hidden.
                serviceIntent.putExtra("extra_type", 1003);
                serviceIntent.putExtra("extra_data", pushData);
                startService(serviceIntent);

                // 같은 push 데이터로 이미 진행 중이면 다시 시작하지 않음
                if (!((activePushData != null) && (activePushData.equals(pushData)))) {
                    activePushTime = pushTime;
                    activePushData = pushData;

                    dataFragment.resetInput();
                    switchPagerView(MODE_REGISTER, STATE_DIALOG);
                    (findViewById(R.id.dim_view)).setVisibility(View.GONE);
                    (findViewById(R.id.status_info)).setVisibility(View.GONE);
                    (findViewById(R.id.soda_ad_layer)).setVisibility(View.GONE);
                    // Without a network, the push fails with EVENT_PUSH_FAILED and code 7805,
                    // which leads to cancelAuthAndFinish.
                    if (DeviceUtil.isNetworkAvailable(SAMainActivity.this)) {
                        if (sessionController.requestRegistration(activePushTime, activePushData) != 5) {
                        }
                    } else {
                        SessionState.transition(SAMainActivity.this, EVENT_PUSH_FAILED, 7805);
                    }
                }
            }
        }else{
            ((TextView)findViewById(R.id.result_title)).setText(R.string.status_abnormal);
            ((ImageView)findViewById(R.id.result_state)).setImageResource(R.drawable.state_icon);

            // A disabled SIM hands a push back to SAService. setTypeAndShow then shows STATE_READY
            // with the reported error code.
            if(notiType == NOTI_PUSH) {
                //Pending 처리
                Intent serviceIntent = new Intent(SAMainActivity.this, SAService.class);
                serviceIntent.putExtra("extra_type", 1003);
                serviceIntent.putExtra("extra_data", pushData);
                startService(serviceIntent);

                SAService.clearEntries();
            }
            setTypeAndShow(STATE_READY, errorCode);
        }
    }

    @Override
    public void onNetworkStatus(boolean isEnabled, int errorCode) {
        // Only a disabled network changes the screen.
        if(isEnabled) {
            if (currentType != STATE_INFO && sessionController.getCheckState() == 4) {
            }
        }else{
            // When the network is down the result is shown as abnormal. A SIM that is absent or
            // unknown goes to STATE_SIM, and otherwise STATE_CHECK ends the session with the
            // reported error code.
            findViewById(R.id.info).setOnClickListener(this);

            ((TextView)findViewById(R.id.result_title)).setText(R.string.status_abnormal);
            ((ImageView)findViewById(R.id.result_state)).setImageResource(R.drawable.state_icon);
            TelephonyManager aM = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
            if (aM.getSimState() == TelephonyManager.SIM_STATE_ABSENT || aM.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                setCurrentType(STATE_SIM);
            }else {
                setTypeAndShow(STATE_CHECK, errorCode);
            }
        }
    }

    private void handleEvent(String name, String value) {
    }
}
