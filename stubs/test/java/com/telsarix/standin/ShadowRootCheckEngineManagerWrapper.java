package com.telsarix.standin;

import android.os.Build;

import com.telsarix.enginesdk.rootcheck.EngineManagerWrapper;
import com.telsarix.enginesdk.rootcheck.RootCheckInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Stands in for the root-check part of libEngineManager.so + librcengine (rootcheck
 * EngineManagerWrapper's natives), which do not exist here. Loading (ah mode 1) needs the engine
 * library file; a check (an) looks at the device: an "su" binary in the usual places (rule 1) and
 * a test-keys build (rule 2), each reported as a RootCheckInfo; the count of findings is returned.
 */
@Implements(EngineManagerWrapper.class)
public class ShadowRootCheckEngineManagerWrapper {
    public static final String VERSION = "1.0.0-standin";
    public static final int NOT_LOADED = -300;
    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/su/bin/su", "/data/local/xbin/su"};
    private static boolean loaded = false;

    @Resetter
    public static void reset() {
        loaded = false;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    static int checkDevice(ArrayList result) {
        int found = 0;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                result.add(new RootCheckInfo(1, "su binary", 1, 1, path));
                found++;
                break;
            }
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            result.add(new RootCheckInfo(2, "test-keys build", 1, 2, Build.TAGS));
            found++;
        }
        return found;
    }

    @Implementation
    protected static String o() {
        return VERSION;
    }

    @Implementation
    protected int an(Object request, Object result) {
        if (!loaded) {
            return NOT_LOADED;
        }
        return checkDevice((ArrayList) result);
    }

    @Implementation
    protected int ap(Object check, StringBuffer s) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int aq(String name, StringBuffer s) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int ar(String key, StringBuffer s) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int as(Object options, StringBuffer s) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int at(Object option, String value) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int au() {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int av(int flag) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int aw(Object options) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int ax(Object context, HashMap<Integer, ArrayList<String>> rulesMap) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int az() {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int j(int index, StringBuffer s) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int q(int index) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int s(int mode, TreeMap<String, String> rulesMap) {
        if (!loaded) {
            return NOT_LOADED;
        }
        rulesMap.put("rootchecker2.rcd", VERSION);
        return 0;
    }

    @Implementation
    protected int t(int index) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int u(int index) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int v(int index) {
        return loaded ? 0 : NOT_LOADED;
    }

    @Implementation
    protected int ah(int mode, String key, String value) {
        if (mode == 1 && key != null && new File(key).isFile()) {
            loaded = true;
            return 0;
        }
        return NOT_LOADED;
    }
}
