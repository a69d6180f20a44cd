/*
 * Coordinates the antivirus engine's scans of installed apps and keeps the resulting detections in
 * shared maps that screens and notifications read. Requests enter through handleScanRequest, which
 * arms alerts, tears down state, or starts a full list scan or a single-package scan. The atomic
 * scanning flag lets only one list scan run at a time; extra requests only add their bits to
 * scanFlags. List scan results replace detectedApps in mergeScanResult, and single-package results
 * that arrive mid-scan wait in pendingApps until that merge. notifyScanComplete then sorts
 * detections into active, disabled and idle maps through refreshDetectedApps and raises
 * notifications and alert screens, while reportResult forwards the outcome on a coroutine.
 */
package com.igaworks.dfinery.internal.antivirus2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.telsarix.enginesdk.AntiVirus;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.av.FileScanTarget;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.MalwareInfo;
import com.telsarix.enginesdk.av.ScanCallback;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.bigbrother.Report;
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.OptionsElement;
import com.telsarix.v3mobileplus.interoperation.ClientData;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.interoperation.antivirus.AppInstallBroadcastReceiver;
import com.telsarix.v3mobileplus.interoperation.antivirus.MalwareDetectAlertDialog;
import com.telsarix.v3mobileplus.interoperation.antivirus.ScanResultActivity;
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager;
import com.telsarix.v3mobileplus.interoperation.engineupdate.EngineUpdateManager;
import com.telsarix.v3mobileplus.interoperation.realtimescan.RealTimeScanManager;
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager;
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanController;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanner;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.google.gson.Gson;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.LicenseCache;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.placeholder.SingletonLists;
import com.igaworks.dfinery.internal.scan2.ScanLogger;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public class AntivirusScanManager {

    public static final String TAG = "d";
    /**
     * True while a list scan started by startScan is in flight. compareAndSet there admits one
     * scan at a time, and isIdle and the single-package path read this flag to decide where
     * results go.
     */
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * When set, notifyScanComplete posts the malware notification and may open an alert screen;
     * mode 0 of handleScanRequest sets it.
     */
    public final AtomicBoolean alertPending = new AtomicBoolean(false);
    /**
     * Policy groups keyed by the policy's target, filled by onScanCallback and read through
     * getThreatGroup; a plain HashMap, unlike the detection maps.
     */
    public final Map threatGroups = new HashMap();
    /**
     * Bitmask of the request types folded into the current list scan; bit 1 makes the scan's
     * result merge into detectedApps. It goes back to 0 when the scan ends.
     */
    public int scanFlags = 0;
    public AtomicBoolean scanBusy = new AtomicBoolean(false);
    public boolean engineChanged = false;
    /**
     * False until the malware alert dialog has been opened once; after that, showAlertActivity
     * opens the result screen instead.
     */
    public boolean alertShown = false;
    /**
     * Single-package detections that arrived while a list scan was running, keyed by package name;
     * moved into detectedApps at the end of mergeScanResult.
     */
    public ConcurrentHashMap pendingApps = new ConcurrentHashMap();
    /**
     * Current detections keyed by package name with MalwareItem values; the three status maps are
     * rebuilt from this map.
     */
    public ConcurrentHashMap detectedApps = new ConcurrentHashMap();
    public final AppInstallBroadcastReceiver installReceiver = new AppInstallBroadcastReceiver();
    /**
     * Status maps rebuilt by refreshDetectedApps: idle holds status 0, active (device admin) holds
     * status 1, disabled (system app) holds status 2.
     */
    public ConcurrentHashMap idleThreats = new ConcurrentHashMap();
    public ConcurrentHashMap activeThreats = new ConcurrentHashMap();
    public ConcurrentHashMap disabledThreats = new ConcurrentHashMap();
    /**
     * Set by mergeScanResult when a list scan reports a different set of threats from the one held
     * before.
     */
    public boolean suppressAlert = false;

    public AntivirusScanManager() {
    }

    public static AntivirusScanManager getInstance() {
        return AntivirusScanManager.InstanceHolder.getInstance();
    }

    public ConcurrentHashMap getActiveThreats() {
        return this.activeThreats;
    }

    public ConcurrentHashMap getDisabledThreats() {
        return this.disabledThreats;
    }

    public ConcurrentHashMap getIdleThreats() {
        return this.idleThreats;
    }

    /**
     * Dispatches on the request mode. Mode 0 arms alerts and starts watching installs; 3 cancels
     * any scan, drops all detections and stops watching; 1 closes a showing result screen and
     * starts a full scan unless the engine is updating; 4 and 8 start a scan with that type bit; 2
     * scans one package. Any other mode does nothing. Synchronized so two requests never
     * interleave these steps.
     */
    public synchronized void handleScanRequest(
            final Context appContext,
            int mode,
            final String packageName
    ) {
        switch (mode) {
            case 0: {
                Logger2.info("AVMPL", "APP1013");
                // A new session lets the first detection open the alert dialog again rather than
                // the result screen.
                alertShown = false;
                alertPending.set(true);
                installReceiver.register(appContext);
                break;
            }
            case 3: {
                Logger2.info("AVMPL", "APP1014");
                cancelEngineScan(appContext);
                clearAll();
                installReceiver.unregister(appContext);
                break;
            }
            case 1: {
                if (!EngineUpdateManager.INSTANCE.isEngineUpdating()) {
                    showScanResultActivity(appContext);
                    startScan(1, packageName);
                }
                break;
            }
            case 4:
            case 8: {
                startScan(mode, packageName);
                break;
            }
            case 2: {
                scanPackage(packageName, null);
                break;
            }
        }
    }

    /**
     * Runs threat-app result processing on the IO dispatcher and, when it finishes, handles the
     * client described by clientJson. With a null clientJson the completion handler does nothing
     * further, so the failure paths in startScan that pass null only trigger the processing
     * itself.
     */
    public final void reportResult(
            final Context appContext,
            final ListScanResult result,
            final int flags,
            final String clientJson
    ) {
        final Deferred deferred = BuildersKt.async(
                GlobalScope.INSTANCE,
                Dispatchers.getIO(),
                CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> {
                    return ThreatAppScanController.Companion
                            .processThreatAppResult(
                                    result,
                                    flags,
                                    clientJson,
                                    continuation
                            );
                }
        );
        deferred.invokeOnCompletion(
                        cause -> {
                                // cause is null only on normal completion, the one case where
                                // getCompleted may be called; after failure or cancellation the
                                // value is treated as null.
                                Object resultValue = cause == null ? deferred.getCompleted() : null;
                                Gson gson = new Gson();
                                if (clientJson != null) {
                                    ClientData data = (ClientData) gson.fromJson(clientJson, ClientData.class);
                                    // Only clients of type "ars" get the logging and device-info
                                    // steps, but every parsed client still has its interoperation
                                    // flags cleared below.
                                    if (data.getType().equals("ars")) {
                                        boolean isOffline = LicenseCache.INSTANCE.isOffline(data.getName());
                                        String payload;
                                        // The serialized result is stored only when the license
                                        // cache marks this client offline and a result exists;
                                        // otherwise an empty payload is stored.
                                        if (!isOffline) {
                                            payload = "";
                                        } else if (resultValue == null) {
                                            payload = "";
                                        } else {
                                            payload = gson.toJson(resultValue);
                                        }
                                        ScanLogger.INSTANCE.setTransactionId(data.getName(), payload);
                                        if (result != null) {
                                            ScanLogger.INSTANCE.setAppId(data.getName(), gson.toJson(result.getMalwareInfos()));
                                        }
                                        DeviceInfoManager.Companion.getInstance().startDeviceInfoForARS(
                                                appContext,
                                                data.getName(),
                                                new Continuation() {
                                                    @Override
                                                    public kotlin.coroutines.CoroutineContext getContext() {
                                                        return EmptyCoroutineContext.INSTANCE;
                                                    }

                                                    @Override
                                                    public void resumeWith(Object value) {
                                                    }
                                                }
                                        );
                                        ThreatAppScanController.Companion.resetScanState(appContext);
                                    }
                                    InterOperationManager.getInstance().clearFlags();
                                }
                                return Unit.INSTANCE;
                        }
                );
    }

    /**
     * Reports whether any detection should be shown. From the web view, system apps don't count:
     * the loop returns true at the first detected package that is not a system app, and false if
     * every one is. For example, {a: system, b: user} gives true, while {a: system} gives false.
     */
    public boolean hasThreatsToShow(Context context, boolean isFromWebView) {
        if (detectedApps.size() > 0) {
            if (isFromWebView) {
                Iterator iterator = detectedApps.entrySet().iterator();
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }
                } while (AntivirusHelper.isSystemApp(context, (String) ((Map.Entry) iterator.next()).getKey()));
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean isIdle() {
        return !scanning.get();
    }

    public boolean isSuppressAlert() {
        return suppressAlert;
    }

    public boolean isEngineChanged() {
        return engineChanged;
    }

    public void setEngineChanged(boolean changed) {
        engineChanged = changed;
    }

    /**
     * Engine cancel callback; the result code is ignored and only the scanning flag is released.
     */
    public final void onEngineStopped(int resultCode) {
        scanning.set(false);
    }

    /**
     * Completes a policy request from scanAppAsync. On result code 0 with a policy, it records the
     * policy's service number as the package's flag and stores a ThreatGroup under the policy
     * target, copying its exception list so that a null list becomes empty. The continuation is
     * resumed with the result code in every case, failures included.
     */
    public final void onScanCallback(
            String packageName,
            Continuation continuation,
            int resultCode,
            AtscPolicy atsc
    ) {
        if (resultCode == 0 && atsc != null) {
            if (atsc != null) {
                InterOperationManager.getInstance().setFlag(packageName, atsc.getServiceNumber());
            }

            ArrayList exceptionList;
            // atsc is non-null here because of the outer check.
            if (atsc.getExceptions() != null) {
                exceptionList = new ArrayList(Arrays.asList(atsc.getExceptions()));
            } else {
                exceptionList = new ArrayList();
            }

            threatGroups.put(atsc.getTarget(), new ThreatGroup(exceptionList, atsc.getCategoryFlag()));
        }

        continuation.resumeWith(resultCode);
    }

    public void removeDetected(final String packageName) {
        detectedApps.remove(packageName);
    }

    /**
     * Starts a full list scan unless one is already running. The type bit is ORed in first, so a
     * request that arrives mid-scan still marks the running scan: startScan(4) and then
     * startScan(1) before it ends leave scanFlags at 5, and the finished scan merges its results
     * because bit 1 is set.
     */
    public final void startScan(int type, final String packageName) {
        scanFlags |= type;

        // Only the caller that flips scanning from false to true goes on; every exit below sets it
        // back to false, or no later scan could start.
        if (!scanning.compareAndSet(false, true)) {
            return;
        }

        final Context appContext = V3MPApplication.getInstance().getApplicationContext();

        AntiVirus antiVirus = (AntiVirus) AntivirusHelper.getEngine(appContext, SDKManager.ENGINE_AV);
        final String pkgName = PackageNameResolver.resolve(packageName);
        boolean cloudScan = false;

        // Cloud rescan is on only when the stored value is exactly "Y"; the default is "N".
        String cloudScanPref = MplConfig.getInstance().getCloudScan(appContext, "N");
        if (cloudScanPref != null) {
            cloudScan = cloudScanPref.contentEquals("Y");
        }

        int avCloudScanType = MplConfig.getInstance().getAvCloudScan(appContext);
        Logger2.info("AVMPL", "APP1060 - " + (cloudScan ? 1 : 0) + ", " + avCloudScanType);

        boolean recursiveScan = MplConfig.getInstance().getRecursiveScan(appContext).equals("Y");
        boolean multiDexScan = MplConfig.getInstance().getMultiDexScan(appContext).equals("Y");
        boolean mdtiFlag = MplConfig.getInstance().isStoreInfoScan(appContext);

        ListScanElement.Builder scanBuilder = (ListScanElement.Builder) new ListScanElement
                .Builder(appContext)
                .withMdtiOption(true)
                .withCollectStoreInfo(true)
                .withApplicationScope(2)
                .withScanScope(1)
                .withOriginalRequestor(pkgName)
                .withRescanCloud(cloudScan)
                .withMultiDexOn(multiDexScan)
                .withScanType(avCloudScanType)
                .withRecursiveScan(recursiveScan)
                .withRequireTarget(true)
                .setScanStoreInfo(mdtiFlag);

        // Without an engine the flag taken above is released; scanFlags keeps its bits until a
        // later scan ends.
        if (antiVirus == null) {
            scanning.set(false);
            return;
        }

        try {
            int scanResult = antiVirus.scanList(
                    scanBuilder.build(),
                    new ListScanCallback() {
                        @Override
                        public void onScanResult(int resultCode, ListScanElement element, ListScanResult result) {
                            // Results are merged and published only when a type-1 request took
                            // part in this scan.
                            if ((scanFlags & 1) > 0) {
                                mergeScanResult(appContext, result);
                                // After the merge, a non-empty map starts the detection flow; an
                                // empty map with zero infections clears notification 1 and
                                // refreshes the bound notification.
                                if (detectedApps.size() > 0) {
                                    notifyScanComplete(packageName);
                                } else if (result.getInfectedCount() == 0) {
                                    AntiVirusNotificationUtil.cancelNotification(appContext, 1);
                                    BindingManager.getInstance().refreshNotification(appContext);
                                }

                                new ScanResultSendController().sendAntiVirusDataToServer(
                                        V3MPApplication.getInstance().getApplicationContext(),
                                        "disable",
                                        detectedApps
                                );
                                Report.reportDataToKCB(pkgName);
                            }

                            appContext.sendBroadcast(new Intent("aciont.frefresh.data"));
                            RootCheckScanManager.INSTANCE.startDefaultScan(appContext);
                            Logger2.info("AVMPL", "APP1010 - " + resultCode);

                            // scanning is cleared before reporting, so isIdle is true from here on
                            // and later single-package detections go straight into detectedApps.
                            scanning.set(false);
                            reportResult(appContext, result, type, pkgName);
                            // Clearing the mask last ends the batching of request types for this
                            // scan.
                            scanFlags = 0;
                        }

                        @Override
                        public void onScanComplete(int resultCode, ListScanElement element, ListScanResult result) {
                            scanning.set(false);
                            reportResult(appContext, result, type, pkgName);
                            scanFlags = 0;
                        }

                        @Override
                        public void onScanError(int resultCode, ListScanElement element) {
                            scanning.set(false);
                            reportResult(appContext, null, type, pkgName);
                            scanFlags = 0;
                        }

                        @Override
                        public void onProgress(int progress, int current, int total) {
                            ThreatAppManager.INSTANCE.notifyCount(progress);
                        }
                    }
            );

            // Any return code from scanList other than 0 and -3 counts as a failed start: the flag
            // is released and the result is reported as null.
            if (scanResult != 0 && scanResult != -3) {
                scanning.set(false);
                reportResult(null, null, type, null);
            }
        } catch (Exception e) {
            // Same cleanup as a failed start, plus clearing the type mask.
            scanFlags = 0;
            scanning.set(false);
            reportResult(null, null, type, null);
            Logger2.error(TAG, e);
        }
    }

    /**
     * Scans the APK of one package. Nothing happens while an engine update is allowed or running,
     * for a null package, or without an engine. With a caller's callback the engine reports to it
     * directly; otherwise the default callback below records detections.
     */
    public void scanPackage(
            final String packageName,
            ScanCallback customCallback
    ) {
        EngineUpdateManager updateManager = EngineUpdateManager.INSTANCE;
        if (updateManager.isUpdateAllowed() || updateManager.isEngineUpdating()) {
            return;
        }

        if (packageName == null) {
            return;
        }

        final Context appContext = V3MPApplication.getInstance().getApplicationContext();
        String apkPath = PackageUtil.getApkPath(appContext, packageName);
        AntiVirus antiVirus = (AntiVirus) AntivirusHelper.getEngine(appContext, SDKManager.ENGINE_AV);
        if (antiVirus == null) {
            return;
        }

        try {
            int avCloudScanType = MplConfig.getInstance().getAvCloudScan(appContext);
            Logger2.info("AVMPL", "APP1060 - " + avCloudScanType);

            boolean recursiveScan = MplConfig.getInstance().getRecursiveScan(appContext).equals("Y");
            boolean multiDexScan = MplConfig.getInstance().getMultiDexScan(appContext).equals("Y");

            FileScanTarget target = new FileScanTarget.Builder(appContext)
                    .setPath(apkPath)
                    .setTimeout(1)
                    .setLevel(avCloudScanType)
                    .setSkipExcluded(recursiveScan)
                    .setRecursive(multiDexScan)
                    .build();

            if (customCallback == null) {
                antiVirus.scanSingle(
                        target,
                        new ScanCallback() {
                            @Override
                            public void onScanFinished(int resultCode, FileScanTarget target) {
                            }

                            @Override
                            public void onFileResult(
                                    int resultCode,
                                    FileScanTarget target,
                                    MalwareInfo info
                            ) {
                                if (info != null) {
                                    // The detection time becomes the item's id.
                                    long timestamp = System.currentTimeMillis();

                                    MalwareItem item = new MalwareItem(info);
                                    item.setId(timestamp);

                                    // While a list scan runs, mergeScanResult will clear
                                    // detectedApps, so the item waits in pendingApps and is folded
                                    // in after that scan's own results.
                                    if (isIdle()) {
                                        detectedApps.put(info.getPkgName(), item);
                                        notifyScanComplete(packageName);
                                    } else {
                                        pendingApps.put(info.getPkgName(), item);
                                    }

                                    new ScanResultSendController().sendAntiVirusDataToServer(
                                            V3MPApplication.getInstance().getApplicationContext(),
                                            "disable",
                                            detectedApps
                                    );
                                    appContext.sendBroadcast(new Intent("aciont.frefresh.data"));
                                }
                            }
                        }
                );
            } else {
                antiVirus.scanSingle(target, customCallback);
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Rebuilds the status maps and publishes detectedApps to the interface services. If alerts are
     * pending, it posts malware notification 1 and opens an alert screen unless the caller's
     * options hide the popup; a caller with no options gets the popup.
     */
    public final void notifyScanComplete(String packageName) {
        Context appContext = V3MPApplication.getInstance().getApplicationContext();
        refreshDetectedApps(appContext);

        AppInterfaceService.resetDetectedApps(detectedApps);
        AppInterfaceService.updateDetectedApps(packageName, detectedApps);
        InternalAppInterfaceService.broadcastDetectedMalware(detectedApps);

        if (alertPending.get()) {
            AntiVirusNotificationUtil.showNotificationByType(
                    appContext,
                    1,
                    appContext.getResources().getString(R.string.MLPT_NTFC_DES01),
                    null
            );

            OptionsElement options = InterOperationManager.getInstance().getOptionsElement(packageName);
            if (options == null || !options.getHideMalwarePopup()) {
                // On API levels above P a scan notification is posted before the activity is
                // started; on P and below only the activity is started.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    AntiVirusNotificationUtil.showScanNotification(
                            appContext,
                            appContext.getResources().getString(R.string.NOTIFICATION_DES03)
                    );
                    showAlertActivity(appContext);
                } else {
                    showAlertActivity(appContext);
                }
            }
        }
    }

    public void setSuppressAlert(boolean suppress) {
        suppressAlert = suppress;
    }

    /**
     * Only ever sets engineChanged, when the stored auth mode differs from the given one; clearing
     * it is left to setEngineChanged.
     */
    public void markEngineChanged(Context context, int authMode) {
        if (MplConfig.getInstance().getAuthMode(context) != authMode) {
            engineChanged = true;
        }
    }

    /**
     * Does nothing while the alert dialog is already on top. The first call since alertShown was
     * reset opens the dialog; later calls open the scan result screen. SINGLE_TOP reuses an
     * instance already on top, and NEW_TASK allows the start from a non-activity context.
     */
    public final void showAlertActivity(Context context) {
        if (AntivirusHelper.isTopActivity(context, "com.telsarix.v3mobileplus.interoperation.antivirus.MalwareDetectAlertDialog")) {
            return;
        }

        if (alertShown) {
            Intent intent = new Intent(context, ScanResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MalwareDetectAlertDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            alertShown = true;
        }
    }

    /**
     * Callback for real-time scans of one package: a detection is stored as a one-element list and
     * reported, while a clean result removes any data stored earlier for that package.
     */
    public ScanCallback createRealTimeCallback(final String packageName) {
        return new ScanCallback() {
            @Override
            public void onScanFinished(int resultCode, FileScanTarget target) {
            }

            @Override
            public void onFileResult(
                    int resultCode,
                    FileScanTarget target,
                    MalwareInfo info
            ) {
                Context appContext = V3MPApplication.getInstance().getApplicationContext();
                if (info != null) {
                    RealTimeScanManager.INSTANCE.setMalwareData(appContext, SingletonLists.listOfOne(info));
                    Report.reportRealTimeDataToKCB(1);
                } else if (RealTimeScanManager.INSTANCE.isMalwareData(packageName)) {
                    RealTimeScanManager.INSTANCE.deleteMalwareData(packageName);
                }
            }
        };
    }

    /**
     * Asks the engine to cancel a running scan. scanning is released in onEngineStopped when the
     * engine answers, not here.
     */
    public final void cancelEngineScan(Context context) {
        if (!scanning.get()) {
            return;
        }

        try {
            AntiVirus antiVirus = (AntiVirus) AntivirusHelper.getEngine(context, SDKManager.ENGINE_AV);
            if (antiVirus != null) {
                antiVirus.cancelScan(
                        resultCode -> {
                            this.onEngineStopped(resultCode);
                        }
                );
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces detectedApps with a list scan's results. First it sets suppressAlert when there
     * were earlier detections and either the count changed or a reported package is new: with {a,
     * b} held and a result of {a, c}, the count matches but c is new, so suppressAlert becomes
     * true. Entries without a package name are skipped, and every added item gets the same
     * timestamp id. Pending single-package items are added last, so they overwrite a list result
     * for the same package.
     */
    public final void mergeScanResult(
            Context context,
            ListScanResult result
    ) {
        int previousDetectedCount = detectedApps.size();
        int infectedCount = result.getInfectedCount();

        // The real-time store is updated from the same infos before the detection maps change.
        RealTimeScanManager.INSTANCE.setMalwareData(context, result.getMalwareInfos());
        RealTimeScanManager.INSTANCE.deleteMalwareDataForFalseDetection(result.getMalwareInfos());

        if (previousDetectedCount != 0) {
            if (infectedCount == previousDetectedCount) {
                Iterator iterator = result.getMalwareInfos().iterator();
                while (iterator.hasNext()) {
                    MalwareInfo info = (MalwareInfo) iterator.next();
                    if (info.getPkgName() != null && info.getPkgName().length() > 0) {
                        String key = info.getPkgName();
                        if (!detectedApps.containsKey(key)) {
                            setSuppressAlert(true);
                            break;
                        }
                    }
                }
            } else {
                setSuppressAlert(true);
            }
        }

        detectedApps.clear();
        long timestamp = System.currentTimeMillis();

        Iterator iterator = result.getMalwareInfos().iterator();
        while (iterator.hasNext()) {
            MalwareInfo info = (MalwareInfo) iterator.next();
            if (info != null && info.getPkgName() != null && !TextUtils.isEmpty(info.getPkgName())) {
                MalwareItem item = new MalwareItem(info);
                item.setId(timestamp);
                detectedApps.put(info.getPkgName(), item);
            }
        }

        detectedApps.putAll(pendingApps);
        pendingApps.clear();
    }

    /**
     * Rebuilds the three status maps from detectedApps. Packages that are no longer installed are
     * removed from detectedApps through the iterator, which ConcurrentHashMap allows during
     * iteration. Only items of file type 1 with a package name are sorted: an active device admin
     * gets status 1, otherwise a system app gets 2, otherwise 0. Other items stay in detectedApps
     * but go into no status map.
     */
    public synchronized void refreshDetectedApps(Context context) {
        activeThreats.clear();
        disabledThreats.clear();
        idleThreats.clear();

        Set<Map.Entry> entries = detectedApps.entrySet();
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            if (!PackageUtil.isAnyPackageInstalled(context, (String) entry.getKey())) {
                iterator.remove();
                activeThreats.remove(entry.getKey());
                disabledThreats.remove(entry.getKey());
                idleThreats.remove(entry.getKey());
                continue;
            }

            MalwareItem item = (MalwareItem) detectedApps.get(entry.getKey());
            if (item != null && item.getFileType() == 1 && item.getPkgName() != null) {
                // Admin status is checked first, so a system app that is an active admin counts as
                // active.
                if (AntivirusHelper.isAdminActive(context, (String) entry.getKey())) {
                    item.setStatus(1);
                    activeThreats.put((String) entry.getKey(), item);
                    detectedApps.put((String) entry.getKey(), item);
                } else if (AntivirusHelper.isSystemApp(context, (String) entry.getKey())) {
                    item.setStatus(2);
                    disabledThreats.put((String) entry.getKey(), item);
                } else {
                    item.setStatus(0);
                    idleThreats.put((String) entry.getKey(), item);
                }

                detectedApps.put((String) entry.getKey(), item);
            }
        }
    }

    /**
     * pendingApps and threatGroups are left as they are.
     */
    public final void clearAll() {
        detectedApps.clear();
        idleThreats.clear();
        activeThreats.clear();
        disabledThreats.clear();
    }

    public int getActiveCount() {
        return activeThreats.size();
    }

    public int getDisabledCount() {
        return disabledThreats.size();
    }

    public int getIdleCount() {
        return idleThreats.size();
    }

    public ConcurrentHashMap getDetectedApps() {
        return detectedApps;
    }

    /**
     * Returns null when no policy was stored for that package.
     */
    public ThreatGroup getThreatGroup(String packageName) {
        return (ThreatGroup) threatGroups.get(packageName);
    }

    public int getDetectedCount() {
        return detectedApps.size();
    }

    /**
     * Acts only when the result screen is already on top: it sends that screen an intent with the
     * finish-request extra, which SINGLE_TOP delivers to the existing instance.
     */
    public final void showScanResultActivity(Context context) {
        boolean isShowing = AntivirusHelper.isTopActivity(
                context,
                "com.telsarix.v3mobileplus.interoperation.antivirus.ScanResultActivity"
        );

        if (isShowing) {
            Intent intent = new Intent(context, ScanResultActivity.class);
            intent.putExtra("scan_result_finish_request", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void resetAlert() {
        alertShown = false;
    }

    /**
     * Requests the engine's policy for a package and completes the continuation through
     * onScanCallback; a missing engine or a thrown exception resumes it with -1.
     */
    public void scanAppAsync(String packageName, Continuation continuation) {
        try {
            AntiVirus antiVirus = (AntiVirus) AntivirusHelper.getEngine(
                    V3MPApplication.getInstance().getApplicationContext(),
                    SDKManager.ENGINE_AV
            );

            if (antiVirus == null) {
                continuation.resumeWith(-1);
                return;
            }

            antiVirus.requestPolicy(
                    packageName,
                    (resultCode, atsc) -> {
                        this.onScanCallback(packageName, continuation, resultCode, atsc);
                    }
            );
        } catch (Exception e) {
            continuation.resumeWith(-1);
        }
    }

    public void setAlertPending(boolean pending) {
        alertPending.set(pending);
    }

    /**
     * Policy exceptions and category bits for one policy target, built in onScanCallback.
     */
    public class ThreatGroup {

        public HashSet packages;
        public int flags;

        public ThreatGroup(ArrayList exceptionList, int categoryFlag) {
            // A HashSet copy, so duplicate exceptions collapse into one entry.
            packages = new HashSet(exceptionList);
            flags = categoryFlag;
        }

        public HashSet getPackages() {
            return packages;
        }

        /**
         * Only the low seven bits of flags are examined. For flags 5 (bits 1 and 4 set), the lists
         * for bits 2, 8, 16, 32 and 64 are merged; flags 0 merges all seven lists, and higher bits
         * have no effect.
         */
        public Set getCategoryPackages() {
            HashSet categoryPackages = new HashSet();

            // Collect the threat app lists of every category whose bit is not set in flags
            for (int i = 0; i < 7; i++) {
                int bit = 1 << i;
                if ((flags & bit) == 0) {
                    categoryPackages.addAll(ThreatAppScanner.Companion.getInstance().buildThreatAppList(bit));
                }
            }

            return categoryPackages;
        }
    }

    /**
     * Holder for the shared instance: the JVM creates INSTANCE when this class is first used, and
     * class initialization is thread-safe.
     */
    public abstract static class InstanceHolder {

        public static final AntivirusScanManager INSTANCE = new AntivirusScanManager();

        public static AntivirusScanManager getInstance() {
            return INSTANCE;
        }
    }
}
