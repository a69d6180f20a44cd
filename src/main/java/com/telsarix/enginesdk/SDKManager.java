package com.telsarix.enginesdk;

import android.content.Context;

import com.telsarix.enginesdk.av.EngineManagerWrapper;
import com.telsarix.enginesdk.av.FileScanTarget;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.MalwareInfo;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Entry point of the engine SDK. initialize() checks the licence key with the engine, sets up
 * the integrity paths and keeps the one instance; getEngine() creates an engine on first use
 * (1 = AntiVirus, 2 = RootCheckEngine, 3 = EngineUpdater), where the engine's own integrity check
 * may refuse it.
 */
public class SDKManager {
    public static final String TAG = "SDKManager";
    public static final int ENGINE_AV = 1;
    public static final int ENGINE_RC = 2;
    public static final int ENGINE_UP = 3;

    public static volatile SDKManager instance = null;
    /**
     * Null until initialize() runs. EngineConfig.getInstance() builds its ini path from it.
     */
    public static Context appContext = null;

    public final Context context;
    public final String licenseKey;

    public SDKManager(Context context, String licenseKey) {
        this.context = context;
        this.licenseKey = licenseKey;
    }

    public static Context getContext() {
        return appContext;
    }

    /** Throws IllegalStateException while initialize() has not succeeded. */
    public static SDKManager getInstance() {
        SDKManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("SDKManager is not initialized");
        }
        return manager;
    }

    public static void validateContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
    }

    /**
     * The licence key is checked by the updater engine first (EngineUpdater.initialize: integrity
     * check, then licence); a refusal leaves the SDK uninitialized and is thrown to the caller.
     */
    public static synchronized void initialize(Context context, String key) {
        validateContext(context);
        // Once one call has succeeded, later calls are ignored, even with a different key.
        if (instance != null) {
            return;
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("license key cannot be empty.");
        }
        // The application context is kept so that an Activity passed in is not held.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Set before anything below runs, so config reads during setup find the ini. It stays set
        // even if the licence check throws.
        appContext = app;
        SDKVerify.initPaths(app, EngineManagerWrapper.getAbiName());
        EngineUpdater.initialize(app, key);
        AHLOHAClient.initialize(key);
        // Assigned last, so a refused key leaves getInstance() throwing and a later initialize()
        // can try again.
        instance = new SDKManager(app, key);
    }

    /** Creates (first call) and returns the engine; a refused engine is thrown as it was refused. */
    public BaseEngine getEngine(int engineType) {
        switch (engineType) {
            case ENGINE_AV:
                AntiVirus.create(context);
                return AntiVirus.getInstance();
            case ENGINE_RC:
                RootCheckEngine.initialize(context);
                return RootCheckEngine.getInstance();
            case ENGINE_UP:
                EngineUpdater.initialize(context, licenseKey);
                return EngineUpdater.getInstance();
            default:
                throw new IllegalArgumentException("unknown engine " + engineType);
        }
    }

    /** Versions of the loaded engine libraries, by library name. */
    public Map<String, String> getEngineVersions() {
        Map<String, String> versions = new TreeMap<>();
        versions.put("libEngineManager.so", getEngineVersion());
        return versions;
    }

    public static String getEngineVersion() {
        return com.telsarix.enginesdk.update.EngineManagerWrapper.getNativeVersion();
    }

    /**
     * Installs engine files that an update left in place: the engines are released and the AV
     * engine is loaded again from the new files (with its integrity check). 0 or -1 goes to callback.
     */
    public void installEngine(final ResultCallback callback) {
        int ret;
        // The engines are released first so the AV engine is loaded again from the newly placed
        // files.
        unloadEngines();
        try {
            ret = getEngine(ENGINE_AV) != null ? 0 : -1;
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "installEngine failed " + e);
            ret = -1;
        }
        if (callback != null) {
            callback.onResult(ret);
        }
    }

    /** Diagnostic commands run on the root-check engine. */
    public int submitDiagnostic(DiagnosticOptions options) {
        return ((RootCheckEngine) getEngine(ENGINE_RC)).runEngineCommand(options);
    }

    public static JSONObject collectDeviceInfo(Context context) {
        validateContext(context);
        return DeviceInfoReporter.collectDeviceInfo(context);
    }

    /** Releases the engines; callback gets 0 when done. */
    public void unload(ResultCallback callback) {
        unloadEngines();
        if (callback != null) {
            callback.onResult(0);
        }
    }

    public static void unloadEngines() {
        AntiVirus av = AntiVirus.getInstance();
        if (av != null) {
            av.release();
        }
        RootCheckEngine rc = RootCheckEngine.getInstance();
        if (rc != null) {
            rc.releaseEngine();
        }
    }

    public static void prepareShutdown(Context context) {
        unloadEngines();
        AHLOHAClient.shutdown();
    }

    public static void reload(Context context) {
        EngineConfig.getInstance().reload();
    }

    /** 0 when the SDK is initialized and the AV engine loads, else the negative cause. */
    public static int ensureEngineReady(Context context) {
        SDKManager manager = instance;
        if (manager == null) {
            // -17 means initialize() has not succeeded.
            return -17;
        }
        try {
            return manager.getEngine(ENGINE_AV) != null ? 0 : -1;
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "engine not ready " + e);
            return -1;
        }
    }

    public static long computeCrc(byte[] data) {
        // The CRC-32 value is unsigned, 0 to 2^32 - 1, held in a long.
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** The first 8 bytes of the SHA-256 digest, big-endian. */
    public static long computeHash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            long value = 0;
            for (int i = 0; i < 8; i++) {
                // Masking with 0xff stops negative bytes from sign-extending. Digest bytes 01 02
                // 03 04 05 06 07 08 give 0x0102030405060708.
                value = (value << 8) | (digest[i] & 0xff);
            }
            return value;
        } catch (Exception e) {
            // 0 is returned on failure, though 0 can also be a real hash.
            return 0;
        }
    }

    /** Cloud results are logged when the engine's log activation asks for it. */
    public void handleScanResult(ListScanElement element, ListScanResult result) {
        // Only the exact flag value 1 turns this logging on.
        if (EngineConfig.getInstance().getLogActivationFlag() == 1) {
            SDKLogger.writeAuxLog(TAG, "cloud scan result : " + result.getDetectedCount() + "/" + result.getTotalCount());
        }
    }

    public void onStoreScanResult(ListScanElement element, ListScanResult result) {
        handleScanResult(element, result);
    }

    public void handleAdsTarget(FileScanTarget target, MalwareInfo info) {
        if (EngineConfig.getInstance().getLogActivationFlag() == 1 && info != null) {
            SDKLogger.writeAuxLog(TAG, "ads target : " + info.getPkgName());
        }
    }
}
