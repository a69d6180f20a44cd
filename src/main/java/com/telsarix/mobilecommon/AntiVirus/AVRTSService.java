/*
 * Runs real-time malware detection as a started Android service, driven by the integer
 * "realtimescan" extra of each start request. Scan requests launch background threads that load
 * the AV engine through AVScanInfoData and scan installed apps, one newly installed package or the
 * running processes; other requests arm or cancel a repeating alarm that makes AVRTSPSReceiver
 * send process-scan requests. Each source fills its own result list under the service's monitor,
 * and makeResultAllMalware folds them into one combined list that is saved and reported to
 * listeners. The volatile refresh flag lets request 11 interrupt running scans, which then hand
 * over to refreshAVEngine.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;

import java.util.ArrayList;

/**
 * 실시간 악성코드 탐지 기능을 제공하는 Service
 **/
public class AVRTSService extends Service {

    /**
     * Volatile so the flag set by request 11 is seen by the worker threads, which check it before
     * and during each scan and hand over to refreshAVEngine when it is set.
     */
    private static volatile boolean mIsRefreshRequested = false;
    /**
     * Combined detection list, at most one entry per package name as kept by isAlreadyDetected; it
     * is saved to "rts.lst" and its size is what listeners receive.
     */
    private ArrayList<AVDetectedItem> mMalInfoArray = null;
    /**
     * Results of the latest new-install scan; makeResultAllMalware empties it after merging.
     */
    private ArrayList<AVDetectedItem> mInstallMalArray = null;
    /**
     * Results of the latest running-process scan; like the install list, it is emptied once
     * merged.
     */
    private ArrayList<AVDetectedItem> mPSRTSMalArray = null;

    private String mNewInstallPkgName = null;
    /**
     * Written by startProcessScan only; stopProcessScan fetches its own AlarmManager instead of
     * reading this field.
     */
    private AlarmManager mPSScanAlarm = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        // The lists are created here, before any start request, because worker threads stop
        // without scanning when they find a list null.
        initServiceControl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restarted service may receive a null intent; no request is handled then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing extra reads as 0, the same request AVRTSPSReceiver sends when it finds this
        // service not running.
        int scanRequest = intent.getIntExtra("realtimescan", 0);
        switch (scanRequest) {
            case 0: {
                // An immediate process scan runs in its own thread while the alarm is armed for
                // later scans.
                scanRunningPrcess();
                startProcessScan();
            }
            break;

            case 3: {
                resetRTSData();
            }
            break;

            case 11: {
                // Set before the call so worker threads that are mid-scan stop at their next
                // check; refreshAVEngine does nothing unless this flag is set.
                mIsRefreshRequested = true;
                // True unloads the engine and restarts scanning after the refresh; false stops the
                // service once the refresh succeeds.
                refreshAVEngine(
                        intent.getBooleanExtra("realtimescanrunning", false));
            }
            break;

            case 1: {
                startRealTimeScan();
            }
            break;

            // Requests 6 and 8 are handled the same way.
            case 6:
            case 8: {
                refreshRTSData();
            }
            break;

            case 7: {
                String packageName = intent.getStringExtra("installedApp");
                scanNewInstalledApp(packageName);
            }
            break;

            case 2: {
                scanRunningPrcess();
            }
            break;

            case 9: {
                // The alarm is cancelled first so the receiver cannot start the service again;
                // onDestroy clears the result lists after stopSelf.
                stopProcessScan();

                AVScanInfoData scanData = new AVScanInfoData(this);
                scanData.unloadAVEngine();

                stopSelf();
            }
            break;

            // Clears results, stops the alarm and unloads the engine like request 9, but keeps the
            // service running.
            case 10: {
                //탐지 결과 데이터 초기화
                synchronized (this) {
                    if (mPSRTSMalArray != null) {
                        mPSRTSMalArray.clear();
                    }
                    if (mInstallMalArray != null) {
                        mInstallMalArray.clear();
                    }
                    if (mMalInfoArray != null) {
                        mMalInfoArray.clear();
                    }
                }

                stopProcessScan();
                AVScanInfoData scanData = new AVScanInfoData(this);
                scanData.unloadAVEngine();
            }
            break;
            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Locks the service so a worker thread cannot be writing results while the lists are
        // cleared.
        synchronized (this) {
            if (mPSRTSMalArray != null) {
                mPSRTSMalArray.clear();
            }
            if (mInstallMalArray != null) {
                mInstallMalArray.clear();
            }
            if (mMalInfoArray != null) {
                mMalInfoArray.clear();
            }
        }
    }

    /**
     * AVEngine을 갱신하고 필요시 실시간 탐지로 재복귀
     */
    private synchronized void refreshAVEngine(boolean aRefreshRTSData) {
        // Synchronized, so worker threads that reach this at the same time wait their turn; after
        // the first one succeeds and resets the flag, the rest return doing nothing.
        if (mIsRefreshRequested) {
            if (aRefreshRTSData) {
                stopProcessScan();
                if (mPSRTSMalArray != null) {
                    mPSRTSMalArray.clear();
                }
                if (mInstallMalArray != null) {
                    mInstallMalArray.clear();
                }
                if (mMalInfoArray != null) {
                    mMalInfoArray.clear();
                }

                AVScanInfoData scanData = new AVScanInfoData(this);
                scanData.unloadAVEngine();
            }

            int updateState = AVEngineRefreshManager.refresh(this);
            // A negative state leaves the flag set, so every later worker skips its whole scan
            // until another request 11 succeeds.
            if (updateState >= 0) {

                mIsRefreshRequested = false;
                if (aRefreshRTSData) {
                    refreshRTSData();
                } else {
                    stopSelf();
                }
            }
        }
    }

    /**
     * 새로 설치된 앱에 대한 실시간 탐지
     */
    private void scanNewInstalledApp(String aPackageName) {

        // A null package name is ignored and no thread starts.
        if (aPackageName != null) {

            // The thread scans the package of its own request; the field only records the latest.
            mNewInstallPkgName = aPackageName;
            new Thread() {
                public void run() {
                    if (!mIsRefreshRequested) {
                        AVScanInfoData scanData = new AVScanInfoData(AVRTSService.this);

                        //AVEngine 로드
                        int initial = scanData.loadAVEngine();
                        if (initial < 0) {
                            sendAVEngineLoadErrorIntent();
                            return;
                        }
                        String filePath = ApplicationInfoManager.getInstallApplicationFilePath(AVRTSService.this, aPackageName);
                        // A null list means the service state is gone, so the thread ends without
                        // scanning.
                        synchronized (AVRTSService.this) {
                            if (mInstallMalArray != null) {
                                mInstallMalArray.clear();
                            } else {
                                return;
                            }
                        }

                        // Rechecked after the engine load, so a refresh requested meanwhile takes
                        // over instead of this scan.
                        if (mIsRefreshRequested) {
                            refreshAVEngine(true);
                            return;
                        } else {
                            // Uses the engine's RTS scope, where the app-list and process scans
                            // pass the fixed value 1.
                            scanData.scanMalware(filePath, aPackageName, null,
                                    scanData.getRTSScope() , 2, null);
                        }

                        if (scanData.getInfectCount() > 0) {
                            synchronized (AVRTSService.this) {
                                // The list is replaced rather than appended to;
                                // setResultMalwareDetection then merges and empties it.
                                mInstallMalArray = scanData.getMalwareArray();
                                setResultMalwareDetection();
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 설치된 App 목록 재 갱신
     */
    private void scanInstalledAppList() {
        new Thread() {

            public void run() {
                if (!mIsRefreshRequested) {
                    AVScanInfoData scanData = new AVScanInfoData(AVRTSService.this);

                    //AVEngine 로드
                    int initial = scanData.loadAVEngine();
                    if (initial < 0) {
                        sendAVEngineLoadErrorIntent();
                        return;
                    }

                    // Filled in parallel: path i belongs to package name i.
                    ArrayList<String> filePathList = new ArrayList<String>();
                    ArrayList<String> nameList = new ArrayList<String>();

                    ApplicationInfoManager.getInstallApplication(AVRTSService.this, filePathList, nameList);
                    int scanCount = filePathList.size();
                    synchronized (AVRTSService.this) {
                        if (mMalInfoArray != null) {
                            mMalInfoArray.clear();
                        } else {
                            return;
                        }
                    }

                    for (int i = 0; i < scanCount; i++) {

                        // Checked before every file, so a refresh can interrupt between files and
                        // this thread's partial results are dropped.
                        if (mIsRefreshRequested) {
                            refreshAVEngine(true);
                            return;
                        }

                        scanData.scanMalware(filePathList.get(i), nameList.get(i), null,
                                1, 2, null);
                    }
                    if (scanData.getInfectCount() > 0) {
                        synchronized (AVRTSService.this) {
                            // Appended to the combined list directly, since the list was cleared
                            // for this full rescan.
                            mMalInfoArray.addAll(scanData.getMalwareArray());
                            setResultMalwareDetection();
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * 설치된 App 재 갱신 및 실행 중 프로세스 탐지
     */
    private void startRealTimeScan() {
        // The alarm is cancelled and re-armed around the app-list scan, which runs in its own
        // thread, so the first alarm tick two seconds later can overlap it.
        stopProcessScan();
        scanInstalledAppList();
        startProcessScan();
    }

    /**
     * 실행 중인 프로세스 대상의 실시간 탐지
     */
    private void scanRunningPrcess() {
        new Thread() {

            public void run() {
                if (!mIsRefreshRequested) {

                    AVScanInfoData scanData = new AVScanInfoData(AVRTSService.this);

                    //AVEngine 로드
                    int initial = scanData.loadAVEngine();
                    if (initial < 0) {
                        sendAVEngineLoadErrorIntent();
                        return;
                    }

                    ArrayList<String> filePathList = new ArrayList<String>();
                    ArrayList<String> nameList = new ArrayList<String>();

                    ApplicationInfoManager.getRunningProcessList(AVRTSService.this, filePathList, nameList);

                    synchronized (AVRTSService.this) {
                        if (mPSRTSMalArray != null) {
                            mPSRTSMalArray.clear();
                        } else {
                            return;
                        }
                    }

                    for (int i = 0; i < filePathList.size(); i++) {
                        if (mIsRefreshRequested) {

                            refreshAVEngine(true);
                            return;
                        }
                        scanData.scanMalware(filePathList.get(i), nameList.get(i), null,
                                1, 2, null);
                    }

                    //더 이상 설치되어 있지 않은 앱을 리스트에서 삭제
                    synchronized (AVRTSService.this) {
                        if (mMalInfoArray != null) {
                            for (int i = 0; i < mMalInfoArray.size(); i++) {
                                if (ApplicationInfoManager.getInstallApplicationFilePath(AVRTSService.this,
                                        mMalInfoArray.get(i).mPackageName) == null) {

                                    mMalInfoArray.remove(i);
                                    i--;
                                }
                            }
                        } else {
                            return;
                        }
                    }

                    // setResultMalwareDetection runs only when infections are found, so this is
                    // the path that reports a count of 0 when nothing is left.
                    if (mMalInfoArray.size() == 0) {
                        AVDetectedListenerController controller = AVDetectedListenerController.getInstance();
                        controller.callDetectedListener(2, 0);
                    }

                    if (scanData.getInfectCount() > 0) {
                        synchronized (AVRTSService.this) {
                            mPSRTSMalArray = scanData.getMalwareArray();
                            setResultMalwareDetection();
                        }
                    }

                }
            }
        }.start();

    }

    private void initServiceControl() {
        // Called from onCreate only.
        mPSRTSMalArray = new ArrayList<AVDetectedItem>();
        mInstallMalArray = new ArrayList<AVDetectedItem>();
        mMalInfoArray = new ArrayList<AVDetectedItem>();
    }

    /**
     * 실시간 & 프로세스 탐지 데이터 초기화
     */
    private synchronized void refreshRTSData() {

        stopProcessScan();

        if (mMalInfoArray != null) {
            mMalInfoArray.clear();
        }

        scanInstalledAppList();
        startProcessScan();
    }

    /**
     * 탐지 결과 데이터 초기화 후 프로세스 탐지 재시작
     */
    private synchronized void resetRTSData() {
        stopProcessScan();

        if (mMalInfoArray != null) {
            mMalInfoArray.clear();
        }

        startProcessScan();
    }

    /**
     * 스캔 결과 데이터와 종합 후, 데이터 처리
     */
    private void setResultMalwareDetection() {

        // Callers hold the service's monitor, which covers the merge and the save.
        makeResultAllMalware();
        AVDetectedListenerController controller = AVDetectedListenerController.getInstance();
        controller.callDetectedListener(2, mMalInfoArray.size());
    }

    /**
     * 각 서비스 별 실행에 따른 악성코드 스캔 결과를 종합하고 파일에 저장함
     */
    private void makeResultAllMalware() {

        // Install results are merged before process results, so if both hold the same package the
        // process result overwrites it, e.g. install [P1], process [P1'] gives combined [P1'].
        if (mInstallMalArray != null && mInstallMalArray.size() > 0) {
            for (int i = 0; i < mInstallMalArray.size(); i++) {

                if (!isAlreadyDetected(mInstallMalArray.get(i))) {
                    mMalInfoArray.add(mInstallMalArray.get(i));
                }

            }
            mInstallMalArray.clear();
        }
        if (mPSRTSMalArray != null && mPSRTSMalArray.size() > 0) {
            for (int i = 0; i < mPSRTSMalArray.size(); i++) {

                if (!isAlreadyDetected(mPSRTSMalArray.get(i))) {
                    mMalInfoArray.add(mPSRTSMalArray.get(i));
                }
            }
            mPSRTSMalArray.clear();
        }
        AVScanInfoData scanData = new AVScanInfoData(this);

        // The whole combined list is written out after every merge.
        scanData.saveArrayToFile(mMalInfoArray, "rts.lst");
    }

    /**
     * 이미 탐지된 결과 여부를 확인하고 결과 덮어씀
     *
     * @param aResultValue 탐지된 감염 파일 상세 정보
     */
    private boolean isAlreadyDetected(AVDetectedItem aResultValue) {
        // Replaces every entry with the same package name and returns true if any matched, so
        // merged items never add a duplicate package.
        boolean ret = false;
        if (mMalInfoArray != null && mMalInfoArray.size() > 0) {
            for (int i = 0; i < mMalInfoArray.size(); i++) {
                if (mMalInfoArray.get(i).mPackageName.equals(aResultValue.mPackageName)) {
                    mMalInfoArray.set(i, aResultValue);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 실행 중인 프로세스 대상 실시간 탐지의 경우 별도 Broadcast Receiver(@link AVRTSPSReceiver) 를 통해
     * 주기적으로 실행중인 app 을 대상으로 악성코드 탐지 수행됨
     */
    @SuppressWarnings("deprecation")
    private void startProcessScan() {

        // The first broadcast fires 2000 ms from now on the elapsed-realtime clock, then every
        // 10000 ms; ELAPSED_REALTIME does not wake the device, so ticks due during sleep wait
        // until it wakes.
        long firstTime = SystemClock.elapsedRealtime() + 2000;
        Intent intent = new Intent(this, AVRTSPSReceiver.class);
        // Built from the same intent and request code 0 as in stopProcessScan, so the two
        // PendingIntents match and the cancel finds this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        mPSScanAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        mPSScanAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                firstTime, 10000L, sender);
    }

    private void stopProcessScan() {
        Intent intent = new Intent(this, AVRTSPSReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels by PendingIntent match, so it works even when no alarm was ever set.
        am.cancel(sender);
    }

    private void sendAVEngineLoadErrorIntent() {
        AVErrorListenerController controller = AVErrorListenerController.getInstance();
        // Reports -1 to error listeners; the failing thread's scan is abandoned and leaves the
        // result lists as they were.
        controller.callErrorListener(-1);
    }
}
