package com.telsarix.enginesdk.av;

import android.os.Build;

import com.telsarix.enginesdk.AntiVirus;

import java.util.Map;

/**
 * Java face of the AV part of the "EngineManager" native library. Each public method forwards to
 * one native entry point and returns its int code unchanged: 0 or more is success, a negative value
 * the engine's error. Only the AV engine and its list scan task may hold one.
 */
public class EngineManagerWrapper {
    private static native String nativeGetAbi();
    private native int nativeLoad(String libraryPath);
    private native int nativeUnload();
    private native int nativeReadVersion();
    private native int nativeGetEngineInfo(Map<String, String> versions);
    private native int nativeCancel();
    private native int nativeStopTasks();
    private native int nativeScanList(Object element, Object result);
    private native int nativeScanFile(Object target, Object info);
    private native int nativeProgress(Object result);
    private native int nativeNetworkType(int networkType);
    private native int nativeDetachFds(int[] fds);

    static {
        // Loaded once, when the class is first used; a missing library fails here with
        // UnsatisfiedLinkError, before any native method can run.
        System.loadLibrary("EngineManager");
    }

    public EngineManagerWrapper(Object owner) {
        // The exact class is compared, not instanceof, so subclasses of AntiVirus or ListScanTask
        // are refused as well.
        if (owner == null || (owner.getClass() != AntiVirus.class && owner.getClass() != ListScanTask.class)) {
            throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
        }
    }

    /** The ABI directory of the engine files; the device's first supported ABI when the engine names none. */
    public static String getAbiName() {
        String abi = nativeGetAbi();
        // An empty name counts as none, so the engine files are always looked up under some ABI
        // directory.
        if (abi == null || abi.isEmpty()) {
            abi = getSupportedAbi();
        }
        return abi;
    }

    public static String getSupportedAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // armeabi-v7a is used only when the platform reports no ABI at all.
        return abis != null && abis.length > 0 ? abis[0] : "armeabi-v7a";
    }

    public int loadEngine(String libraryPath) {
        return nativeLoad(libraryPath);
    }

    public int unloadEngine() {
        return nativeUnload();
    }

    public int readVersion() {
        return nativeReadVersion();
    }

    public int getEngineInfo(Map<String, String> versions) {
        return nativeGetEngineInfo(versions);
    }

    public int cancelScan() {
        return nativeCancel();
    }

    public int stopTasks() {
        return nativeStopTasks();
    }

    /**
     * scanList and runListScan go to the same native list scan and behave alike.
     */
    public int scanList(ListScanElement element, ListScanResult result) {
        return nativeScanList(element, result);
    }

    public int runListScan(ListScanElement element, ListScanResult result) {
        return nativeScanList(element, result);
    }

    /**
     * scanTarget and scanSingle go to the same native file scan and behave alike.
     */
    public int scanTarget(FileScanTarget target, MalwareInfo info) {
        return nativeScanFile(target, info);
    }

    public int scanSingle(FileScanTarget target, MalwareInfo info) {
        return nativeScanFile(target, info);
    }

    /**
     * Progress is handed back by filling result; the int is the status code, as for every other
     * call here.
     */
    public int fillScanProgress(ListScanResult result) {
        return nativeProgress(result);
    }

    public int onNetworkTypeChanged(int networkType) {
        return nativeNetworkType(networkType);
    }

    public int detachFds(int[] fds) {
        return nativeDetachFds(fds);
    }
}
