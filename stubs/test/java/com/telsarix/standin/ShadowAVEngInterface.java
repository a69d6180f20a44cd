package com.telsarix.standin;

import android.content.Context;

import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.AntiVirus.AVScanListResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for libavenginemanager.so (the legacy V3 AV engine behind AVEngInterface), which does
 * not exist here. loadEngine loads the rule files it is given (see StandInAvRules; -11 when the
 * first is missing); scans match a file's SHA-256, or the DEX signature in it or in an APK,
 * against those rules. A result reads "state|number|type|name": state 1 = infected, 0 = clean.
 */
@Implements(AVEngInterface.class)
public class ShadowAVEngInterface {
    public static final String VERSION = "2.0.0-standin";
    private static StandInAvRules loaded = null;

    @Resetter
    public static void reset() {
        loaded = null;
    }

    @Implementation
    protected int loadEngine(String cfgPath, String loadPredefined, String cfgString) {
        StandInAvRules rules = StandInAvRules.load(cfgPath);
        if (rules == null) {
            return AVEngInterface.ERR_NO_FILE;
        }
        StandInAvRules more = StandInAvRules.load(loadPredefined);
        if (more != null) {
            rules.rules.addAll(more.rules);
        }
        loaded = rules;
        return AVEngInterface.RESULT_OK;
    }

    @Implementation
    protected int loadEngine3(Context context, String path) {
        String dir = path.endsWith("/") ? path : path + "/";
        return loadEngine(dir + "v3mobilen.v3d", dir + "v3mobiled.v3d", null);
    }

    @Implementation
    protected int unloadEngine() {
        loaded = null;
        return AVEngInterface.RESULT_OK;
    }

    @Implementation
    protected int updateRule(String path) {
        StandInAvRules rules = StandInAvRules.load(path);
        if (rules == null) {
            return AVEngInterface.ERR_NO_FILE;
        }
        loaded = rules;
        return AVEngInterface.RESULT_OK;
    }

    private static String result(String[] rule) {
        if (rule == null) {
            return "0|0|0|";
        }
        return "1|" + loaded.rules.indexOf(rule) + "|" + rule[2] + "|" + rule[3];
    }

    @Implementation
    protected String scanFile(String filePath, int count, int follow) {
        if (loaded == null) {
            return "-1|0|0|";
        }
        return result(loaded.matchFile(filePath));
    }

    @Implementation
    protected String scanFile2(String filePath, int count) {
        return scanFile(filePath, count, 0);
    }

    @Implementation
    protected String scanFile3(String path, int count, int follow) {
        return scanFile(path, count, follow);
    }

    @Implementation
    protected String scanFileBySha1(byte[] sha1, int filesize, int max) {
        if (loaded == null) {
            return "-1|0|0|";
        }
        return result(loaded.find("dex", StandInAvRules.hex(sha1)));
    }

    @Implementation
    protected int scanFiles3(int type, String path, int max, AVScanListResult result, Context context) {
        if (loaded == null) {
            return AVEngInterface.ERR_NOT_INITIALIZED;
        }
        List<File> files = new ArrayList<>();
        collect(new File(path), files);
        for (File f : files) {
            result.mScannedCount++;
            String[] rule = loaded.matchFile(f.getPath());
            if (rule != null) {
                result.mDetectedCount++;
                result.mResults.add(result(rule));
                result.mPaths.add(f.getPath());
            }
        }
        return AVEngInterface.RESULT_OK;
    }

    private static void collect(File f, List<File> out) {
        if (f.isFile()) {
            out.add(f);
        } else if (f.isDirectory() && f.listFiles() != null) {
            for (File c : f.listFiles()) {
                collect(c, out);
            }
        }
    }

    @Implementation
    protected String getEngineVersion() {
        return loaded == null ? null : VERSION;
    }

    @Implementation
    protected String getEngManagerVersion() {
        return VERSION;
    }

    @Implementation
    protected String[] getFileList(String buf) {
        return new String[0];
    }

    @Implementation
    protected int cancelScanFiles() {
        return AVEngInterface.RESULT_OK;
    }

    @Implementation
    protected String nativeReadScanStatus() {
        return "0|0|0";
    }
}
