package com.telsarix.standin;

import com.telsarix.enginesdk.update.AuthResult;
import com.telsarix.enginesdk.update.EngineManagerWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.TreeMap;

/**
 * Stands in for the updater part of libEngineManager.so (update.EngineManagerWrapper's natives),
 * which does not exist here. The licence checks go to the licence server, whose stand-in refuses
 * every licence: setLicense, authentication and update answer -1033 (licence not valid), and no
 * operation flags are granted. The updater library itself is not there, so every other call
 * answers -300 (engine not loaded).
 */
@Implements(EngineManagerWrapper.class)
public class ShadowUpdateEngineManagerWrapper {
    public static final String VERSION = "1.0.0-standin";
    public static final int LICENSE_REFUSED = -1033;
    public static final int NOT_LOADED = -300;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String o() {
        return VERSION;
    }

    @Implementation
    protected int bj() {
        return 0; // engine state: idle
    }

    @Implementation
    protected int bg(String[] templocationlist, String targetpath) {
        return NOT_LOADED;
    }

    @Implementation
    protected int bf(String licenseNum, String temppath) {
        return LICENSE_REFUSED;
    }

    @Implementation
    protected byte[] dscc(String rtag) {
        return null;
    }

    @Implementation
    protected int by(String infoType, StringBuffer sb) {
        return NOT_LOADED;
    }

    @Implementation
    protected int bn(String target) {
        return NOT_LOADED;
    }

    @Implementation
    protected int bw(StringBuffer ResultBuffer) {
        return NOT_LOADED;
    }

    @Implementation
    protected int bv(String targetPath) {
        return NOT_LOADED;
    }

    @Implementation
    protected int bm() {
        return 0; // session state: no operation flags granted
    }

    @Implementation
    protected int bo() {
        return NOT_LOADED;
    }

    @Implementation
    protected int bk(Object callbackInfo) {
        return NOT_LOADED;
    }

    @Implementation
    protected int s(int collectCmd, TreeMap<String, String> treeMap) {
        return NOT_LOADED;
    }

    @Implementation
    protected int be(String ruid, int val) {
        return NOT_LOADED;
    }

    @Implementation
    protected int p(int ruid, String val) {
        return NOT_LOADED;
    }

    @Implementation
    protected int bt(String target) {
        return NOT_LOADED;
    }

    @Implementation
    protected int bi(Object authParams, Object authResult) {
        ((AuthResult) authResult).authResult = LICENSE_REFUSED;
        return LICENSE_REFUSED;
    }

    @Implementation
    protected int bh(Object updateConfig, Object licenseInfo) {
        return LICENSE_REFUSED;
    }

    @Implementation
    protected int q(int cmd) {
        return NOT_LOADED;
    }

    @Implementation
    protected int wo(int option, String newVal) {
        return NOT_LOADED;
    }

    @Implementation
    protected int ro(String locationName, StringBuffer ret) {
        return NOT_LOADED;
    }

    @Implementation
    protected int j(int option, StringBuffer newVal) {
        return NOT_LOADED;
    }

    @Implementation
    protected int t(int address) {
        return NOT_LOADED;
    }

    @Implementation
    protected int u(int address) {
        return NOT_LOADED;
    }

    @Implementation
    protected int v(int address) {
        return NOT_LOADED;
    }
}
