/*
 * Runs protection sessions for client apps (service type 1) and web customers (service type 2) as
 * one shared singleton. handleRequest checks its input and sends start, stop and record-update
 * operations to startProtection, stopProtection or BindingManager. A start registers a binding,
 * starts the main service and fetches remote config, and only then runs startEngine. onEvent runs
 * root-check scans in the background, and OperationCallback picks up the work once a scan ends.
 * The stopping and engineStarted flags and three concurrent maps are shared across threads, and
 * handleServiceState uses them to decide whether the service keeps running or shuts down.
 */
package com.telsarix.v3mobileplus.interoperation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService;
import com.telsarix.v3mobileplus.interfaces.OptionsElement;
import com.telsarix.v3mobileplus.interoperation.engineupdate.EngineUpdateManager;
import com.telsarix.v3mobileplus.interoperation.rootchecker.PermissionSetupActivity;
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager;
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanController;
import com.telsarix.v3mobileplus.utils.RemoteUtil;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.BindingRequest;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.engine.EngineRecord;
import com.igaworks.dfinery.internal.rootcheck.TeamViewerDetector;
import com.igaworks.dfinery.internal.rootcheck.ScanRequest;
import com.igaworks.dfinery.internal.n2.PushAgreementState;
import com.igaworks.dfinery.internal.n2.UserPropertyReporter;
import com.igaworks.dfinery.internal.logging.ThreatScanner;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;
import com.igaworks.dfinery.internal.logging.ServiceChecker;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.q4.RtsChannelChecker;
import com.igaworks.dfinery.internal.diagnostics.LogWriter;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;
import com.igaworks.dfinery.internal.appstatus.SessionInfo;
import com.igaworks.dfinery.internal.antivirus.AppVersionMigrator;
import com.igaworks.dfinery.internal.antivirus.AntiVirusNotifier;
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * V3SDK Manager class
 *
 */
public class InterOperationManager {

    public static final String logTag = InterOperationManager.class.getSimpleName();
    /**
     * True while a shutdown is in progress. onEvent and handleServiceState ignore work while it is
     * set, and shutdown clears it as its last step.
     */
    public AtomicBoolean stopping = new AtomicBoolean(false);
    /**
     * Set by markInitialized and cleared by shutdown. startEngine calls markInitialized only while
     * this is false, so the version migration is skipped on later starts until the next shutdown.
     */
    public AtomicBoolean engineStarted = new AtomicBoolean(false);

    // key - pkg. name or cid, value - scan type.
    public ConcurrentHashMap optionValues = new ConcurrentHashMap();
    // key - pkg. name or cid, value - flag
    public ConcurrentHashMap flags = new ConcurrentHashMap();
    // key - pkg. name or cid, value - OptionsElement info
    public ConcurrentHashMap optionsElements = new ConcurrentHashMap();

    /**
     * Passed to showRemoteNotification in shutdown. Only MPL_CONFIG is used in this class.
     */
    public enum CONFIG_TYPE {
        REMOTE,
        MPL_CONFIG
    }

    // singleton class
    public static abstract class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, so every getInstance call returns this same
         * object.
         */
        public static final InterOperationManager instance = new InterOperationManager();

        public static InterOperationManager getInstance() {
            return instance;
        }
    }

    public InterOperationManager() {
    }

    public static InterOperationManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Static entry point that OperationDoneCallback calls after the app scan, to update the engine
     * for that client.
     */
    public static void updateEngineFor(InterOperationManager manager, Context context, String key, int type) {
        manager.updateEngine(context, key, type);
    }

    // key: PkgName or CID, value : option
    public void setOptionValue(String key, int value) {
        // Stored as a boxed Integer. performScan reads it back as the scan scope when no
        // OptionsElement is set for the key.
        optionValues.put(key, value);
    }

    public void setOptionsElement(String key, OptionsElement value) {
        optionsElements.put(key, value);
    }

    /**
     * Returns null when no element is set for the key. startProtection then leaves the retry count
     * at its default, and performScan falls back to optionValues.
     */
    public OptionsElement getOptionsElement(String key) {
        if (optionsElements.get(key) != null) {
            return (OptionsElement) optionsElements.get(key);
        } else {
            return null;
        }
    }

    public void setFlag(String key, int value) {
        flags.put(key, value);
    }

    public int getFlag(String key) {
        Integer value = (Integer) flags.get(key);
        // A missing key reads as 0, so an unset flag looks the same as one set to 0.
        return value != null ? value : 0;
    }

    public void clearFlags() {
        // Clears the flags for every key, not only the one being stopped.
        flags.clear();
    }

    /**
     * startEngine calls this as showToast(context, option, serviceType), so scanType is the
     * caller's display option and operationType is the service type.
     */
    public final void showToast(Context context, int scanType, int operationType) {
        showRunToast(context, scanType, operationType);
    }

    public final void showRunToast(Context context, int scanType, int operationType) {
        // Only operationType 1 shows a toast. Because startEngine passes the service type here,
        // web-mode starts (type 2) show nothing.
        if (operationType == 1) {

            switch (scanType) {
                // Option 0 shows the plain run layout, centred on screen.
                case 0:
                    try {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View toastView = inflater.inflate(R.layout.v3mplusrunlayout, null);

                        Toast toast = new Toast(context);
                        toast.setView(toastView);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    } catch (Exception e) {
                        // A failure to inflate or show the toast is only logged, so the start
                        // sequence goes on without it.
                        Logger2.error(logTag, e);
                    }
                    break;
                // Option 1 shows the text layout with SPLS_DES02, at the default toast position.
                case 1:
                    try {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View toastView = inflater.inflate(R.layout.v3mplusruntoastlayout, null);

                        TextView tvDialogDesc =  toastView.findViewById(R.id.v3mplusruntoasttext);
                        tvDialogDesc.setText(R.string.SPLS_DES02);

                        Toast toast = new Toast(context);
                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    } catch (Exception e) {
                        Logger2.error(logTag, e);
                    }
                    break;
                // Any other option value shows no toast.
                default:
                    break;
            }
        }
    }

    /**
     * This method, Register client advertising app package name or customer id
     *
     * @param context     Caller Activity is used to service
     * @param operation   Register operation. 1 : Start, 2 : shutdown, 4 : modified customerID, 8, 16 are internal operations.
     * @param option      Display option of the start toast.
     * @param serviceType Service type. App(1), Web(2)
     * @param key         Client advertising app package name or customer id
     * @param secondKey   Used only management console Web protection mode.
     * @param info        SessionInfo data used by interoperation
     */
    public void handleRequest(Context context, int operation, int option, int serviceType,
                              String key, String secondKey, SessionInfo info) {
        // A request with no context, an empty key or a non-positive service type is dropped
        // without any action.
        if(context == null || key == null || key.length() == 0 || serviceType <= 0)
            return;

        // App mode also needs the client package in secondKey, because startProtection and
        // stopProtection use it as the binding key.
        if (serviceType == 1 && (secondKey == null || secondKey.length() == 0))
            return;

        SessionInfo sessionInfo = info;

        // In web mode a missing session is built from the key, so startProtection always has a
        // SessionInfo for type 2 when called from here.
        if (serviceType == 2 && sessionInfo == null) {
            sessionInfo = createScanInfo(key);
        }

        String customerId = key;
        // Only this exact key is replaced by the fixed customer id. Every other key is passed on
        // unchanged.
        if (key.contentEquals("v3plus20-20190315")) {
            customerId = "XXXX-XXXX-XXXX-XXXX-XXXX";
        }

        switch (operation) {
            // Operations 1, 8 and 16 all take the same start path.
            case 1:  // start
            case 8:
            case 16:
                Logger2.info("AVMPL", "APP1001");
                startProtection(context, serviceType, customerId,
                        secondKey, option, sessionInfo);
                break;
            case 2: // stop
                // App mode stops by the client package (secondKey) with no session. Web mode stops
                // by customer id together with its session.
                if (serviceType == 1) {
                    stopProtection(context, serviceType, secondKey, null);
                } else {
                    stopProtection(context, serviceType, customerId, sessionInfo);
                }
                break;
            // Operation 4 only updates the stored record. Any operation value not listed here does
            // nothing.
            case 4: // update customer information.
                Logger2.info("AVMPL", "APP1028");
                BindingManager.getInstance().updateRecord(customerId, sessionInfo);
                break;
        }
    }

    /**
     * This method handles events of the interoperation client.
     *
     * @param context     caller Activity
     * @param operation:  1 : Start mobile task, 3 : recorded Event
     * @param appName:    package name or customer id of the client
     * @param type:       service type of the client
     */
    public void onEvent(Context context, int operation, String appName, int type) {
        // Events that arrive while a shutdown is in progress are dropped.
        if (stopping.get()) {
            return;
        }
        switch (operation) {
            case 1:
                // The root-check scan runs on the IO dispatcher. OperationCallback then runs when
                // it finishes, whatever the outcome.
                runScanAsync(context, appName, type, new OperationCallback(this, type, appName, context));
                break;

            case 3:
                // The result broadcast goes to both the client interface and the internal
                // interface before any engine work starts.
                AppInterfaceService.broadcastResult(2, "", appName);
                InternalAppInterfaceService.broadcastResult(2, "");

                // stopping is read again because a shutdown may have begun after the check at the
                // top.
                if (!stopping.get()) {
                    refreshEngineStatus(context);

                    // if root permission app detecting is requested.
                    if (type == 2 && TeamViewerDetector.getInstance().isSuspicious(context, appName, type)) {
                        showPermissionNotification(context);
                    }

                    ThreatAppScanController.instance.startScanByType(context, appName, type);

                    // Request code 1 is used only here. refreshEngineStatus sends 0 or 3, and
                    // stopEngine sends 3.
                    AntivirusScanManager.getInstance().handleScanRequest(context, 1, appName);
                }
                break;
        }
    }

    /**
     * This method shows a notification for permission to search root-authority related apps.
     */
    public final void showPermissionNotification(Context context) {

        // get references to notification manager
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, PermissionSetupActivity.class);
        intent.putExtra(PermissionSetupActivity.extraKeyType, PermissionSetupActivity.typeDefault);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
        // SINGLE_TOP reuses the setup screen if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int icon = NotificationIdUtil.getNotificationIcon();
        CharSequence from = context.getText(R.string.COMMON_PRODUCT_SHORT_NAME);
        // PMS_ALLOW_NOTI_DES01 is a format string, and PMS_ALLOW_TXT02 fills its placeholder.
        CharSequence message = String.format(context.getString(R.string.PMS_ALLOW_NOTI_DES01), context.getText(R.string.PMS_ALLOW_TXT02));
        CharSequence tickerText = context.getResources().getString(R.string.COMMON_PRODUCT_SHORT_NAME);
        NotificationIdUtil.NotificationId id = NotificationIdUtil.NotificationId.NOTI_ETC;
        // The NOTI_ETC value serves as both the PendingIntent request code and the notification
        // id. A repeat call replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes
        // the intent extras.
        final int NOTI_ID = id.getValue();

        long when = System.currentTimeMillis();

        PendingIntent contentIntent = new ActivityCompatHelper().createPendingIntent(context, NOTI_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AntiVirusNotificationUtil.etcChannelId)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setWhen(when)
                .setContentTitle(from)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                .setPriority(3);

        // Throws NullPointerException if the notification service is unavailable, so notify is
        // never reached with a null manager.
        Objects.requireNonNull(mNM);
        mNM.notify(NOTI_ID, builder.build());
    }


    /**
     * Looks up the engine key stored for this client. Nothing happens when the client key or that
     * field is null. Otherwise an engine update job starts on the IO dispatcher without waiting
     * for it; stopEngine cancels such jobs through cancelEngineUpdate.
     */
    public final void updateEngine(Context context, String key, int type) {
        String engineKey = BindingManager.getInstance().getFieldValue(key, type);
        if (engineKey != null && key != null) {
            EngineRecord sd = new EngineRecord(engineKey, key, type);

            BuildersKt.launch(
                    GlobalScope.INSTANCE,
                    Dispatchers.getIO(),
                    CoroutineStart.DEFAULT,
                    (coroutineScope, continuation) -> EngineUpdateManager.INSTANCE.handleEngineUpdateJob(context, sd, continuation)
            );
        }
    }

    public final void startMainService(Context context) {
        // start MainService
        Intent serviceIntent = new Intent(context,
                V3MPMainService.class);
        // From Android O on, a service started from the background has to be started as a
        // foreground service, and it must then call startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public final void runScanAsync(Context context, String appName, int type,
                               Continuation callback) {
        try {
            // The coroutine runs on GlobalScope, so it is not tied to any Activity lifecycle. It
            // ends only when performScan returns or the job is cancelled.
            BuildersKt.launch(
                    GlobalScope.INSTANCE,
                    Dispatchers.getIO(),
                    CoroutineStart.DEFAULT,
                    (coroutineScope, continuation) ->
                            performScan(appName, type, context, coroutineScope, continuation)
            ).invokeOnCompletion(cause -> {
                // The completion cause is ignored, so the callback is resumed with Unit after
                // success, failure or cancellation alike.
                callback.resumeWith(Unit.INSTANCE);
                return Unit.INSTANCE;
            });
        } catch (Exception e) {
            // Only an exception thrown while launching is caught here. Failures inside the
            // coroutine reach the completion handler instead.
            Logger2.error(logTag, e);
        }
    }

    /**
     * This method is managed the Start commands.
     * @param context caller Activity
     * @param serviceType Cloud Service Type
     * @param key Registered customer id to be used on the Cloud service
     * @param clientAdPkg Requested application
     * @param option Display option of the start toast.
     * @param info SessionInfo data
     */
    public final void startProtection(Context context, int serviceType, String key,
                                 String clientAdPkg, int option, SessionInfo info) {

        // Repeats the checks from handleRequest because this method is public and can be called
        // directly.
        if (key == null || key.length() == 0
                || serviceType <= 0
                || (serviceType == 1 && (clientAdPkg == null || clientAdPkg.length() == 0)))
            return;

        BindingRequest request;
        if (serviceType == 1) {
            // In app mode the binding is keyed by the client package, with the customer id as its
            // second value.
            request = new BindingRequest(clientAdPkg, key, 1);

            // initialize remote option
            if(getOptionsElement(clientAdPkg) != null) {
                int integrationOption = getOptionsElement(clientAdPkg).getIntegrationOption();
                // The lowest bit is cleared only when it is set. For example, 5 becomes 4 and 6
                // stays 6. The result is stored as the request's retry count.
                if((integrationOption & 1) > 0) {
                    // clear the lowest option bit
                    integrationOption = integrationOption ^ 1;
                }
                request.setRetryCount(integrationOption);
            }

        } else {
            // A direct call in web mode without a session registers nothing.
            if(info == null) {
                return;
            }
            AtomicInteger customerOption = info.getOperation();
            // In web mode the customer id serves as both keys, and the retry count comes from the
            // session's operation value.
            request = new BindingRequest(key, key, 2);
            request.setRecord(info);
            request.setRetryCount(customerOption.get());
        }


        // The binding is registered before the service starts and the device state is reported.
        // startEngine runs only after the remote config fetch calls back.
        BindingManager.getInstance().registerBinding(context, request);

        startMainService(context);

        UserPropertyReporter.INSTANCE.reportDeviceState(context);

        RemoteUtil.INSTANCE.startFetchRemoteConfig((ignore) -> startEngine(
                serviceType, request, clientAdPkg, context, info,
                key, option, ignore));
    }

    /**
     * This method is managed the stop commands.
     * @param context caller Activity
     * @param serviceType Cloud Service Type
     * @param key Registered customer id to use on the Cloud service
     * @param info SessionInfo data, null in App mode.
     */
    public final void stopProtection(Context context, int serviceType, String key, SessionInfo info) {
        if(serviceType == 1) {
            // Any exception while clearing the app binding is caught, so the service-state check
            // and engine refresh below still run.
            try{
                BindingManager.getInstance().clearByKey(context, key);

                RootCheckScanManager.INSTANCE
                        .removeFromIntervalTasks(key);

                // clear option data
                optionValues.remove(key);
                optionsElements.remove(key);
            } catch(Exception e) {
            }
        } else { // Web mode

            // Web mode clears the binding that matches the session record rather than a key.
            BindingManager.getInstance().clearByRecord(context,info);
        }

        // The binding is removed first, so handleServiceState sees what is left and can shut the
        // service down when nothing remains. refreshEngineStatus then adjusts the scan engine.
        handleServiceState(context);
        refreshEngineStatus(context);

        clearFlags();
    }

    /**
     * Builds a minimal web session whose licence key and token are both the customer id, with
     * client version "0".
     */
    public final SessionInfo createScanInfo(String key) {
        SessionInfo mSData = new SessionInfo();
        mSData.setLicenseKey(key);
        mSData.setToken(key);
        mSData.setClientVersion("0");

        return mSData;
    }

    public final void startEngine(int serviceType, BindingRequest request,
                                String clientAdPkg, Context context, SessionInfo info,
                                String key, int option, String remoteConfig) {
        ThreatScanner instance = ThreatScanner.INSTANCE;
        // When the threat scanner is already enabled, the start is answered from its current
        // state. The full start sequence in the else branch is skipped.
        if (instance.isEnabled()) {
            switch(serviceType){
                case 1:

                    String pkgName = request.getKey();

                    // App clients receive the status, root-auth result and cache over the app
                    // interface, all addressed by package name.
                    AppInterfaceService.broadcastResult(1, instance.getStatusJson(), pkgName);
                    AppInterfaceService.broadcastScanEvent(clientAdPkg, 0,
                            0, instance.getRootAuthJson());
                    AppInterfaceService.broadcastCache(instance.getCache());
                    AppInterfaceService.broadcastMessage(clientAdPkg, instance.getCacheJson());
                    break;

                case 2:
                    // info is non-null here, because startProtection returns early in web mode
                    // without a session.
                    instance.checkRootDetection(context, info.getToken(),
                            2, info.getClientVersion(),
                            resp -> new ScanResultSendController().sendRootcheckerDataToServer(context, resp));
                    instance.scanAntivirus(context, (scanResults, totalCount) ->
                            new ScanResultSendController().sendAntiVirusDataToServer(context, "disable", scanResults));
                    break;

                default:
                    break;
            }

        } else {
            // Full start path: report the binding, write the start report, run the one-time
            // initialisation, then log the stored engine and SDK versions ("N/A" when none are
            // stored).
            BindingManager.getInstance().reportBinding(context, request);

            LogWriter.getInstance().writeReport(context, clientAdPkg, key, serviceType);

            if (!engineStarted.get()) {
                markInitialized(context);
            }

            PreferenceStore preferenceStore = new PreferenceStore();
            String engineVer = preferenceStore.getString(context, "engineversion", "N/A");
            String sdkVer = preferenceStore.getString(context, "mobileengingsdkversion", "N/A");

            Logger2.info("AVMPL", "APP1007 - " + engineVer);
            Logger2.info("AVMPL", "APP1011 - " + sdkVer);

            // Toasts are posted to the main looper so they can be shown whichever thread runs this
            // remote-config callback.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(() -> showToast(context, option, serviceType));
            mainHandler.post(() -> checkNetwork(context));

            AntiVirusNotificationUtil.cancelNotification(context, 2);
            AntiVirusNotificationUtil.cancelNotification(context, 3);
            PushAgreementState.checkEulaAgreeDate(context);

            // The last request time defaults to 0 when none is stored. The config is fetched again
            // when isPastNineAmSince holds for that time.
            long lastReqTime = MplConfig.getInstance().getMplConfigLastReqTime(context, 0L);
            AntiVirusNotifier antiVirusNotifier = AntiVirusNotifier.getInstance();
            boolean isPastNineAm = antiVirusNotifier.isPastNineAmSince(lastReqTime);
            if (isPastNineAm) {
                RemoteConfigLoader.fetchConfig(context);
            }

            //anti virus started log event
            AntiVirusNotifier.getInstance().logFunctionEvent(context, "FUNCTION_START", serviceType, clientAdPkg, key);
        }
    }

    /**
     * Builds a root-check request whose scope, interval and registration depend on the client
     * type, then queues it with the given continuation. Type 2 is web, type 3 has its own mask
     * pair, and every other type uses the app options.
     */
    public final Object performScan(String key,
                               int type,
                               Context context,
                               CoroutineScope coroutineScope,
                               Continuation continuation) {
        ScanRequest scanRequest = new ScanRequest(key, type, BindingManager.getInstance().getRecordValue(key));
        CacheEntry cacheEntry = BindingManager.getInstance().getCacheEntry(key);

        // registered stays true only for type 2. Types 3 and other look it up in BindingManager.
        int scanMask = 0;
        scanRequest.setCommandType(0);
        boolean registered = true;

        if (type == 2) {

            // The timestamp is copied only when the cache entry, its record and the timestamp all
            // exist. The interval of 10 applies only in that case and only when the record is
            // primary.
            if (cacheEntry != null) {
                if (cacheEntry.getRecord() != null) {
                    if (cacheEntry.getRecord().getTimestamp() != null) {

                        scanRequest.setTimeStamp(cacheEntry.getRecord().getTimestamp());
                        if (cacheEntry.getRecord().isPrimary()) {
                            scanRequest.setIntervalTime(10);
                        }
                    }
                }
            }

            // A record value of "0" ends the scan with 0 and queues no task. runScanAsync still
            // resumes its callback afterwards.
            if (BindingManager.getInstance().getRecordValue(key).equals("0")) {
                return 0;
            }

            // An active key gets the wider mask, 191 instead of 31.
            if (BindingManager.getInstance().isActiveKey(key, type)) {
                scanMask = 191;
            } else {
                scanMask = 31;
            }


        } else if (type == 3) {

            // For type 3 an active key gets 63, otherwise 31, and the request is marked with
            // crypto key version "1".
            if (BindingManager.getInstance().isActiveKey(key, type)) {
                scanMask = 63;
            } else {
                scanMask = 31;
            }
            scanRequest.setCryptoKeyVersion("1");
            registered = BindingManager.getInstance().isRegisteredKey(key, type);
        } else {
            registered = BindingManager.getInstance().isRegisteredKey(key, type);

            // if OptionsElement data is set use this data.
            OptionsElement element = getOptionsElement(key);
            if (element != null) {
                // The element's root-check scope replaces the mask as it is.
                scanMask = element.getRootCheckScope();

                int interval = element.getRootCheckInterval();

                // A non-positive interval leaves the request's interval untouched.
                if (interval > 0) {
                    scanRequest.setIntervalTime(interval);
                }

            } else {
                // Without an element, the scope comes from setOptionValue, or 0 when nothing was
                // stored for the key.
                scanMask = optionValues.get(key) != null
                        ? (int) optionValues.get(key)
                        : 0;
            }
        }

        scanRequest.setScope(scanMask);

        // The task's result becomes the result of the coroutine launched in runScanAsync.
        return RootCheckScanManager.INSTANCE.enqueueRootCheckTask(context, scanRequest,
                registered, continuation);
    }

    public final void checkNetwork(Context context) {
        checkNetworkState(context);
    }

    public final void checkNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Objects.requireNonNull(cm);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            // A network that is disconnected and blocked is checked first. It is also not
            // connected, so the general no-network message would otherwise hide the blocked
            // message.
            if (nInfo != null && nInfo.getState() != null && nInfo.getState().equals(NetworkInfo.State.DISCONNECTED)
                    && nInfo.getDetailedState() != null && nInfo.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED)) {
                AntiVirusNotificationUtil.showToast(context, context.getResources().getString(R.string.PRFL_ERR_MSG04), 1);
            } else if (nInfo == null || !nInfo.isConnected()) {
                AntiVirusNotificationUtil.showToast(context, context.getResources().getString(R.string.PRFL_ERR_MSG02), 1);
            }
        } catch (Exception e) {
            // Any failure, including a missing ConnectivityManager, is only logged.
            Logger2.error(logTag, e);
        }

    }

    /**
     * This method is to stop the service and engine in Main Service.
     */
    public synchronized void handleServiceState(Context context) {
        // synchronized, so only one thread at a time decides on the service state. Nothing happens
        // unless the main service is running and no shutdown has begun.
        if (ServiceChecker.isServiceRunning(context, V3MPMainService.class.getCanonicalName())) {
            if (!stopping.get()) {

                // exist at least one threat in history
                if (AntivirusScanManager.getInstance().hasThreatsToShow(context, true) && new RtsChannelChecker().isRtsOn(context)) {
                    Logger2.info("AVMPL", "APP1014 - -2");
                    // handle only when there is no binding (but anti-virus scan result exists)
                    if (!BindingManager.getInstance().hasAnyBinding()) {
                        RootCheckScanManager.INSTANCE.releaseEngine(context);

                        RootCheckScanManager.INSTANCE.clearIntervalTasks();

                        // clear option data
                        optionValues.clear();
                        optionsElements.clear();
                    }

                } else if (BindingManager.getInstance().hasAnyBinding()) {
                    // While any binding exists, the status notification is shown only when there
                    // are no threats to show.
                    if (!AntivirusScanManager.getInstance().hasThreatsToShow(context, false)) {
                        String showText = context.getResources().getString(R.string.SPLS_DES01);
                        AntiVirusNotificationUtil.showNotificationByType(context, 0, showText, null);
                    }
                    Logger2.info("AVMPL", "APP1014 - -1");
                } else if (stopping.compareAndSet(false, true)) {
                    // Shutting down Initiate.
                    getInstance().shutdown(context);
                    context.stopService(new Intent(context,
                            V3MPMainService.class));

                    RootCheckScanManager.INSTANCE.releaseEngine(context);
                    RootCheckScanManager.INSTANCE.clearIntervalTasks();

                    // clear option data
                    optionValues.clear();
                    optionsElements.clear();
                }
            }
        }
    }

    /**
     * Chooses between a close dialog, a remote notification or neither, then stops the engine and
     * resets the shared flags.
     */
    public void shutdown(Context context) {

        String keyName = BindingManager.getInstance().getActiveId();

        boolean isShowDialog = false;
        boolean isShowNotification = true;

        RemoteUtil remoteUtilInstance = RemoteUtil.INSTANCE;
        List<String> excludedPackages = remoteUtilInstance.getExcludedPackagesOnClose(context);
        // When the closing config asks for a popup, the notification is always suppressed. The
        // dialog appears unless the active id is in the excluded list: an excluded id shows
        // neither, and a null id still shows the dialog.
        if(remoteUtilInstance.getAppConfigOnClosing() != null && remoteUtilInstance.getAppConfigOnClosing().getShowPopup()) {
            isShowDialog = !(keyName != null && excludedPackages.contains(keyName));
            isShowNotification = false;
        }
        if(isShowDialog){
            AntiVirusNotificationUtil.showAppCloseDialog(context);
        } else if(isShowNotification) {
            // check whether the notification may be shown
            AntiVirusNotifier noti = AntiVirusNotifier.getInstance();
            // Without a popup config, the remote notification is shown only if the notifier allows
            // it.
            boolean canShow = noti.shouldShowNotification(context);
            if(canShow) {
                AntiVirusNotificationUtil.showRemoteNotification(context, CONFIG_TYPE.MPL_CONFIG);
            }
        }

        // attempt to stop the engine
        stopEngine(context);

        InternalAppInterfaceService.broadcastStatus();

        //pause anti virus log event
        AntiVirusNotifier.getInstance().logFunctionEvent(context, "FUNCTION_STOP", 0, null, null);

        AntiVirusNotificationUtil.cancelNotification(context, 0);

        // Both flags are reset last, so onEvent keeps ignoring events until the teardown above is
        // complete.
        engineStarted.set(false);
        stopping.set(false);

    }

    // scan engine stop
    public final synchronized void stopEngine(Context context) {

        // Cancels any engine update jobs started by updateEngine before telling the antivirus
        // manager to stop, using request code 3.
        EngineUpdateManager.INSTANCE.cancelEngineUpdate(context);

        AntivirusScanManager.getInstance().handleScanRequest(context, 3, null);
    }

    // scan engine refresh status
    public final synchronized void refreshEngineStatus(Context context) {
        AntivirusScanManager antivirusScanManager = AntivirusScanManager.getInstance();
        // Any active binding keeps the engine running (request 0). With none, the engine stops
        // only when no threats are left to show; otherwise it is left as it is.
        if(BindingManager.getInstance().hasAnyActive()) {
            antivirusScanManager.handleScanRequest(context, 0, null);
        } else if ( !antivirusScanManager.hasThreatsToShow(context, true)) {
            antivirusScanManager.handleScanRequest(context, 3, null);
        }
    }

    public final void markInitialized(Context context) {
        // The flag is set before the migration runs, so a second start that checks engineStarted
        // skips it.
        engineStarted.set(true);
        AppVersionMigrator.getInstance().migrate(context);
    }
}
