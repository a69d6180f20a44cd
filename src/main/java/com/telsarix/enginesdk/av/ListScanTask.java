/*
 * Runs one list scan at a time as an AsyncTask and reports it through a TaskObserver and a
 * ListScanCallback. create() installs the single instance and a one-count latch. doInBackground
 * optionally checks engine availability, starts a ProgressMonitor thread and runs the scan through
 * EngineManagerWrapper; it then trims download-directory detections for URI scans and applies MDTI
 * exclusions. The monitor polls engine progress while inProgress is true. onPostExecute notifies
 * the observer and callback, releases the latch and clears the instance so that create() can
 * succeed again.
 */
package com.telsarix.enginesdk.av;

import android.net.Uri;
import android.os.AsyncTask;

import com.telsarix.enginesdk.AntiVirus;
import com.telsarix.enginesdk.CommandLogger;
import com.telsarix.enginesdk.LatchHolder;
import com.telsarix.enginesdk.PolicyManager;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.StorageUtils;
import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ListScanTask extends AsyncTask<Void, Integer, Void> implements LatchHolder {
    public static final String TAG = ListScanTask.class.getSimpleName();
    /**
     * Set by create() and cleared at the end of onPostExecute. While it is non-null, create()
     * returns false.
     */
    public static volatile ListScanTask instance = null;
    /**
     * Counted down once in onPostExecute to release anyone waiting on getLatch, then set to null.
     */
    public static CountDownLatch finishLatch;
    public int resultCode;

    public final ListScanCallback callback;
    public final ListScanElement scanElement;
    public final TaskObserver observer;

    public final boolean updateBeforeScan;
    public final boolean needPolicy;

    public EngineManagerWrapper engineWrapper;
    public ListScanResult scanResult;
    public boolean inProgress;
    public ProgressMonitor progressMonitor;
    /**
     * Poll interval of the ProgressMonitor in milliseconds.
     */
    public final int timeoutMs = 300;

    public ListScanTask(ListScanElement scanElement, boolean updateForMax, boolean needPolicy, ListScanCallback callback,
                         TaskObserver observer) {
        this.scanElement = scanElement;
        this.callback = callback;
        // The wrapper receives this task, and ProgressMonitor reads scan progress through it.
        engineWrapper = new EngineManagerWrapper(this);
        progressMonitor = new ProgressMonitor();
        this.observer = observer;
        updateBeforeScan = updateForMax;
        this.needPolicy = needPolicy;
    }

    public static boolean isTaskDone(ListScanTask task) {
        return task.isDone();
    }

    public static EngineManagerWrapper getEngineWrapper(ListScanTask task) {
        return task.engineWrapper;
    }

    public static int getResultCode(ListScanTask task) {
        return task.resultCode;
    }

    public static ListScanResult getScanResult(ListScanTask task) {
        return task.scanResult;
    }

    public static void publishProgressOf(ListScanTask task, Integer... progress) {
        task.publishProgress(progress);
    }

    public static ListScanTask getInstance() {
        return instance;
    }

    /**
     * Uses double-checked locking on the volatile instance. The argument checks run only when no
     * task exists, and a throw leaves instance null. Returns true only for the call that created
     * the task.
     */
    public static boolean create(ListScanElement scanElement, boolean updateforMax, boolean needPolicy, ListScanCallback callback, TaskObserver observer) {
        if (instance == null) {
            synchronized (ListScanTask.class) {
                if (instance == null) {
                    if (scanElement == null) {
                        throw new IllegalArgumentException("ListScanElement" + " cannot be null.");
                    }
                    if (callback == null) {
                        throw new IllegalArgumentException("ListScanCallback" + " cannot be null.");
                    }
                    if (observer == null) {
                        throw new IllegalArgumentException("TaskObserver" + " cannot be null.");
                    }
                    instance = new ListScanTask(scanElement, updateforMax, needPolicy, callback, observer);
                    finishLatch = new CountDownLatch(1);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public CountDownLatch getLatch() {
        return finishLatch;
    }

    @Override
    public void onPostExecute(Void voids) {
        super.onPostExecute(voids);

        CommandLogger cmdLogger = new CommandLogger(1, true, 9);
        cmdLogger.reset();
        // The observer hears the outcome before the callback does, and it gets scanResult even for
        // errors because the result is nulled only afterwards.
        observer.onResult(0);
        observer.onFinish(scanResult);

        if (callback == null) {
            cmdLogger.start(-101);
        } else {
            // -100 goes to onScanComplete, any other negative code goes to onScanError, and zero
            // or positive codes go to onScanResult.
            if (resultCode == -100) {
                callback.onScanComplete(resultCode, scanElement, scanResult);
            } else if (resultCode < 0) {
                callback.onScanError(resultCode, scanElement);
                // Clearing the result makes the cloud handling below skip error cases.
                scanResult = null;
            } else {
                callback.onScanResult(resultCode, scanElement, scanResult);
            }

            // Cloud handling runs only when store-info scanning is off and the element's cloudCode
            // is 1. Any exception it throws is ignored, so the latch below is still released.
            if (scanResult != null && !scanElement.isScanStoreInfo()) {
                if (scanElement.cloudCode == 1) {
                    try {
                        SDKManager sdkManager = SDKManager.getInstance();
                        if (sdkManager != null) sdkManager.handleScanResult(scanElement, scanResult);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // The latch is released and the static fields are cleared only after all notifications, so
        // a waiter or a new create() never sees a half-finished task.
        finishLatch.countDown();
        finishLatch = null;
        instance = null;
        cmdLogger.start(resultCode);
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        reportProgress(progress);
    }

    @Override
    public Void doInBackground(Void... voids) {
        observer.prepare();
        scanResult = new ListScanResult();
        // Set before the monitor starts so that its polling loop runs.
        inProgress = true;
        if (updateBeforeScan) {
            // The result code becomes -17 when no AntiVirus instance exists, either before or
            // after the availability check. A non-zero check result becomes the result code
            // directly.
            AntiVirus instance = AntiVirus.currentInstance();
            if (instance == null) {
                resultCode = -17;
                return null;
            }
            int runResult = instance.checkEngineAvailability();
            if (runResult != 0) {
                resultCode = runResult;
                SDKLogger.writeAuxLog("ListScan", "doInBackground error, Update for Max API fail.");
                return null;
            }
            instance = AntiVirus.currentInstance();
            if (instance == null) {
                resultCode = -17;
                return null;
            }
        }

        progressMonitor.start();
        // Reports 0 of 0 before the engine starts.
        publishProgress(0, 0, 0);
        // Only URI elements have a handler, which ListScanElement creates.
        if (scanElement.targetHandler != null) {
            scanElement.targetHandler.setEngineManager(engineWrapper);
        }
        resultCode = engineWrapper.runListScan(scanElement, scanResult);
        if (scanElement.getScanType() == ScanOptions.SCANTYPE_URI_SCHEME) {
            filterExcludedMalware();
        }
        ScanResultLogger.getInstance().logListScanResult(resultCode, scanResult);

        // send/control mdti scan result
        if (scanElement.isMdtiEnabled()) {
            // currentPolicy stays null when no policy is needed, no PolicyManager exists or it has
            // no in-app policy. applyPolicyExclusions then works only from the element's exclude
            // list.
            AtscPolicy currentPolicy = null;
            if (needPolicy) {
                PolicyManager policyManager = PolicyManager.getInstance();
                if (policyManager != null) {
                    currentPolicy = policyManager.getInAppPolicy();

                    if(currentPolicy == null) {
                        SDKLogger.writeAuxLog(TAG,"no policy");
                    }
                }
            } else {
                SDKLogger.writeAuxLog(TAG,"do not need policy");
            }

            applyPolicyExclusions(currentPolicy);

            scanResult.updateResult();

            ScanResultLogger.getInstance().logMdtiScanResult(resultCode, scanResult);
        }

        // Clearing the flag ends the monitor's loop, and join waits for its final progress push
        // before onPostExecute runs.
        inProgress = false;
        try {
            progressMonitor.join();
        } catch (InterruptedException ignored) {
        }
        return null;
    }

    /**
     * Removes file detections (those with no package name) found in the download directory, unless
     * a requested target inside that directory contains them. This runs only when MDTI and
     * scan-down are both on and no target already covers the download directory.
     */
    public final void filterExcludedMalware() {
        // only for mdti scan
        if(!scanElement.isMdtiEnabled()) return;
        // do not apply when scandown dir disabled
        if(!scanElement.isMdtiScanDown()) return;
        // do not apply when download dir include in list
        if(isDownloadDirInTargets()) return;

        for(int i=0; i<scanResult.malwareList.size() ;i++) {
            MalwareInfo info = scanResult.malwareList.get(i);
            if(info.getPkgName() != null) continue;

            if(StorageUtils.isInDownloadDir(info.filePath)) {
                // With no URI list, every such detection is removed, and isChildOfTarget is
                // reached only when URIs exist.
                if(scanElement.getTargetUris() == null || !isChildOfTarget(info)) {
                    SDKLogger.writeAuxLog(ListScanTask.class.getSimpleName(), "exclude from detectedList: " + info.filePath);
                    // Removing an item shifts the later ones left, so i-- makes the loop check the
                    // same index again. For example, removing index 1 of [A, B, C] moves C to
                    // index 1, and the next pass checks it.
                    scanResult.malwareList.remove(i);
                    scanResult.detectedCount--;
                    i--;
                }
            }
        }
    }

    /**
     * for scoped storage app
     *
     * include download dir in any target uri ?
     */
    public final boolean isDownloadDirInTargets() {
        if(scanElement.getTargetUris() == null) return false;
        for(int i=0; i<scanElement.getTargetUris().length; i++) {
            // The URI appended by addTargetUri is skipped; with targetIndex -1, every URI is
            // checked.
            if(i == scanElement.getTargetIndex()) continue;
            Uri target = scanElement.getTargetUris()[i];

            if(StorageUtils.isParentOfDownloadDirUri(scanElement.getContext(), target) || StorageUtils.isDownloadDirUri(scanElement.getContext(), target)) {
                SDKLogger.writeAuxLog(ListScanTask.class.getSimpleName(),"download dir inlucde in target uri: " + target);
                return true;
            }
        }
        SDKLogger.writeAuxLog(ListScanTask.class.getSimpleName(), "download dir NOT inlucde in target uri");
        return false;
    }

    /**
     * for scoped storage app
     *
     * is malware's filepath child of requested target uri ?
     */
    public final boolean isChildOfTarget(MalwareInfo info) {
        for(int i=0; i<scanElement.getTargetUris().length; i++) {
            if(i == scanElement.getTargetIndex()) continue;
            Uri target = scanElement.getTargetUris()[i];
            // Only targets inside the download directory can keep a detection.
            if(StorageUtils.isInsideDownloadDirUri(scanElement.getContext(), target)) {
                if(StorageUtils.isChildOfUri(scanElement.getContext(), info.filePath, target)) {
                    SDKLogger.writeAuxLog(ListScanTask.class.getSimpleName(), info.filePath + " is child of " + target);
                    return true;
                }
            }
        }
        SDKLogger.writeAuxLog(ListScanTask.class.getSimpleName(), info.filePath + " dont need to scan malware");
        return false;
    }

    /**
     * Acts only when threatCount is at least 1, and only on apps with detectType 1. Each app is
     * excluded at most once, by the first of three matches: the local exclude list (skipped for
     * severity 3), a policy whose category flag lacks the app's category, or a package listed in
     * the policy exceptions. Each exclusion lowers threatCount by 1.
     */
    public final void applyPolicyExclusions(AtscPolicy existPolicy) {
        List<String> localExclude = new ArrayList<>();
        List<String> policyExclude = new ArrayList<>();

        int policyFlag = 0;

        if (scanResult.threatCount >= 1) {
            if (scanElement.excludeList != null && scanElement.excludeList.length > 0) {
                Collections.addAll(localExclude, scanElement.excludeList);
            }

            if (existPolicy != null) {
                policyFlag = existPolicy.getCategoryFlag();

                SDKLogger.writeAuxLog(TAG, "[TSC] policy flag: "+String.format("%x", policyFlag));

                if (policyFlag == 0) {
                    SDKLogger.writeAuxLog(TAG, "[mdtiSetExcludeForScanResult] all flags are off");
                }

                if (existPolicy.getExceptions() != null && existPolicy.getExceptions().length > 0) {
                    Collections.addAll(policyExclude, existPolicy.getExceptions());
                }
            }

            // With neither a policy nor a local list there is nothing to match, so every threat
            // stays as it is.
            if (localExclude.size() == 0 && existPolicy == null) {
                SDKLogger.writeAuxLog(TAG, "[mdtiSetExcludeForScanResult] nothing to do.");
                return;
            }

            for (ThreatAppInfo info : scanResult.threatAppList) {
                // detectType 이 1 인 경우만 처리한다.
                if (info.detectType != 1) {
                    continue;
                }

                // severity 가 3 이면 사용자 제외목록과 상관없이 제외하지 않는다.
                if (info.severity != 3 && localExclude.contains(info.getPackageName())) {
                    info.setExcluded(true);
                    scanResult.threatCount--;
                    SDKLogger.writeAuxLog(TAG, "exclude(local): " + info.getPackageName());
                } else if (existPolicy != null && !ThreatAppInfo.hasCategory(policyFlag, info.getCategory())) {
                    info.setExcluded(true);
                    scanResult.threatCount--;
                    SDKLogger.writeAuxLog(TAG, "exclude(policy flg): " + info.getPackageName());
                } else if (policyExclude.contains(info.getPackageName())) {
                    info.setExcluded(true);
                    scanResult.threatCount--;
                    SDKLogger.writeAuxLog(TAG, "exclude(policy pkg): " + info.getPackageName());
                }
            }
        }
    }

    public void reportProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if (callback == null) return;
        // Expects three values, in order: percent, scanned count and total count, as published by
        // doInBackground and ProgressMonitor.
        callback.onProgress(progress[0], progress[1], progress[2]);
    }

    public final boolean isDone() {
        return !inProgress;
    }

    // polls the engine for scan progress and publishes it while the scan runs
    public class ProgressMonitor extends Thread {
        public final int maxProgress = 100;
        /**
         * The next percent to publish. It only ever grows, so reported progress never goes
         * backward.
         */
        public int progressCounter = 0;

        // publishes every progress value from progressCounter up to targetProgress
        public final void pushProgress(int targetProgress, int scanned, int total) {
            // Publishes each integer step. For example, with the counter at 11 and a target of 40,
            // it sends 11 through 40 and leaves the counter at 41. Nothing is sent when the target
            // is below the counter.
            while (progressCounter <= targetProgress) {
                int current = progressCounter;
                progressCounter = current + 1;
                publishProgressOf(ListScanTask.this, current, scanned, total);
            }
        }

        public final void sleepBriefly() {
            try {
                sleep(timeoutMs);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void run() {
            ListScanResult result = new ListScanResult();
            while (!isTaskDone(ListScanTask.this)) {
                // Uses its own ListScanResult, so polling never writes into the task's result.
                getEngineWrapper(ListScanTask.this).fillScanProgress(result);

                int fileCount = result.getTotalCount();
                if (fileCount == 0) {
                    sleepBriefly();
                    continue;
                }

                int scanned = result.getScannedCount();
                // No percent is computed when the total is 0 or the scanned count has reached the
                // total, so 100 comes only from the final push below.
                if (fileCount <= scanned) {
                    sleepBriefly();
                    continue;
                }

                // Integer percent. For example, 37 of 90 scanned gives 3700 / 90 = 41.
                int nextProgress = scanned * maxProgress / fileCount;
                pushProgress(nextProgress, scanned, fileCount);
                sleepBriefly();
            }
            // The final jump to 100 happens only for result code 0 and uses the counts in the
            // task's result.
            if (getResultCode(ListScanTask.this) == 0) {
                pushProgress(maxProgress, getScanResult(ListScanTask.this).getScannedCount(), getScanResult(ListScanTask.this).getTotalCount());
            }
        }
    }
}
