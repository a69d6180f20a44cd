/*
 * Holds the process-wide antivirus engine context as a singleton that create() builds once: the
 * constructor extracts the rule files and native library, SDKVerify checks them, and load() starts
 * the engine through the static EngineManagerWrapper. Lifecycle and scan operations bracket their
 * work with TraceManager tokens, log to SDKLogger, and report failures through AHLOHAClient, while
 * setFlags and hasFlags track the lifecycle. The synchronized stateFlags bits track work in
 * progress: bit 1 is held while a list scan runs and bit 2 while a cancel runs. scanList and
 * scanSingle check each request against feature bits, storage permission and Android version,
 * stamp engine configuration and policy service numbers onto the target, and hand it to
 * ListScanTask or TaskRunner, whose callbacks release the tokens and bits. Static helpers write
 * SHA-256 hashes of rule files and scanned files to the logs, and upload threat data filtered by
 * install time.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.atsc.PolicyListener;
import com.telsarix.enginesdk.av.EngineManagerWrapper;
import com.telsarix.enginesdk.av.FileScanTarget;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.TaskObserver;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ListScanTask;
import com.telsarix.enginesdk.av.MalwareInfo;
import com.telsarix.enginesdk.av.ScanCallback;
import com.telsarix.enginesdk.av.ScanResultLogger;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.scoped_storage.StorageAccessManager;
import com.telsarix.enginesdk.store_info.StoreInfoManager;
import com.telsarix.enginesdk.store_info.StoreInfoScanner;
import com.telsarix.enginesdk.store_info.StoreInfoScannerSync;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntiVirus extends BaseEngine {
    /**
     * Rule file names relative to the engine root directory; writeRuleFileInfo hashes each one,
     * and they are the same four names the constructor lists as resources to extract.
     */
    public static final String[] ruleFileNames = new String[]{
            "v3mobiled.v3d",
            "v3mobiled2.v3d",
            "v3mobilen.v3d",
            "mdti.mtd"};

    /**
     * Directory names handed out through getHiddenDirNames.
     */
    public static final String[] hiddenDirNames = new String[]{"unzip", "caches", "shadow"};

    /**
     * The singleton, set by create() and set back to null by release(), by unload() when it finds
     * the engine idle, and by create() when load fails. It is volatile so the unlocked first test
     * in create() sees a fully built object published by another thread.
     */
    public static volatile AntiVirus instance = null;
    /**
     * The shared native engine wrapper, built by the constructor and set to null by release().
     * SingleScanRunnable tests it for null before scanning, because release can happen between
     * queuing a scan and running it.
     */
    public static volatile EngineManagerWrapper engineWrapper = null;

    /**
     * Feature bits gate scan options: 1 allows a scan scope above 1, 2 allows path or URI targets,
     * 4 allows recursive scans, 8 allows cloud scans, 128 or 256 allows MDTI, and 512 turns on
     * ATSC policy handling.
     */
    public static FlagHandler featureFlags = FlagHandler.getInstance();

    /**
     * Starts at -1; this class only reads it, passing it to checkApiLevel and
     * EngineUpdater.checkEngineAvailability.
     */
    public int scanSession = -1;
    /**
     * Monitor that guards deniedUris while scanList clears and refills it for URI scans.
     */
    public final Object lock = new Object();
    /**
     * Bits for work in progress, read and changed only through the synchronized tryAddState,
     * hasStateFlag and clearStateFlag. scanList holds bit 1 until its task reports back, and
     * cancelScan holds bit 2 until its cancel task finishes.
     */
    public int stateFlags = 0;

    public LatchHolder statusCallback = null;
    /**
     * Directory that holds a single file named with digits only, recording when threat info was
     * last sent; readTimestampDir reads it and resetDirectory replaces it. It ends with a
     * separator, so names appended to it land inside the directory.
     */
    public final String threatPermissionDir;
    /**
     * Path of the extracted native library that load() passes to loadEngine.
     */
    public final String libraryPath;
    public EngineConfig engineConfig;
    public ThreatPermissionClient storageHelper;
    public TraceManager operationLocks;
    public TaskRunner taskRunner;
    /**
     * Created only on Android Q and later. scanList uses it only for scan type 2, and that path
     * returns -26 below Q before reaching the list, so it is never read while null.
     */
    public ArrayList deniedUris;
    public StoreInfoManager storeInfoManager;
    public StoreInfoScanner adsScanner;

    public PolicyManager atscPolicyManager;

    /**
     * Sets up the engine: it extracts the resources, then builds the wrapper and helpers, and sets
     * the lifecycle flags once at the start and once at the end. An exception from initializeFiles
     * stops construction before engineWrapper is replaced.
     */
    public AntiVirus(Context context) throws IOException {
        super(context);

        setFlags(65792);

        String engineBuild = EngineManagerWrapper.getAbiName();
        HashMap<String, String> resources = new HashMap();

        resources.put("telsarix/engine/v3mobiled.v3d", null);
        resources.put("telsarix/engine/v3mobiled2.v3d", null);
        resources.put("telsarix/engine/v3mobilen.v3d", null);
        resources.put("telsarix/engine/mdti.mtd", null);
        // Only the native library gets a target name. That name matches the libavengine.so that
        // libraryPath appends to engineDirPath below, while the four rule files keep a null value.
        resources.put("telsarix/engine/" + engineBuild + File.separator + "libavengine", "libavengine.so");

        initializeFiles(resources);

        engineWrapper = new EngineManagerWrapper(this);
        libraryPath = this.engineDirPath + "libavengine.so";
        this.threatPermissionDir = this.engineDirPath + "threatpermission" + File.separator;
        this.taskRunner = new TaskRunner();
        this.operationLocks = new TraceManager(this);
        this.engineConfig = EngineConfig.getInstance();
        this.storeInfoManager = StoreInfoManager.getInstance();
        this.adsScanner = new StoreInfoScanner();
        this.atscPolicyManager = PolicyManager.getInstance();
        this.storageHelper = new ThreatPermissionClient(context);

        // The list of denied URIs only matters for URI-based scans, which scanList allows only on
        // Q and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.deniedUris = new ArrayList();
        }

        // Both log path helpers throw IllegalArgumentException when the context is null.
        ScanResultLogger.init(getMalwareLogPath(context), getMdtiLogPath(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageAccessManager.init(context);
        }

        setFlags(257);
    }

    /**
     * Returns null before create() succeeds and after release() or an idle unload.
     */
    public static AntiVirus getInstance() {
        return instance;
    }

    public static EngineManagerWrapper getEngineWrapper() {
        return engineWrapper;
    }

    public static String getAvnDir(Context context) {
        return getCmdDir(context) + File.separator + "avn";
    }

    /**
     * Directory for command history; create() and SingleScanRunnable also pass it to
     * TraceManager.createCommand, because no instance or operationLocks exists at those points.
     */
    public static String getAvDir(Context context) {
        return getCmdDir(context) + File.separator + "av";
    }


    /**
     * Same av subfolder name, but under the debug log directory; hashScanFiles reads the scan
     * records kept here.
     */
    public static String getCacheAvDir(Context context) {
        return getDebugLogDir(context) + File.separator + "av";
    }

    public static String[] getRuleFileNames() {
        return ruleFileNames;
    }

    public static String[] getHiddenDirNames() {
        return hiddenDirNames;
    }

    public static AntiVirus currentInstance() {
        return instance;
    }

    /**
     * MDTI results log under the normal log directory; the constructor passes it to
     * ScanResultLogger.init.
     */
    public static String getMdtiLogPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        } else {
            return getNormalLogDir(context) + File.separator + "av" + File.separator + "mdti.log";
        }
    }

    /**
     * Malware results log, placed next to mdti.log in the same av folder.
     */
    public static String getMalwareLogPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        } else {
            return getNormalLogDir(context) + File.separator + "av" + File.separator + "malware.log";
        }
    }

    /**
     * Builds the singleton at most once, using double-checked locking on the class: construct,
     * verify the engine files on disk, then load. A failed check calls release() to clear both
     * statics before throwing IntegrityException. Every throwable is rethrown unchanged;
     * PatchRequiredException also clears instance and writes an aux log entry. The trace token is
     * deleted on every path.
     */
    public static void create(Context context) {
        if (instance == null) {
            synchronized(AntiVirus.class) {
                if (instance == null) {
                    // The token uses the static createCommand with the av directory, because
                    // operationLocks belongs to the instance that is about to be built.
                    TraceManager.TraceToken token = TraceManager.createCommand(0, getAvDir(context));

                    try {
                        instance = new AntiVirus(context);
                        // Runs after the constructor has extracted the files, so it checks the
                        // files as they are now on disk.
                        boolean verified = (new SDKVerify()).verifyFiles(SDKVerify.avEngineFiles);
                        if (!verified) {
                            currentInstance().release();
                            throw new SDKVerify.IntegrityException("avengine/v3mobilen.v3d integrity check has failed");
                        }

                        // load performs the actual engine load. A negative value clears the
                        // singleton, so a later create() call tries again from scratch.
                        if (instance.load() < 0) {
                            instance = null;
                            throw new InstantiationException("Fail to load AntiVirus");
                        }
                    } catch (Throwable e) {
                        if (e instanceof PatchRequiredException) {
                            instance = null;
                            SDKLogger.writeAuxLog("AV", "PatchRequiredException " + e.toString());
                        }
                        throw sneakyThrow(e);
                    } finally {
                        TraceManager.deleteCommand(token);
                    }
                }

            }
        }
    }

    /**
     * Returns the wrapper's code; load() treats anything other than 0 as a failure.
     */
    public int readEngineVersion() {
        return engineWrapper.readVersion();
    }

    /**
     * Fills a sorted map from the engine and stores it in EngineRegistry under the AV engine,
     * together with the latest engine build from EngineConfig. getEngineVersion,
     * getSignatureVersion and getResourceMap read that registry later. A negative engine result is
     * returned as is, and any other result becomes 0, which is what load() requires.
     */
    public int loadEngineInfo() {
        TreeMap engineVersions = new TreeMap();
        TraceManager.TraceToken token = this.operationLocks.newCommand(21);
        SDKLogger.writeAuxLog("AV", "setEngineInfo start.");
        int ret = -1;

        try {
            this.checkReady();
            ret = engineWrapper.getEngineInfo(engineVersions);
            if (ret < 0) {
                SDKLogger.writeAuxLog("AV", "setEngineInfo error, result: " + ret);
            } else {
                EngineRegistry.applyVersionMap(SDKManager.ENGINE_AV, engineVersions, this.engineConfig.getLatestEngineBuild(0));
                SDKLogger.writeAuxLog("AV", "setEngineInfo done.");
                ret = 0;
            }
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "setEngineInfo error. " + e.toString());
            throw e;
        } finally {
            this.operationLocks.removeCommand(token);
        }

        return ret;
    }

    /**
     * Adds a Download folder URI to the element when SDKUtils.hasUriPermission holds for it. It
     * first tries the Download tree URI itself. If that is not granted and the primary storage
     * tree is, it uses the Download child URI under that tree. The final check tests whichever URI
     * was chosen again, so any failure only logs a warning and adds nothing. Below Q it does
     * nothing.
     */
    public final void grantDownloadUri(ListScanElement element) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        Uri uri = StorageAccessManager.getDownloadTreeUri();
        if (uri == null) {
            SDKLogger.writeAuxLog("AV", "[W] cannot get down uri");
            return;
        }

        if(SDKUtils.hasUriPermission(element.getContext(), uri)) {
            SDKLogger.writeAuxLog("AV", "[D] set Download tree Uri");
        } else {
            // Drop the tree URI, so that if the primary tree is not granted either, the final
            // check logs and returns.
            uri = null;

            Uri primaryUri = StorageAccessManager.getPrimaryStorageTreeUri();
            if (primaryUri == null) {
                SDKLogger.writeAuxLog("AV", "[W] cannot get primary uri");
                return;
            }

            if (SDKUtils.hasUriPermission(element.getContext(), primaryUri)) {
                uri = StorageAccessManager.getDownloadUri(element.getContext());
                if (uri == null) {
                    SDKLogger.writeAuxLog("AV", "[W] cannot get download child uri");
                    return;
                }

                SDKLogger.writeAuxLog("AV", "[D] set Download child Uri");
            }
        }

        if (uri == null || !SDKUtils.hasUriPermission(element.getContext(), uri)) {
            SDKLogger.writeAuxLog("AV", "[W] no permission for " + uri);
            return;
        }

        element.addTargetUri(uri);
    }

    /**
     * Test-and-set under the instance monitor. It returns false with no change when every bit of
     * state is already set, so two callers cannot both claim the same bit. Example: with
     * stateFlags 1, tryAddState(2) makes it 3 and returns true, and a second tryAddState(2)
     * returns false.
     */
    public final synchronized boolean tryAddState(int state) {
        if (this.hasStateFlag(state)) {
            return false;
        } else {
            this.stateFlags |= state;
            return true;
        }
    }

    /**
     * Scan type 2 always needs a Download URI, and type 0 needs one only under scoped storage. Any
     * other type returns false.
     */
    public boolean needsDownloadUri(ListScanElement element) {
        if (element.getScanType() == 2) {
            return true;
        }
        if (element.getScanType() == 0 &&
                SDKUtils.isScopedStorage(element.getContext())) {
            return true;
        }
        return false;
    }

    /**
     * Has three outcomes. If the engine is already idle, it clears instance and returns 0. If the
     * 66560 mask is already set, it returns -3 as busy. Otherwise it tears everything down: it
     * cancels the scan, stops tasks and the ADS scan, releases store info, policy and storage
     * access, then unloads the native engine. If the engine unload fails, the flags go back to
     * savedFlags and it returns -301; on success release() clears the statics.
     */
    public int unload() {
        CommandLogger logger = new CommandLogger(1, false, 2);
        TraceManager.TraceToken token = this.operationLocks.newCommand(2);

        int ret = -1;
        // Starts from the default state, so the catch can restore a defined value even when the
        // throw comes before getFlags() is read.
        int savedFlags = getDefaultState();
        SDKLogger.writeAuxLog("AV", "unload start.");

        try {
            if (this.isIdleState()) {
                this.setFlags(1025);
                instance = null;
                ret = 0;
                SDKLogger.writeAuxLog("AV", "unload already done.");
            } else if (this.hasFlags(66560)) {
                ret = -3;
                SDKLogger.writeAuxLog("AV", "unload busy error.");
            } else {
                savedFlags = this.getFlags();
                // Sets the same mask the busy test checks, so a second unload that arrives during
                // teardown takes the -3 path.
                this.setFlags(66560);
                // Scans and background tasks are stopped before the native engine is unloaded.
                engineWrapper.cancelScan();
                engineWrapper.stopTasks();
                if (this.adsScanner != null) {
                    this.adsScanner.terminateTaskIfRunning();
                }

                this.storeInfoManager.release();
                this.atscPolicyManager.reset();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    StorageAccessManager storage = StorageAccessManager.getInstance();
                    if (storage != null) {
                        storage.release();
                    }
                }

                ret = engineWrapper.unloadEngine();
                if (ret < 0) {
                    this.updateFlags(savedFlags);
                    ret = -301;
                } else {
                    this.release();
                    this.setFlags(1025);
                    ret = 0;
                }

                SDKLogger.writeAuxLog("AV", "unload done. result: " + ret);
            }

            return ret;
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "unload error. " + e.toString());
            logger.logException(e);
            // Setting the logger to null stops finally from also logging a return code after the
            // exception has already been logged; cancelScan, scanList and scanSingle follow the
            // same pattern.
            logger = null;
            this.updateFlags(savedFlags);
            throw sneakyThrow(e);
        } finally {
            this.operationLocks.removeCommand(token);
            if (logger != null) {
                logger.start(ret);
            }

        }
    }

    @Override
    public int load() {
        TraceManager.TraceToken token = this.operationLocks.newCommand(1);

        int ret = 0;
        int savedFlags = this.getDefaultState();
        SDKLogger.writeAuxLog("AV", "load start.");

        try {
            if (this.isLoadedState()) {
                ret = 0;
                SDKLogger.writeAuxLog("AV", "load already done.");
            } else {
                if (!this.isEnabled()) {
                    throw new IllegalStateException(AntiVirus.class.getName() + " is not loadable.");
                }

                savedFlags = this.getFlags();
                this.setFlags(66048);
                ret = engineWrapper.loadEngine(this.libraryPath);

                if (ret < 0) {
                    this.release();
                    this.updateFlags(savedFlags);
                    if (ret == -401) {
                        throw new PatchRequiredException(AntiVirus.class.getName() + " Engine Patch required.");
                    }

                    ret = -300;
                } else {
                    // The new flags are set before the reads below, because loadEngineInfo,
                    // getMaxApiLevel and getMinApiLevel each start with checkReady, which throws
                    // unless isLoadedState() holds.
                    this.setFlags(513);
                    // readEngineVersion and loadEngineInfo must each return exactly 0; any other
                    // value becomes an IllegalStateException, which the catch turns into an
                    // unload.
                    ret = this.readEngineVersion();
                    if (ret != 0) {
                        throw new IllegalStateException(AntiVirus.class.getSimpleName() + " Engine unloaded or Failed to read version");
                    }

                    ret = this.loadEngineInfo();
                    if (ret != 0) {
                        throw new IllegalStateException(AntiVirus.class.getName() + " Engine unloaded or Failed to read version");
                    }

                    // The returned levels are discarded. The calls still run checkReady and log
                    // the supported API range, and any exception they throw still reaches the
                    // catch.
                    this.getMaxApiLevel();
                    this.getMinApiLevel();
                }

                SDKLogger.writeAuxLog("AV", "load done. result: " + ret);
            }
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "load error. " + e.toString());

            try {
                this.unload();
            } catch (Throwable ignored) {
            }

            this.updateFlags(savedFlags);
            throw sneakyThrow(e);
        } finally {
            this.operationLocks.removeCommand(token);
        }

        return ret;
    }

    /**
     * Leaves dirName holding only a fresh empty marker file, named dirName followed by the current
     * time in milliseconds; at now 5000 the marker is dirName plus "5000". Only entries that pass
     * the digits-only filter are deleted, so other files stay. A missing directory is created
     * first, and any exception is swallowed, which can leave the directory without a marker.
     */
    public final void resetDirectory(String dirName) {
        File dir = new File(dirName);

        try {
            long now = System.currentTimeMillis();
            File defaultNow = new File(dirName + Long.toString(now));
            if (!dir.exists()) {
                dir.mkdirs();
                defaultNow.createNewFile();
            } else {
                // The filter keeps non-directory entries whose names are all digits; a null
                // listing, which means the directory cannot be read, leaves it untouched and
                // creates no marker.
                File[] nowArray = dir.listFiles(this.getFileLastModifiedComparator());
                if (nowArray == null) {
                    return;
                }

                if (nowArray.length == 0) {
                    defaultNow.createNewFile();
                } else {
                    File[] fileArray = nowArray;
                    int count = nowArray.length;

                    for(int idx = 0; idx < count; ++idx) {
                        File file = fileArray[idx];
                        file.delete();
                    }

                    defaultNow.createNewFile();
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Cancels the running engine scan on a TaskRunner task. State bit 2 is claimed first, so a
     * concurrent cancel returns -3. When the task starts, it returns 1 and its onResult removes
     * cancelToken, clears bit 2, stops any ADS scan and then calls the callback. For any other
     * return value, finally removes cancelToken itself and clears bit 2, except for -3, where the
     * bit belongs to the cancel already running.
     */
    public int cancelScan(ResultCallback callback) {
        int reported = 0;
        CommandLogger logger = new CommandLogger(1, false, 10);
        logger.reset();
        TraceManager.TraceToken opToken = this.operationLocks.newCommand(36);
        // This second token is created with newCommandWithType(10, 2) and lasts until the
        // asynchronous cancel finishes, while opToken covers only this call.
        TraceManager.TraceToken cbToken = this.operationLocks.newCommandWithType(10, 2);

        final TraceManager.TraceToken cancelToken = cbToken;
        SDKLogger.writeAuxLog("AV", "cancel start.");
        int ret = -1;

        try {
            if (callback == null) {
                throw new IllegalArgumentException("Invalid TaskObserver");
            }

            this.checkReady();
            if (!this.tryAddState(2)) {
                ret = -3;
                SDKLogger.writeAuxLog("AV", "cancel error, busy.");
                return ret;
            }

            TaskRunner task = new TaskRunner();
            ret = task.startTask(null, new TaskRunner.Task2() {
                @Override
                public int execute() {
                    // The engine cancel runs on the task thread under its own token, which is
                    // removed right after the call returns.
                    TraceManager.TraceToken token = AntiVirus.getOperationLocks(AntiVirus.this).newCommand(37);
                    int ret = AntiVirus.getEngineWrapper().cancelScan();
                    AntiVirus.getOperationLocks(AntiVirus.this).removeCommand(token);
                    return ret;
                }

                @Override
                public void onResult(int ret) {
                    CommandLogger logger = new CommandLogger(1, true, 10);
                    logger.reset();
                    SDKLogger.writeAuxLog("AV", "cancel done, ret: " + ret);
                    if (ret != 0) {
                        // A nonzero cancel result is reported from the task side as well, because
                        // the caller's finally only sees startTask's return value.
                        AHLOHAClient.sendErrorLog(1, 10, ret);
                    }

                    AntiVirus.getOperationLocks(AntiVirus.this).removeCommand(cancelToken);
                    AntiVirus.this.clearStateFlag(2);
                    if (AntiVirus.this.adsScanner != null) {
                        AntiVirus.this.adsScanner.terminateTaskIfRunning();
                    }

                    callback.onResult(ret);
                    logger.start(ret);
                }
            }, ListScanTask.getInstance());
            SDKLogger.writeAuxLog("AV", "cancel started, ret: " + ret);
            // The bit is normally already set by the earlier tryAddState, so this call only
            // re-adds it. Once the task has started, its onResult owns the bit.
            if (ret != 1) {
                this.tryAddState(2);
            }
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "cancel error. " + e.toString());
            logger.logException(e);
            logger = null;
            AHLOHAClient.sendExceptionReport(1, 10, e);
            reported = 1;
            throw sneakyThrow(e);
        } finally {
            // reported stops a failure from being sent both as an exception report and as an error
            // log.
            if (reported == 0 && ret != 0) {
                AHLOHAClient.sendErrorLog(1, 10, ret);
            }

            if (ret != 1) {
                this.operationLocks.removeCommand(cancelToken);
                if (ret != -3) {
                    this.clearStateFlag(2);
                }
            }

            this.operationLocks.removeCommand(opToken);
            if (logger != null) {
                logger.start(ret);
            }

        }

        return ret;
    }

    /**
     * Throws unless the static singleton exists, isForced() is false and isLoadedState() holds.
     * Most engine queries and scan entry points call it first.
     */
    public final void checkReady() {
        if (instance == null) {
            throw new IllegalStateException("AntiVirus was not initialized.");
        } else if (this.isForced() || !this.isLoadedState()) {
            throw new IllegalStateException("AntiVirus Context is not runnable. state: " + Integer.toHexString(this.getFlags()));
        }
    }

    /**
     * Returns -28 when no EngineUpdater exists. Otherwise it passes the session, this context and
     * the calling thread's id to the updater. SingleScanRunnable calls it on its worker thread
     * when checkApiLevel returned nonzero at request time.
     */
    public int checkEngineAvailability() {
        EngineUpdater updater = EngineUpdater.getInstance();
        if (updater == null) {
            return -28;
        } else {
            int tid = android.os.Process.myTid();
            return updater.checkEngineAvailability(this.scanSession, this, tid);
        }
    }

    /**
     * Throws only when every bit of feature is set in stateFlags. scanList passes 2, so a list
     * scan is refused while a cancel holds that bit.
     */
    public final void checkScannable(int feature) {
        if (this.hasStateFlag(feature)) {
            throw new IllegalStateException("AntiVirus Context is not scannable. state: " + Integer.toHexString(this.getFlags()));
        }
    }

    /**
     * Clears only the two statics and does not unload the engine, which is why unload calls it
     * only after unloadEngine succeeds.
     */
    public void release() {
        instance = null;
        engineWrapper = null;
    }

    /**
     * For each key, drops array entries whose package was both first installed and last updated
     * before the time stored in storedDir, and removes keys left with an empty array. With no
     * marker, or several markers, readTimestampDir gives 0, so every entry stays. Returns old
     * after these edits, or null when anything throws, for example a package name PackageManager
     * cannot find. Example: with marker 5000, install 3000 and update 4000 is dropped, while
     * install 3000 and update 6000 stays.
     */
    public final JSONObject filterJsonByInstallTime(JSONObject old, String storedDir, PackageManager pm) {
        File dir = new File(storedDir);
        Iterator it = old.keys();
        ArrayList removeIdxs = new ArrayList();

        try {
            long timeOnDir = this.readTimestampDir(dir);

            while(it.hasNext()) {
                String key = (String)it.next();
                JSONArray valArr = old.getJSONArray(key);
                removeIdxs.clear();

                for(int i = 0; i < valArr.length(); ++i) {
                    JSONObject tmp = (JSONObject)valArr.get(i);
                    String pkgName = (String)tmp.get("name");
                    PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);

                    long installTs = pkgInfo.firstInstallTime;
                    long updateTs = pkgInfo.lastUpdateTime;
                    // Both times must be older than the marker, so a package updated after the
                    // last send is kept.
                    if (installTs < timeOnDir && updateTs < timeOnDir) {
                        removeIdxs.add(i);
                    }
                }

                // remove from the end so earlier indices stay valid
                Collections.sort(removeIdxs, Collections.reverseOrder());
                Iterator idxIterator = removeIdxs.iterator();

                while(idxIterator.hasNext()) {
                    int i = (Integer)idxIterator.next();
                    valArr.remove(i);
                }

                if (valArr.length() == 0) {
                    old.remove(key);
                }
            }

            return old;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getCommandHistoryDir() {
        return getAvDir(this.getContext());
    }

    /**
     * Returns the libavengine.so entry from the registry map that loadEngineInfo filled; the
     * result is null when the map lacks that key.
     */
    public String getEngineVersion() {
        TraceManager.TraceToken token = this.operationLocks.newCommand(7);
        SDKLogger.writeAuxLog("AV", "getEngineVersion start.");
        String ret;

        try {
            this.checkReady();
            Map verMap = EngineRegistry.getVersionMap(SDKManager.ENGINE_AV);
            ret = (String)verMap.get("libavengine.so");
            SDKLogger.writeAuxLog("AV", "getEngineVersion done, result: " + ret);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "getEngineVersion error. " + e.toString());
            throw e;
        } finally {
            this.operationLocks.removeCommand(token);
        }

        return ret;
    }

    /**
     * Returns -18 when feature bit 512 is off, telling the listener with a null policy first.
     * Returns -17 when there is no policy manager. Otherwise returns the manager's own code. The
     * finally block sends an error log whenever ret is neither 1 nor -18, and ret still holds -1
     * on the two early returns.
     */
    public int requestPolicy(String mpl, PolicyListener policyListener) {
        TraceManager.TraceToken token = this.operationLocks.newCommand(46);
        int ret = -1;

        try {
            if (!featureFlags.isFlagSet(512)) {
                if (policyListener != null) {
                    policyListener.onPolicyResult(-18, null);
                }

                return -18;
            }

            if (this.atscPolicyManager == null) {
                return -17;
            }

            ret = this.atscPolicyManager.requestPolicy(mpl, policyListener, this.operationLocks, false);
        } catch (Throwable e) {
            ret = -1;
            throw e;
        } finally {
            if (ret != 1 && ret != -18) {
                AHLOHAClient.sendErrorLog(1, 46, ret);
            }

            this.operationLocks.removeCommand(token);
        }

        return ret;
    }

    @Override
    public int getMaxApiLevel() {
        TraceManager.TraceToken token = this.operationLocks.newCommand(4);
        SDKLogger.writeAuxLog("AV", "getMaxSupportedAPILevel start.");
        int ret;

        try {
            this.checkReady();
            int ver = EngineRegistry.getEngineVersion(SDKManager.ENGINE_AV);
            ret = this.engineConfig.getMaxSdkInt(0, ver);
            SDKLogger.writeAuxLog("AV", "getMaxSupportedAPILevel done, api level: " + ret);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "getMaxSupportedAPILevel error. " + e.toString());
            throw e;
        } finally {
            this.operationLocks.removeCommand(token);
        }

        return ret;
    }

    @Override
    public int getMinApiLevel() {
        TraceManager.TraceToken token = this.operationLocks.newCommand(3);
        SDKLogger.writeAuxLog("AV", "getMinSupportedAPILevel start.");
        int ret;

        try {
            this.checkReady();
            int ver = EngineRegistry.getEngineVersion(SDKManager.ENGINE_AV);
            ret = this.engineConfig.getMinSdkInt(0, ver);
            SDKLogger.writeAuxLog("AV", "getMinSupportedAPILevel done, api level: " + ret);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "getMinSupportedAPILevel error. " + e.toString());
            throw e;
        } finally {
            this.operationLocks.removeCommand(token);
        }

        return ret;
    }

    /**
     * Returns the time stored as the name of the single digits-only file in dir; a lone file named
     * "5000" gives 5000. A missing dir is created and gives 0. An empty or unreadable listing
     * gives 0. When several such files exist, all are deleted and the result is 0, so every
     * package counts as new. A name too long for a long makes parseLong throw, and that also gives
     * 0.
     */
    public final long readTimestampDir(File dir) {
        try {
            long timeOnDir;
            if (!dir.exists()) {
                dir.mkdirs();
                return 0L;
            } else {
                File[] filesWithTs = dir.listFiles(this.getFileLastModifiedComparator());
                if (filesWithTs != null && filesWithTs.length != 0) {
                    if (filesWithTs.length == 1) {
                        timeOnDir = Long.parseLong(filesWithTs[0].getName());
                        return timeOnDir;
                    } else {
                        File[] files = filesWithTs;
                        int count = filesWithTs.length;

                        for(int idx = 0; idx < count; ++idx) {
                            File f = files[idx];
                            f.delete();
                        }

                        return 0L;
                    }
                } else {
                    return 0L;
                }
            }
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Returns the registry entry for the v3mobilen.v3d rule file, or null when the map lacks it.
     */
    public String getSignatureVersion() {
        TraceManager.TraceToken token = this.operationLocks.newCommand(6);
        SDKLogger.writeAuxLog("AV", "getSignatureVersion start.");
        String ret;

        try {
            this.checkReady();
            Map verMap = EngineRegistry.getVersionMap(SDKManager.ENGINE_AV);
            ret = (String)verMap.get("v3mobilen.v3d");
            SDKLogger.writeAuxLog("AV", "getSignatureVersion done, result: " + ret);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "getSignatureVersion error. " + e.toString());
            throw e;
        } finally {
            this.operationLocks.removeCommand(token);
        }

        return ret;
    }

    /**
     * Despite its name, returns a FilenameFilter rather than a comparator. It accepts
     * non-directory entries whose whole name is one or more ASCII digits, the form of the
     * timestamp markers; "5000" passes but "5000.tmp" does not, because matches() needs the entire
     * name to fit.
     */
    public final FilenameFilter getFileLastModifiedComparator() {
        final Pattern p = Pattern.compile("[0-9]+");
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File candidate = new File(dir.getAbsolutePath() + File.separator + filename);
                if (candidate.isDirectory()) {
                    return false;
                } else {
                    Matcher m = p.matcher(filename);
                    return m.matches();
                }
            }
        };
    }

    /**
     * True only when all bits of state are set; with stateFlags 1, hasStateFlag(3) is false.
     */
    public final synchronized boolean hasStateFlag(int state) {
        return (this.stateFlags & state) == state;
    }

    /**
     * Writes key: value to the aux log for every registry entry except null keys and keys ending
     * in .so, with null values shown as "null". getResourceMap calls checkReady, so when the
     * context is not ready the throw is swallowed and nothing is logged.
     */
    public final void logVersions() {
        try {
            final Map verMap = this.getResourceMap();
            Iterator keyIterator = verMap.keySet().iterator();

            while(true) {
                String key;
                do {
                    if (!keyIterator.hasNext()) {
                        return;
                    }

                    key = (String)keyIterator.next();
                } while(key == null);

                if (!key.endsWith(".so")) {
                    StringBuilder sb = (new StringBuilder()).append(key).append(": ");
                    String value = (String)verMap.get(key);
                    if (value == null) {
                        value = "null";
                    }

                    SDKLogger.writeAuxLog("AV", sb.append(value).toString());
                }
            }
        } catch (Throwable e) {}
    }

    /**
     * Clears only the given bits and leaves any others set.
     */
    public final synchronized void clearStateFlag(int state) {
        this.stateFlags &= ~state;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    @Override
    public Map getResourceMap() {
        TraceManager.TraceToken token = this.operationLocks.newCommand(5);

        Map map;
        try {
            this.checkReady();
            map = EngineRegistry.getVersionMap(SDKManager.ENGINE_AV);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "getVersionAll error. " + e.toString());
            this.operationLocks.removeCommand(token);
            throw e;
        }

        this.operationLocks.removeCommand(token);

        return map;
    }

    /**
     * Synchronous scan that calls the wrapper directly, without checkReady, tokens or state bits;
     * either argument being null throws IllegalArgumentException.
     */
    public int scanElement(ListScanElement element, ListScanResult result) {
        if (element != null && result != null) {
            return engineWrapper.scanList(element, result);
        } else {
            throw new IllegalArgumentException("Invalid Parameter cannot be null");
        }
    }

    /**
     * Synchronous counterpart for a single target; it has the same null rule and also skips the
     * readiness checks.
     */
    public int scanMalwareInfo(FileScanTarget scanElement, MalwareInfo scanResult) {
        if (scanElement != null && scanResult != null) {
            return engineWrapper.scanTarget(scanElement, scanResult);
        } else {
            throw new IllegalArgumentException("Invalid Parameter cannot be null");
        }
    }


    /**
     * Checks and starts an asynchronous list scan, in this order: readiness and the cancel bit,
     * API alert, argument checks, feature-bit gates, storage checks by scan type, config stamping,
     * Download URI grant, ATSC policy lookup, optional ADS scan, and finally creating and running
     * the ListScanTask. Returns 0 once the task is queued, -26 for permission or Android version
     * problems, and -3 when ADS or ListScanTask is busy. listToken stays alive until the task's
     * onResult; every other exit removes it in finally.
     */
    public int scanList(final ListScanElement element, ListScanCallback inputCallback) throws FileNotFoundException {
        CommandLogger logger = new CommandLogger(1, false, 9);
        logger.reset();
        TraceManager.TraceToken opToken = this.operationLocks.newCommand(33);
        TraceManager.TraceToken policyToken = this.operationLocks.newCommandWithType(9, 2);

        final TraceManager.TraceToken listToken = policyToken;
        SDKLogger.writeAuxLog("AV", "scan List start.");
        int ret = 0;

        int errorCode = 0;
        boolean needPolicy = false;
        boolean needAlert = false;
        int policyType = 0;
        ListScanCallback callback = inputCallback;

        try {
            // From here ret holds -1, so an early throw or return before the task starts counts as
            // a failure in finally.
            ret = -1;
            this.checkReady();
            this.checkScannable(2);
            // A nonzero result from checkApiLevel is passed to ListScanTask as the alert flag.
            needAlert = this.checkApiLevel(this.scanSession, false) != 0;
            if (element == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }

            if (inputCallback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }

            if (element.isMdtiEnabled()) {
                if (!featureFlags.isFlagSet(128) && !featureFlags.isFlagSet(256)) {
                    throw new UnsupportedOperationException("Mobile Device Threat Info is not supported");
                }

                // An unset application scope is only logged here; it decides the outcome below for
                // scan type 1 under scoped storage.
                if (element.getApplicationScope() == 0) {
                    SDKLogger.writeAuxLog("AV", "TargetAppScope for malware is not set. ");
                }

                boolean isMDTIEnabled = this.engineConfig.isMdtiEnabled();
                if (isMDTIEnabled) {
                    if (this.engineConfig.isMdtiReportEnabled()) {
                        SDKLogger.writeAuxLog("AV", "MDTI : On, MDTI Report : On");
                        element.setMdtiReport(true);
                    } else {
                        SDKLogger.writeAuxLog("AV", "MDTI : On, MDTI Report : Off");
                    }
                }
            }

            // Each gate throws UnsupportedOperationException when the element asks for an option
            // whose feature bit is off.
            if (!featureFlags.isFlagSet(1)) {
                if (element.getScanScope() > 1) {
                    throw new UnsupportedOperationException("PUA scan");
                }
            }

            if (!featureFlags.isFlagSet(2)) {
                if (element.getTargetPath() != null || element.getTargetUris() != null) {
                    throw new UnsupportedOperationException("Only installed application scan is supported");
                }
            }

            if (!featureFlags.isFlagSet(4)) {
                if (element.isRecursiveScan()) {
                    throw new UnsupportedOperationException("R-Scan");
                }
            }

            if (!featureFlags.isFlagSet(8)) {
                if (element.getCloudScanType() != 0) {
                    throw new UnsupportedOperationException("Cloud scan");
                }
            }

            // Under scoped storage, a path scan with neither an application scope nor MDTI fails
            // with -26. With either one set, the path and URIs are cleared, so only installed apps
            // are scanned.
            if (element.getScanType() == 1) {
                if (SDKUtils.isScopedStorage(element.getContext())) {
                    if (element.getApplicationScope() == 0 && !element.isMdtiEnabled()) {
                        SDKLogger.writeAuxLog("AV", "scan fail: " + "Storage permission denied");
                        ret = -26;
                        return ret;
                    }

                    SDKLogger.writeAuxLog("AV", "Storage permission denied, scan installed apps only ..");
                    element.setTargetPath(null);
                    element.setTargetUris(null);
                }

                String dirName = element.getTargetPath();
                // A blank path skips the directory check. A missing path, or one that is not a
                // directory, throws FileNotFoundException, which the catch reports and rethrows.
                if (!SDKUtils.isBlank(dirName)) {
                    File targetDir = new File(dirName);
                    if (!targetDir.exists() || !targetDir.isDirectory()) {
                        throw new FileNotFoundException("Cannot found dir [" + dirName + "]");
                    }
                }
            } else if (element.getScanType() == 2) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    SDKLogger.writeAuxLog("AV", "SDK INT : " + Build.VERSION.SDK_INT);
                    ret = -26;
                    return ret;
                }

                // The monitor makes clearing and refilling the shared deniedUris list atomic with
                // respect to other list scans. A null URI throws. A single URI without permission
                // fails the whole scan with -26, and the denied URIs stay in the list.
                synchronized(this.lock) {
                    this.deniedUris.clear();

                    if (element.getTargetUris() != null) {
                        for (Uri uri : element.getTargetUris()) {
                            if (uri == null) {
                                throw new IllegalArgumentException("Set uri is null");
                            }

                            if (!SDKUtils.hasUriPermission(element.getContext(), uri)) {
                                SDKLogger.writeAuxLog("AV", "Scan Fail: uri permission denied: " + uri.toString());
                                this.deniedUris.add(uri);
                            }
                        }

                        if (this.deniedUris.size() > 0) {
                            ret = -26;
                            return ret;
                        }
                    }
                }
            }

            // Engine scan settings and region data from EngineConfig are stamped onto the element,
            // after the validation above has passed.
            element.setScanParameter(this.engineConfig.getScanParameter());
            element.setScanOption(this.engineConfig.getScanOption());
            element.setRegionInfo(RegionConfig.instance, this.engineConfig.getSyncMode(),
                    this.engineConfig.getRegionCode(), this.engineConfig.getRegionVersion());

            // The kill switch overrides any cloud type that passed the feature gate above.
            if (this.engineConfig.isCloudScanKillSwitchOn()) {
                SDKLogger.writeAuxLog("AV", "Cloud scan turned off by the remote kill switch");
                element.setCloudScanType(0);
            }

            // A Download URI is requested only for MDTI scans whose download option is on and
            // whose scan type needs one.
            if (element.isMdtiEnabled() && element.isMdtiScanDown() &&
                    this.needsDownloadUri(element)) {
                this.grantDownloadUri(element);
            }

            this.logVersions();

            // mpl defaults to the host package name. Without an original requestor, the scan is
            // for the host: an in-app download starts and any cached policy is applied at once.
            // When none is cached, needPolicy makes the task's prepare() try
            // PolicyManager.getInAppPolicy(). In this case policyType is 1, which reaches
            // ListScanTask as true. With an original requestor, only an existing policy for its
            // normalized name is used.
            String mpl = element.getContext().getPackageName();
            if (!featureFlags.isFlagSet(512)) {
                SDKLogger.writeAuxLog("AV", "ATSC off code.prod");
            } else {
                if (element.getOriginalRequestor() == null) {
                    SDKLogger.writeAuxLog("AV", "ATSC on code.prod, try to download policy file");
                    this.atscPolicyManager.startInAppDownload();
                    AtscPolicy policy = this.atscPolicyManager.getPolicy(mpl);
                    if (policy != null) {
                        SDKLogger.writeAuxLog("AV", "[ATSC] serviceNumber(ex): " + policy.getServiceNumber());
                        element.setServiceNumber(policy.getServiceNumber());
                        element.setScanPolicyFlag(2);
                    } else {
                        needPolicy = true;
                    }

                    policyType = 1;
                } else {
                    mpl = element.getNormalizedName();
                    SDKLogger.writeAuxLog("AV", "ATSC try to get existing policy for mpl : " + mpl);
                    if (mpl != null) {
                        AtscPolicy policy = this.atscPolicyManager.getPolicy(mpl);
                        if (policy != null) {
                            SDKLogger.writeAuxLog("AV", "[ATSC] serviceNumber(mpl): " + policy.getServiceNumber());
                            element.setServiceNumber(policy.getServiceNumber());
                            element.setScanPolicyFlag(2);
                        }
                    }
                }
            }

            // The ADS scan runs only when the element scans apps or MDTI and asks for store info.
            // A busy ADS scanner returns -3 before the list task is created.
            if ((element.isAppScan() || element.isMdtiEnabled()) && element.isScanStoreInfo()) {
                StoreInfoScanner ads = this.adsScanner;
                if (ads == null) {
                    ret = -1;
                } else {
                    try {
                        if (ads.getTaskState() != 0) {
                            ret = -3;
                            SDKLogger.writeAuxLog("AV", "ADS scan error, busy.");
                            return ret;
                        }

                        // The combined callback receives isAppScan() and is built before
                        // startScan, which decides whether it replaces the caller's callback.
                        ListScanCallback combined = this.adsScanner.combineCallback(inputCallback, element.isAppScan());
                        // keep the plain callback when the ADS scan could not be started
                        callback = this.adsScanner.startScan(this.getContext()) != 0 ? callback : combined;
                    } catch (IllegalStateException e) {
                        SDKLogger.writeAuxLog("AV", "ADS scan exception : " + e.getMessage());
                    }
                }
            }

            // Final copies let the anonymous observer below capture the values chosen above.
            final boolean finalNeedPolicy = needPolicy;
            final int finalPolicyType = policyType;
            final boolean finalNeedAlert = needAlert;
            final ListScanCallback finalCallback = callback;

            // A false return is reported as -3 busy, and no task is run.
            boolean started = ListScanTask.create(element, finalNeedAlert,
                    finalPolicyType != 0, finalCallback, new TaskObserver() {
                public TraceManager.TraceToken token;

                @Override
                public void prepare() {
                    this.token = AntiVirus.getOperationLocks(AntiVirus.this).newCommand(34);
                    if (finalNeedPolicy) {
                        PolicyManager manager = PolicyManager.getInstance();
                        if (manager != null) {
                            SDKLogger.writeAuxLog("AV", "wait until policy download ..");
                            AtscPolicy policy = manager.getInAppPolicy();
                            if (policy != null) {
                                SDKLogger.writeAuxLog("AV", "[ATSC] serviceNumber(new): " + policy.getServiceNumber());
                                element.applyServiceNumber(policy.getServiceNumber());
                                element.setScanPolicyFlag(2);
                                return;
                            }

                            if (element.getOriginalRequestor() == null) {
                                element.setScanPolicyFlag(1);
                            }
                        }
                    }

                }

                @Override
                public void onResult(int ret) {
                    SDKLogger.writeAuxLog("AV", "scan List done.");
                    if (element.isMdtiEnabled() && element.isCollectStoreInfo()) {
                        Context context = element.getContext();
                        SDKLogger.writeAuxLog("AV", "Collection task assigned : "
                                + AntiVirus.getStoreInfoManager(AntiVirus.this).startCollection(context));
                    }

                    if (ret != 0) {
                        AHLOHAClient.sendErrorLogWithMessage(1, 9, ret, element.getNormalizedNameSuffix(20));
                    }

                    AntiVirus.getOperationLocks(AntiVirus.this).removeCommand(this.token);
                    AntiVirus.this.clearStateFlag(1);
                    TraceManager.deleteCommand(listToken);
                }

                @Override
                public void onFinish(ListScanResult result) {
                    Context context = element.getContext();
                    if (SDKUtils.getNetworkType(context) == 1 && AntiVirus.getEngineConfig(AntiVirus.this).isMdtiReportEnabled()) {
                        SDKLogger.writeAuxLog("AV", "start Threat Permission send");
                        AntiVirus.sendThreatPermission(AntiVirus.this, result, AntiVirus.getThreatPermissionDir(AntiVirus.this), context);
                    }

                }
            });

            if (!started) {
                ret = -3;
                SDKLogger.writeAuxLog("AV", "scan List error, busy.");
                return ret;
            }

            ListScanTask task = ListScanTask.getInstance();
            // Runs on the shared AsyncTask thread pool rather than the default serial executor, so
            // the scan does not queue behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ret = 0;
            SDKLogger.writeAuxLog("AV", "ListScan started.");
            SDKLogger.writeAuxLog("AV", "ListScan element information: " + element.toString());
            // Bit 1 is claimed after the task is queued, and the task's onResult clears it.
            this.tryAddState(1);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "scan List error. " + e.toString());
            logger.logException(e);
            logger = null;
            AHLOHAClient.sendExceptionReportWithMessage(1, 9, e, element.getNormalizedNameSuffix(20));
            errorCode = 1;
            throw sneakyThrow(e);
        } finally {
            if (errorCode == 0 && ret != 0) {
                AHLOHAClient.sendErrorLogWithMessage(1, 9, ret, element.getNormalizedNameSuffix(20));
            }

            if (ret != 0) {
                this.operationLocks.removeCommand(policyToken);
                // A -3 result means a running scan or ADS task already owns the state, so bit 1 is
                // left as it is.
                if (ret != -3) {
                    this.clearStateFlag(1);
                }
            }

            this.operationLocks.removeCommand(opToken);
            if (logger != null) {
                logger.start(ret);
            }

        }

        return ret;
    }

    /**
     * Checks and starts one file scan on taskRunner. Scan type 1 needs an existing path, and for a
     * target that is not installed it fails with -26 under scoped storage. Type 2 needs Q or
     * later, a target that is not installed, URI permission and an opened file descriptor. Any
     * other type throws. After config and an ATSC service number are stamped on,
     * SingleScanRunnable does the scan. Unlike scanList, this method neither checks nor sets state
     * bits.
     */
    public int scanSingle(FileScanTarget scanElement, ScanCallback callback) throws FileNotFoundException {
        CommandLogger logger = new CommandLogger(1, false, 8);
        logger.reset();
        TraceManager.TraceToken opToken = this.operationLocks.newCommand(30);
        TraceManager.TraceToken cbToken = this.operationLocks.newCommandWithType(8, 2);

        int errorCode = 0;
        int ret = -1;
        SDKLogger.writeAuxLog("AV", "scan Single start.");

        try {
            this.checkReady();
            // A nonzero result from checkApiLevel makes the runnable call checkEngineAvailability
            // before it scans.
            boolean isAlert = this.checkApiLevel(this.scanSession, false) != 0;
            if (scanElement == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }

            if (callback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }

            if (!featureFlags.isFlagSet(1)) {
                if (scanElement.getScanScope() > 1) {
                    throw new UnsupportedOperationException("PUA scan");
                }
            }

            if (!featureFlags.isFlagSet(2)) {
                if (!scanElement.isInstalled()) {
                    throw new UnsupportedOperationException("Only installed application scan is supported");
                }
            }

            if (!featureFlags.isFlagSet(4)) {
                if (scanElement.isRecursiveScan()) {
                    throw new UnsupportedOperationException("R-Scan");
                }
            }

            if (!featureFlags.isFlagSet(8)) {
                if (scanElement.getCloudScanType() != 0) {
                    throw new UnsupportedOperationException("Cloud scan");
                }
            }

            if (scanElement.getScanType() == 1) {
                String path = scanElement.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    throw new FileNotFoundException("Cannot found [" + path + "]");
                }

                if (!scanElement.isInstalled() && SDKUtils.isScopedStorage(scanElement.getContext())) {
                    ret = -26;
                    SDKLogger.writeAuxLog("AV", "single scan fail: " + "no permission on scoped storage: " + scanElement.getPath());
                    return ret;
                }
            } else {
                if (scanElement.getScanType() != 2) {
                    throw new IllegalArgumentException("Invalid SingleScanElement target");
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ret = -26;
                    SDKLogger.writeAuxLog("AV", "single scan fail: " + "SDK INT : " + Build.VERSION.SDK_INT);
                    return ret;
                }

                if (scanElement.isInstalled()) {
                    ret = -26;
                    SDKLogger.writeAuxLog("AV", "single scan fail: " + "Should use path for installed app");
                    return ret;
                }

                if (!SDKUtils.hasUriPermission(scanElement.getContext(), scanElement.getUri())) {
                    ret = -26;
                    SDKLogger.writeAuxLog("AV", "single scan fail: " + "no permission: " + scanElement.getUri());
                    return ret;
                }

                if (!scanElement.acquireFileDescriptor()) {
                    ret = -26;
                    SDKLogger.writeAuxLog("AV", "single scan fail: " + "open uri fail: " + scanElement.getUri());
                    return ret;
                }
            }

            scanElement.setScanParameter(this.engineConfig.getScanParameter());
            scanElement.setScanOption(this.engineConfig.getScanOption());
            scanElement.setRegionInfo(RegionConfig.instance, this.engineConfig.getSyncMode(),
                    this.engineConfig.getRegionCode(), this.engineConfig.getRegionVersion());

            if (this.engineConfig.isCloudScanKillSwitchOn()) {
                SDKLogger.writeAuxLog("AV", "Cloud scan turned off by the remote kill switch");
                scanElement.setCloudScanType(0);
            }

            if (featureFlags.isFlagSet(512)) {
                // The policy key is the host package name for the host's own scans, and the
                // normalized name when another requestor is recorded.
                String mpl = scanElement.getOriginalRequestor() == null ? scanElement.getContext().getPackageName() : scanElement.getNormalizedName();
                AtscPolicy policy = this.atscPolicyManager.getPolicy(mpl);
                if (policy != null) {
                    SDKLogger.writeAuxLog("AV", "set serviceNumber(singleScan): " + policy.getServiceNumber());
                    scanElement.setServiceNumber(policy.getServiceNumber());
                    scanElement.setScanPolicyFlag(2);
                }
            }

            final TraceManager.TraceToken finalToken = cbToken;
            final boolean finalIsAlert = isAlert;
            // startTask returns 1 when the task is accepted; any other value is turned into -1.
            // cbToken then survives only on the success path, and the runnable's onResult deletes
            // it.
            ret = this.taskRunner.startTask(null, new SingleScanRunnable(scanElement, callback, finalToken, finalIsAlert), null);
            if (ret != 1) {
                SDKLogger.writeAuxLog("AV", "scan Single failed. ret: " + ret);
                ret = -1;
                return ret;
            }

            ret = 0;
            errorCode = 0;
            SDKLogger.writeAuxLog("AV", "scan Single started.");
        } catch (FileNotFoundException e) {
            SDKLogger.writeAuxLog("AV", "scan Single error. " + e);
            logger.logException(e);
            errorCode = 1;
            logger = null;
            SDKLogger.writeAuxLog("AV", "scan Single cannot find the file : " + scanElement.getPath());
            // Missing files that match a .crdownload name under a Download folder, such as
            // /sdcard/Download/a.zip.crdownload, are logged but not sent as exception reports.
            if (!Pattern.matches("^.*/Download/.*\\.crdownload$", scanElement.getPath())) {
                AHLOHAClient.sendExceptionReportWithMessage(1, 8, e, scanElement.getNormalizedNameSuffix(20));
            }

            throw e;
        } catch (Throwable e) {
            SDKLogger.writeAuxLog("AV", "scan Single error. " + e.toString());
            logger.logException(e);
            logger = null;
            AHLOHAClient.sendExceptionReportWithMessage(1, 8, e, scanElement.getNormalizedNameSuffix(20));
            errorCode = 1;
            throw sneakyThrow(e);
        } finally {
            if (errorCode == 0 && ret != 0) {
                AHLOHAClient.sendErrorLogWithMessage(1, 8, ret, scanElement.getNormalizedNameSuffix(20));
            }

            if (ret != 0) {
                this.operationLocks.removeCommand(cbToken);
            }

            this.operationLocks.removeCommand(opToken);
            if (logger != null) {
                logger.start(ret);
            }

        }

        return ret;
    }

    /**
     * On a TaskRunner task, builds the send JSON from the scan result and drops packages not
     * installed or updated since the marker in dir. If anything remains, it resets the marker to
     * now and passes the JSON to ThreatPermissionClient.requestPermission. The method returns
     * startTask's code; the task's own result goes to an empty onResult. The marker is replaced
     * before requestPermission runs, so that call's result does not change which packages the next
     * upload considers.
     */
    public final int uploadThreatInfo(final ListScanResult result, final String dir, final Context context) {
        TaskRunner task = new TaskRunner();

        return task.startTask(null,  new TaskRunner.Task2() {
            @Override
            public int execute() {
                JSONObject sendJsonData = result.makeSendJsonData();
                if (sendJsonData == null) {
                    SDKLogger.writeAuxLog("AV", "failed to make sendJsonData");
                    return 0;
                } else {
                    PackageManager pm = context.getPackageManager();
                    if (pm == null) {
                        return -1;
                    } else {
                        // A null result means filtering threw, and an empty object means nothing
                        // changed since the marker; neither case touches the marker.
                        JSONObject oldJson = AntiVirus.filterOldPackages(AntiVirus.this, sendJsonData, dir, pm);
                        if (oldJson == null) {
                            return -1;
                        } else if (oldJson.length() == 0) {
                            return 0;
                        } else {
                            AntiVirus.clearDirectoryOf(AntiVirus.this, dir);
                            int ret = AntiVirus.getStorageHelper(AntiVirus.this).requestPermission(oldJson.toString());
                            return ret;
                        }
                    }
                }
            }

            @Override
            public void onResult(int ret) {
            }
        }, null);
    }

    /**
     * Static bridges that the anonymous task classes above call with AntiVirus.this.
     */
    public static JSONObject filterOldPackages(AntiVirus antiVirus, JSONObject oldJson, String dir, PackageManager pm) {
        return antiVirus.filterJsonByInstallTime(oldJson, dir, pm);
    }

    public static void clearDirectoryOf(AntiVirus antiVirus, String storedDir) {
        antiVirus.resetDirectory(storedDir);
    }

    public static ThreatPermissionClient getStorageHelper(AntiVirus antiVirus) {
        return antiVirus.storageHelper;
    }

    public static TraceManager getOperationLocks(AntiVirus antiVirus) {
        return antiVirus.operationLocks;
    }

    public static EngineConfig getEngineConfig(AntiVirus antiVirus) {
        return antiVirus.engineConfig;
    }

    public static String getThreatPermissionDir(AntiVirus antiVirus) {
        return antiVirus.threatPermissionDir;
    }

    public static int sendThreatPermission(AntiVirus antiVirus, ListScanResult result, String threatPermissionDir, Context context) {
        return antiVirus.uploadThreatInfo(result, threatPermissionDir, context);
    }

    public static StoreInfoManager getStoreInfoManager(AntiVirus antiVirus) {
        return antiVirus.storeInfoManager;
    }

    public static void releaseStateFlag(AntiVirus antiVirus, int state) {
        antiVirus.clearStateFlag(state);
    }

    public static StoreInfoScanner getAdsScanner(AntiVirus antiVirus) {
        return antiVirus.adsScanner;
    }

    /**
     * For each non-empty file in the cache av directory, reads the first line as a path. It writes
     * the file's name as tid, that path and the path's SHA-256 to hash.log in the debug log dir,
     * and FileWriter replaces any earlier hash.log. Returns 0 when the directory is missing or
     * empty, and -1 on any error, including an unreadable path.
     */
    public static int hashScanFiles(Context context) {
        File[] listFiles = (new File(AntiVirus.getCacheAvDir(context))).listFiles();
        if (listFiles != null && listFiles.length != 0) {
            BufferedReader br = null;
            BufferedWriter bw = null;

            try {
                bw = new BufferedWriter(new FileWriter(AntiVirus.getDebugLogDir(context) + File.separator + "hash.log"));

                for (File f : listFiles) {
                    if (f.length() != 0L) {
                        br = new BufferedReader(new FileReader(f));

                        String line;
                        if ((line = br.readLine()) != null) {
                            bw.write(String.format(Locale.US, "[tid:%s][path:%s][SHA256:%s]", f.getName(), line, HashUtils.sha256File(line)));
                            bw.newLine();
                            bw.flush();
                        }

                        // Each reader is closed after its first line; the closeQuietly calls in
                        // finally also close the last reader and the writer when an error
                        // interrupts the loop.
                        br.close();
                    }
                }

                return 0;
            } catch (Throwable e) {
                e.printStackTrace();
                return -1;
            } finally {
                SDKUtils.closeQuietly(br);
                SDKUtils.closeQuietly(bw);
            }
        } else {
            return 0;
        }
    }

    /**
     * For each rule file under the engine root, logs either a missing notice or its path,
     * modification time and SHA-256. Output goes to the aux log when the opening aux write returns
     * 0, and to all.log in the normal log dir otherwise. Returns 0, or the most recent nonzero
     * write result, or -1 when anything throws.
     */
    public static int writeRuleFileInfo(Context context) {
        try {
            boolean writeToAux = SDKLogger.writeAuxLog("AV", "Write v3d/mtd rule file information.") == 0;
            int ret = 0;
            if (!writeToAux) {
                ret = SDKLogger.writeLogWithSize(AntiVirus.getNormalLogDir(context) + "all.log", "AV", "Write v3d/mtd rule file information.", true);
                if (ret != 0) {
                    Log.w("AV", "Cannot write log by (" + ret + ").");
                }
            }

            for (String ruleFileName : ruleFileNames) {
                String filePath = AntiVirus.getEngineRootDir(context) + ruleFileName;
                if (!new File(filePath).exists()) {
                    int tmpRet = -1;
                    if (writeToAux) {
                        tmpRet = SDKLogger.writeAuxLog("AV", "No " + ruleFileName);
                    } else {
                        tmpRet = SDKLogger.writeLogWithSize(AntiVirus.getNormalLogDir(context) + "all.log", "AV", "No " + ruleFileName, true);
                    }

                    if (tmpRet != 0) {
                        Log.w("AV", "Cannot write no " + ruleFileName + " message by (" + ret + ").");
                        ret = tmpRet;
                    }
                } else {
                    // Uses the device's default locale and includes the zone offset; only the
                    // surrounding message format is fixed to Locale.US.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
                    String hash = HashUtils.sha256File(filePath);
                    String createTs = dateFormat.format(new Date((new File(filePath)).lastModified()));
                    String msg = String.format(Locale.US, "[path:%s][%s][SHA256:%s]", filePath, createTs, hash);
                    int tmpRet;
                    if (writeToAux) {
                        tmpRet = SDKLogger.writeAuxLog("AV", msg);
                    } else {
                        tmpRet = SDKLogger.writeLogWithSize(AntiVirus.getNormalLogDir(context) + "all.log", "AV", msg, true);
                    }

                    if (tmpRet != 0) {
                        Log.w("AV", "Cannot write hash of " + ruleFileName + " " + createTs + " by (" + ret + ").");
                        ret = tmpRet;
                    }
                }
            }

            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs both hash writers even when the first fails, logging each failure separately to the aux
     * log and to the system log.
     */
    public static void writeRuleHashes(Context context) {
        int ret = writeRuleFileInfo(context);
        if (ret != 0) {
            SDKLogger.writeAuxLog("AV", "Cannot write rule signature hash.");
            Log.w("AV", "Cannot write hash of rule signature. " + ret);
        }

        ret = hashScanFiles(context);
        if (ret != 0) {
            SDKLogger.writeAuxLog("AV", "Cannot create file hash.");
            Log.w("AV", "Cannot create file hash. " + ret);
        }

    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Task that scanSingle runs. execute does the engine scan into this object's own MalwareInfo
     * on the worker thread, and onResult post-processes that result and calls the callback.
     * lockToken is scanSingle's callback token, deleted first thing in onResult.
     */
    public static class SingleScanRunnable implements TaskRunner.Task2 {
        public FileScanTarget scanElement;
        public ScanCallback callback;
        public MalwareInfo malwareInfo;
        public TraceManager.TraceToken lockToken;
        public boolean needsApiUpdate;

        public SingleScanRunnable(FileScanTarget scanElement, ScanCallback callback, TraceManager.TraceToken lockToken, boolean needsApiUpdate) {
            this.scanElement = scanElement;
            this.callback = callback;
            this.lockToken = lockToken;
            this.malwareInfo = new MalwareInfo();
            this.needsApiUpdate = needsApiUpdate;
        }

        @Override
        public int execute() {
            // This token is made from the static helper, so the scan is traced even if the
            // singleton has been cleared since the task was queued.
            TraceManager.TraceToken token = TraceManager.createCommand(31, AntiVirus.getAvDir(this.scanElement.getContext()));
            SDKLogger.writeAuxLog("AV", "SingleScanRunnable start. ");

            try {
                AntiVirus antiVirus = AntiVirus.getInstance();
                if (antiVirus == null) {
                    Log.w("AV", "AntiVirus cannot be referenced.");
                    SDKLogger.writeAuxLog("AV", "SingleScanRunnable error, AntiVirus cannot be referenced.");
                    return -1;
                }

                if (this.callback == null) {
                    Log.w("AV", "SingleScanCallback cannot be referenced.");
                    SDKLogger.writeAuxLog("AV", "SingleScanRunnable error, SingleScanCallback cannot be referenced.");
                    return -1;
                }

                int ret;
                // The availability check runs once; the flag is cleared only after it returns 0,
                // and any other code is returned as the scan result.
                if (this.needsApiUpdate) {
                    ret = AntiVirus.getInstance().checkEngineAvailability();
                    if (ret != 0) {
                        SDKLogger.writeAuxLog("AV", "SingleScanRunnable error, Update for Max API fail.");
                        return ret;
                    }

                    this.needsApiUpdate = false;
                }

                SDKLogger.writeAuxLog("AV", "SingleScanRunnable element information: " + "\n" + this.scanElement.toString());

                // Returns -17 when release() has cleared the wrapper since the scan was queued.
                if (AntiVirus.getEngineWrapper() == null) {
                    return -17;
                }

                ret = AntiVirus.getEngineWrapper().scanSingle(this.scanElement, this.malwareInfo);
                return ret;
            } finally {
                TraceManager.deleteCommand(token);
            }
        }

        @Override
        public void onResult(int resultCode) {
            CommandLogger logger = new CommandLogger(1, true, 8);
            logger.reset();
            SDKLogger.writeAuxLog("AV", "SingleScanRunnable done, result : " + resultCode);
            TraceManager.deleteCommand(this.lockToken);
            ScanResultLogger logService = ScanResultLogger.getInstance();
            if (resultCode < 0) {
                if (resultCode != -100) {
                    if (logService != null) {
                        logService.logFileScanResult(resultCode, this.scanElement, (MalwareInfo)null);
                    }

                    AHLOHAClient.sendErrorLogWithMessage(1, 8, resultCode, this.scanElement.getNormalizedNameSuffix(20));
                }

                this.callback.onScanFinished(resultCode, this.scanElement);
            } else {
                if (SDKUtils.isBlank(this.malwareInfo.getSignatureName())) {
                    this.malwareInfo = null;
                }

                EngineConfig configInfo = EngineConfig.getInstance();
                boolean doSyncCheck = false;
                if (configInfo != null) {
                    doSyncCheck = configInfo.getSyncMode() == 1;
                }

                String syncFor = null;
                if (configInfo != null) {
                    syncFor = configInfo.getSyncTarget();
                }
                // "Prevention" is used as the target when there is no config or it names no sync
                // target.
                if (syncFor == null) {
                    syncFor = "Prevention";
                }

                SDKManager manager;
                if (this.scanElement.isScanStoreInfo() && this.malwareInfo != null && this.malwareInfo.isAggWhiteTarget(syncFor)) {
                    Context context = AntiVirus.getInstance().getContext();
                    StoreInfoScannerSync sync = new StoreInfoScannerSync();
                    int ret = sync.scanSinglePackage(context, this.malwareInfo.getPkgName());
                    if (ret >= 0) {
                        // Only results 0 and 2 clear the detection. Other non-negative results
                        // keep it, and negative ones are only logged.
                        if (ret == 0 || ret == 2) {
                            this.malwareInfo = null;
                        }
                    } else {
                        SDKLogger.writeAuxLog("AV", "[SYNC] ADS Failed to get proper response, code : " + ret);
                    }
                }

                try {
                    manager = SDKManager.getInstance();
                    // Exceptions from the ADS handoff are swallowed, so the result is still logged
                    // and the callback still runs.
                    if (this.malwareInfo != null && this.malwareInfo.isADSTarget() && doSyncCheck && manager != null) {
                        manager.handleAdsTarget(this.scanElement, this.malwareInfo);
                    }
                } catch (Exception e) {
                }

                if (logService != null) {
                    logService.logFileScanResult(resultCode, this.scanElement, this.malwareInfo);
                }

                this.callback.onFileResult(resultCode, this.scanElement, this.malwareInfo);
            }

            logger.start(resultCode);
        }
    }
}
