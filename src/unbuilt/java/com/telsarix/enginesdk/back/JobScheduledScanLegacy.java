package com.telsarix.enginesdk.back;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ScanEngine;

import java.util.List;

/**
 * <p> Job Scheduler API 를 사용할 수 없는 Android OS를 위한 스케줄 작업 슈퍼 클래스 </p>
 *
 * <p> 이 클래스를 상속 받아 예약된 작업을 구현할 수 있습니다.<br> 아래와 같이 Manifest 에 등록해야 합니다: </p>
 *
 * <pre>
 *  |   &lt;service android:name=".SchedJobLegacyTest"
 *  |           android:process=":scanner"/&gt;
 * </pre>
 */
abstract public class JobScheduledScanLegacy extends Service {
    public static final String LOG_TAG = "JobScheduledScanLegacy";
    /**
     * Set only after startScan passes the foreground check; while null, handleStop skips unload
     * and can only terminate.
     */
    public ScheduledScanner scanner;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Context 와 라이센스키를 사용하여 스케줄 작업용 엔진을 세팅하고 작업을 시작합니다.
     * @param context 엔진셋업에 필요한 Context
     * @param licenseKey 엔진 스케줄 작업에 등록된 라이센스키
     */
    public final void startScan(Context context, String licenseKey) {
        // 프로세스가 백그라운드인지 포그라운드인지 먼저 체크합니다
        // 만약 포그라운드라면 작업을 수행하지 않습니다
        if (!this.isAppInBackground(context)) {
            SDKLogger.writeAuxLog(LOG_TAG, "Process is now in foreground");
            return;
        }

        // 사용자가 작성한 엔진 콜백으로 초기화
        scanner = new ScheduledScanner(context) {
            @Override
            public void onScanEnd(int err, ScanEngine engine) {
                // The subclass decides termination before the unload path runs, so shouldStop sees
                // the final error code.
                boolean shouldTerminate = shouldStop(err, engine);
                // -17 인 경우 엔진이 로드되지 않은 것으로 처리
                if(err == -17)
                    stopFromCallback(JobScheduledScanLegacy.this, false, shouldTerminate);
                else
                    stopFromCallback(JobScheduledScanLegacy.this, true, shouldTerminate);
            }

            @Override
            public void onScanResult(int scanType, ScanEngine engine, ListScanResult scanResult) {
                // Every result stops the scan; handleScanResult only decides whether the service
                // also terminates.
                stopFromCallback(JobScheduledScanLegacy.this, true, handleScanResult(scanType, engine, scanResult));
            }

            @Override
            public void onScanSuccess(int scanType, ScanEngine engine, ListScanResult scanResult) {
                // A successful scan always unloads the engine and terminates the service.
                stopFromCallback(JobScheduledScanLegacy.this, true, true);
            }

            @Override
            public void onScanProgress(int scanType, int progress, int count) {
                // do nothing
            }

            @Override
            public void onScanEvent(int event, Object data) {
                handleScanEvent(event, data);
            }

            @Override
            public void onTerminate() {
                terminateFromCallback(JobScheduledScanLegacy.this);
            }
        };

        // 라이센스키로 스케줄 작업 시작
        scanner.start(licenseKey);
    }

    public final boolean isAppInBackground(Context context) {
        // 현재 프로세스가 포그라운드인지 백그라운드 인지 체크합니다.

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager the app is treated as background, so the scan is allowed to run.
        if(activityManager == null)
            return true;

        // On Android 10 and later, only this app's own tasks are listed, so any running task means
        // foreground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // FOR ANDROID 10 AND HIGHER
            for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                if(appTask.getTaskInfo() != null && appTask.getTaskInfo().isRunning) {
                    return false;
                }
            }
        } else {
            // DEPRECATED FOR ANDROID 5 AND HIGHER
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
            if(tasks == null)
                return true;

            for(ActivityManager.RunningTaskInfo taskInfo : tasks) {
                // A task whose base activity belongs to this package counts as foreground even if
                // it is not on top.
                if(taskInfo.baseActivity != null && taskInfo.topActivity != null &&
                        taskInfo.baseActivity.getPackageName().equals(context.getPackageName()))
                    return false;
            }
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A redelivered or empty intent carries no license, so the engine is never loaded; -15
        // lets the subclass decide whether to stop.
        if (intent == null) {
            handleStop(false, shouldStop(-15, null));
            return START_NOT_STICKY;
        }

        if(intent.getExtras() == null) {
            handleStop(false, shouldStop(-15, null));
            return START_NOT_STICKY;
        }

        // A missing "error" extra reads as 0 and starts a scan; only -1 skips the scan and goes to
        // the stop path.
        int err = intent.getExtras().getInt("error", 0);
        if (err != -1) {
            // A missing "license" extra passes null to the scanner.
            startScan(getApplicationContext(), intent.getExtras().getString("license"));
        } else
            handleStop(true, shouldStop(err, null));

        // START_NOT_STICKY keeps the system from restarting with a null intent; the next run comes
        // from the scheduler broadcast.
        return START_NOT_STICKY;
    }

    /**
     * When the engine is loaded, termination is left to the scanner's onTerminate callback after
     * unload; it is called directly only when no scanner exists.
     */
    public final void handleStop(boolean isEngineLoaded, boolean shouldTerminate) {
        if (isEngineLoaded) {
            if (scanner == null) {
                if (shouldTerminate)
                    terminateService();
                return;
            }

            // Unload is skipped while the app is in the foreground, so the service keeps running
            // in that case.
            if (isAppInBackground(getApplicationContext())) {
                SDKLogger.writeAuxLog(LOG_TAG, "Is in background : unload called");
                scanner.unload();
            } else
                SDKLogger.writeAuxLog(LOG_TAG, "Ignore unload call: app is now in foreground");
        } else if (shouldTerminate)
            terminateService();
    }

    public final void terminateService() {
        SDKLogger.writeAuxLog(LOG_TAG, "onTerminate all");
        stopSelf();
    }

    // region 콜백에서 호출하기 위한 메소드들

    public static void stopFromCallback(JobScheduledScanLegacy self, boolean isEngineLoaded, boolean shouldTerminate) {
        self.handleStop(isEngineLoaded, shouldTerminate);
    }

    public static void terminateFromCallback(JobScheduledScanLegacy self) {
        self.terminateService();
    }
    // endregion

    /**
     * 서비스 중지 필요 유무를 반환합니다.
     * @param lastResult 마지막 작업이 끝났을 때 받은 결과 값
     * @param scanner 서비스 중지를 결정 할 수 있는 스캐너
     * @return 중지 여부
     */
    public abstract boolean shouldStop(int lastResult, @Nullable ScanEngine scanner);

    /**
     * 엔진에서 받은 이벤트들을 핸들링합니다.
     *
     * @param event 받은 이벤트 값
     * @param data 받은 이벤트 데이터
     */
    public abstract void handleScanEvent(int event, Object data);

    /**
     *
     * 사용자가 스캔이 끝났을 때 서비스를 중지시킬 것인지 지정합니다.
     * @param scanType 스캔 종류
     * @param scanEngine 현재 사용되는 스캔 엔진
     * @param scanResult 스캔 결과
     * @return 서비스의 중지 여부를 반환합니다.
     */
    public abstract boolean handleScanResult(int scanType, ScanEngine scanEngine, ListScanResult scanResult);
}
