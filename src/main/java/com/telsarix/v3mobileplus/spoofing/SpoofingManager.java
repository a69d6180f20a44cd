/*
 * Shared singleton that records caller-ID spoofing events, shows an overlay alert, reports events
 * to analytics and the engine reporter, and checks or opens the Android permissions those features
 * depend on. handleSpoofingEvent claims pendingKey and pendingValue, saves a SpoofingData row,
 * then either starts a threat-app scan for type 1 or alerts and reports at once for type 100.
 * reportSpoofing acts only while the newest stored row matches the pending pair; it then tags that
 * row, alerts on the main thread and reports. Feature flags and times live in PreferenceStore, and
 * each open*Settings method launches a settings screen followed by showPermissionGuide.
 */
package com.telsarix.v3mobileplus.spoofing;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.CallScreeningService;
import android.telecom.InCallService;
import android.telecom.TelecomManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.telsarix.database.entity.SpoofingData;
import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.spoofing.NotificationListenerService;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.SpoofingFirebaseData;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanner;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatScanInternalType;
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.telsarix.v3mobileplus.privacy.CollaborationViewType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.igaworks.dfinery.internal.spoofing.SpoofingDetectView;
import com.igaworks.dfinery.internal.web.DeviceUtil;
import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SpoofingManager {

    /**
     * Display caller id of the event being handled. handleSpoofingEvent claims it with
     * compareAndSet from null, and reportSpoofing compares it with the newest stored row.
     */
    public AtomicReference<String> pendingKey = new AtomicReference<>(null);
    /**
     * Connected caller id paired with pendingKey; both must equal the newest stored SpoofingData
     * for reportSpoofing to do anything.
     */
    public AtomicReference<String> pendingValue = new AtomicReference<>(null);
    /**
     * Created on first use by showSpoofingNotification with that call's context, then reused for
     * every later alert.
     */
    public SpoofingDetectView spoofingNotifier;
    /**
     * Only written by setInterval and read by getInterval; nothing else in this class uses it.
     */
    public long interval = 0L;

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, normally
     * through getInstance, and JVM class initialization runs that creation once. Being abstract,
     * the holder itself cannot be instantiated.
     */
    public abstract static class InstanceHolder {
        public static final SpoofingManager INSTANCE = new SpoofingManager();

        public static SpoofingManager getInstance() {
            return INSTANCE;
        }
    }

    public static SpoofingManager getInstance() {
        return InstanceHolder.getInstance();
    }


    /**
     * Reads the usage-stats app-op mode for this app's uid. Any mode other than MODE_ALLOWED,
     * MODE_DEFAULT included, counts as not granted, and any exception is logged and treated as
     * false.
     */
    public boolean hasUsageStatsPermission(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0
            );

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);

            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger2.error("SpoofingManager",e);
            return false;
        }
    }

    /**
     * Deletes the oldest stored spoofing row before inserting when getAllThreatAppRecords returns
     * more than 300 entries and an oldest row exists, so each save removes at most one row.
     */
    public final void saveSpoofingData(SpoofingData spoofingData){
        DataAccessFacade dataStore = new DataAccessFacade();
        if (dataStore.getAllThreatAppRecords().size() > 300
                && dataStore.getOldestSpoofingData() != null) {
            dataStore.deleteSpoofingData(dataStore.getOldestSpoofingData().getAppIndex());
        }
        dataStore.insertSpoofingData(spoofingData);
    }

    /**
     * Substring match, so any id that contains this package name returns true; a null appId
     * throws.
     */
    public boolean isSamsungInCallUi(String appId){
        if(appId.contains("com.samsung.android.incallui"))
            return true;

        return false;
    }

    public enum PERMISSION_TYPE {
        THREAT, SPOOFING, PHISHING, QR;
        /**
         * Returns a fresh array in declaration order on each call, so callers may change it
         * freely.
         */
        public static PERMISSION_TYPE[] getAll() {
            return new PERMISSION_TYPE[]{THREAT, SPOOFING, PHISHING, QR};
        }
    }

    /**
     * Starts from hasRequiredPermissions, adds the storage requirement on API 30+, then ANDs in
     * the checks for the type. SPOOFING needs overlay and notification access, THREAT needs usage
     * access, PHISHING needs notification access, and QR needs only the base checks. Example: on
     * API 30 with base permissions and all-files access but no usage access, THREAT returns false
     * while QR returns true.
     */
    public boolean checkPermission(Context context, PERMISSION_TYPE permission_type) {
        boolean isPermissionOk = hasRequiredPermissions(context);

        // From API 30 either the legacy storage permission or all-files access satisfies the
        // storage part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
            isPermissionOk = isPermissionOk && (hasStoragePermission(context) || isAllFilesAccessGranted());

        // All three checks run up front, even when the chosen type ignores them.
        boolean canDrawOverlay = canDrawOverlay(context);
        boolean isNotificationListenerEnabled = isNotificationListenerEnabled(context);
        boolean hasUsageStatsPermission = hasUsageStatsPermission(context);

        switch (permission_type){
            case SPOOFING:
                isPermissionOk = isPermissionOk && canDrawOverlay
                        && isNotificationListenerEnabled;
                break;
            case THREAT:
                isPermissionOk = isPermissionOk && hasUsageStatsPermission;
                break;
            case PHISHING:
                isPermissionOk = isPermissionOk && isNotificationListenerEnabled;
                break;
        }

        return isPermissionOk;
    }

    /**
     * Applies the same base and storage checks as checkPermission. Notification access and usage
     * access are required on every device, and overlay only when getDeviceType returns 1.
     */
    public boolean hasAllPermissions(Context context) {
        // 기본 권한
        boolean callPermission = hasRequiredPermissions(context);
        boolean canDrawOverlay = canDrawOverlay(context);
        boolean isNotificationListenerEnabled = isNotificationListenerEnabled(context);
        boolean hasUsageStatsPermission = hasUsageStatsPermission(context);
        int deviceType = getDeviceType(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
            callPermission = callPermission && (hasStoragePermission(context) || isAllFilesAccessGranted());

        if( deviceType == 1)
            return callPermission && canDrawOverlay
                    && isNotificationListenerEnabled && hasUsageStatsPermission;
        else
            return callPermission && isNotificationListenerEnabled && hasUsageStatsPermission;
    }

    // 1 삼성 안드로이드
    // 6 기타 안드로이드
    public int getDeviceType(Context context) {
        // Returns 5 on API 27 and below whatever the maker. From API 28, a case-insensitive match
        // of Build.MANUFACTURER against "samsung" gives 1 and anything else gives 6. The initial 0
        // is always overwritten.
        int deviceType = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
            if (isSamsung)
                deviceType = 1;
            else
                deviceType = 6;
        } else {
            deviceType = 5;
        }
        return deviceType;
    }

    //스푸핑 알림
    public final void notifySpoofing(Context context, SpoofingData spoofingData) {
        // Always passes detect type 1, so the spoofing alert setting decides, whatever type the
        // stored row carries.
        checkAndNotify(context
                , spoofingData.getDisplayCallerId()
                , spoofingData.getConnectedCallerId()
                , 1);
    }

    /**
     * Acts only when the newest stored row still holds the pending display and connected ids, so a
     * result for an older or different event is ignored. A null or empty threatAppIdx also does
     * nothing.
     */
    public void reportSpoofing(Context context, String threatAppIdx) {
        DataAccessFacade dataStore = new DataAccessFacade();
        SpoofingData storedSpoofingData = dataStore.getLatestSpoofingData();
        if (storedSpoofingData == null ||
                !Objects.equals(storedSpoofingData.getDisplayCallerId(), pendingKey.get()) ||
                !Objects.equals(storedSpoofingData.getConnectedCallerId(), pendingValue.get())) {
            return;
        }

        if (threatAppIdx != null && !threatAppIdx.isEmpty()) {
            // Writes the threat app index string onto the matched row before alerting and
            // reporting.
            dataStore.updateSpoofingData(storedSpoofingData.getAppIndex(), threatAppIdx);
            // 메인 스레드에서 알림 표시
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posting to the main looper runs the overlay work on the UI thread even when this
            // method is called off it. The zero delay only queues the task.
            mainHandler.postDelayed(() -> {
                notifySpoofing(context, storedSpoofingData);
            }, 0);
            // 위협 정보 후이어베이스로 전송
            sendThreatInfo(context, threatAppIdx, storedSpoofingData);
            // The engine report is sent for the package name that PackageNameResolver maps this
            // app's package to.
            String currentPackageName = context.getPackageName();
            String targetPackageName = PackageNameResolver.resolve(currentPackageName);
            new TelsarixEngineReporter().sendSpoofingReports(context, targetPackageName);

        }
    }

    /**
     * Removes every '-' and maps null to an empty string; for example "02-123-4567" becomes
     * "021234567".
     */
    public String removeDashes(String phoneNumber) {
        if (phoneNumber != null) {
            return phoneNumber.replace("-", "");
        } else {
            return "";
        }
    }

    /**
     * The settings extras ask the listener screen to highlight this app's
     * NotificationListenerService entry. The key is set both directly and inside the
     * show_fragment_args bundle.
     */
    public void openNotificationListenerSettings(Activity activity, ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            String notificationAccessArgs = activity.getPackageName() + "/" + NotificationListenerService.class.getName();
            Bundle bundle = new Bundle();
            bundle.putString(":settings:fragment_args_key", notificationAccessArgs);
            intent.putExtra(":settings:fragment_args_key", notificationAccessArgs);
            intent.putExtra(":settings:show_fragment_args", bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activityResultLauncher.launch(intent);
        } catch (ActivityNotFoundException ex) {
            Intent fallbackIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activityResultLauncher.launch(fallbackIntent);
        }
        // The guide is shown after either launch path. From API 24 it starts 400 ms later, after
        // the settings launch request.
        showPermissionGuide(activity, activity.getString(R.string.COM_PMS_NOTIAC));
    }

    public void openOverlaySettings(Activity activity, ActivityResultLauncher<Intent> activityResultLauncher) {
        // A package: URI opens the overlay screen for this app directly. NO_HISTORY keeps the
        // settings screen out of the back stack once the user leaves it.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.fromParts("package", activity.getPackageName(), (String) null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activityResultLauncher.launch(intent);
        showPermissionGuide(activity, activity.getString(R.string.COM_PMS_AOT));
    }

    /**
     * Shorthand for startPermissionCheck without the privacy view.
     */
    public void showCallBlockPopup(String displayNumber, int result){
        startPermissionCheck(displayNumber, result, false);
    }

    /**
     * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required. displayNumber
     * goes out both as the collaboration package name extra and as the key BindingManager looks up
     * for the "code" extra. withPrivacyView chooses BI or NONE, and a null value throws on
     * unboxing.
     */
    public void startPermissionCheck(String displayNumber, int result, Boolean withPrivacyView) {

        Intent intent = new Intent(V3MPApplication.getInstance(), SpoofingPermissionCheckActivity.class);
        intent.putExtra("options", result);
        intent.putExtra("launch_type", 2);
        CollaborationViewType collaborationViewType = withPrivacyView ? CollaborationViewType.BI : CollaborationViewType.NONE;
        intent.putExtra("INTENT_EXTRA_COLLABORATION_VIEW_TYPE", collaborationViewType.getValue());
        intent.putExtra("INTENT_EXTRA_COLLABORATION_PACKAGE_NAME", displayNumber);
        intent.putExtra("code", BindingManager.getInstance().getFieldValue(displayNumber, 1));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        V3MPApplication.getInstance().startActivity(intent);

    }

    /**
     * Launches only on API 30+. Below that nothing opens, but the guide is still shown. The first
     * intent targets the fixed package com.telsarix.v3mobileplus rather than getPackageName(), and
     * a missing handler falls back to the general all-files list.
     */
    public void openAllFilesAccessSettings(Activity activity, ActivityResultLauncher<Intent> activityResultLauncher) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:com.telsarix.v3mobileplus"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activityResultLauncher.launch(intent);
            }
        } catch (ActivityNotFoundException ex) {
            Intent fallbackIntent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activityResultLauncher.launch(fallbackIntent);
        }
        showPermissionGuide(activity, activity.getString(R.string.COM_PMS_STRGACS));
    }

    /**
     * From API 29 the usage-access intent carries this app's package URI, while earlier versions
     * open the plain list. A null launcher falls back to activity.startActivity, for both the
     * first intent and the fallback.
     */
    public void openUsageAccessSettings(Activity activity, ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            else
                intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            if (activityResultLauncher != null) {
                activityResultLauncher.launch(intent);
            }
            else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            Intent fallbackIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            if (activityResultLauncher != null)
                activityResultLauncher.launch(fallbackIntent);
            else
                activity.startActivity(fallbackIntent);
        }
        showPermissionGuide(activity, activity.getString(R.string.COM_PMS_UDA));
    }

    /**
     * The lookups and logging run on a new thread, off the caller's thread. threatAppIdxes is a
     * '/'-separated list of numeric ids, and each id found in the store adds its name plus ';'. So
     * "3/7" with both present gives "NameA;NameB;", and an empty string gives "". A non-numeric
     * segment makes Long.parseLong throw on that thread, and nothing is logged.
     */
    public final void sendThreatInfo(Context context, String threatAppIdxes, SpoofingData spoofingData){
        new Thread(() -> {
            DataAccessFacade dataStore = new DataAccessFacade();
            StringBuilder sb = new StringBuilder();
            if (!threatAppIdxes.isEmpty()) {
                String[] splits = threatAppIdxes.split("/");
                if (splits.length > 0) {
                    for (String threatAppIdx : splits) {
                        ThreatAppData threatAppData = dataStore.getThreatAppById(Long.parseLong(threatAppIdx));
                        if (threatAppData != null) {
                            sb.append(threatAppData.getName()).append(";");
                        }
                    }
                }
            }

            Gson gson = new Gson();

            String spoofingJson = gson.toJson(new SpoofingFirebaseData(sb.toString()
                    , spoofingData.getDetectTime()
                    , spoofingData.getDetectType()
                    , spoofingData.getDisplayCallerId()
                    , spoofingData.getConnectedCallerId()));

            String event = "Rooting";
            String action = "ForceCall";

            // The SpoofingFirebaseData JSON is sent as the payload under the fixed event and
            // action names above, with a value of 0.
            AnalyticsLogger.logEnd(context, event, action, spoofingJson, 0L);
        }).start();
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Stored under KEY_PHISHING_DETECTION_ENABLE and read back by isPhishingDetectionEnabled,
     * which defaults to false.
     */
    public void setPhishingDetectionEnabled(Context context, Boolean enabled) {
        new PreferenceStore().putBoolean(context, "KEY_PHISHING_DETECTION_ENABLE", enabled);
    }

    public void setPhishingDetectionEnabledTime(Context context, Long time) {
        new PreferenceStore().putLong(context, "KEY_PHISHING_DETECTION_ENABLE_TIME", time);
    }

    /**
     * Records the current time on every change, enabling or disabling. It then mirrors the state
     * to the Firebase user property spoofing_state as "1" or "0" and stores the flag that
     * isSpoofingEnabled reads.
     */
    public void setSpoofingEnabled(Context context, boolean enabled) {
        saveSpoofingEnabledTime(context);
        if(enabled)
            FirebaseAnalytics.getInstance(context.getApplicationContext()).setUserProperty("spoofing_state", "1");
        else
            FirebaseAnalytics.getInstance(context.getApplicationContext()).setUserProperty("spoofing_state", "0");
        new PreferenceStore().putBoolean(context, "KEY_SPOOFING_ENABLE", enabled);
    }

    /**
     * Read back by getSpoofingEnabledTime, which returns 0 when this was never saved.
     */
    public void saveSpoofingEnabledTime(Context context) {
        new PreferenceStore().putLong(context, "KEY_SPOOFING_ENABLED_TIME", System.currentTimeMillis());
    }

    /**
     * checkAndNotify sets this to true on every detection, before its enabled check.
     */
    public void setSpoofingNew(Context context, boolean isNew) {
        new PreferenceStore().putBoolean(context, "KEY_SPOOFING_IS_NEW", isNew);
    }

    public void setThreatAppEnabled(Context context, boolean enabled) {
        new PreferenceStore().putBoolean(context, "KEY_THREAT_APP_ENABLE", enabled);
    }

    /**
     * Shows the view only if it is not already showing, then rebinds the numbers, so a second
     * event while the alert is up updates it in place.
     */
    public final void showSpoofingNotification(Context context, String spoofNumber, String realNumber, int detectType) {

        if(spoofingNotifier == null)
            spoofingNotifier = new SpoofingDetectView(context);
        if (!spoofingNotifier.isShowing())
            spoofingNotifier.show();
        spoofingNotifier.bindData(spoofNumber, realNumber, detectType);
    }

    /**
     * The new-event flag stays set even when an early return follows. Type 1 follows the spoofing
     * alert setting, type 100 follows the international alert setting, and any other type always
     * notifies. The view appears only when canDrawOverlay allows it.
     */
    public final void checkAndNotify(Context context, String spoofNumber, String realNumber, int detectType) {
        getInstance().setSpoofingNew(context, true);
        // 스푸핑 활성화 여부 확인
        if (!isSpoofingEnabled(context))
            return;

        // 사용자의 알림 설정 확인
        boolean canNotify = detectType == 1
                ? MplConfig.getInstance().isSpoofingNoti(context) :
                detectType == 100
                        ? MplConfig.getInstance().isInternationalNoti(context) : true;

        if (!canNotify)
            return;


        if(canDrawOverlay(context))
            showSpoofingNotification(context, spoofNumber, realNumber, detectType);
    }

    /**
     * Below API 24, a long toast built from SYST_GUIDE_TOAST01 and the permission name is shown.
     * From API 24, PermissionGuideActivity starts 400 ms later on the main looper, and
     * permissionName is not passed to it.
     */
    public final void showPermissionGuide(Context context, String permissionName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Toast guideToast = Toast.makeText(context, String.format(context.getString(R.string.SYST_GUIDE_TOAST01), permissionName), Toast.LENGTH_LONG);
            guideToast.setGravity(81, 0, 10);
            guideToast.show();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(() -> {
                Intent intent = new Intent(context, PermissionGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            }, 400L);
        }
    }

    /**
     * Claims the pending slots with compareAndSet, so only an event that arrives while both are
     * null is processed. While either slot holds a value, every later call returns at once. The
     * row is saved before branching. Type 1 starts a spoofing threat-app scan without notifying
     * here. Type 100 notifies, logs with an empty threat-app list and sends engine reports at
     * once. Other types are only saved.
     */
    public void handleSpoofingEvent(Context context, String spoofNumber, String realNumber, int type) {
        if (!pendingKey.compareAndSet(null, spoofNumber) || !pendingValue.compareAndSet(null, realNumber)) {
            return;
        }

        // Uses the values just placed in the slots; appId is left null.
        SpoofingData spoofingData = createSpoofingData(pendingKey.get()
                , pendingValue.get()
                , type
                , null);

        saveSpoofingData(spoofingData);
        switch (type){
            case 1:
                ThreatAppScanner.Companion.getInstance().scanThreatApp(context,
                        new com.igaworks.dfinery.internal.threatscan.ThreatAppScanForInternal(
                                "",
                                "",
                                ThreatScanInternalType.THREAT_SCAN_SPOOFING,
                                1015)
                );
                break;
            case 100:
                checkAndNotify(context, realNumber, spoofNumber, type);
                sendThreatInfo(context, "", spoofingData);
                String currentPackageName = context.getPackageName();
                String targetPackageName = PackageNameResolver.resolve(currentPackageName);
                new TelsarixEngineReporter().sendSpoofingReports(context, targetPackageName);
                break;
        }

    }

    /**
     * An ActivityNotFoundException from DeviceUtil.openBrowser is swallowed, so with no browser
     * available nothing happens.
     */
    public void openBrowser(Context context, String url) {
        try {
            DeviceUtil.openBrowser(context, url);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Checks in order the default ACTION_DIAL handler, the default ACTION_CALL handler for a tel:
     * URI, any receiver of the missed-calls broadcast and any InCallService implementation; the
     * first match returns true. An app that only implements InCallService therefore counts. A null
     * dialerToCheck throws.
     */
    public boolean isDefaultDialer(String dialerToCheck, Context appContext) {
        final String packageName = resolvePackageName(new Intent(Intent.ACTION_DIAL), appContext);
        if (dialerToCheck.equals(packageName)) {
            return true;
        }

        final String callPackageName = resolvePackageName(
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:9191919191")),
                appContext
        );
        if (dialerToCheck.equals(callPackageName)) {
            return true;
        }

        List<String> broadcastReceivers = queryReceiverPackages(
                new Intent(TelecomManager.ACTION_SHOW_MISSED_CALLS_NOTIFICATION), appContext);
        if (broadcastReceivers.contains(dialerToCheck)) {
            return true;
        }

        List<String> inCallServices = queryServicePackages(
                new Intent(InCallService.SERVICE_INTERFACE), appContext);
        if (inCallServices.contains(dialerToCheck)) {
            return true;
        }

        List<String> callScreeningServices = queryServicePackages(
                new Intent(CallScreeningService.SERVICE_INTERFACE), appContext);

        // 통화 스크리닝 서비스 조회 결과는 판정에 반영하지 않음
        callScreeningServices.contains(dialerToCheck);
        return false;
    }

    /**
     * Builds the component from the resolved activity's owning package and class name. Null info
     * gives null, which resolvePackageName turns into a null package.
     */
    public final ComponentName toComponentName(ResolveInfo info) {
        if (info == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
    }

    /**
     * Returns the input number unchanged when base permissions are missing or no row matches. Each
     * stored number has its dashes removed and is compared exactly with phoneNumber, which is not
     * normalized, so "12-34" on file matches an input of "1234" but not "12-34". The first
     * matching row's display name is returned.
     */
    public String findContactName(Context context, String phoneNumber) {
        if (hasRequiredPermissions(context)) {
            ContentResolver contentResolver = context.getContentResolver();

            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]
                    {
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    };

            // Queries every phone row with no filter, so cost grows with the size of the contacts
            // list.
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    String displayName = cursor.getString(displayNameIndex);
                    String number = cursor.getString(numberIndex);

                    number = number.replace("-", "");
                    if (number.equals(phoneNumber)) {
                        // The cursor is closed on both the match path and the no-match path.
                        cursor.close();
                        return displayName;
                    }
                }
                cursor.close();
            }
            return phoneNumber;

        } else
            return phoneNumber;
    }

    /**
     * MATCH_DEFAULT_ONLY considers only activities that accept CATEGORY_DEFAULT; when nothing
     * resolves, the result is null.
     */
    public final String resolvePackageName(Intent intent, Context appContext) {
        ResolveInfo info = appContext.getPackageManager().resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName componentName = toComponentName(info);
        return componentName == null ? null : componentName.getPackageName();
    }

    public long getInterval() {
        return this.interval;
    }

    public boolean isPhishingDetectionEnabled(Context context) {
        return new PreferenceStore().getBoolean(context, "KEY_PHISHING_DETECTION_ENABLE", false);
    }

    /**
     * Defaults to the current time when nothing was stored, so an unset value looks like detection
     * started now.
     */
    public Long getPhishingDetectionEnabledTime(Context context) {
        return new PreferenceStore().getLong(context, "KEY_PHISHING_DETECTION_ENABLE_TIME", System.currentTimeMillis());
    }

    /**
     * Collects the package of each matching receiver and skips entries without activityInfo. A
     * null query result gives an empty list. A package appears once per matching receiver, so
     * duplicates are possible.
     */
    public final List<String> queryReceiverPackages(Intent intent, Context appContext) {
        List<String> packages = new ArrayList<>();
        List<ResolveInfo> resolveInfos = appContext.getPackageManager()
                .queryBroadcastReceivers(intent, 0);
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo != null) {
                    packages.add(resolveInfo.activityInfo.packageName);
                }
            }
        }
        return packages;
    }

    /**
     * Same as queryReceiverPackages, but for services, reading serviceInfo instead.
     */
    public final List<String> queryServicePackages(Intent intent, Context appContext) {
        List<String> packages = new ArrayList<>();
        List<ResolveInfo> resolveInfos = appContext.getPackageManager()
                .queryIntentServices(intent, 0);
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.serviceInfo != null) {
                    packages.add(resolveInfo.serviceInfo.packageName);
                }
            }
        }
        return packages;
    }

    /**
     * Stamps the current time as the detection time and copies the other fields from the arguments
     * as given, nulls included.
     */
    public final SpoofingData createSpoofingData(String spoofNumber, String realNumber, int type, String appId) {
        SpoofingData spoofingData = new SpoofingData();
        spoofingData.setDetectTime(System.currentTimeMillis());
        spoofingData.setDisplayCallerId(spoofNumber);
        spoofingData.setConnectedCallerId(realNumber);
        spoofingData.setDetectType(type);
        spoofingData.setAppId(appId);
        return spoofingData;
    }

    public boolean isSpoofingEnabled(Context context) {
        return new PreferenceStore().getBoolean(context, "KEY_SPOOFING_ENABLE", false);
    }

    public long getSpoofingEnabledTime(Context context) {
        // Returns 0 until saveSpoofingEnabledTime has run.
        return new PreferenceStore().getLong(context, "KEY_SPOOFING_ENABLED_TIME", 0L);
    }

    public boolean isThreatAppEnabled(Context context) {
        return new PreferenceStore().getBoolean(context, "KEY_THREAT_APP_ENABLE", false);
    }

    /**
     * POST_NOTIFICATIONS exists only from API 33, so earlier versions report true.
     */
    public boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any device type other than 1 returns true without a check. Since getDeviceType returns 1
     * only from API 28, Samsung devices there are the case that queries Settings.canDrawOverlays.
     */
    public boolean canDrawOverlay(Context context) {
        if (getDeviceType(context) != 1) return true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        } else {
            return Settings.canDrawOverlays(context.getApplicationContext());
        }
    }

    /**
     * Alias of canDrawOverlay with identical results.
     */
    public boolean hasOverlayPermission(Context context) {
        return canDrawOverlay(context);
    }

    /**
     * Alias of isNotificationListenerEnabled.
     */
    public boolean hasNotificationAccessPermission(Context context) {
        return isNotificationListenerEnabled(context);
    }

    /**
     * Checks whether this app's flattened listener component is a substring of the
     * enabled_notification_listeners setting. A null setting returns false.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, NotificationListenerService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    /**
     * Environment.isExternalStorageManager exists from API 30, and the callers in this class reach
     * it only behind an API 30 check.
     */
    public boolean isAllFilesAccessGranted() {
        return Environment.isExternalStorageManager();
    }

    /**
     * Up to API 29 only READ_PHONE_STATE is needed; from API 30, READ_PHONE_NUMBERS is required as
     * well.
     */
    public boolean hasPhonePermission(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_NUMBERS") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * On API 30+, a stored new_installed_over_target30 flag makes all-files access the only test.
     * Otherwise either the read or the write external storage permission is enough.
     */
    public boolean hasStoragePermission(Context context) {
        // Android 11(API 30) 이상 기기에서 target30으로 최초 설치된 경우 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean isNewInstalledOverTarget30 = new PreferenceStore().getBoolean(context, "new_installed_over_target30", false);
            if (isNewInstalledOverTarget30) {
                return Environment.isExternalStorageManager();
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Three tiers. Up to API 29: phone state, contacts and either storage permission. API 30 to
     * 32: phone state, phone numbers and contacts. API 33+: those three plus POST_NOTIFICATIONS.
     * Every permission in a tier must be granted, except that either member of the storage pair is
     * enough.
     */
    public boolean hasRequiredPermissions(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED
                    && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED);
        }
    }
}
