/*
 * A Java facade over the "EngineManager" native library, which is loaded once when the class
 * initializes. Most public methods forward to one private native method and return its int or
 * array unchanged. setStringOption and getLastStatus add a fixed first argument, and
 * collectAuthInfo makes two native calls on the same map. A runtime type check limits construction
 * to three caller types, while the static getNativeVersion needs no instance.
 */
package com.telsarix.enginesdk.update;

import com.telsarix.enginesdk.up.CallbackInfo;

import com.telsarix.enginesdk.EngineUpdater;

import java.util.TreeMap;

public class EngineManagerWrapper {


    static {
        // If loading fails, class initialization throws UnsatisfiedLinkError, and every later use
        // of the class fails, including AuthParams construction.
        System.loadLibrary("EngineManager");
    }

    /**
     * @param WrapTarget an {@link EngineUpdater}, {@link UpdateTask} or {@link UpdateTaskManager}; any other type is rejected
     */
    public EngineManagerWrapper(Object WrapTarget) {
        // EngineUpdater and UpdateTaskManager must be the exact classes; any concrete subclass of
        // the abstract UpdateTask qualifies. A null target throws NullPointerException.
        if (WrapTarget.getClass() == EngineUpdater.class
                || WrapTarget instanceof UpdateTask
                || WrapTarget.getClass() == UpdateTaskManager.class) {
        } else {
            throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
        }

    }

    /**
     * Static, so it works without passing the constructor's type check; AuthParams relies on this
     * for its abi field.
     */
    public static String getNativeVersion() {
        return o();
    }

    private native static String o();

    public int getEngineState() {
        return bj();
    }

    private native int bj();

    public int initialize(String[] templocationlist, String targetPath) {
        return bg(templocationlist, targetPath);
    }

    private native int bg(String[] templocationlist, String targetpath);

    public int setLicense(String licenseNum, String profileDirPath) {
        return bf(licenseNum, profileDirPath);
    }

    private native int bf(String licenseNum, String temppath);

    public byte[] getBytes(String rtag) {
        return dscc(rtag);
    }

    private native byte[] dscc(String rtag);

    public int getInfo(String infoType, StringBuffer sb) {
        return by(infoType, sb);
    }

    private native int by(String infoType, StringBuffer sb);

    public int checkFile(String target) {
        return bn(target);
    }

    private native int bn(String target);

    public int getResultBuffer(StringBuffer ResultBuffer) {
        return bw(ResultBuffer);
    }

    private native int bw(StringBuffer ResultBuffer);

    public int verifyTarget(String targetPath) {
        return bv(targetPath);
    }

    private native int bv(String targetPath);

    public int getSessionState() {
        return bm();
    }
    private native int bm();

    public int getLastError() {
        return bo();
    }
    private native int bo();

    /**
     * The typed public parameter limits what reaches the native method, which accepts any Object;
     * processAuth and processUpdate do the same.
     */
    public int applyCallback(CallbackInfo callbackInfo) {
        return bk(callbackInfo);
    }
    private native int bk(Object callbackInfo);

    /**
     * The raw map goes to a generic native parameter without a check. The call with 5 always runs
     * first and its result is discarded; only the status from the call with 2 is returned.
     */
    public int collectAuthInfo(TreeMap treeMap) {
        s(5, treeMap);
        return s(2, treeMap);
    }

    private native int s(int collectCmd, TreeMap<String, String> treeMap);

    public int setIntOption(String ruid, int val) {
        return be(ruid, val);
    }
    private native int be(String ruid, int val);

    /**
     * Always passes 2 as the first native argument; getLastStatus likewise always passes 2.
     */
    public int setStringOption(String val) {
        return p(2, val);
    }
    private native int p(int ruid, String val);

    public int clearSetting(String target) {
        return bt(target);
    }
    private native int bt(String target);

    public int processAuth(AuthParams authParams, AuthResult authResult) {
        return bi(authParams, authResult);
    }
    private native int bi(Object authParams, Object authResult);

    public int processUpdate(UpdateConfig updateConfig, LicenseInfo licenseInfo) {
        return bh(updateConfig, licenseInfo);
    }
    private native int bh(Object updateConfig, Object licenseInfo);

    public int getLastStatus() {
        return q(2);
    }
    private native int q(int cmd);

    public int writeOption(int option, String newVal) {
        return wo(option, newVal);
    }
    private native int wo(int option, String newVal);

    @SuppressWarnings("unused")
    private native int ro(String locationName, StringBuffer ret);
    @SuppressWarnings("unused")
    private native int j(int option, StringBuffer newVal);
    @SuppressWarnings("unused")
    private native int t(int address);
    @SuppressWarnings("unused")
    private native int u(int address);
    @SuppressWarnings("unused")
    private native int v(int address);
}
