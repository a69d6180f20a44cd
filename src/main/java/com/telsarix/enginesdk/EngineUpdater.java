/*
 * Sets up, loads and drives a native updater engine as a process-wide singleton, then runs updates
 * and license authentication through UpdateTaskManager. initialize builds the instance; the
 * constructor copies the updater library, code.prod and the SUarez archives from assets into the
 * app's files directory. initialize then checks file integrity, calls load, applies the main and
 * add-on licenses and seeds FlagHandler from the native session state. Most later calls first pass
 * checkWorkRunnable, so they need a completed load. update and authenticate give UpdateCallback2
 * objects to UpdateTaskManager; their results are reported through AHLOHAClient and posted to the
 * caller on the main looper. Static fields such as instance, engineManager, the paths and the
 * retry counters are shared by every call.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rootcheck.RootCheckInfo;
import com.telsarix.enginesdk.rootcheck.RootCheckRequest;
import com.telsarix.enginesdk.update.AuthParams;
import com.telsarix.enginesdk.update.AuthResult;
import com.telsarix.enginesdk.update.EngineManagerWrapper;
import com.telsarix.enginesdk.update.LicenseInfo;
import com.telsarix.enginesdk.update.ResultListener;
import com.telsarix.enginesdk.update.UpdateCallback;
import com.telsarix.enginesdk.update.UpdateCallback2;
import com.telsarix.enginesdk.update.UpdateConfig;
import com.telsarix.enginesdk.update.UpdateTaskManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EngineUpdater extends BaseEngine {
    public Context context;
    public EngineStatus statusHolder;
    public EngineConfig engineInfo;
    /**
     * Trace commands come from here per operation; each method removes its own in a finally block,
     * except those handed over to an update or authentication callback.
     */
    public TraceManager tracer;
    public UpdateTaskManager updateManager;
    public LogSender errorLogger;
    public CrashLogSender logCollector;
    /**
     * State number claimed by the first checkEngineAvailability call that starts an update. -1
     * means unclaimed; the claiming call clears it in its finally block.
     */
    public int pendingState = -1;
    /**
     * cancelUpdateWithFlag sets this for the span of one cancelUpdate call, then sets it back to
     * true after that call returns.
     */
    public boolean restoreOnCancel = true;
    public static String license;
    /**
     * When not null, initialize applies these after the main license and updateDomainInfoIfNeeded
     * authenticates them one by one. unload sets it to null.
     */
    public static String[] addOnLicenses;
    /**
     * Most methods read this without locking; only initialize creates it, under the class lock.
     * unload, reset, throwLicenseError and a failed load set it to null.
     */
    public static volatile EngineUpdater instance = null;
    public static final String baseDir;
    public static final String engineDir;
    public static final String suarezDir;
    public static final String suarezConfDir;
    public static final String codeProdPath;
    public static String updaterLibPath;
    public static String updaterBackupLibPath;
    public static String engineDirPath2;
    public static String suarezDirPath;
    public static String suarezConfBackUpPath;
    public static String suarezCmdPath;
    public static String logDirPath;
    public static String logPath;
    public static String upDirPath;
    /**
     * Replaced by every constructor call and cleared by a successful unload or by reset. Static
     * helpers that call it without a null check therefore need a live, loaded instance.
     */
    public static EngineManagerWrapper engineManager = null;
    public static final String[] suarezSubDirs;
    /**
     * Both counters are static, so their five-attempt limits in retryAuthOperation and
     * collectLogsWithRetry count across every call in the process, not per update.
     */
    public static int checkRetryCount;
    public static int loadRetryCount;
    /**
     * Final status of the most recent update, written by the update callback's onResult and read
     * by checkEngineAvailability. It is -1 before any result arrives and again after unload.
     */
    public static int lastUpdateResult = -1;
    public static FlagHandler flagHandler;
    public static int networkDisconnected = -1;

    /**
     * Relative paths under a SUarez root that copyConfFiles backs up and restores. Other files in
     * the extracted tree are never copied by it.
     */
    public static final String[] requiredFiles = new String[] {
            "conf/bldinfo.ini",
            "share/section.ini",
            "share/ds.svr",
            "share/ds.svr.ahc"
    };

    /**
     * The order of steps matters. copyUpdaterLib throws unless libupdater_.so already exists, so
     * the asset map for that file goes to initializeFiles first. The conf files can only be backed
     * up after both archives are extracted. prepareDirs then resets the command directory before
     * any trace manager is created.
     */
    public EngineUpdater(Context context) throws IOException {
        super(context);
        this.context = context;
        engineManager = new EngineManagerWrapper(this);

        // The native version string also picks which asset subtree ("telsarix/engine/<version>/...")
        // is extracted, so the library and the SUarez archive always come from the same version
        // folder.
        String apiLevel = EngineManagerWrapper.getNativeVersion();
        // All these paths are static, so each constructor call rewrites them from its own
        // context's files directory and the latest instance's paths win.
        updaterLibPath = context.getFilesDir()
                + ENGINE_DIR_SUFFIX + "libupdater.so";
        updaterBackupLibPath = context.getFilesDir()
                + ENGINE_DIR_SUFFIX + "libupdater_.so";
        upDirPath = getErHistoryDir(context) + "up";
        engineDirPath2 = context.getFilesDir()
                + File.separator + baseDir;
        suarezDirPath = context.getFilesDir()
                + File.separator + suarezDir;
        suarezCmdPath = context.getFilesDir()
                + ENGINE_DIR_SUFFIX + "cmd/suarezn";
        logDirPath = context.getFilesDir()
                + ENGINE_DIR_SUFFIX + "log/suarez" + File.separator;
        suarezConfBackUpPath = suarezDirPath + File.separator + "suarezConfBackUp";
        logPath = suarezDirPath + File.separator + "log";
        File underScoreFile = new File(updaterBackupLibPath);
        File rawFile = new File(updaterLibPath);
        Map map = new HashMap();
        // The asset key includes the native version, so the backup library and the SUarez archive
        // below come from the same version folder.
        map.put("telsarix/engine/" + apiLevel + File.separator + "libupdater_", "libupdater_.so");
        this.initializeFiles((HashMap) map);
        this.copyUpdaterLib(underScoreFile, rawFile);
        this.copyCodeProd();

        String assetPath = engineDir + apiLevel + File.separator + "SUarez";
        // Both archives unpack into suarezDirPath, the version-specific one first. The shared
        // SUarezConf archive then rewrites any file it contains whose length differs from its
        // entry.
        this.extractAssets(suarezDirPath, assetPath);
        this.extractAssets(suarezDirPath, suarezConfDir);
        // Snapshot of the freshly extracted conf files. cancelUpdate and a -1105 result copy it
        // back over suarezDirPath.
        this.copyConfFiles(suarezDirPath, suarezConfBackUpPath);
        this.prepareDirs();

        this.tracer = new TraceManager(this);
        this.engineInfo = EngineConfig.getInstance();
        this.statusHolder = EngineStatus.getInstance();
        this.logCollector = new CrashLogSender(logDirPath, context);
        this.errorLogger = new LogSender(context);
        this.updateManager = new UpdateTaskManager();
        // Starts in the constructed state. load refuses to load unless the flags are 65792
        // or isEnabled() holds.
        setFlags(257);
    }

    /**
     * Returns the Settings.Secure ANDROID_ID with a 0x prefix added when it is missing, so 9f3a
     * becomes 0x9f3a, while a value already starting with 0x is kept. A null id stays null; load
     * hands the result to clearSetting.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null) {
            return null;
        } else if (androidId.startsWith("0x")) {
            return androidId;
        } else {
            return "0x" + androidId;
        }
    }

    /**
     * The native getResultBuffer fills the buffer. Any nonzero return becomes an exception instead
     * of a partial id, and calling this before initialize also throws.
     */
    public static String getClientId() {
        StringBuffer clientID = new StringBuffer();
        if (instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        } else {
            int ret = engineManager.getResultBuffer(clientID);
            if (ret != 0) {
                throw new IllegalStateException("Fail to get client id. (ret: " + ret + ")");
            } else {
                return clientID.toString();
            }
        }
    }

    /**
     * upn and up both sit under the command directory. The up path is the one initialize passes to
     * TraceManager and getCommandHistoryDir returns, while getUpCacheDirPath puts its up folder
     * under the debug log directory instead.
     */
    public static String getUpnDirPath(Context context) {
    	return getCmdDir(context) + File.separator + "upn";
    }

    public static String getUpDirPath(Context context) {
        return getCmdDir(context) + File.separator + "up";
    }

    public static String getUpCacheDirPath(Context context) {
        return getDebugLogDir(context) + File.separator + "up";
    }

    static {
        // These are relative paths; with / as the separator engineDir is telsarix/engine/ and
        // suarezDir is telsarix/engine/SUarez. The constructor and extractAssets resolve them
        // against the files directory or the assets.
        baseDir = "telsarix" + File.separator;
        engineDir = EngineUpdater.baseDir + "engine" + File.separator;
        suarezDir = EngineUpdater.engineDir + "SUarez";
        suarezConfDir = EngineUpdater.engineDir + "SUarezConf";
        codeProdPath = EngineUpdater.engineDir + "code.prod";
        suarezSubDirs =
                new String[] {
                    "SUarez" + File.separator + "tools",
                    "SUarez" + File.separator + "down",
                    "SUarez" + File.separator + "update",
                    "SUarez" + File.separator + "backup"
        };
        checkRetryCount = 0;
        loadRetryCount = 0;
        lastUpdateResult = -1;
        flagHandler = FlagHandler.getInstance();
    }

    public static int getLastUpdateResult() {
        return lastUpdateResult;
    }

    @Override
    public int load() {
        // curFlags starts as the default state, so the catch block has something to restore even
        // when the instance check throws before getFlags runs.
        int curFlags = getDefaultState();
        TraceManager.TraceToken file = tracer.newCommand(1);
        SDKLogger.writeLog("UP", "load start.");
        int ret;
        try {
            if (instance == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            } else {
                curFlags = getFlags();
                // Loading is allowed only from 65792 or while isEnabled holds. 66048 then marks
                // the load as in progress until native setup ends.
                if (curFlags != 65792 && !isEnabled()) {
                    throw new IllegalStateException("Updater is not loadable.");
                } else {
                    setFlags(66048);
                    // Native setup has three steps: library path, engine directory with the SDK
                    // level, then the Android id. A negative return from either of the first two
                    // restores the entry flags and yields -300; -401 from the first throws
                    // PatchRequiredException instead.
                    ret = engineManager.setStringOption(updaterLibPath);
                    if (ret < 0) {
                        this.updateFlags(curFlags);
                        if (ret == -401) {
                            throw new PatchRequiredException("Updater Patch required.");
                        }

                        ret = -300;
                    } else {
                        ret = engineManager.setIntOption(engineDirPath2, Build.VERSION.SDK_INT);
                        if (ret < 0) {
                            this.updateFlags(curFlags);
                            ret = -300;
                        } else {
                            int setAndroidId = engineManager.clearSetting(getAndroidId(this.context));

                            if (setAndroidId != 0) {
                                throw new IllegalStateException(EngineUpdater.class.getName() + " Failed to set android id");
                            } else {
                                // setEngineInfo starts with checkWorkRunnable, which requires the
                                // loaded state, so the flags must change to 513 before it runs.
                                setFlags(513);
                                ret = setEngineInfo();

                                if (ret != 0) {
                                    throw new IllegalStateException(EngineUpdater.class.getName() + " Engine unloaded or Failed to read version");
                                } else {
                                    ret = 0;
                                }
                            }
                        }
                    }
                    SDKLogger.writeLog("UP", "load done, result: " + ret);
                }
            }
        } catch (Throwable loadError) {
            // Any failure, including the exceptions thrown on purpose above, unloads whatever was
            // set up, ignores errors from unload, restores the flags saved at entry and rethrows
            // the original throwable unchanged.
            SDKLogger.writeLog("UP", "load error. " + loadError.toString());

            try {
                this.unload();
            } catch (Throwable unloadError) {
            }

            this.updateFlags(curFlags);
            throw rethrow(loadError);
        } finally {
            tracer.removeCommand(file);
        }
        return ret;
    }

    public int getProductCode() {
        try {
            this.checkWorkRunnable();
            // The product code is the value of the native getLastError call. Errors are logged,
            // then passed on to the caller.
            int productCode = engineManager.getLastError();
            SDKLogger.writeLog("UP", "getProductCode done, " + productCode);
            return productCode;
        } catch (Throwable error) {
            SDKLogger.writeLog("UP", "getProductCode error. " + error.toString());
            throw error;
        }
    }

    /**
     * Blocks the caller until the task's latch reaches zero. A null task, a null latch or a count
     * already at zero returns at once, and an interrupted wait is printed and ends the wait.
     */
    public void waitForLatch(LatchHolder task) {
        if (task != null) {
            CountDownLatch latch = task.getLatch();
            if (latch != null && latch.getCount() != 0L) {
                try {
                    latch.await();
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        }
    }

    public int cancelUpdate() {
    	int result = this.updateManager.getUpdateStatus();
    	// Only a status of 0 copies the backed-up conf files back over suarezDirPath; the status
    	// is returned in every case.
    	if (result == 0) {
    		SDKLogger.writeAuxLog("UP", "restore suarez conf");
    		this.copyConfFiles(suarezConfBackUpPath, suarezDirPath);
    	}
    	
    	SDKLogger.writeAuxLog("UP", "update cancel, ret : " + result);
    	return result;
    }
    
    public int cancelUpdateWithFlag(boolean flag) {
        // cancelUpdate sees the caller's flag; it is put back to true once cancelUpdate returns.
        restoreOnCancel = flag;
        int result = cancelUpdate();
        restoreOnCancel = true;
        return result;
    }

    public int unload() {
        int previousFlags = getDefaultState();
        int ret = 0;
        // The reporter is started with ret on success. On failure it logs the exception and is set
        // to null, so the finally block does not start it a second time. If logException itself
        // throws, the finally block starts it with errorResult.
        CommandLogger reporter = new CommandLogger(3, false, 2);
        TraceManager.TraceToken commandFile = tracer.newCommand(2);
        SDKLogger.writeLog("UP", "unload start.");
        int errorResult = -1;

        try {
            if (instance == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            } else {
                // Add-on licenses and the last update result are cleared on every unload attempt,
                // before the state is checked.
                addOnLicenses = null;
                lastUpdateResult = -1;
                previousFlags = getFlags();

                // Already idle: only the flags and instance are reset, and engineManager stays
                // set.
                if (isIdleState()) {
                    setFlags(1025);
                    instance = null;
                    SDKLogger.writeLog("UP", "already unloaded.");
                } else {
                    // 66560 marks unloading while pending tasks are disposed, any held lock is
                    // released and their latch is awaited; only then are the tasks stopped.
                    setFlags(66560);
                    this.updateManager.disposeTasks();
                    this.updateManager.unlockIfNeeded();
                    this.waitForLatch(this.updateManager);
                    this.updateManager.stopTasks();

                    // A negative native status keeps the instance and engineManager, restores the
                    // earlier flags and returns -301.
                    if (engineManager.getLastStatus() < 0) {
                        this.updateFlags(previousFlags);
                        ret = -301;
                    } else {
                        setFlags(1025);
                        instance = null;
                        engineManager = null;
                    }

                    errorResult = ret;
                    SDKLogger.writeLog("UP", "unload done, result: " + ret);
                }
            }
        } catch (Throwable ex) {
            try {
                SDKLogger.writeLog("UP", "unload error. " + ex.toString());
                reporter.logException(ex);
                reporter = null;
                this.updateFlags(previousFlags);
                throw rethrow(ex);
            } finally {
                tracer.removeCommand(commandFile);
                if (reporter != null) {
                    reporter.start(errorResult);
                }
            }
        }
        tracer.removeCommand(commandFile);
        reporter.start(ret);
        return ret;
    }

    /**
     * The license is stored even when an instance already exists, but the rest runs once per live
     * instance under the class lock. A later call with a different license does not apply it until
     * the instance is cleared.
     */
    public static void initialize(Context context, String license) {
        try {
            if (SDKUtils.isBlank(license)) {
                throw new IllegalArgumentException("License cannot be empty.");
            } else {
                EngineUpdater.license = license;
                if (instance == null) {
                    synchronized (EngineUpdater.class) {
                        if (instance == null) {
                            // The trace command records the initialize step in the up directory
                            // and is deleted in the finally block, whether setup succeeds or not.
                            TraceManager.TraceToken key2File =
                                TraceManager.createCommand(0, getUpDirPath(context));

                            try {
                                instance = new EngineUpdater(context);
                                SDKVerify verify = new SDKVerify();

                                // Verification runs after construction, so the assets have already
                                // been copied. A failure clears instance and engineManager through
                                // reset before throwing.
                                if (!verify.verifyFiles(SDKVerify.updaterFiles)) {
                                    reset();
                                    throw new SDKVerify.IntegrityException("updater integrity check has failed.");
                                }

                                // load throws on most failures, so this check mainly covers
                                // its -300 return.
                                if (instance.load() < 0) {
                                    instance = null;
                                    throw new InstantiationException("Failed to load Updater.");
                                }

                                // applyLicense passes checkWorkRunnable only because load left the
                                // loaded state. A negative result goes to throwLicenseError, which
                                // unloads and always throws.
                                int ret = instance.applyLicense(license, context.getPackageName());

                                SDKLogger.writeLog("UP", "checkLicenseValidity result: " + ret);
                                if (ret < 0) {
                                    throwLicenseError(ret);
                                }

                                if (addOnLicenses != null) {
                                    ret = instance.applyAddOnLicenses(addOnLicenses, context.getPackageName());

                                    SDKLogger.writeLog("UP", "checkAddOnLicensesValidity result: " + ret);
                                    if (ret < 0) {
                                        throwLicenseError(ret);
                                    }
                                }

                                // The native session state becomes the initial operation flags;
                                // updateDomainInfoIfNeeded later sets or clears flag bits from the
                                // same call per add-on license.
                                ret = engineManager.getSessionState();
                                flagHandler.initFlags(context, ret);
                                SDKLogger.writeLog("UP", "operationFlag: 0x" + Integer.toHexString(ret).toUpperCase());
                            }  finally {
                                TraceManager.deleteCommand(key2File);
                            }
                        }
                    }
                }
            }
        } catch (Throwable error) {
            // Rethrown unchanged, so checked exceptions such as IOException reach the caller even
            // though the method declares none.
            throw rethrow(error);
        }
    }

    /**
     * Clears both singletons without unloading the native engine. initialize uses it when file
     * verification fails right after construction.
     */
    public static void reset() {
        instance = null;
        engineManager = null;
    }

    /**
     * Always throws. It unloads first, which may itself throw, then maps -1011, -1000, -1012, -23
     * and -401 to specific exceptions and any other code to an IOException carrying the code.
     */
    public static void throwLicenseError(int error) throws PatchRequiredException, IOException {
        instance.unload();
        instance = null;
        if (error == -1011) {
            throw new IllegalArgumentException("Invalid license number.");
        } else if (error == -1000) {
            throw new IllegalArgumentException("Invalid license number or package name.");
        } else if (error == -1012) {
            throw new IllegalArgumentException("Invalid code.prod file.");
        } else if (error == -23) {
            throw new IllegalArgumentException("Invalid code.prod file : this pkgName is not found");
        } else if (error == -401) {
            throw new PatchRequiredException("Invalid code.prod version. Updater Patch required.");
        } else {
            throw new IOException("Failed checkLicenseValidity(error: " + error + ").");
        }
    }

    public static EngineUpdater getInstance() {
        return instance;
    }

    /**
     * Accepts servers 1 through 5 inclusive; update and authenticate return -231 for anything
     * else.
     */
    public final boolean isValidAuthServer(int server) {
        return server >= 1 && server <= 5;
    }

    /**
     * The current network type must be at least the restricted option, and type 3 passes only when
     * the option is 0. For example, current 2 with option 1 is allowed, current 3 with option 1 is
     * refused, current 3 with option 0 is allowed, and current 0 with option 1 is refused.
     */
    public final boolean isNetworkAllowed(int currentNetwork, int restrictedNetwork) {
        if (currentNetwork < restrictedNetwork) {
            return false;
        } else {
            return currentNetwork != 3 || restrictedNetwork == 0;
        }
    }

    public static TraceManager getTracer(EngineUpdater updater) {
        return updater.tracer;
    }

    public static int getCheckRetryCount() {
        return checkRetryCount;
    }

    /**
     * Needs exactly one command file in the suarez command directory; zero or several files are
     * deleted and give -1. The single file supplies the process, thread and time of the last
     * command. It is deleted, and logs are collected only if logcat holds a fatal signal from that
     * process and thread.
     */
    public final int sendSuarezLogs(int version, int result) {
        File cmdDir = new File(suarezCmdPath);
        if (!cmdDir.exists() && !cmdDir.isDirectory()) {
            cmdDir.delete();
            return -1;
        } else {
            File[] cmdFiles = cmdDir.listFiles(TraceManager.COMMAND_FILE_FILTER);
            if (cmdFiles == null) {
                return -1;
            } else {
                int fileCount = cmdFiles.length;
                if (fileCount != 1) {
                    for (File file: cmdFiles) {
                        SDKUtils.deleteRecursively(file);
                    }

                    return -1;
                } else {
                    // Packs the report key: the version's low 8 bits go to bits 16 to 23,
                    // (MASK_LOW | 3) to the top byte and the result's low 16 bits to the bottom.
                    // With version 8 and result -1111, bits 16 to 23 are 0x08 and the low half is
                    // 0xFBA9.
                    int reportTarget = (version & 255) << 16 | (FaultReport.BitMasks.MASK_LOW | 3) << 24 | result & 0xffff;
                    String androidId = MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_ANDROID_ID);
                    if (androidId == null) {
                        return -1;
                    } else {
                        TraceManager.TraceToken commandFile = TraceManager.loadCommandFile(cmdFiles[0]);
                        if (commandFile == null) {
                            return -1;
                        } else {
                            int processId = commandFile.processId;
                            int threadId = commandFile.threadId;
                            long timeMillis = commandFile.timeMillis;
                            cmdFiles[0].delete();
                            return hasFatalSignal(processId, threadId)
                                    ? collectLogsWithRetry(logDirPath, reportTarget, androidId, timeMillis)
                                    : -1;
                        }
                    }
                }
            }
        }
    }

    // Scans the fatal logcat buffer for a "Fatal signal" line from the given process and thread.
    public final boolean hasFatalSignal(int pid, int tid) {
        // Threadtime lines start with the month-day and time, followed by the pid and tid captured
        // as groups 1 and 2. Only lines that also contain Fatal signal match.
        Pattern pattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*");
        // A pid or tid of 0 returns false without running logcat.
        if (pid != 0) {
            if (tid == 0) {
                return false;
            } else {
                InputStream isLog = null;
                InputStreamReader isrLog = null;
                BufferedReader brLog = null;

                try {
                    // -d dumps the current buffer and exits, so the read loop ends at the end of
                    // the output; *:F keeps only fatal-priority lines.
                    isLog = Runtime.getRuntime().exec("logcat -v threadtime -d *:F").getInputStream();
                    isrLog = new InputStreamReader(isLog);
                    brLog = new BufferedReader(isrLog);

                    String strLog;
                    while (true) {
                        if ((strLog = brLog.readLine()) == null) {
                            break;
                        }

                        Matcher m = pattern.matcher(strLog);
                        if (m.matches()) {
                            int logPid = Integer.parseInt(m.group(1));
                            int logTid = Integer.parseInt(m.group(2));
                            if (logPid == pid && logTid == tid) {
                                return true;
                            }
                        }
                    }
                    return false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                } finally {
                    SDKUtils.closeQuietly(isLog);
                    SDKUtils.closeQuietly(isrLog);
                    SDKUtils.closeQuietly(brLog);
                }
            }
        } else {
            return false;
        }
    }

    public static void reportCode(int status1, int status2, int determineCode) {
        // The code is sent as text with an SZ prefix, so determineCode 42 becomes SZ42.
        String determine = "SZ" + determineCode;
        AHLOHAClient.sendErrorLogWithMessage(3, status1, status2, determine);
    }

    public static void reportSdkStatus(int status1, int status2, int determineCode) {
        reportCode(status1, status2, determineCode);
    }

    /**
     * Every argument must be set (non-null or nonzero), otherwise the result is -15. The log
     * directory is emptied, then logcat writes fatal lines from startTime onward into a file named
     * target_id_time. The android id loses its first two characters, so target 5, id 0xabc and
     * time 1000 give 5_abc_1000.
     */
    public final int collectLogsWithRetry(String dirPath, int reportTarget, String androidId, long timeMillis) {
        DateFormat dateFormat = new SimpleDateFormat("MM-ddHH:mm:ss.SSS", Locale.US);
        if (dirPath != null && reportTarget != 0 && androidId != null && timeMillis != 0L) {
            try {
                File dir = new File(dirPath);
                if (!dir.exists() && !dir.isDirectory()) {
                    dir.delete();
                    return -1;
                } else {
                    File[] allFiles = dir.listFiles();
                    if (allFiles != null && allFiles.length != 0) {
                        for (File file: allFiles) {
                            SDKUtils.deleteRecursively(file);
                        }
                    }

                    // Formatted in the device's default time zone from the command file's
                    // timestamp.
                    String startTime = dateFormat.format(new Date(timeMillis));
                    String logCmd = String.format(Locale.US, "logcat -f %s%s -t %s *:F", dirPath,
                    String.format(Locale.US, "%d_%s_%d", reportTarget, androidId.substring(2), timeMillis), startTime);
                    Process logProcess = Runtime.getRuntime().exec(logCmd);
                    // The result is 0 once logcat exits, whatever its exit code.
                    logProcess.waitFor();
                    return 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        } else {
            return -15;
        }
    }

    /**
     * Runs in a TaskRunner task. It gives up with -1 when SUarez logging is off or five attempts
     * have been made. Otherwise it counts the attempt, waits five seconds and reads mass.dat from
     * the SUarez log directory (-251 if it is unreadable). For -1105 it appends the encoded client
     * conf, then sends the result under an android-id key.
     */
    public final int collectLogsWithRetry(int reportTarget, int determineCode) {
        TaskRunner taskRunner = new TaskRunner();
        return taskRunner.startTask(null, new TaskRunner.Task2() {
            @Override
            public int execute() {
                if (!getEngineInfo(EngineUpdater.this).isSuarezLogActive() || getLoadRetryCount() >= 5) {
                    return -1;
                }

                nextLoadRetry();

                try {
                    // An interrupted sleep is ignored and the upload simply goes ahead early.
                    Thread.sleep(5000);
                } catch (Exception ex) {}

                String filePathFlag = getLogDirPath() + File.separator + "mass.dat";
                byte[] result1 = readFileBytes(EngineUpdater.this, filePathFlag);
                if (result1 == null) {
                    return -251;
                }

                if (determineCode == -1105) {
                    filePathFlag = getSuarezDirPath() + File.separator
                            + "conf" + File.separator + "suarez.conf.client";
                    byte[] confBytes = getEngineManager().getBytes(filePathFlag);
                    if (confBytes == null) {
                        return -1;
                    }

                    confBytes = encodeConfBytes(EngineUpdater.this, confBytes);
                    if (confBytes == null) {
                        return -1;
                    }

                    // The combined buffer holds the mass.dat bytes followed by the encoded conf,
                    // which itself starts with its 4-byte length.
                    byte[] resultBytes = new byte[result1.length + confBytes.length];
                    System.arraycopy(result1, 0, resultBytes, 0, result1.length);
                    System.arraycopy(confBytes, 0, resultBytes, result1.length, confBytes.length);
                    result1 = resultBytes;
                }

                String logKey = buildLogKey(EngineUpdater.this, reportTarget, determineCode);
                // A missing stored android id gives -1 without sending anything.
                return logKey == null ? -1 : getErrorLogger(EngineUpdater.this)
                        .sendLog(result1, logKey);
            }

            @Override
            public void onResult(int result) {
            }
        }, null);
    }

    /**
     * Fills a sorted map from the native collectAuthInfo and registers it as the updater's
     * versions in EngineRegistry, together with engine info entry 2. A negative native result is
     * logged and returned without registering anything.
     */
    public int setEngineInfo() {
        TreeMap versionMap = new TreeMap();
        TraceManager.TraceToken commandFile = tracer.newCommand(21);
        SDKLogger.writeLog("UP", "setEngineInfo start.");

        try {
            this.checkWorkRunnable();
            int ret = engineManager.collectAuthInfo(versionMap);
            if (ret < 0) {
                SDKLogger.writeLog("UP", "setEngineInfo error, result: " + ret);
                return ret;
            }

            EngineRegistry.applyVersionMap(SDKManager.ENGINE_UP, versionMap, engineInfo.getUpdateInfo(2));
            SDKLogger.writeLog("UP", "setEngineInfo done.");
        } catch (Throwable throwable) {
            SDKLogger.writeLog("UP", "setEngineInfo error. " + throwable.toString());
            throw throwable;
        } finally {
            tracer.removeCommand(commandFile);
        }
        return 0;
    }

    @Override
    public int getMinApiLevel() {
        int minApiLevel;
        TraceManager.TraceToken commandFile = tracer.newCommand(4);
        SDKLogger.writeLog("UP", "getMaxSupportedAPILevel start.");

        try {
            this.checkWorkRunnable();
            // Returns EngineConfig.getMaxSdkInt for entry 2 at the updater version that
            // setEngineInfo registered during load.
            int engineVersion = EngineRegistry.getEngineVersion(SDKManager.ENGINE_UP);
            minApiLevel = engineInfo.getMaxSdkInt(2, engineVersion);
            SDKLogger.writeLog("UP", "getMaxSupportedAPILevel done, api level: " + minApiLevel);
        } catch (Throwable throwable) {
            SDKLogger.writeLog("UP", "getMaxSupportedAPILevel error. " + throwable.toString());
            throw throwable;
        } finally {
            tracer.removeCommand(commandFile);
        }
        return minApiLevel;
    }

    @Override
    public int getMaxApiLevel() {
        int maxApiLevel;
        TraceManager.TraceToken commandFile = tracer.newCommand(3);
        SDKLogger.writeLog("UP", "getMinSupportedAPILevel start.");

        try {
            this.checkWorkRunnable();
            // Returns EngineConfig.getMinSdkInt for entry 2 at the registered updater version.
            int engineVersion = EngineRegistry.getEngineVersion(SDKManager.ENGINE_UP);
            maxApiLevel = engineInfo.getMinSdkInt(2, engineVersion);
            SDKLogger.writeLog("UP", "getMinSupportedAPILevel done, api level: " + maxApiLevel);
        } catch (Throwable throwable) {
            SDKLogger.writeLog("UP", "getMinSupportedAPILevel error. " + throwable.toString());
            throw throwable;
        } finally {
            tracer.removeCommand(commandFile);
        }
        return maxApiLevel;
    }

    @Override
    public Map getResourceMap() {
        Map resourceMap = null;
        TraceManager.TraceToken commandFile = tracer.newCommand(5);

        try {
            this.checkWorkRunnable();
            // The map that setEngineInfo registered during load. Errors propagate, so a failed
            // check never returns null.
            resourceMap = EngineRegistry.getVersionMap(SDKManager.ENGINE_UP);
        } catch (Throwable throwable) {
            SDKLogger.writeLog("UP", "getVersionAll error. " + throwable.toString());
            throw throwable;
        } finally {
            tracer.removeCommand(commandFile);
        }
        return resourceMap;
    }

    /**
     * Throws unless the updater exists, is not forced, and is in the loaded state. Every native
     * query above calls this first.
     */
    private void checkWorkRunnable() {
        if (instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        } else if (isForced() || !isLoadedState()) {
            throw new IllegalStateException(
                    "Updater Context is not workRunnable. state: " + Integer.toHexString(getFlags()));
        }
    }

    public int update(UpdateConfig config, UpdateCallback callback) {
        // Null arguments throw before any trace command is opened. Two are opened after that:
        // updateTrace always closes on exit. defaultTrace stays open only when the start succeeds,
        // and the callback's onResult(int) then removes it.
        if (config == null) {
            throw new IllegalArgumentException("Invalid UpdateElement");
        } else if (callback == null) {
            throw new IllegalArgumentException("Invalid UpdateCallback");
        }

        boolean exception = false;
        int ret = -1;
        Context context = this.context;

        SDKManager.validateContext(context);
        TraceManager.TraceToken updateTrace = tracer.newCommand(30);
        TraceManager.TraceToken defaultTrace = tracer.newCommandWithType(8, 2);
        SDKLogger.writeLog("UP", "update called.");

        try {
            synchronized (this) {
                // State, network and auth server are checked under the instance lock. Each early
                // return yields a negative code that the finally block error-logs.
                this.checkWorkRunnable();
                int networkType = SDKUtils.getNetworkType(config.getContext());
                // networkDisconnected is -1. It is compared against whatever SDKUtils returns
                // when there is no connection.
                if (networkType == networkDisconnected) {
                    ret = -19;
                    SDKLogger.writeLog("UP", "network not connected.");
                    return ret;
                }

                SDKLogger.writeLog("UP", "current network : " + networkType);
                // -1001 when the current network type is below the config's option, or is type 3
                // while the option is nonzero.
                if (!isNetworkAllowed(networkType, config.getNetworkOption())) {
                    ret = -1001;
                    SDKLogger.writeLog("UP", "failed to get network option.");
                    return ret;
                }

                if (!isValidAuthServer(config.getAuthServer())) {
                    ret = -231;
                    SDKLogger.writeLog("UP", "Invalid auth server.");
                    return ret;
                }

                // UpdateTaskManager calls this callback later. Progress and the final outcome
                // reach the caller through main-looper handlers, never on the task's own thread.
                ret = this.updateManager.startUpdate(license, config, new UpdateCallback2() {
                    public TraceManager.TraceToken traceToken;

                    @Override
                    public void prepare() {
                        // Trace command 32 spans the running task; onResult(int) removes it.
                        traceToken =
                                EngineUpdater.getTracer(EngineUpdater.this).newCommand(32);
                    }

                    @Override
                    public void onProgress(int status, int progress, int current, int total, int state, int step) {
                        // A new main-looper Handler is made for each progress event, so
                        // UpdateCallback.onStatus always runs on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStatus(status, progress, current, total, state, step);
                            }
                        });
                    }

                    @Override
                    public int apply(int result) {
                        // Only a successful update refreshes state: the status holder first, then
                        // the config reload, EngineRegistry, domain info and finally the risk
                        // engines. The first nonzero step ends the chain and its code is returned.
                        // A failed update returns 0 here, and a missing EngineConfig returns -11.
                        if (result == 0) {
                            if (getStatusHolder(EngineUpdater.this) != null) {
                                getStatusHolder(EngineUpdater.this).refresh();
                            }

                            if (getEngineInfo(EngineUpdater.this) != null) {
                                int ret = getEngineInfo(EngineUpdater.this).reload();
                                if (ret == 0) {
                                    EngineRegistry.updateEngineInfo();
                                    ret = DomainInfoManager.refresh(EngineUpdater.getContext(EngineUpdater.this));
                                    if (ret == 0) {
                                        EngineUpdater.this.updateDomainInfo();
                                    }
                                }

                                return ret;
                            } else {
                                return -11;
                            }
                        } else {
                            return 0;
                        }
                    }

                    @Override
                    public void onResult(int result, Object resultInfo) {
                        LicenseInfo licenseInfo = (LicenseInfo) resultInfo;
                        Handler handler = new Handler(Looper.getMainLooper());
                        // -1111 reports the download count and then starts a background task that
                        // sends the last SUarez logs.
                        if (result == -1111) {
                            reportSdkStatus(8, result, licenseInfo.getDownloadCount());
                            retryAuthOperation(EngineUpdater.this, 8, result);
                        }

                        // -1033 is reported only when isUpdateBlocked is false and the remaining
                        // days are negative. The date sent is today plus those days, so -3 gives
                        // the date three days back in yyyyMMdd.
                        if (result == -1033 && !isPolicyBlocked(EngineUpdater.this)
                                && licenseInfo.getEffectiveRemainDays() < 0) {
                            reportLog(8, result, getLicense(),
                                    getDateString(EngineUpdater.this, licenseInfo.getEffectiveRemainDays()));
                        }

                        if (result == -1101) {
                            reportLog(8, result, "H" + licenseInfo.getHttpStatusCode() + "C" + licenseInfo.getCurlErrorCode(),
                                    getDateString(EngineUpdater.this, licenseInfo.getEffectiveRemainDays()));
                        }

                        if (result == -1117) {
                            reportLog(8, result, "H" + licenseInfo.getHttpStatusCode() + "C" + licenseInfo.getCurlErrorCode(),
                                    getDateString(EngineUpdater.this, licenseInfo.getEffectiveRemainDays()));
                        }

                        // Codes 0 and 2 are not error-logged; every other code, positive ones
                        // included, is sent to AHLOHAClient.
                        if (result != 0 && result != 2) {
                            AHLOHAClient.sendErrorLogWithMessage(3, 8, result, config.getTruncatedName(20));
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On the main thread any code of 0 or more is a success. -1031,
                                // -100 and -102 all become onCancel(-1031). Every other negative
                                // code, -3017 and -401 included, is a failure carrying its own
                                // code.
                                int code = result;
                                if (code >= 0) {
                                    callback.onSuccess(code, licenseInfo);
                                    return;
                                }

                                if (code != -1031 && code != -100 && code != -102) {
                                    if (code != -3017 && code != -401) {
                                        callback.onFailure(code, licenseInfo);
                                        return;
                                    }

                                    callback.onFailure(code, licenseInfo);
                                    return;
                                }

                                callback.onCancel(-1031, licenseInfo);
                            }
                        });
                    }

                    @Override
                    public void onRetry(int status) {
                        // Starts the background mass.dat upload with report target 8.
                        collectLogs(EngineUpdater.this, 8, status);
                    }

                    @Override
                    public void onResult(int status) {
                        ArrayList checkInfos = new ArrayList();
                        // Recorded before anything else so checkEngineAvailability reads this
                        // status once the task's latch opens.
                        setLastUpdateResult(status);
                        if (status == -1105) {
                            restoreSuarezConf(EngineUpdater.this,
                                    getSuarezConfBackUpPath(), getSuarezDirPath());
                        }

                        SDKLogger.writeLog("UP", "update done. result: " + status);
                        getTracer(EngineUpdater.this).removeCommand(this.traceToken);

                        // After a successful update with a root-check engine present, a
                        // synchronous hooking check runs with flags 268435472. Its result and the
                        // first rule ID are logged and nothing else.
                        if (status == 0 && RootCheckEngine.getCurrentInstance() != null) {
                            RootCheckRequest.RootCheckRequestBuilder requestBuilder = new RootCheckRequest
                                    .RootCheckRequestBuilder(EngineUpdater.this.getContext())
                                    .addFlags(268435472);
                            int hookingRuleID = 0;
                            RootCheckRequest checkRequest = requestBuilder.setAsync(false).build();
                            int hookingResult = RootCheckEngine.getCurrentInstance().checkSynchronously(checkRequest, checkInfos);
                            if (checkInfos.size() > 0) {
                                RootCheckInfo checkInfo = (RootCheckInfo) checkInfos.get(0);
                                if (checkInfo != null) {
                                    hookingRuleID = checkInfo.getRuleID();
                                }
                            }

                            SDKLogger.writeLog("UP", "hookiong result check, result: " + hookingResult + " ruleID = " + hookingRuleID);
                        }

                        // Removes the trace that update left open after a successful start.
                        getTracer(EngineUpdater.this).removeCommand(defaultTrace);
                    }

                    @Override
                    public void onCancelled(int reason) {
                        // 0 and -1052 are not reported as cancellation errors.
                        if (reason != 0 && reason != -1052) {
                            AHLOHAClient.sendErrorLogWithMessage(3, 9, reason, config.getTruncatedName(20));
                        }
                    }
                });
            }

            // Add-on licenses are re-authenticated after startUpdate returns, whatever its result,
            // outside the lock; the early returns above skip this.
            updateDomainInfoIfNeeded(config.getContext());
        } catch (Throwable error) {
            SDKLogger.writeLog("UP", "update call error. " + error.toString());
            AHLOHAClient.sendExceptionReportWithMessage(3, 8, error, config.getTruncatedName(20));
            exception = true;
            throw rethrow(error);
        } finally {
            // Only nonzero returns without an exception are error-logged here, since the catch
            // block has already sent an exception report.
            if (!exception && ret != 0) {
                AHLOHAClient.sendErrorLogWithMessage(3, 8, ret, config.getTruncatedName(20));
            }

            // defaultTrace is removed here for any nonzero ret, because only a successful start
            // hands it to the callback.
            if (ret != 0) {
                tracer.removeCommand(defaultTrace);
            }

            tracer.removeCommand(updateTrace);
        }
        return ret;
    }

    /**
     * An update is requested only when updateManager is null, with network option 0 and the stable
     * option. The call then waits on the manager's latch and checks lastUpdateResult: 0 or 2 pass;
     * -3017 is returned only to the call whose state holds pendingState; everything else,
     * including any exception, gives -28.
     */
    public int checkEngineAvailability(int countryCode, BaseEngine engine, int state) {
        try {
            if (this.updateManager == null) {
                UpdateConfig config = (new UpdateConfig.Builder(this.context)).setCountryCode(countryCode)
                        .setNetworkOption(0).setStableOption(true).build();
                int ret = update(config, new UpdateCallback() {
                    @Override
                    public void onStatus(int status, int progress, int current, int total, int state, int step) {
                    }

                    @Override
                    public void onFailure(int processId, LicenseInfo licenseInfo) {
                    }

                    @Override
                    public void onCancel(int processId, LicenseInfo licenseInfo) {
                    }

                    @Override
                    public void onSuccess(int processId, LicenseInfo licenseInfo) {}
                });
                // -3 is also accepted as a start result, but only 0 claims pendingState for this
                // state.
                if (ret != 0 && ret != -3) {
                    return -28;
                }

                if (ret == 0) {
                    this.setPendingState(state);
                }

                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                }
            }

            this.waitForLatch(this.updateManager);
            if (lastUpdateResult != 0 && lastUpdateResult != 2) {
                if (state == this.pendingState) {
                    if (lastUpdateResult == -3017) {
                        return -3017;
                    }

                    return -28;
                }

                return -28;
            }

            // Even after a good update, an engine whose getMinApiLevel is below the device SDK
            // level gives -28.
            if (engine.getMinApiLevel() < Build.VERSION.SDK_INT) {
                return -28;
            }

            return 0;
        } catch (Exception ex) {
            return -28;
        } finally {
            // The claim is released only when it is this call's state, so a concurrent call with
            // another state keeps its own.
            if (state == this.pendingState) {
                this.pendingState = -1;
            }

        }
    }

    /**
     * The first caller wins: the state is stored only while pendingState is -1. Being
     * synchronized, two callers cannot both claim it.
     */
    public final synchronized void setPendingState(int state) {
        if (this.pendingState == -1) {
            this.pendingState = state;
        }
    }

    public static CrashLogSender getLogCollector(EngineUpdater updater) {
        return updater.logCollector;
    }

    /**
     * Copies requiredFiles from redDir to blueDir; callers pass the backup directory first in
     * order to roll back.
     */
    public static void restoreSuarezConf(EngineUpdater updater, String redDir, String blueDir) {
        updater.copyConfFiles(redDir, blueDir);
    }

    /**
     * Unzips an asset archive into targetDirPath. Entries whose file already exists with the
     * entry's size are skipped, and every written file gets the entry's time. Any failure deletes
     * the whole target directory and rethrows, so no partial extraction is left.
     */
    public final void extractAssets(String targetDirPath, String assetPath) throws IOException {
        boolean failed = false;
        File targetDir = new File(targetDirPath);
        String canonicalPath = targetDir.getCanonicalPath();
        byte[] buffer = new byte[1024];
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            inputStream = this.context.getAssets().open(assetPath);
            zipInputStream = new ZipInputStream(inputStream);

            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String fileName = canonicalPath + File.separator + entry.getName();
                File file = new File(fileName);
                // An entry whose canonical path leaves the target directory, such as ../x, throws
                // SecurityException.
                if (!file.getCanonicalPath().startsWith(canonicalPath)) {
                    throw new SecurityException("zip path traversal vulnerability found!");
                }

                if (entry.isDirectory()) {
                    if (!file.exists() && !file.mkdirs()) {
                        throw new IOException("Failed mkdirs(" + fileName + ")");
                    }
                    continue;
                }

                long modifyTime = entry.getTime();
                // The entry time is formatted in the device zone and parsed back as +0900, which
                // shifts it by the zone's offset from UTC+9. On a UTC device 12:00 becomes 03:00
                // UTC, nine hours earlier. If parsing fails, the raw entry time is kept.
                String date = formatter.format(new Date(modifyTime)) + " +0900";

                try {
                    modifyTime = parser.parse(date).getTime();
                } catch (ParseException e) {
                }

                // Only the length is compared, not the time, so an existing file with the same
                // length is left as it is.
                if (file.exists() && file.length() == entry.getSize()) {
                    zipInputStream.closeEntry();
                    continue;
                }

                if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                    throw new IOException("Failed mkdirs(" + fileName + ")");
                }

                fileOutputStream = new FileOutputStream(file);
                long entrySize = entry.getSize();
                long nRead = 0L;

                int len;
                while ((len = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    nRead += len;
                }

                if (entrySize != nRead) {
                    throw new IOException("Failed to copy file(" + fileName + ")");
                }

                // The written file must take the entry time; failing to set it counts as a failed
                // extraction.
                if (!file.setLastModified(modifyTime)) {
                    throw new IOException("Failed to set modified time(" + fileName + ")");
                }

                zipInputStream.closeEntry();
                fileOutputStream.close();
            }
        } catch (Throwable exception) {
            SDKLogger.writeLog("UP", "setupSuarez error. " + exception.toString());
            failed = true;
            throw exception;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException ex) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                }
            }

            if (failed && targetDir.exists()) {
                SDKUtils.deleteRecursively(targetDir);
            }
        }
    }

    /**
     * Copies libupdater_.so to libupdater.so unless the target already matches in timestamp and
     * length. The copy takes the source's timestamp, so the next construction skips it. A missing
     * source throws, and on an IOException a partly written target is deleted.
     */
    public final void copyUpdaterLib(File underscoreFile, File rawFile) throws IOException {
        boolean exception = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            if (!underscoreFile.exists()) {
                throw new IOException("Underscore file is not exists");
            } else {
                long underscoreModTime = underscoreFile.lastModified();
                if (rawFile.exists() && rawFile.lastModified() == underscoreModTime && rawFile.length() == underscoreFile.length()) {
                   return;
                } else {
                    inputStream = new FileInputStream(underscoreFile);
                    outputStream = new FileOutputStream(rawFile);
                    if (!SDKUtils.copyStream(inputStream, outputStream)) {
                        throw new IOException("Failed to copy file");
                    } else if (!rawFile.setLastModified(underscoreModTime)) {
                        throw new IOException("Failed to set modified time");
                    }
                }
            }
        } catch (IOException ex) {
            exception = true;
            throw ex;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }

            if (exception && rawFile.exists()) {
                SDKUtils.deleteRecursively(rawFile);
            }
        }
    }

    /**
     * Copies code.prod from assets next to the library. An IllegalArgumentException from SDKUtils
     * becomes an IOException, so the constructor fails.
     */
    public final void copyCodeProd() throws IOException {
        String destinationPath = context.getFilesDir() + ENGINE_DIR_SUFFIX + "code.prod";

        try {
            SDKUtils.copyAssetFile(this.context, codeProdPath, destinationPath, 0L);
        } catch (IllegalArgumentException e) {
            throw new IOException("code.prod file copy failed");
        }
    }

    /**
     * For each requiredFiles entry present under sourceDir, the file is copied when the
     * destination is missing or differs in length or timestamp, and the copy is stamped with the
     * source time. Missing sources are skipped. Errors are printed rather than thrown, and then
     * every required file in destDir is deleted.
     */
    public final void copyConfFiles(String sourceDir, String destDir) {
        boolean failed = false;
        byte[] buffer = new byte[1024];
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File destDirFile = new File(destDir);
            if (!destDirFile.exists() && !destDirFile.mkdirs()) {
                throw new IOException("Failed mkdirs(" + destDir + ")");
            }

            String[] requiredFiles = EngineUpdater.requiredFiles;
            int requiredFilesLength = requiredFiles.length;

            for (int requiredFileIdx = 0; requiredFileIdx < requiredFilesLength; ++requiredFileIdx) {
                String requiredFile = requiredFiles[requiredFileIdx];
                String sourceDirCopyPath = sourceDir + File.separator + requiredFile;
                String destDirCopyPath = destDir + File.separator + requiredFile;
                File sourceFile = new File(sourceDirCopyPath);
                File destinationFile = new File(destDirCopyPath);
                if (sourceFile.exists()) {
                    long sourceFileLength = sourceFile.length();
                    long destinationFileLength = destinationFile.length();
                    outputStream = null;
                    long sourceLastModified = sourceFile.lastModified();
                    long destinationLastModified = destinationFile.lastModified();
                    if (!destinationFile.exists() || sourceFileLength != destinationFileLength || sourceLastModified != destinationLastModified) {
                        if (!destinationFile.getParentFile().exists() && !destinationFile.getParentFile().mkdirs()) {
                            throw new IOException("Failed mkdirs(" + destDirCopyPath + ")");
                        }

                        inputStream = new FileInputStream(sourceFile);
                        outputStream = new FileOutputStream(destinationFile);
                        long inputStreamReadLen = 0L;

                        int bufferSize;
                        while ((bufferSize = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bufferSize);
                            inputStreamReadLen += bufferSize;
                        }

                        // A read total that differs from the length taken before copying means the
                        // source changed or was cut off mid-copy.
                        if (sourceFileLength != inputStreamReadLen) {
                            throw new IOException("Failed to copy file(" + destDirCopyPath + ")");
                        }

                        if (!destinationFile.setLastModified(sourceLastModified)) {
                            throw new IOException("Failed to set modified time(" + destDirCopyPath + ")");
                        }

                        SDKUtils.closeQuietly(inputStream);
                        inputStream = null;
                        SDKUtils.closeQuietly(outputStream);
                    }
                }
            }

        } catch (Exception ex) {
            failed = true;
            ex.printStackTrace();
        } finally {
            SDKUtils.closeQuietly(inputStream);
            SDKUtils.closeQuietly(outputStream);

            if (failed) {
                for (String requiredFile : EngineUpdater.requiredFiles) {
                    String destDirCopyPath = destDir + File.separator + requiredFile;
                    File destinationFile = new File(destDirCopyPath);
                    if (destinationFile.exists()) {
                        SDKUtils.deleteRecursively(destinationFile);
                    }
                }
            }
        }
    }

    /**
     * Each construction empties and recreates the suarez command directory, so sendSuarezLogs only
     * sees command files written after construction. The log directory is created only if it is
     * missing. mkdir creates a single level, and errors are printed and swallowed.
     */
    public final void prepareDirs() {
        try {
            File suarezCmdPathDir = new File(suarezCmdPath);
            if (suarezCmdPathDir.exists()) {
                SDKUtils.deleteRecursively(suarezCmdPathDir);
                suarezCmdPathDir.mkdir();
            } else {
                suarezCmdPathDir.mkdir();
            }

            File suarezLogPathDir = new File(logDirPath);
            if (!suarezLogPathDir.exists()) {
                suarezLogPathDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int nextLoadRetry() {
        // Post-increment: returns the count before adding one.
        return loadRetryCount++;
    }

    /**
     * Returns null for a missing or empty file, for any read error, or when the total read differs
     * from the file length.
     */
    public final byte[] readFileBytesInternal(String filePath) {
        File targetFile = new File(filePath);
        FileInputStream fileInputStream = null;
        try {
            if (!targetFile.exists()) {
                return null;
            } else {
                long length = targetFile.length();
                if (length <= 0) {
                    return null;
                } else {
                    byte[] result = new byte[(int) length];
                    fileInputStream = new FileInputStream(targetFile);

                    int offset = 0;
                    int read;
                    while ((read = fileInputStream.read(result)) != -1) {
                        offset += read;
                    }

                    if (offset != length) {
                        return null;
                    }

                    return result;
                }
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    public static String getLogDirPath() {
        return logPath;
    }

    public static EngineStatus getStatusHolder(EngineUpdater updater) {
        return updater.statusHolder;
    }

    public static EngineConfig getEngineInfo(EngineUpdater updater) {
        return updater.engineInfo;
    }

    public static Context getContext(EngineUpdater updater) {
        return updater.context;
    }

    /**
     * Today moved by days, in yyyyMMdd. On the 10th of a month, -3 gives the 7th and 25 rolls into
     * the next month; a failure returns null.
     */
    public final String makeDateStringFromToday(int days) {
        try {
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, days);
            String date = format.format(calendar.getTime());
            return date;
        } catch (Throwable exception) {
            SDKLogger.writeLog("UP", "makeDateStringFromToday fail : " + exception.getMessage());
            return null;
        }
    }

    public final String makeAndroidIdLogKey(int reportTarget, int determineCode) {
        // Same packing as sendSuarezLogs, with reportTarget in bits 16 to 23 and the low 16 bits
        // of determineCode at the bottom; target 8 with code -1105 gives a low half of 0xFBAF. The
        // key adds the stored android id minus its first two characters and the current time.
        int calcFlag = (3 | FaultReport.BitMasks.MASK_LOW) << 24 | (reportTarget & 255) << 16 | determineCode & '\uffff';
        String androidId = MetadataManager.getStringValue(MetadataManager.ID.METADATA_ID_ANDROID_ID);
        if (androidId == null) {
            return null;
        } else {
            String key = String.format(Locale.US, "%d_%s_%d", calcFlag, androidId.substring(2), System.currentTimeMillis());
            return key;
        }
    }

    public final int applyAddOnLicenses(String[] addOnLicenses, String pkgName) {
        // Passes checkWorkRunnable first, so it works only between a successful load and unload;
        // the native return comes back unchanged.
        this.checkWorkRunnable();
        int result = engineManager.initialize(addOnLicenses, pkgName);
        return result;
    }

    public final int applyLicense(String license, String pkgName) {
        // Same precondition as applyAddOnLicenses. A negative native code sends initialize into
        // throwLicenseError.
        this.checkWorkRunnable();
        int result = engineManager.setLicense(license, pkgName);
        return result;
    }

    public static String getLicense() {
        return license;
    }

    public static int setLastUpdateResult(int result) {
        // Returns its argument so callers can store and use the status in one expression.
        lastUpdateResult = result;
        return result;
    }

    public static int nextCheckRetry() {
        return checkRetryCount++;
    }

    /**
     * Reloads engine info for the antivirus and root-check engines that exist and report risk
     * flags. Failures are logged and swallowed, so the update callback's apply keeps its own code.
     */
    public void updateDomainInfo() {
        try {
            AntiVirus antiVirus = AntiVirus.currentInstance();
            RootCheckEngine rootCheckEngine = RootCheckEngine.getCurrentInstance();

            if (antiVirus != null && antiVirus.hasRiskFlags()) {
                antiVirus.loadEngineInfo();
            }

            if (rootCheckEngine != null && rootCheckEngine.hasRiskFlags()) {
                rootCheckEngine.setEngineInfo();
            }
        } catch (IllegalStateException ex) {
            SDKLogger.writeLog("UP", "updateDomainInfo error. " + ex.toString());
        } catch (Throwable throwable) {
            SDKLogger.writeLog("UP", "updateDomainInfo error. " + throwable.toString());
        }
    }

    // Authenticates every add-on license and enables or disables its operation flags.
    public final void updateDomainInfoIfNeeded(Context context) {
        String[] licenses = EngineUpdater.addOnLicenses;
        if (licenses != null) {
            for (String addOnLicense : licenses) {
                // Uses country code 82 and the engine root directory as the profile path. Each
                // license's outcome arrives later through the listener, not from this loop.
                authenticate(new AuthParams.Builder().setLicenseNum(addOnLicense).setProfileDirPath(getEngineRootDir(context))
                        .setCountryCode(82).build(), new ResultListener() {
                    @Override
                    public void onResult(int result, AuthParams authParams, AuthResult authResult) {
                        if (authParams != null && authResult != null) {
                            String licenseNum = authParams.getLicenseNum();
                            int authCode = authResult.getAuthResult();
                            int remainDays = authResult.getEffectiveRemainDays();
                            int availableDays = authResult.getRemainDays();
                            String profileDirPath = authResult.getProfileDirPath();
                            SDKLogger.writeAuxLog("UP", "[Authentication done: " + result + " ]");
                            SDKLogger.writeAuxLog("UP", "\u251c AuthResult: " + authCode);
                            SDKLogger.writeAuxLog("UP", "\u251c RemainDays: " + remainDays);
                            SDKLogger.writeAuxLog("UP", "\u251c AvailableDays: " + availableDays);
                            SDKLogger.writeAuxLog("UP", "\u2514 ProfileDirPath: " + profileDirPath);
                            // Only success or -1033 touch flags. With a nonzero session state,
                            // non-negative available days set those flag bits and negative days
                            // clear them.
                            if (result == 0 || result == -1033) {
                                SDKLogger.writeLog("UP",
                                        "addon license(" + licenseNum + "): authentication : ret:" + result + ", authResult:" + authCode
                                        + ", remainDays: " + remainDays + ", AvailableDays: " + availableDays);
                                if (getEngineManager() != null) {
                                    int flag = getEngineManager().getSessionState();
                                    if (flag != 0) {
                                        if (availableDays >= 0) {
                                            SDKLogger.writeLog("UP",
                                                    "addon license(" + licenseNum + ") enable flag : "
                                                    + String.format("0x%08x", Integer.valueOf(flag)));
                                            getFlagHandler().setFlag(context, flag);
                                            return;
                                        }

                                        SDKLogger.writeLog("UP",
                                                "addon license(" + licenseNum + ") disable flag : "
                                                + String.format("0x%08x", Integer.valueOf(flag)));
                                        getFlagHandler().clearFlag(context, flag);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows update's pattern: state and auth server are checked under the instance lock, and an
     * invalid server gives -231. Otherwise UpdateTaskManager starts authentication with an
     * UpdateCallbackAdapter, which removes defaultTrace after a successful start.
     * getLicenseNumber's result becomes the adapter's mode.
     */
    public int authenticate(AuthParams authParams, ResultListener listener) {
        if (authParams == null) {
            throw new IllegalArgumentException("Invalid AuthElement");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Invalid AuthCallback");
        }

        TraceManager.TraceToken authTrace = tracer.newCommand(34);
        TraceManager.TraceToken defaultTrace = tracer.newCommandWithType(10, 2);
        SDKLogger.writeLog("UP", "Authenticate called.");
        SDKLogger.writeLog("UP", "Authenticate license " + authParams.getLicenseNum());
        int ret = -1;
        boolean exception = false;

        try {
            synchronized (this) {
                this.checkWorkRunnable();
                if (!isValidAuthServer(authParams.getAuthServer())) {
                    ret = -231;
                    SDKLogger.writeLog("UP", "Invalid auth server.");
                } else {
                    int mode = getLicenseNumber(authParams.getLicenseNum());
                    ret = this.updateManager.startAuthentication(authParams,
                            new UpdateCallbackAdapter(this, authParams, listener, mode, defaultTrace));
                }
            }
        } catch (Throwable error) {
            SDKLogger.writeLog("UP", "Authenticate call error. " + error.toString());
            exception = true;
            // Unlike update, no exception report is sent; the throwable is passed on unchanged.
            throw error;
        } finally {
            if (!exception && ret != 0) {
                AHLOHAClient.sendErrorLogWithMessage(3, 10, ret, authParams.getShortName(20));
            }

            if (ret != 0) {
                tracer.removeCommand(defaultTrace);
            }

            tracer.removeCommand(authTrace);
        }
        return ret;
    }

    public int registerAlacPath(Context context, int level) {
        // Passes level and the alac directory under the engine root to writeOption and returns its
        // code.
        String alacPath = getEngineRootDir(context) + File.separator + "alac";
        int ret = EngineUpdater.engineManager.writeOption(level, alacPath);
        return ret;
    }

    public static String getActivationCode(String pkgName) {
        StringBuffer activationCodeBuffer = new StringBuffer();
        if (EngineUpdater.instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        } else {
            // The native getInfo fills the buffer; a nonzero return throws instead of returning a
            // partial code.
            int ret = engineManager.getInfo(pkgName, activationCodeBuffer);
            if (ret != 0) {
                throw new IllegalStateException("Fail to get activation code. (ret: " + ret + ")");
            } else {
                String activationCode = activationCodeBuffer.toString();
                return activationCode;
            }
        }
    }

    public static int getLicenseNumber(String pkgName) {
        if (EngineUpdater.instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        } else {
            // Returns the native verifyTarget result for the given string. authenticate passes the
            // license number here and uses the result as the adapter's mode, where 256 and 257
            // enable conf restore and retries.
            int licenseNum = engineManager.verifyTarget(pkgName);
            return licenseNum;
        }
    }

    public static String getExternalLogDirPath(Context context) {
        // Builds a per-package folder on external storage ending in log/; no directory is created
        // here.
        String externalLogPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "TelsaRix/SUarez/" + context.getPackageName() + File.separator + "log/";
        return externalLogPath;
    }

    public static String[] getSuarezSubDirs() {
        return suarezSubDirs;
    }

    public static String getSuarezDirPath() {
        return suarezDirPath;
    }

    public static String getSuarezConfBackUpPath() {
        return suarezConfBackUpPath;
    }

    public static EngineManagerWrapper getEngineManager() {
        return engineManager;
    }

    public static int sendLastSuarezLog(EngineUpdater updater, int reportTarget, int determineCode) {
        return updater.sendSuarezLogs(reportTarget, determineCode);
    }

    public static int collectLogs(EngineUpdater updater, int recportTarget, int determineCode) {
        return updater.collectLogsWithRetry(recportTarget, determineCode);
    }

    public static boolean isPolicyBlocked(EngineUpdater updater) {
        return updater.isUpdateBlocked();
    }

    public static void reportSdkLog(int reportTarget, int determineCode, String message, String additionalErrInfo) {
        AHLOHAClient.sendErrorLogOnce(3, reportTarget, determineCode, message, upDirPath, additionalErrInfo);
    }

    public static void reportLog(int reportTarget, int determineCode, String message, String additionalErrInfo) {
        reportSdkLog(reportTarget, determineCode, message, additionalErrInfo);
    }

    public static byte[] encodeConfBytes(EngineUpdater updater, byte[] content) {
        return updater.encodeBytes(content);
    }

    public static String buildLogKey(EngineUpdater updater, int reportTarget, int determineCode) {
        return updater.makeAndroidIdLogKey(reportTarget, determineCode);
    }

    public static int getLoadRetryCount() {
        return loadRetryCount;
    }

    public static int retryAuthOperation(EngineUpdater updater, int reportTarget, int determineCode) {
        return updater.retryAuthOperation(reportTarget, determineCode);
    }

    public static LogSender getErrorLogger(EngineUpdater updater) {
        return updater.errorLogger;
    }

    public static byte[] readFileBytes(EngineUpdater updater, String filePath) {
        return updater.readFileBytesInternal(filePath);
    }

    public static String getDateString(EngineUpdater updater, int days) {
        return updater.makeDateStringFromToday(days);
    }

    public static FlagHandler getFlagHandler() {
        return flagHandler;
    }

    // Prefixes the content with its length and obfuscates it with a rolling key.
    public final byte[] encodeBytes(byte[] content) {
        int contentLen = content.length;

        try {
            byte[] result = new byte[contentLen + 4];
            // The first four bytes come from SDKUtils.intToBytes of the content length. A null
            // content throws before the try block.
            byte[] lengthBytes = SDKUtils.intToBytes(contentLen);
            System.arraycopy(lengthBytes, 0, result, 0, 4);
            long key = 1252L;

            for (int i = 0; i < contentLen; ++i) {
                // Each byte is XORed with bits 8 to 15 of the key, then the key advances from the
                // written byte as ((out & 255) + key) * 52845 + 22719, kept to 32 bits. With the
                // start key 1252, key >> 8 is 4, so a first input byte 0x41 becomes 0x45.
                byte data = (byte) ((int) ((long) content[i] ^ key >> 8));
                result[i + 4] = data;
                key = ((long) (data & 255) + key) * 52845L + 22719L & 4294967295L;
            }

            return result;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * True while the auth ignore date from EngineConfig has not expired. An
     * IllegalArgumentException counts as not blocked.
     */
    public final boolean isUpdateBlocked() {
        try {
            String ignoreDate = this.engineInfo.getAhlohaAuthIgnoreDate();
            boolean isExpired = this.engineInfo.isExpired(ignoreDate);
            boolean result = !isExpired;
            return result;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * Runs in a TaskRunner task and first sends the last SUarez fatal-signal logs. The crash log
     * is sent as well only when that step returns 0, crash logging is active and fewer than five
     * crash sends have happened in the process. The task's status is the code of the last step
     * run.
     */
    public final int retryAuthOperation(int reportTarget, int determineCode) {
        int result;
        TaskRunner taskRunner = new TaskRunner();
        result = taskRunner.startTask(null, new TaskRunner.Task2() {
            @Override
            public void onResult(int result) {
            }

            @Override
            public int execute() {
                int status = sendLastSuarezLog(EngineUpdater.this, reportTarget, determineCode);
                if (status == 0 &&
                        getEngineInfo(EngineUpdater.this).isSuarezCrashLogActive() &&
                        getCheckRetryCount() < 5) {
                    nextCheckRetry();
                    status = getLogCollector(EngineUpdater.this).sendCrashLog();
                }

                return status;
            }
        }, null);
        return result;
    }

    /**
     * UpdateCallbackAdapter compares its mode against STATE_ALPHA and STATE_BETA to decide on conf
     * restore and retries.
     */
    public abstract static class UpdateModes {
        public static int STATE_ALPHA = 256;
        public static int STATE_BETA = 257;
        public static int STATE_GAMMA = 512;
    }

    public abstract static class StateFlags {
        public static int STATE_IDLE = 0;
        public static int STATE_ACTIVE = 3;
    }

    @Override
    public String getCommandHistoryDir() {
        // The same up directory under the command dir that initialize traces into.
        return getUpDirPath(getContext());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
