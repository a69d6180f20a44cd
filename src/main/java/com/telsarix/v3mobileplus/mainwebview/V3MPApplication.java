/*
 * Application entry point that, in every process except one whose command line mentions "hunting",
 * runs the app-wide setup once. onCreate first checks the preferences file, then calls the parent
 * setup and publishes the static instance. Only after that does it configure notification
 * channels, per-process WebView storage, reporting, the antivirus engine, the Dfinery and OpenPass
 * SDKs, identity and remote config. getDatabase builds its database lazily from that instance, so
 * it must not be called before onCreate has set it. The class also supplies WorkManager's
 * configuration.
 */
package com.telsarix.v3mobileplus.mainwebview;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.telsarix.database.SpoofingDatabase;
import com.telsarix.v3mobileplus.analytics.UserProperty;
import com.telsarix.v3mobileplus.bigbrother.InsightPortalConfig;
import com.telsarix.v3mobileplus.bigbrother.Report;
import com.telsarix.v3mobileplus.bigbrother.ReportConfig;
import com.telsarix.v3mobileplus.utils.RemoteUtil;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.dalronia.openpasscore.OpenPass;
import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.DfineryConfig;
import com.igaworks.dfinery.DfineryProperties;
import com.igaworks.dfinery.constants.DFIdentity;
import com.igaworks.dfinery.internal.spoofing.PermissionUtil2;
import com.igaworks.dfinery.internal.logging.NetworkUtils;
import com.igaworks.dfinery.internal.logging.MsisdnSigner;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.q4.RtsChannelChecker;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class V3MPApplication extends com.telsarix.v3mobileplus.main.V3MPApplication implements androidx.work.Configuration.Provider {
    public static V3MPApplication instance;
    /**
     * Volatile so that a thread which sees it non-null in getDatabase's first unlocked check also
     * sees a fully built object.
     */
    public static volatile SpoofingDatabase database = null;

    public static synchronized V3MPApplication getInstance() {
        return instance;
    }

    public static SpoofingDatabase getDatabase() {
        // Double-checked locking: the lock is taken only on the first calls, and the second check
        // stops two racing threads from each creating a database.
        if (database == null) {
            synchronized (SpoofingDatabase.class) {
                if (database == null) {
                    database = SpoofingDatabase.create(getInstance());
                }
            }
        }
        return database;
    }

    @Override
    public void onCreate() {

        /* hunting 프로세스에서는 초기화하지 않음 */
        if (isHuntingProcess()) {
            // Returning before super.onCreate leaves this process with none of the setup below,
            // and instance stays null.
            return;
        }

        /* Android 9.0 이상 EULA 설정 파일 확인 */
        try {
            // Read errors inside initEulaPrefs are caught there, so an IOException reaching this
            // point comes from opening or closing the file.
            initEulaPrefs();
        }catch (IOException e){
            //예외발생시 앱 데이터 초기화 (pm clear)
            try {
                // When the preferences file cannot be opened, the app clears its own data through
                // the package manager shell command; any failure to launch that command is
                // ignored.
                Runtime.getRuntime().exec("pm clear " + getPackageName());
            } catch (IOException e1) {
            }
        }

        super.onCreate();
        // Must follow super.onCreate and come before anything that calls getInstance or
        // getDatabase.
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new RtsChannelChecker().createChannels(this);
        }

        // WebView Directory 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            // Android P and later do not let two processes share one WebView data directory, so
            // each secondary process gets a suffix from its own name, while the main process keeps
            // the default.
            if (!processName.equals(getPackageName())) {
                //멀티 프로세스로 동작하는 경우 각각 저장 위치를 다르게 수정
                WebView.setDataDirectorySuffix(processName);
            }
        }

        ReportConfig reportConfig = new ReportConfig.Builder()
                .reportTarget(4)
                .insightPortalConfig(new InsightPortalConfig.Builder()
                        .insightVersion("2.0")
                        .productCode("8c")
                        .site(RemoteConfigLoader.getStatusUrl())
                        .build())
                .disabled(!MplConfig.getInstance().getInsightportalEnable(this).equals("Y"))
                .build();
        Report.with(reportConfig);

        AntivirusHelper.initEngine(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionUtil2.loadRequested(this);
        }

        DfineryConfig config = new DfineryConfig.Builder()
                .setDefaultNotificationChannelId(AntiVirusNotificationUtil.etcChannelId)
                .build();
        Dfinery.getInstance().init(this, "lamghn", config);
        OpenPass.getInstance().init(this, null);

        // The identity is set only when a phone number is found and signing it returns non-null;
        // otherwise no line user id is sent.
        String lineUserId = NetworkUtils.getPhoneNumber(this);
        if (!TextUtils.isEmpty(lineUserId)) {
            String identity = MsisdnSigner.sign(lineUserId);
            if (identity != null) {
                DfineryProperties.setIdentity(DFIdentity.LINE_USER_ID, identity);
            }
        }

        // 리모트 컨피그 업데이트 리스너 등록 및 조회 완료 시 실행할 명령어 등록
        RemoteUtil.INSTANCE.registerRemoteConfigListener();
        // The listener is registered before the fetch starts, so a fetch that completes quickly is
        // not missed.
        RemoteUtil.INSTANCE.setupRemoteConfig();

        UserProperty up = new UserProperty();
        up.setGoogleAdvertisingId(this);
        up.setPushTokenToDfinery(this);
    }

    public final void initEulaPrefs() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Reading every byte of an existing file surfaces corruption early; a missing file
            // instead stores -1 under KEY_SENT_EULA_AGREE_DATE.
            File prefs = new File(getDataDir(), "shared_prefs/com.telsarix.v3mobileplus_preferences.xml");
            if (prefs.exists()) {
                FileInputStream in = new FileInputStream(prefs);
                try {
                    /*
                     * 읽기 에러가 발생하면 예외처리
                     * */
                    while (-1 != in.read()) {
                    }
                    in.close();
                } catch (Exception e) {
                    //파일을 읽을 수 없는 상태시 File stream close
                    in.close();
                }
            } else {
                /*
                 * EULA 파일이 없으면 EULA 타임스탬프 음수값 저장
                 * */
                PreferenceStore preferenceStore = new PreferenceStore();
                preferenceStore.putLong(this, "KEY_SENT_EULA_AGREE_DATE", -1L);
            }
        }
    }

    /* 프로세스 명령줄에 hunting 이 포함되어 있는지 확인 */
    public final boolean isHuntingProcess() {
        boolean result = false;
        BufferedReader ba = null;
        try {
            // cmdline holds the process name and arguments separated by NUL bytes, so usually one
            // readLine returns all of it, and a match anywhere counts.
            ba = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String line = null;
            while ((line = ba.readLine()) != null) {
                if (line.contains("hunting")) {
                    result = true;
                    break;
                }
            }
        }catch (Throwable e) {
        }finally {
            try { if (ba != null) { ba.close();ba=null;} } catch (IOException e) { }
        }
        return result;
    }

    /* WorkManager's settings where the manifest's androidx-startup provider has not initialised it: it initialises
     * itself with them on first use; the app runs in one process, named after the package */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /**
     * This and the following lifecycle callbacks only delegate to the parent class.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
