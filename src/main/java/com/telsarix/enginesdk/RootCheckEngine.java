/*
 * Runs device root checks through a native engine that exists once per process. initialize builds
 * the single instance, lays out the engine files, verifies them and calls load. load registers the
 * native library, reads region and rule info and runs a first synchronous check. After that,
 * checks run in one of four ways: once through the task queue, repeatedly through
 * PeriodicCheckTask, synchronously through checkSynchronously, or as a tamper/auth request through
 * AuthTask. The static instance and engineManager fields are shared by all of these, and
 * resetEngine clears both. Most entry points call ensureRunnable, so they fail until load has
 * succeeded. Each operation opens a TraceManager command token and removes it on every exit path.
 * Detections can be filtered against an AtscPolicy's exception lists, and the policy's device info
 * sets a SecureView disabled-until time.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.atsc.PolicyListener;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rootcheck.EngineManagerWrapper;
import com.telsarix.enginesdk.rootcheck.RootCheckBatchListener;
import com.telsarix.enginesdk.rootcheck.RootCheckInfo;
import com.telsarix.enginesdk.rootcheck.RootCheckListener;
import com.telsarix.enginesdk.rootcheck.RootCheckMessageListener;
import com.telsarix.enginesdk.rootcheck.RootCheckOptions;
import com.telsarix.enginesdk.rootcheck.RootCheckRequest;
import com.telsarix.enginesdk.secureview.SecureViewManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootCheckEngine extends BaseEngine {
    public static final String TAG = "y";
    public static final String[] emptyArray = new String[0];
    /**
     * Volatile so that the double-checked locking in initialize sees a fully constructed object;
     * set to null again by resetEngine and by unloadEngine.
     */
    public static volatile RootCheckEngine instance;
    /**
     * Replaced by every constructor call and cleared by resetEngine, so nested tasks reading it
     * through getEngineManager can see null after an unload; they return -17 in that case.
     */
    public static volatile EngineManagerWrapper engineManager;
    /**
     * Queue that runs one-time checks from performCheck; unloadEngine cancels everything still
     * queued in it.
     */
    public EngineTaskManager taskRunner;
    /**
     * At most one repeating check is kept here; performCheck stops the previous one before storing
     * a new one, and stopCheckInternal clears it.
     */
    public PeriodicCheckTask periodicTask;
    /**
     * TaskRunner used to start the repeating check task.
     */
    public TaskRunner featureFlags;
    public final String enginePath;
    /**
     * Keys 1, 2 and 3 start at -1. Key 1 feeds the API-level gate for root checks and key 2 the
     * gate for tamper checks; a missing key is read as -1 as well.
     */
    public HashMap checkResults;
    public EngineConfig engineConfig;
    /**
     * When this reports unavailable, runTamperCheck returns 3 without starting anything.
     */
    public EngineStatus licenseGate;
    public TraceManager tracker;
    public static FlagHandler sdkState;
    public int state;

    static {
        // Fetched once when the class loads. Its flags decide which features and scopes the checks
        // may use (16, 32, 64 and 512 are tested below).
        sdkState = FlagHandler.getInstance();
    }

    /**
     * The constructor sets the intermediate flag value 65792 first and the final value 257 only
     * after file setup, the engine manager and every helper exist, so a constructor that throws
     * part way never leaves the final flags behind.
     */
    public RootCheckEngine(Context context) throws IOException {
        super(context);
        periodicTask = null;
        taskRunner = null;
        state = 0;
        setFlags(65792);

        // Map keys are relative paths under the engine directory. The library key nests under a
        // per-version folder, so each engine version gets its own path, and its value gives the
        // on-disk file name librcengine.so. The rule data file maps to null.
        String versionString = EngineManagerWrapper.getVersion();
        String engineDir = "telsarix" + "/engine" + "/" + File.separator;
        HashMap fileMap = new HashMap();
        String engineLibraryKey = engineDir + versionString + File.separator + "librcengine";
        fileMap.put(engineLibraryKey, "librcengine" + ".so");
        fileMap.put(engineDir + "rootchecker2.rcd", (Object)null);
        initializeFiles(fileMap);

        // Static assignment: constructing a second engine would replace the manager used by the
        // first one's tasks. initialize's lock prevents that unless resetEngine has run.
        engineManager = new EngineManagerWrapper(this);
        // engineDirPath is not declared here, so it is inherited from BaseEngine; this path is
        // later handed to engineManager.addProperty in load.
        enginePath = engineDirPath + "librcengine" + ".so";

        featureFlags = new TaskRunner();
        taskRunner = new EngineTaskManager();
        tracker = new TraceManager(this);
        engineConfig = EngineConfig.getInstance();
        licenseGate = EngineStatus.getInstance();
        checkResults = new HashMap();
        // -1 is the "not yet known" value read by performCheck, runTamperCheck and the tasks
        // before they call checkApiLevel or dispatchEngineCall.
        checkResults.put(1, -1);
        checkResults.put(2, -1);
        checkResults.put(3, -1);
        setFlags(257);
    }

    public static RootCheckEngine getInstance() {
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The static bridges below let the nested static task classes reach instance state (config,
     * cached levels, invokeEngine, applyPolicy) through the current singleton.
     */
    public static EngineConfig getEngineConfig(RootCheckEngine engine) {
        return engine.engineConfig;
    }

    public static HashMap getCheckResults(RootCheckEngine engine) {
        return engine.checkResults;
    }

    /**
     * Tasks pass the cached level from checkResults here. While that level is still -1,
     * invokeEngine returns -28 and the task aborts with that code.
     */
    public static int dispatchEngineCall(RootCheckEngine engine, int apiLevel) {
        return engine.invokeEngine(apiLevel);
    }

    public static EngineManagerWrapper getEngineManager() {
        return engineManager;
    }

    public static FlagHandler getSdkState() {
        return sdkState;
    }

    public static void applyPolicyStatic(RootCheckEngine engine, AtscPolicy policy) {
        engine.applyPolicy(policy);
    }

    /**
     * Checks the static instance rather than this, so a reset engine object also throws. A forced
     * state, or any state not reported as loaded, is rejected, and the message shows the flags in
     * hex to help diagnosis.
     */
    private void ensureRunnable() {
        if (instance == null) {
            throw new IllegalStateException(RootCheckEngine.class.getSimpleName() + " was not initialized.");
        } else if (this.isForced() || !this.isLoadedState()) {
            String className = RootCheckEngine.class.getSimpleName();
            throw new IllegalStateException(className + " Context is not runnable. state: " + Integer.toHexString(this.getFlags()));
        }
    }

    public static String getRcnDirectory(Context context) {
        // Command directory plus "rcn"; no caller in this class uses it.
        return getCmdDir(context) + File.separator + "rcn";
    }

    public static String getRcDirectory(Context context) {
        // Command directory plus "rc". Trace command tokens are created under this directory, and
        // getCommandHistoryDir returns it.
        return getCmdDir(context) + File.separator + "rc";
    }

    public static String getRcBackupDirectory(Context context) {
        // Same "rc" leaf, placed under the debug log directory instead of the command directory.
        return getDebugLogDir(context) + File.separator + "rc";
    }

    public static String[] getEmptyArray() {
        return emptyArray;
    }

    public static RootCheckEngine getCurrentInstance() {
        return instance;
    }

    /**
     * Double-checked locking builds the engine once. A second call after success does nothing, but
     * after resetEngine has cleared instance the full sequence can run again.
     */
    public static void initialize(Context context) {
        try {
            if (instance == null) {
                synchronized(RootCheckEngine.class) {
                    if (instance == null) {
                        // Created before construction and deleted in the finally block, so the
                        // token is released whether construction, verification or load fails.
                        TraceManager.TraceToken token = TraceManager.createCommand(0, getRcDirectory(context));

                        try {
                            instance = new RootCheckEngine(context);
                            // Verification happens after construction, so the engine files are
                            // already laid out. On failure resetEngine clears instance and
                            // engineManager, letting a later initialize call retry from scratch.
                            boolean integrityCheckPassed = (new SDKVerify()).verifyFiles(SDKVerify.rootCheckFiles);
                            if (!integrityCheckPassed) {
                                RootCheckEngine.getCurrentInstance().resetEngine();
                                throw new SDKVerify.IntegrityException("rcengine/rcd integrity check has failed");
                            }

                            // load() loads the engine and runs a first check; a negative
                            // result leaves instance set but throws.
                            if (instance.load() < 0) {
                                throw new InstantiationException("Failed to load " + RootCheckEngine.class.getSimpleName());
                            }
                        } finally {
                            TraceManager.deleteCommand(token);
                        }

                    }
                }
            }
        } catch (Throwable thrown) {
            // Every failure, including checked ones such as the integrity or instantiation
            // exception, leaves through sneakyThrow unwrapped and without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Loads the native engine and runs a first check, returning 0 on success or when already
     * loaded, and -300 when the library is rejected with any code other than -401. The flags are
     * snapshotted before the change, so any thrown failure unloads the engine and restores the
     * previous flags before rethrowing. The token is always removed.
     */
    @Override
    public int load() {
        try {
            // Starts from the default state, so a failure before the real flags are read still
            // restores a sensible value.
            int currentFlags = this.getDefaultState();
            ArrayList detections = new ArrayList();
            TraceManager.TraceToken token = tracker.newCommand(1);

            int result;
            CommandLogger session;
            int regionStatus;
            RootCheckInfo finding;
            SDKLogger.writeAuxLog(TAG, "load start.");
            session = null;

            try {
                if (instance == null) {
                    throw new IllegalStateException(RootCheckEngine.class.getSimpleName() + " Context was not initialized.");
                }

                result = 0;
                // Makes load idempotent: a second call logs and returns 0 without touching the
                // engine.
                if (isLoadedState()) {
                    SDKLogger.writeAuxLog(TAG, "already loaded.");
                } else {
                    if (!this.isEnabled()) {
                        throw new IllegalStateException(RootCheckEngine.class.getSimpleName() + " is not loadable.");
                    }

                    currentFlags = this.getFlags();
                    this.setFlags(66048);
                    // The second argument is the app's APK path. A negative status means the
                    // engine refused the library.
                    int loadStatus = engineManager.addProperty(enginePath, this.getContext().getPackageCodePath());
                    if (loadStatus < 0) {
                        // resetEngine clears instance and engineManager here, so after a rejected
                        // library a fresh initialize is needed. -401 becomes
                        // PatchRequiredException, while other negative codes come back as -300.
                        this.resetEngine();
                        this.updateFlags(currentFlags);
                        if (loadStatus == -401) {
                            throw new PatchRequiredException(RootCheckEngine.class.getSimpleName() + " Engine Patch required.");
                        }

                        result = -300;
                    } else {
                        // The flags change before the calls below because setEngineInfo and
                        // checkSynchronously run ensureRunnable, which depends on the state these
                        // flags report.
                        setFlags(513);

                        regionStatus = this.setRegionInfo();
                        if (regionStatus != 0) {
                            throw new IllegalStateException(RootCheckEngine.class.getSimpleName() + " Failed to set region info");
                        }

                        regionStatus = this.setEngineInfo();
                        if (regionStatus != 0) {
                            throw new IllegalStateException(RootCheckEngine.class.getSimpleName() + " Engine unloaded or Failed to read version");
                        }

                        session = new CommandLogger(2, false, 14);
                        session.reset();
                        // The outcome of this first check is only logged and passed to the
                        // session; result stays 0, so detections found here do not make load fail.
                        RootCheckRequest request = (new RootCheckRequest.RootCheckRequestBuilder(this.getContext())).addFlags(268435472).setSilent(false).build();
                        regionStatus = instance.checkSynchronously(request, detections);
                        finding = null;
                        int ruleId = 0;
                        // Only the first detection's rule ID is logged, and it stays 0 when
                        // nothing was detected.
                        if (detections.size() > 0) {
                            finding = (RootCheckInfo)detections.get(0);
                            if (finding != null) {
                                ruleId = finding.getRuleID();
                            }
                        }

                        SDKLogger.writeAuxLog(TAG, "ho..... result check, result: " + regionStatus + " ruleID = " + ruleId);
                        session.start(regionStatus);
                    }

                    SDKLogger.writeAuxLog(TAG, "load done, result: " + result);
                }

                return result;
            } catch (Throwable e) {
                // Unload failures are swallowed so the original exception is the one rethrown. The
                // flag snapshot is then restored, overriding whatever flags unloadEngine left.
                SDKLogger.writeAuxLog(TAG, "load error. " + e.toString());
                if (session != null) {
                    session.logException(e);
                }

                try {
                    this.unloadEngine();
                } catch (Throwable ignored) {
                }

                this.updateFlags(currentFlags);
                throw e;
            } finally {
                tracker.removeCommand(token);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the SecureView disabled-until time from the policy's device-info JSON. Missing info
     * writes 0. Info that matches this device and has type 1 writes the registration time plus one
     * hour. A blank identifier, another type or another device writes nothing.
     */
    public final synchronized void applyPolicy(AtscPolicy policy) {
        // Uses the current singleton's context rather than this, so the static applyPolicyStatic
        // path and direct calls write to the same preferences.
        RootCheckEngine engine = RootCheckEngine.getCurrentInstance();
        Context context = engine.getContext();
        long blockedUntil = 0L;
        String rcDeviceInfo = policy.getRcDeviceInfo();
        if (rcDeviceInfo == null) {
            SecureViewPrefs.setDisabledUntil(context, 0L);
        } else {
            try {
                JSONObject deviceInfo = new JSONObject(rcDeviceInfo);
                String deviceIdentifier = deviceInfo.optString("identification", "").trim();
                if (deviceIdentifier.length() >= 1) {
                    int registrationMode = deviceInfo.optInt("type");
                    // Only registration type 1 is acted on. Any other type returns without
                    // changing the stored time.
                    if (registrationMode != 1) {
                        return;
                    }

                    String stringValue = MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_ANDROID_ID);
                    if (stringValue == null) {
                        stringValue = "";
                    }

                    // The Android ID is compared after removing every "0x"; a null ID is compared
                    // as an empty string and so only matches an empty identifier, which the length
                    // check above already rules out.
                    if (SDKUtils.isEqualSafe(stringValue.replace("0x", ""), deviceIdentifier)) {
                        // The date is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default
                        // locale and time zone. For example, "2020-01-01 10:00:00" leads to a
                        // stored time one hour later, at 11:00:00 local time.
                        Date registrationDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).parse(deviceInfo.optString("registrationDate"));
                        if (registrationDate != null) {
                            blockedUntil = registrationDate.getTime() + 3600000L;
                        }

                        SecureViewPrefs.setDisabledUntil(context, blockedUntil);
                    }
                }
            } catch (JSONException ignored) {
            } catch (ParseException | SecurityException e) {
                // A malformed JSON body is ignored silently. Bad dates, including an absent
                // registrationDate that optString turns into "", and security errors are only
                // logged, so the stored time stays as it was.
                Throwable exception = e;
                SDKLogger.writeAuxLog(TAG, "Exception while parsing device policy : " + exception.getMessage());
            }

        }
    }

    public void releaseEngine() {
        // The manager's return value is discarded; unloadEngine calls this before cancelling
        // queued tasks.
        engineManager.getResult();
    }

    /**
     * Returns -28 when no EngineUpdater exists or the level is the -1 "unknown" value; otherwise
     * the updater's answer for this level, this engine and the calling thread's ID. Tasks treat
     * any nonzero result as a reason to stop.
     */
    public final int invokeEngine(int i) {
        int try_lock_return_value = -28;
        EngineUpdater try_lock_engine = EngineUpdater.getInstance();
        if (try_lock_engine != null && i != -1) {
            try_lock_return_value = try_lock_engine.checkEngineAvailability(i, this, android.os.Process.myTid());
        }

        return try_lock_return_value;
    }

    /**
     * Filters one detection against the policy's exceptions. Only rule IDs 91000–119999 with a
     * description are considered, and the description is a ";"-separated app list. A result with
     * rule ID 0 means everything was excepted, a copy with fewer apps means some were. Any
     * exception returns the input unchanged.
     */
    public synchronized RootCheckInfo filterRootCheckInfo(AtscPolicy policy, RootCheckInfo rootCheckInfo) {
        StringBuffer filteredApps = new StringBuffer();
        int ruleID = rootCheckInfo.getRuleID();
        String description = rootCheckInfo.getDescription();
        int detectedType = rootCheckInfo.getDetectedType();
        int reason = rootCheckInfo.getReason();
        String extra = rootCheckInfo.getExtra();
        if (ruleID >= 91000 && ruleID <= 119999) {
            if (description == null) {
                return rootCheckInfo;
            } else {
                try {
                    String[] arrRemoteExceptions = policy.getRcRemoteExceptions();
                    String[] arrVpnExceptions = policy.getRcVpnExceptions();
                    int exceptionType;
                    // The lists take precedence in order: a non-empty remote list is used alone
                    // and returns, so the VPN list and device info are consulted only when the
                    // earlier ones are missing or empty.
                    if (arrRemoteExceptions != null && arrRemoteExceptions.length != 0) {
                        exceptionType = this.filterRemoteAppList(description, arrRemoteExceptions, filteredApps);
                        if (exceptionType == 0) {
                            // Rule ID 0 with null fields is the "fully excepted" marker;
                            // filterRemoteApps drops such entries.
                            return new RootCheckInfo(0, (String)null, 0, 0, (String)null);
                        }

                        if (exceptionType == 2) {
                            return new RootCheckInfo(ruleID, filteredApps.toString(), detectedType, reason, extra);
                        }

                        return rootCheckInfo;
                    }

                    if (arrVpnExceptions != null && arrVpnExceptions.length != 0) {
                        exceptionType = this.filterVpnAppList(description, arrVpnExceptions, filteredApps);
                        if (exceptionType == 0) {
                            return new RootCheckInfo(0, (String)null, 0, 0, (String)null);
                        }

                        if (exceptionType == 2) {
                            return new RootCheckInfo(ruleID, filteredApps.toString(), detectedType, reason, extra);
                        }

                        return rootCheckInfo;
                    }

                    String rcDeviceInfo = policy.getRcDeviceInfo();
                    if (rcDeviceInfo == null) {
                        return rootCheckInfo;
                    }

                    // Unlike applyPolicy, these reads use get and casts, so a missing key or a
                    // wrong type throws and the catch below returns the detection unchanged.
                    JSONObject deviceInfo = new JSONObject(rcDeviceInfo);
                    String deviceIdentifier = ((String)deviceInfo.get("identification")).trim();
                    int registrationMode = (Integer)deviceInfo.get("type");
                    JSONArray remotePackages = (JSONArray)deviceInfo.get("remotePackageName");
                    String registrationDateText = ((String)deviceInfo.get("registrationDate")).trim();
                    // Each of the identifier, the package list and the registration date must be
                    // non-empty, or the detection passes through.
                    if (deviceIdentifier.length() != 0 && remotePackages.length() != 0 && registrationDateText.length() != 0) {
                        String[] packageList = new String[remotePackages.length()];

                        int i;
                        for(i = 0; i < remotePackages.length(); ++i) {
                            packageList[i] = ((String)remotePackages.get(i)).trim();
                        }

                        Date registrationDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).parse(registrationDateText);
                        if (registrationDate == null) {
                            return rootCheckInfo;
                        } else if (registrationDate.getTime() + 3600000L - System.currentTimeMillis() < 0L) {
                            return new RootCheckInfo(ruleID, description, detectedType, reason, "timeout");
                        } else if (registrationMode != 1) {
                            return rootCheckInfo;
                        } else {
                            String androidId = MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_ANDROID_ID);
                            if (androidId == null) {
                                return rootCheckInfo;
                            } else {
                                // The first two characters of the Android ID are dropped before an
                                // exact comparison with the identifier; a mismatch keeps the
                                // detection as is.
                                androidId = androidId.substring(2);
                                if (!androidId.equals(deviceIdentifier)) {
                                    return rootCheckInfo;
                                } else {
                                    // Inside the one-hour window on the registered device, the
                                    // device info's own remotePackageName list acts as the
                                    // exception list.
                                    i = this.filterRemoteAppList(description, packageList, filteredApps);
                                    if (i == 0) {
                                        return new RootCheckInfo(0, (String)null, 0, 0, (String)null);
                                    } else if (i == 2) {
                                        return new RootCheckInfo(ruleID, filteredApps.toString(), detectedType, reason, extra);
                                    } else {
                                        return rootCheckInfo;
                                    }
                                }
                            }
                        }
                    } else {
                        return rootCheckInfo;
                    }
                } catch (Exception e) {
                    return rootCheckInfo;
                }
            }
        } else {
            return rootCheckInfo;
        }
    }

    /**
     * Returns a new list in the input's order; the input list is not modified. Entries whose extra
     * is "PERMISSION.PACKAGE_USAGE_STATS" skip filtering, and entries filtered down to rule ID 0
     * are dropped.
     */
    public synchronized ArrayList filterRemoteApps(AtscPolicy policy, ArrayList detections) {
        ArrayList filtered = new ArrayList();
        SDKLogger.writeAuxLog(TAG, "start remote app filtering, policy: " + policy.toString());

        for(int i = 0; i < detections.size(); ++i) {
            RootCheckInfo finding = (RootCheckInfo)detections.get(i);
            String extra = finding.getExtra();
            if (extra != null && extra.equals("PERMISSION.PACKAGE_USAGE_STATS")) {
                filtered.add(finding);
            } else {
                RootCheckInfo updated = this.filterRootCheckInfo(policy, finding);
                if (updated.getRuleID() != 0) {
                    filtered.add(updated);
                }
            }
        }

        return filtered;
    }

    public void resetEngine() {
        // Only the two static references are cleared; this object's flags stay as they were, so
        // callers that need a consistent state set flags themselves.
        instance = null;
        engineManager = null;
    }

    // Returns 1 if nothing was filtered, 0 if every app was filtered, 2 if some remain (written to remainingApps).
    public final int filterRemoteAppList(String flaggedApps, String[] exceptionList, StringBuffer remainingApps) {
        // Splitting into a HashSet collapses duplicates, and the output order follows set
        // iteration, not the input. For example, "a;b;c" with exceptions ["b"] leaves {a, c},
        // appends "a;c" or "c;a" and returns 2. Exceptions ["a","b","c"] return 0, and ["x"]
        // returns 1 with the buffer untouched.
        Set remaining = new HashSet();
        if (flaggedApps.contains(";")) {
            String[] apps = flaggedApps.split(";");
            remaining.addAll(Arrays.asList(apps));
        } else {
            remaining.add(flaggedApps);
        }

        int appendedCount = 0;
        boolean removed = false;
        int exceptionCount = exceptionList.length;

        int index;
        String app;
        for(index = 0; index < exceptionCount; ++index) {
            app = exceptionList[index];
            // Matching is exact and case-sensitive against whole entries, so surrounding spaces in
            // either list prevent a match.
            if (remaining.contains(app)) {
                SDKLogger.writeAuxLog(TAG, "filtered remote app: " + app);
                remaining.remove(app);
                removed = true;
            }
        }

        if (!removed) {
            return 1;
        } else if (remaining.size() == 0) {
            return 0;
        } else {
            Iterator iterator = remaining.iterator();

            while(iterator.hasNext()) {
                app = (String)iterator.next();
                // The post-increment puts a separator before every entry except the first. The
                // buffer is only appended to, so the caller must pass an empty one.
                if (appendedCount++ > 0) {
                    remainingApps.append(";");
                }

                remainingApps.append(app);
            }

            return 2;
        }
    }

    // Same result codes as filterRemoteAppList, applied to VPN apps.
    public final int filterVpnAppList(String file_path_string, String[] exceptionList, StringBuffer remainingApps) {
        // Identical algorithm to filterRemoteAppList; only the log text differs, so a change to
        // one usually belongs in both.
        Set remaining = new HashSet();
        if (file_path_string.contains(";")) {
            String[] apps = file_path_string.split(";");
            remaining.addAll(Arrays.asList(apps));
        } else {
            remaining.add(file_path_string);
        }

        int appendedCount = 0;
        boolean removed = false;
        int exceptionCount = exceptionList.length;

        int i;
        String app;
        for(i = 0; i < exceptionCount; ++i) {
            app = exceptionList[i];
            if (remaining.contains(app)) {
                SDKLogger.writeAuxLog(TAG, "filtered vpn app: " + app);
                remaining.remove(app);
                removed = true;
            }
        }

        if (!removed) {
            return 1;
        } else if (remaining.size() == 0) {
            return 0;
        } else {
            Iterator iterator = remaining.iterator();

            while(iterator.hasNext()) {
                app = (String)iterator.next();
                if (appendedCount++ > 0) {
                    remainingApps.append(";");
                }

                remainingApps.append(app);
            }

            return 2;
        }
    }

    public int startTamperCheck(RootCheckMessageListener callback) {
        // A null options value makes runTamperCheck build default options from this engine's
        // context.
        return this.runTamperCheck((RootCheckOptions)null, callback);
    }

    /**
     * Starts an asynchronous auth-token request. It throws when feature flag 32 is off or the
     * callback is null, returns 3 when the license gate is closed, returns 0 once the task is
     * accepted and -1 on any start failure. The result text arrives later through the callback.
     */
    public int runTamperCheck(RootCheckOptions options, RootCheckMessageListener callback) {
        try {
            TaskRunner runner = new TaskRunner();
            RootCheckOptions effectiveOptions;
            if (options == null) {
                effectiveOptions = (new RootCheckOptions.RootCheckOptionsBuilder(this.getContext())).build();
            } else {
                effectiveOptions = options;
            }

            if (!sdkState.isFlagSet(32)) {
                throw new UnsupportedOperationException("TDS");
            } else if (callback == null) {
                throw new IllegalArgumentException("Invalid TamperDetectionCallback");
            } else {
                this.ensureRunnable();
                Object apiLevel2 = this.checkResults.get(2);
                int apiLevel2Value = apiLevel2 == null ? -1 : (Integer)apiLevel2;
                // The nonzero outcome of this synchronous level check becomes AuthTask's first-run
                // flag, so in that case the task repeats the check on its own thread through
                // dispatchEngineCall and aborts if that also fails.
                boolean apiCheckPassed = this.checkApiLevel(apiLevel2Value, false) != 0;
                if (!this.licenseGate.isAvailable()) {
                    return 3;
                } else {
                    CommandLogger session = new CommandLogger(2, false, 40);
                    session.reset();
                    TraceManager.TraceToken outerToken = tracker.newCommand(42);
                    TraceManager.TraceToken innerToken = tracker.newCommandWithType(40, 2);
                    SDKLogger.writeAuxLog(TAG, "start getting auth token");
                    boolean exceptionReported = false;
                    int ret = -1;

                    try {
                        ret = runner.startTask((BaseEngine) null, new AuthTask(effectiveOptions, innerToken, callback, apiCheckPassed, 1), (LatchHolder) null);
                        // The runner reports acceptance as 1, which is turned into the public
                        // success code 0; every other value collapses to -1.
                        if (ret == 1) {
                            ret = 0;
                            SDKLogger.writeAuxLog(TAG, "getting...");
                        } else {
                            SDKLogger.writeAuxLog(TAG, "auth token generation failed. ret: " + ret);
                            ret = -1;
                        }

                        return ret;
                    } catch (Exception e) {
                        e.printStackTrace();
                        SDKLogger.writeAuxLog(TAG, "auth token generation error. " + e.toString());
                        session.logException(e);
                        // Nulling the session marks that the exception was already logged, so the
                        // finally block does not also record a result on it.
                        session = null;
                        AHLOHAClient.sendExceptionReportWithMessage(2, outerToken.moduleId, e, effectiveOptions.getName(20));
                        exceptionReported = true;
                        return -1;
                    } catch (Throwable e) {
                        session.logException(e);
                        session = null;
                        AHLOHAClient.sendExceptionReportWithMessage(2, outerToken.moduleId, e, effectiveOptions.getName(20));
                        exceptionReported = true;
                        throw e;
                    } finally {
                        if (!exceptionReported && ret != 0) {
                            AHLOHAClient.sendErrorLogWithMessage(2, outerToken.moduleId, ret, effectiveOptions.getName(20));
                        }

                        // After a successful start the inner token belongs to AuthTask, which
                        // deletes it in onResult; it is removed here only when the task never
                        // started.
                        if (ret != 0) {
                            tracker.removeCommand(innerToken);
                        }

                        tracker.removeCommand(outerToken);
                        if (session != null) {
                            session.start(ret);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The command history for this engine lives in the same "rc" directory used for trace
     * commands.
     */
    @Override
    public String getCommandHistoryDir() {
        return getRcDirectory(this.getContext());
    }

    /**
     * Asks PolicyManager for the policy of a package. When feature flag 512 is off, the callback
     * gets -18 at once and -18 is returned; a missing PolicyManager gives -17. Otherwise the
     * manager's return value is passed through.
     */
    public int requestCheck(String packageName, PolicyListener callback) {
        TraceManager.TraceToken token = tracker.newCommand(51);

        int result;
        boolean requested = false;
        try {
            if (!sdkState.isFlagSet(512)) {
                if (callback != null) {
                    callback.onPolicyResult(-18, (AtscPolicy)null);
                }

                result = -18;
            } else {
                PolicyManager manager = PolicyManager.getInstance();
                if (manager != null) {
                    result = manager.requestPolicy(packageName, callback, this.tracker, true);
                    requested = true;
                } else {
                    result = -17;
                }
            }
        } catch (Throwable e) {
            AHLOHAClient.sendErrorLog(2, 51, -1);
            tracker.removeCommand(token);
            throw e;
        }

        // Both paths that never reach the manager, including the -18 one, report -1. A made
        // request reports its own code unless it is 1 or -18.
        if (!requested) {
            AHLOHAClient.sendErrorLog(2, 51, -1);
        } else if (result != 1 && result != -18) {
            AHLOHAClient.sendErrorLog(2, 51, result);
        }

        tracker.removeCommand(token);
        return result;
    }

    public int runEngineCommand(DiagnosticOptions options) {
        // Null options are rejected here; any other value is forwarded to the engine's runRule as
        // is.
        if (options == null) {
            throw new IllegalArgumentException("Invalid Parameter cannot be null");
        } else {
            return engineManager.runRule(options);
        }
    }

    public int setRegionInfo() {
        // load treats any nonzero status from this call as a failure to set region info.
        return engineManager.getStatus();
    }

    /**
     * Reads the RC engine's current version from EngineRegistry and returns the level
     * engineConfig.getMaxSdkInt gives for it; ensureRunnable failures are logged and rethrown, and
     * the token is always removed.
     */
    @Override
    public int getMinApiLevel() {
        int result = 0;
        TraceManager.TraceToken token = tracker.newCommand(4);
        SDKLogger.writeAuxLog(TAG, "getMaxSupportedAPILevel start.");

        try {
            ensureRunnable();
            int engineVersion = EngineRegistry.getEngineVersion(SDKManager.ENGINE_RC);
            result = engineConfig.getMaxSdkInt(1, engineVersion);
            SDKLogger.writeAuxLog(TAG, "getMaxSupportedAPILevel done, result: " + result);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "getMaxSupportedAPILevel error. " + e.toString());
            throw e;
        } finally {
            tracker.removeCommand(token);
        }

        return result;
    }

    /**
     * The engine fills a TreeMap, so the version entries reach EngineRegistry sorted by key. A
     * negative engine status is returned unchanged, and load treats it as a failure. The finally
     * block removes the token on the early return too.
     */
    public int setEngineInfo() {
        int status = 0;
        TreeMap versionMap = new TreeMap();
        TraceManager.TraceToken engineToken = tracker.newCommand(21);
        SDKLogger.writeAuxLog(TAG, "setEngineInfo start.");

        try {
            ensureRunnable();
            status = engineManager.loadRules(versionMap);
            if (status < 0) {
                SDKLogger.writeAuxLog(TAG, "setEngineInfo error, result: " + status);
                return status;
            }

            EngineRegistry.applyVersionMap(SDKManager.ENGINE_RC, versionMap, engineConfig.getLatestEngineBuild(1));
            SDKLogger.writeAuxLog(TAG, "setEngineInfo done.");
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "setEngineInfo error. " + e.toString());
            throw e;
        } finally {
            tracker.removeCommand(engineToken);
        }

        return 0;
    }

    /**
     * Mirror of getMinApiLevel, but the level comes from engineConfig.getMinSdkInt for the same
     * engine version.
     */
    @Override
    public int getMaxApiLevel() {
        int result = 0;
        TraceManager.TraceToken token = this.tracker.newCommand(3);
        SDKLogger.writeAuxLog(TAG, "getMinSupportedAPILevel start.");

        try {
            this.ensureRunnable();
            int engineVersion = EngineRegistry.getEngineVersion(SDKManager.ENGINE_RC);
            result = this.engineConfig.getMinSdkInt(1, engineVersion);
            SDKLogger.writeAuxLog(TAG, "getMinSupportedAPILevel done, api level: " + result);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "getMinSupportedAPILevel error. " + e.toString());
            throw e;
        } finally {
            this.tracker.removeCommand(token);
        }

        return result;
    }

    /**
     * Starts an asynchronous root check and returns 0 once it is queued or started, or -1
     * otherwise. The rule group acts as the interval in seconds: 0 means one check, any other
     * value a repeating check. Invalid input throws, and the listener receives results later on
     * the main thread.
     */
    public int performCheck(RootCheckRequest config, RootCheckListener callback) {
        try {
            if (config == null) {
                throw new IllegalArgumentException("Invalid " + RootCheckRequest.class.getSimpleName());
            } else if (callback == null) {
                throw new IllegalArgumentException("Invalid " + RootCheckListener.class.getSimpleName());
            } else if (config.getEnabled() && !(callback instanceof RootCheckBatchListener)) {
                throw new UnsupportedOperationException("cannot support multi check, RootMultiCheckCallback is needed");
            } else {
                this.ensureRunnable();
                Object apiLevel1 = this.checkResults.get(1);
                int apiLevel1Value = apiLevel1 == null ? -1 : (Integer)apiLevel1;
                boolean apiCheckPassed = this.checkApiLevel(apiLevel1Value, false) != 0;
                // Without feature flag 16, flag 64 strips scopes 1, 6, 8 and 16 from the caller's
                // request object itself; without either flag, a request with remote scope 32 is
                // refused.
                if (!sdkState.isFlagSet(16)) {
                    if (sdkState.isFlagSet(64)) {
                        config.removeFlags(1);
                        config.removeFlags(6);
                        config.removeFlags(8);
                        config.removeFlags(16);
                    } else if ((config.getFlags() & 32) != 0) {
                        throw new UnsupportedOperationException("REMOTE");
                    }
                }

                CommandLogger session;
                TraceManager.TraceToken outerToken;
                TraceManager.TraceToken innerToken;
                if (config.getRuleGroup() == 0) {
                    session = new CommandLogger(2, false, 8);
                    session.reset();
                    outerToken = tracker.newCommand(30);
                    innerToken = tracker.newCommandWithType(8, 2);
                    SDKLogger.writeAuxLog(TAG, "one-time check start.");
                } else {
                    session = new CommandLogger(2, false, 9);
                    session.reset();
                    outerToken = tracker.newCommand(33);
                    innerToken = tracker.newCommandWithType(9, 2);
                    SDKLogger.writeAuxLog(TAG, "repeat check start.");
                }

                // Both the one-time and the repeating path see these result-code settings, because
                // the request object is shared with the task.
                config.setResultCode(RegionConfig.instance, engineConfig.getLogActivationFlag());
                boolean exceptionReported = false;
                int ret = -1;

                try {
                    if (config.getRuleGroup() == 0) {
                        CheckTask checkTask = new CheckTask(config, callback, innerToken, apiCheckPassed);
                        // createResult runs the check on the task runner, and handleResult posts
                        // the outcome to the main looper, so listener callbacks always arrive on
                        // the main thread.
                        BaseCommand engineTask = new BaseCommand(true, false, 0L) {
                            @Override
                            public int getType() {
                                return 0;
                            }

                            @Override
                            public void handleResult(BaseCommand.CommandResult result) {
                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkTask.onResult(result.code);
                                    }
                                });
                            }

                            @Override
                            public BaseCommand.CommandResult createResult() {
                                return new BaseCommand.CommandResult(checkTask.execute());
                            }
                        };
                        ret = taskRunner.enqueue(engineTask);
                    } else {
                        // Stops any earlier repeating check without its own session log, so only
                        // one periodic task is ever active.
                        this.stopCheckInternal(false);
                        this.periodicTask = new PeriodicCheckTask(config, callback, innerToken, apiCheckPassed);
                        ret = this.featureFlags.startTask((BaseEngine) null, this.periodicTask, (LatchHolder) null);
                    }

                    // Either 1 or 0 from the runners counts as started and is normalized to 0.
                    if (ret != 1 && ret != 0) {
                        SDKLogger.writeAuxLog(TAG, "checking failed. ret: " + ret);
                        ret = -1;
                    } else {
                        ret = 0;
                        SDKLogger.writeAuxLog(TAG, "checking...");
                    }

                    return ret;
                } catch (Exception e) {
                    e.printStackTrace();
                    SDKLogger.writeAuxLog(TAG, "check error. " + e.toString());
                    session.logException(e);
                    session = null;
                    AHLOHAClient.sendExceptionReportWithMessage(2, outerToken.moduleId, e, config.getShortName(20));
                    exceptionReported = true;
                    return -1;
                } catch (Throwable e) {
                    session.logException(e);
                    session = null;
                    AHLOHAClient.sendExceptionReportWithMessage(2, outerToken.moduleId, e, config.getShortName(20));
                    exceptionReported = true;
                    throw e;
                } finally {
                    if (!exceptionReported && ret != 0) {
                        AHLOHAClient.sendErrorLogWithMessage(2, outerToken.moduleId, ret, config.getShortName(20));
                    }

                    // On success the task now owns the inner token; the outer token is always
                    // removed.
                    if (ret != 0) {
                        tracker.removeCommand(innerToken);
                    }

                    tracker.removeCommand(outerToken);
                    if (session != null) {
                        session.start(ret);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs a check on the calling thread and writes detections into the caller's list. It returns
     * the engine result, the level-check code when that is nonzero, 0 when the check is
     * unsupported and -1 on other exceptions. Only an interval of 0 is accepted.
     */
    public int checkSynchronously(RootCheckRequest config, ArrayList detections) {
        if (config == null) {
            throw new IllegalArgumentException("Invalid " + RootCheckRequest.class.getSimpleName());
        } else if (config.getRuleGroup() != 0) {
            throw new IllegalArgumentException("Interval must be 0 for synchronized check.");
        } else {
            TraceManager.TraceToken token = tracker.newCommand(14);
            SDKLogger.writeAuxLog(TAG, "synchronized check start.");
            config.setResultCode(RegionConfig.instance, engineConfig.getLogActivationFlag());
            // This path strips only scopes 1 and 6 when feature flag 16 is off and flag 64 is on,
            // unlike performCheck, which also strips 8 and 16.
            if (!sdkState.isFlagSet(16) && sdkState.isFlagSet(64)) {
                config.removeFlags(1);
                config.removeFlags(6);
            }

            int ret = -1;
            int result;
            // Results of caught exceptions are not reported as error logs.
            boolean reportResult = true;

            try {
                try {
                    this.ensureRunnable();
                    // A nonzero level-check result is returned as it is, and the engine is never
                    // called.
                    ret = this.checkApiLevel(-1, true);
                    if (ret != 0) {
                        result = ret;
                    } else {
                        result = engineManager.runCheck(config, detections);
                    }
                } catch (UnsupportedOperationException e) {
                    SDKLogger.writeAuxLog(TAG, "startCheckSync : " + e.toString());
                    AHLOHAClient.sendExceptionReport(2, 14, e);
                    // An unsupported check reports the exception but returns 0, the same value as
                    // a clean run.
                    result = 0;
                    reportResult = false;
                } catch (Exception e) {
                    SDKLogger.writeAuxLog(TAG, "check error. " + e.toString());
                    AHLOHAClient.sendExceptionReport(2, 14, e);
                    result = -1;
                    reportResult = false;
                }
            } catch (Throwable e) {
                // Only non-Exception throwables reach here; the pre-check code is error-logged
                // unless it is 0 or -26, and the token is still removed before rethrowing.
                if (ret != 0 && ret != -26) {
                    AHLOHAClient.sendErrorLog(2, 14, ret);
                }

                tracker.removeCommand(token);
                throw e;
            }

            // Results of 0 and -26 are never reported as errors.
            if (reportResult && result != 0 && result != -26) {
                AHLOHAClient.sendErrorLog(2, 14, result);
            }

            tracker.removeCommand(token);
            return result;
        }
    }

    public void stopCheck() {
        this.stopCheckInternal(true);
    }

    /**
     * ensureRunnable runs first, so this throws when the engine is not loaded even if no check is
     * running. Any failure is reported, and logged to the session when tracked, before it is
     * rethrown.
     */
    public void stopCheckInternal(boolean trackSession) {
        CommandLogger session = null;
        if (trackSession) {
            session = new CommandLogger(2, false, 10);
            session.reset();
        }

        try {
            this.ensureRunnable();
            if (this.periodicTask != null) {
                TraceManager.TraceToken token = tracker.newCommand(10);
                SDKLogger.writeAuxLog(TAG, "send a stop check command.");
                // The stop gets its own trace token, which the task deletes; clearing the field
                // afterwards lets the next performCheck start cleanly.
                this.periodicTask.stop(token);
                this.periodicTask = null;
            } else {
                SDKLogger.writeAuxLog(TAG, "Already check stopped.");
            }

            if (trackSession) {
                session.start(0);
            }

        } catch (Throwable e) {
            AHLOHAClient.sendExceptionReport(2, 10, e);
            if (trackSession) {
                session.logException(e);
            }

            throw e;
        }
    }

    /**
     * Releases the engine and cancels queued checks first, even when already unloaded. An idle
     * engine just gets the unloaded flags and a null instance, while engineManager stays set.
     * Otherwise a negative engine count restores the previous flags and returns -301; success
     * clears both statics and returns 0.
     */
    public int unloadEngine() {
        try {
            int currentFlags = this.getDefaultState();
            CommandLogger session = new CommandLogger(2, false, 2);
            int result;
            TraceManager.TraceToken token;
            token = tracker.newCommand(2);
            SDKLogger.writeAuxLog(TAG, "unload start.");
            result = -1;

            try {
                this.releaseEngine();
                this.taskRunner.cancelAll();
                if (this.isIdleState()) {
                    // On this early return, result is set just before returning so the finally
                    // block records 0 on the session.
                    this.setFlags(1025);
                    instance = null;
                    SDKLogger.writeAuxLog(TAG, "already unloaded.");
                    result = 0;
                    return 0;
                }

                currentFlags = this.getFlags();
                this.setFlags(66560);
                result = engineManager.getCount();
                if (result < 0) {
                    this.updateFlags(currentFlags);
                    result = -301;
                } else {
                    this.resetEngine();
                    this.setFlags(1025);
                    result = 0;
                }

                SDKLogger.writeAuxLog(TAG, "unload done, result: " + result);
                return result;
            } catch (Throwable e) {
                SDKLogger.writeAuxLog(TAG, "unload error. " + e.toString());
                session.logException(e);
                session = null;
                // The catch nulls the session so finally does not record a result after the
                // exception was logged, and the flag snapshot is restored before rethrowing.
                this.updateFlags(currentFlags);
                throw e;
            } finally {
                tracker.removeCommand(token);
                if (session != null) {
                    session.start(result);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The simple class name, with no state, is used as the text form.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns the RC engine's version map as kept by EngineRegistry, after ensureRunnable; the
     * token is removed on every path.
     */
    @Override
    public Map getResourceMap() {
        TraceManager.TraceToken streamToken = tracker.newCommand(5);

        Map versionMap;
        try {
            this.ensureRunnable();
            versionMap = EngineRegistry.getVersionMap(SDKManager.ENGINE_RC);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "getVersionAll error. " + e.toString());
            throw e;
        } finally {
            tracker.removeCommand(streamToken);
        }

        return versionMap;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the type parameter is inferred as an unchecked type at each call site, the
        // compiler accepts the throw without a throws clause. Returning RuntimeException lets
        // callers write "throw sneakyThrow(t)", so the compiler knows control stops there.
        throw (T) thrown;
    }

    /**
     * Task for runTamperCheck. execute runs on the runner and asks the engine for output text.
     * onResult deletes both trace tokens and passes the code and that text to the listener. Mode 1
     * calls fillInfo with the tds domain, and every other mode calls setOption with the verify tds
     * domain.
     */
    public static class AuthTask implements TaskRunner.Task2 {
        public RootCheckOptions element;
        public RootCheckMessageListener callback;
        /**
         * Per-run trace command, created in execute once the inputs are valid; onResult acts only
         * while it is set.
         */
        public TraceManager.TraceToken handle = null;
        /**
         * Inner token handed over by runTamperCheck; deleted and cleared in onResult.
         */
        public TraceManager.TraceToken token;
        public int mode;
        public StringBuffer output = null;
        /**
         * Passed to setOption in non-1 modes; nothing in this class assigns it.
         */
        public String policy = null;
        public CommandLogger session;
        /**
         * While true, execute first repeats the engine availability check with cached level 2;
         * cleared after the first success so later runs skip it.
         */
        public boolean firstRun = false;

        public AuthTask(RootCheckOptions element, TraceManager.TraceToken token, RootCheckMessageListener callback, boolean isFirstRun, int mode) {
            this.element = element;
            this.token = token;
            this.callback = callback;
            this.session = new CommandLogger(2, true, 40);
            this.firstRun = isFirstRun;
            this.mode = mode;
        }

        @Override
        public void onResult(int resultCode) {
            // Runs that ended before execute created the handle get no error log, token cleanup or
            // callback. Because the handle is set only after output is created, output is never
            // null below.
            if (this.handle != null) {
                if (resultCode < 0) {
                    AHLOHAClient.sendErrorLogWithMessage(2, this.handle.moduleId, resultCode, this.element.getName(20));
                }

                this.session.reset();
                TraceManager.deleteCommand(this.handle);
                this.handle = null;
                TraceManager.deleteCommand(this.token);
                this.token = null;
                if (this.callback == null) {
                    this.session.start(-101);
                } else {
                    SDKLogger.writeAuxLog(RootCheckEngine.TAG, "AuthRunnable done, ret: " + resultCode);
                    this.callback.onMessage(resultCode, this.output.toString());
                    this.session.start(resultCode);
                }
            }

        }

        @Override
        public int execute() {
            try {
                if (RootCheckEngine.getInstance() == null) {
                    SDKLogger.writeAuxLog(RootCheckEngine.TAG, "AuthRunnable error, " + RootCheckEngine.class.getSimpleName() + " cannot be referenced.");
                    return -1;
                } else if (this.callback != null && this.element != null) {
                    this.output = new StringBuffer();
                    int tdsCacheTtl = RootCheckEngine.getEngineConfig(RootCheckEngine.getInstance()).getTdsCacheTtl();
                    String policyCachePackageList = RootCheckEngine.getEngineConfig(RootCheckEngine.getInstance()).getTdsCachePackageList();
                    // Cache settings are copied onto the options only when the TTL is nonzero and
                    // a package list exists.
                    if (tdsCacheTtl != 0 && policyCachePackageList != null) {
                        SDKLogger.writeAuxLog(RootCheckEngine.TAG, "Set tds cache data ttl:" + tdsCacheTtl + ", packages: " + policyCachePackageList);
                        this.element.setScanType(tdsCacheTtl);
                        this.element.setRuleNames(policyCachePackageList);
                    }

                    int ret;
                    Integer engineVersion;
                    if (this.mode == 1) {
                        this.handle = TraceManager.createCommand(43, RootCheckEngine.getRcDirectory(this.element.getContext()));
                        if (this.firstRun) {
                            engineVersion = (Integer)RootCheckEngine.getCheckResults(RootCheckEngine.getInstance()).get(2);
                            ret = engineVersion == null ? -1 : engineVersion;
                            int checkApiLevelResult = RootCheckEngine.dispatchEngineCall(RootCheckEngine.getInstance(), ret);
                            if (checkApiLevelResult != 0) {
                                return checkApiLevelResult;
                            }

                            this.firstRun = false;
                        }

                        // engineManager can be null after an unload or reset; -17 is returned
                        // instead of calling it.
                        if (RootCheckEngine.getEngineManager() == null) {
                            return -17;
                        }

                        String tdsRule = DomainInfoManager.getTdsDomain();
                        if (tdsRule == null) {
                            SDKLogger.writeAuxLog(RootCheckEngine.TAG, "Failed to get tds domain");
                            return -1;
                        }

                        this.element.setRuleGroup(tdsRule);
                        return RootCheckEngine.getEngineManager().fillInfo(this.element, this.output);
                    } else {
                        this.handle = TraceManager.createCommand(46, RootCheckEngine.getRcDirectory(this.element.getContext()));
                        if (this.firstRun) {
                            engineVersion = (Integer)RootCheckEngine.getCheckResults(RootCheckEngine.getInstance()).get(2);
                            ret = engineVersion == null ? -1 : engineVersion;
                            int checkApiLevelResult = RootCheckEngine.dispatchEngineCall(RootCheckEngine.getInstance(), ret);
                            if (checkApiLevelResult != 0) {
                                return checkApiLevelResult;
                            }

                            this.firstRun = false;
                        }

                        if (RootCheckEngine.getEngineManager() == null) {
                            return -17;
                        } else {
                            String tdsRule = DomainInfoManager.getVerifyTdsDomain();
                            if (tdsRule == null) {
                                SDKLogger.writeAuxLog(RootCheckEngine.TAG, "Failed to get verify tds domain");
                                return -1;
                            } else {
                                this.element.setRuleScope(tdsRule);
                                return RootCheckEngine.getEngineManager().setOption(this.element, this.policy);
                            }
                        }
                    }
                } else {
                    SDKLogger.writeAuxLog(RootCheckEngine.TAG, "AuthRunnable error, TamperDectionCallback, TamperDetectionElement can not be null.");
                    return -1;
                }
            } catch (Exception e) {
                SDKLogger.writeAuxLog(RootCheckEngine.TAG, "AuthRunnable execute error. " + e.toString());
                return -1;
            }
        }
    }

    /**
     * Runs one root check through the engine and delivers the result to the listener. For silent
     * remote-scope requests it can filter detections against an ATSC policy and apply that
     * policy's SecureView timing. PeriodicCheckTask reuses it for repeated runs.
     */
    public static class CheckTask implements TaskRunner.Task2 {
        public RootCheckRequest request = null;
        public RootCheckListener callback = null;
        public TraceManager.TraceToken token = null;
        public TraceManager.TraceToken handle = null;
        /**
         * Gate for the first-run engine availability check with cached level 1; execute clears it
         * after a pass so later periodic runs skip it.
         */
        public boolean multiCheck = false;
        /**
         * Replaced with a fresh list at the start of each run, so results never accumulate across
         * periodic runs.
         */
        public ArrayList detections = new ArrayList();
        public CommandLogger session;
        /**
         * Time of the last full-scope periodic run, in epoch milliseconds; 0 makes the first
         * periodic run always full.
         */
        public long lastRunTime = 0L;
        /**
         * Remembers the scopes originally requested so throttled periodic runs can later restore
         * scopes 8 and 16.
         */
        public int scopeFlags = 0;

        /**
         * This constructor serves periodic checks: no inner token is kept (PeriodicCheckTask holds
         * it separately), and its session type 9 replaces the type-8 session made by the delegated
         * constructor.
         */
        public CheckTask(RootCheckRequest request, RootCheckListener callback, boolean isContinuous) {
            this(request, callback, (TraceManager.TraceToken)null, isContinuous);
            this.scopeFlags = request.getFlags();
            this.session = new CommandLogger(2, true, 9);
        }

        public CheckTask(RootCheckRequest request, RootCheckListener callback, TraceManager.TraceToken token, boolean isMultiCheck) {
            this.request = request;
            this.callback = callback;
            this.token = token;
            this.session = new CommandLogger(2, true, 8);
            this.multiCheck = isMultiCheck;
        }

        /**
         * Delivers the whole list to batch listeners, or otherwise only the first detection, or a
         * rule-ID-0 empty info when nothing was found. A missing listener is recorded as -101
         * instead. Once a run has created the handle, the result is also logged and the trace
         * tokens deleted.
         */
        @Override
        public void onResult(int resultCode) {
            if (this.callback != null) {
                // The cast relies on performCheck having required a RootCheckBatchListener when
                // multi check is on.
                if (this.request.getEnabled()) {
                    ((RootCheckBatchListener)this.callback).onBatchCheck(resultCode, this.request, this.detections);
                } else if (this.detections.size() == 0) {
                    this.callback.onCheck(resultCode, this.request, new RootCheckInfo(0, (String)null, 0, 0, (String)null));
                } else {
                    this.callback.onCheck(resultCode, this.request, (RootCheckInfo)this.detections.get(0));
                }
            } else {
                this.session.start(-101);
            }

            if (this.handle != null) {
                this.session.reset();
                // Codes 0 and -26 are treated as non-errors, the same convention
                // checkSynchronously uses.
                if (resultCode != 0 && resultCode != -26) {
                    AHLOHAClient.sendErrorLogWithMessage(2, this.handle.moduleId, resultCode, this.request.getShortName(20));
                }

                TraceManager.deleteCommand(this.handle);
                this.handle = null;
                if (this.token != null) {
                    TraceManager.deleteCommand(this.token);
                }

                SDKLogger.writeAuxLog(RootCheckEngine.TAG, CheckTask.class.getSimpleName() + " done, multi check ON/OFF:" + this.request.getEnabled() + ", detection count: " + this.detections.size());

                if (this.detections.size() != 0) {
                    Iterator iterator = this.detections.iterator();

                    while(iterator.hasNext()) {
                        RootCheckInfo info = (RootCheckInfo)iterator.next();
                        SDKLogger.writeAuxLog(RootCheckEngine.TAG, "result: " + info.getRuleID() + ", description: " + info.getDescription() + ", extra: " + info.getExtra());
                    }
                }

                this.session.start(resultCode);
            }

        }

        /**
         * Returns the engine result, 0 when no scope remains, -17 without an engine manager, the
         * availability code when that check fails, or -1 on errors. Detections are left in this
         * task's list for onResult.
         */
        @Override
        public int execute() {
            PolicyManager policyManager = PolicyManager.getInstance();

            try {
                int ret = 0;
                SDKLogger.writeAuxLog(RootCheckEngine.TAG, CheckTask.class.getSimpleName() + " start, scope: " + this.request.getFlags() + ", option: " + this.request.getScanType() + ", interval: " + this.request.getRuleGroup());
                if (RootCheckEngine.getInstance() == null) {
                    SDKLogger.writeAuxLog(RootCheckEngine.TAG, CheckTask.class.getSimpleName() + " error, " + RootCheckEngine.class.getSimpleName() + "cannot be referenced.");
                    return -1;
                } else if (this.callback == null) {
                    SDKLogger.writeAuxLog(RootCheckEngine.TAG, CheckTask.class.getSimpleName() + " error, " + RootCheckListener.class.getSimpleName() + " can not be null.");
                    return -1;
                } else {
                    boolean isTreacherousEnabled = RootCheckEngine.getSdkState().isFlagSet(512);
                    boolean isRemoteEnabled = false;
                    boolean needSecureViewReset = false;
                    AtscPolicy currentPolicy = null;
                    boolean secureViewResetPrepared;
                    String packageName;
                    AtscPolicy targetPolicy;
                    // With feature flag 512 and a PolicyManager, the policy's service number
                    // becomes the request timeout with depth 2. Only a request without an explicit
                    // name that is silent and has remote scope 32 also prepares filtering against
                    // the app's own policy.
                    if (isTreacherousEnabled && policyManager != null) {
                        packageName = this.request.getName();
                        if (packageName == null) {
                            packageName = this.request.getContext().getPackageName();
                            if (packageName != null) {
                                targetPolicy = policyManager.getPolicy(packageName);
                                currentPolicy = targetPolicy;
                                if (targetPolicy != null) {
                                    SDKLogger.writeAuxLog(RootCheckEngine.TAG, "[ATSC-RC] serviceNumber(ex): " + targetPolicy.getServiceNumber());
                                    this.request.setTimeout(targetPolicy.getServiceNumber());
                                    this.request.setDepth(2);
                                }
                            }

                            if (this.request.isSilent() && (this.request.getFlags() & 32) != 0) {
                                isRemoteEnabled = true;
                            }

                            secureViewResetPrepared = isRemoteEnabled;
                        } else {
                            targetPolicy = policyManager.getPolicy(packageName);
                            if (targetPolicy != null) {
                                SDKLogger.writeAuxLog(RootCheckEngine.TAG, "[ATSC-RC] serviceNumber(mpl): " + targetPolicy.getServiceNumber());
                                this.request.setTimeout(targetPolicy.getServiceNumber());
                                this.request.setDepth(2);
                            }

                            secureViewResetPrepared = false;
                        }
                    } else {
                        secureViewResetPrepared = false;
                    }

                    short nCommandId;
                    AtscPolicy policy;
                    long now;
                    // For one-time checks a prepared filter always starts the in-app policy
                    // download, and the downloaded policy is used after the check.
                    if (this.request.getRuleGroup() == 0) {
                        nCommandId = 31;
                        if (secureViewResetPrepared) {
                            policyManager.startInAppDownload();
                            needSecureViewReset = true;
                        }
                    } else {
                        now = System.currentTimeMillis();
                        SDKLogger.writeLog(RootCheckEngine.getTag(), CheckTask.class.getSimpleName() + " now: " + now + ", last performed time: " + this.lastRunTime + ", diff:" + (now - this.lastRunTime));
                        // Periodic runs within 60 seconds of the last full run drop scopes 1, 6, 8
                        // and 16. For example, with a 30-second interval the runs alternate: full,
                        // reduced (diff about 30000 ms), then full again once the diff reaches
                        // 60000 ms.
                        if (now - this.lastRunTime < 60000L) {
                            this.request.removeFlags(1);
                            this.request.removeFlags(6);
                            this.request.removeFlags(8);
                            this.request.removeFlags(16);
                        } else {
                            // A full run restores scopes 1 and 6 and restores 8 and 16 only if the
                            // original request had them.
                            this.request.addFlags(1);
                            this.request.addFlags(6);
                            this.lastRunTime = now;
                            if ((this.scopeFlags & 8) == 8) {
                                this.request.addFlags(8);
                            }

                            if ((this.scopeFlags & 16) == 16) {
                                this.request.addFlags(16);
                            }

                            if (secureViewResetPrepared) {
                                policyManager.startInAppDownload();
                                needSecureViewReset = true;
                            }
                        }

                        nCommandId = 34;
                    }

                    // Trace commands are 31 for one-time and 34 for periodic runs; the handle is
                    // what lets onResult log and clean up.
                    this.handle = TraceManager.createCommand(nCommandId, RootCheckEngine.getRcDirectory(this.request.getContext()));
                    this.detections = new ArrayList();
                    if (this.multiCheck) {
                        Object apiLevel1 = RootCheckEngine.getCheckResults(RootCheckEngine.getInstance()).get(1);
                        int apiLevel1Value = apiLevel1 == null ? -1 : (Integer)apiLevel1;
                        int checkApiLevelResult = RootCheckEngine.dispatchEngineCall(RootCheckEngine.getInstance(), apiLevel1Value);
                        if (checkApiLevelResult != 0) {
                            return checkApiLevelResult;
                        }

                        this.multiCheck = false;
                    }

                    // Remote scope on a device whose SecureView device ID is 0 gets scope 64
                    // added; in every other case 64 is removed so it never lingers from an earlier
                    // run.
                    if (SecureViewManager.getInstance().getDeviceId(this.request.getContext()) == 0 && (this.request.getFlags() & 32) != 0) {
                        SDKLogger.writeLog(RootCheckEngine.getTag(), "Touch event id = 0, Remote scope enabled");
                        this.request.addFlags(64);
                    } else {
                        String statusString = new StringBuilder().append("Touch event id = ").append(SecureViewManager.getInstance().getDeviceId(this.request.getContext())).append(", Remote scope: ").append((this.request.getFlags() & 32) != 0).toString();
                        SDKLogger.writeLog(RootCheckEngine.getTag(), statusString);
                        this.request.removeFlags(64);
                    }

                    // With no scopes left, for example on a throttled run that had only scopes 1,
                    // 6, 8 and 16, the engine is not called and the run reports 0 with no
                    // detections.
                    if (this.request.getFlags() == 0) {
                        SDKLogger.writeAuxLog(RootCheckEngine.TAG, CheckTask.class.getSimpleName() + " scopes: 0");
                    } else {
                        if (RootCheckEngine.getEngineManager() == null) {
                            return -17;
                        }

                        ret = RootCheckEngine.getEngineManager().runCheck(this.request, this.detections);
                    }

                    // After a download, the in-app policy filters the detections and sets the
                    // SecureView time; without one, the disabled-until time is reset to 0.
                    // Throttled periodic runs with a prepared filter use the policy looked up at
                    // the start instead.
                    if (needSecureViewReset) {
                        policy = policyManager.getInAppPolicy();
                        if (policy != null) {
                            this.detections = RootCheckEngine.getInstance().filterRemoteApps(policy, this.detections);
                            RootCheckEngine.applyPolicyStatic(RootCheckEngine.getInstance(), policy);
                        } else {
                            SecureViewPrefs.setDisabledUntil(RootCheckEngine.getInstance().getContext(), 0L);
                        }
                    } else if (secureViewResetPrepared && currentPolicy != null) {
                        this.detections = RootCheckEngine.getInstance().filterRemoteApps(currentPolicy, this.detections);
                        RootCheckEngine.applyPolicyStatic(RootCheckEngine.getInstance(), currentPolicy);
                    }

                    return ret;
                }
            } catch (Exception e) {
                SDKLogger.writeAuxLog(RootCheckEngine.TAG, "one-time runnable execute error. " + e.toString());
                return -1;
            }
        }
    }

    /**
     * Repeating check: each result is delivered through CheckTask, then the task reposts itself on
     * the main looper after the interval. run starts the next execution on its own TaskRunner.
     * stop ends the cycle and notifies the listener once.
     */
    public static class PeriodicCheckTask extends CheckTask implements Runnable {
        /**
         * The token handed over by performCheck; deleted on every stop call, as CheckTask never
         * deletes it here.
         */
        public TraceManager.TraceToken token2;
        public boolean running;
        public Handler handler = null;
        public TaskRunner runner = null;

        public PeriodicCheckTask(RootCheckRequest request, RootCheckListener callback, TraceManager.TraceToken token, boolean isMultiCheck) {
            super(request, callback, isMultiCheck);
            this.token2 = token;
            this.handler = new Handler(Looper.getMainLooper());
            this.runner = new TaskRunner();
            this.running = true;
        }

        /**
         * Reschedules only while running. The interval is the rule group in seconds, so 15 gives
         * 15000 ms, and zero or negative values stop the cycle. Synchronized with stop, so a stop
         * that lands between runs prevents the next post.
         */
        @Override
        public synchronized void onResult(int resultCode) {
            super.onResult(resultCode);
            if (this.running && this.handler != null) {
                int interval = this.request.getRuleGroup() * 1000;
                if (interval > 0) {
                    this.handler.postDelayed(this, (long)interval);
                }

            }
        }

        /**
         * Synchronized with onResult and run. It removes pending reposts, deletes the stop token
         * and posts onStop to the main thread once. A repeated stop only deletes tokens.
         */
        public synchronized void stop(TraceManager.TraceToken token) {
            TraceManager.deleteCommand(this.token2);
            if (!this.running) {
                TraceManager.deleteCommand(token);
            } else {
                this.running = false;
                this.handler.removeCallbacks(this);
                TraceManager.deleteCommand(token);

                // The listener is captured before callback is nulled, so the posted onStop still
                // reaches it; later results go to CheckTask's null-callback path.
                RootCheckListener listener = this.callback;
                if (listener == null) {
                    SDKLogger.writeAuxLog(RootCheckEngine.getTag(), PeriodicCheckTask.class.getSimpleName() + " callback cannot be referenced - onStop.");
                } else {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStop();
                        }
                    });
                }

                this.callback = null;
                this.runner = null;
                this.handler = null;
            }
        }

        /**
         * Runs on the main looper when the delayed post fires; after stop, running is false and
         * runner is null, so a post that already fired does nothing.
         */
        @Override
        public synchronized void run() {
            if (this.running && this.runner != null) {
                this.runner.startTask((BaseEngine) null, this, (LatchHolder) null);
            }
        }
    }
}
