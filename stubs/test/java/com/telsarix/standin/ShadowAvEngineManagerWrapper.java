package com.telsarix.standin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telsarix.enginesdk.av.EngineManagerWrapper;
import com.telsarix.enginesdk.av.FileScanTarget;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.MalwareInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the AV part of libEngineManager.so + libavengine (av.EngineManagerWrapper's
 * natives), which do not exist here. Loading needs the engine library file and the rule file
 * v3mobilen.v3d beside it (see StandInAvRules). A list scan goes through the installed apps (by
 * package name and APK) and the files under the target path; each match becomes a MalwareInfo.
 */
@Implements(EngineManagerWrapper.class)
public class ShadowAvEngineManagerWrapper {
    public static final int NOT_LOADED = -300;
    private static StandInAvRules loaded = null;
    private static final ListScanResult progress = new ListScanResult();

    @Resetter
    public static void reset() {
        loaded = null;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String nativeGetAbi() {
        return null;
    }

    @Implementation
    protected int nativeLoad(String libraryPath) {
        File lib = new File(libraryPath);
        if (!lib.isFile()) {
            return NOT_LOADED;
        }
        loaded = StandInAvRules.load(new File(lib.getParentFile(), "v3mobilen.v3d").getPath());
        return loaded == null ? NOT_LOADED : 0;
    }

    @Implementation
    protected int nativeUnload() {
        loaded = null;
        return 0;
    }

    @Implementation
    protected int nativeReadVersion() {
        return loaded == null ? NOT_LOADED : 0;
    }

    @Implementation
    protected int nativeGetEngineInfo(Map<String, String> versions) {
        if (loaded == null) {
            return NOT_LOADED;
        }
        versions.put("v3mobilen.v3d", String.valueOf(loaded.rules.size()));
        return 0;
    }

    @Implementation
    protected int nativeCancel() {
        return 0;
    }

    @Implementation
    protected int nativeStopTasks() {
        return 0;
    }

    private static MalwareInfo match(String pkg, String path, boolean installed) {
        String[] rule = loaded.find("pkg", pkg);
        if (rule == null && path != null) {
            rule = loaded.matchFile(path);
        }
        if (rule == null) {
            return null;
        }
        MalwareInfo info = new MalwareInfo();
        fill(info, rule, pkg, path, installed);
        return info;
    }

    private static void fill(MalwareInfo info, String[] rule, String pkg, String path, boolean installed) {
        info.signatureId = loaded.rules.indexOf(rule);
        info.signatureName = rule[3];
        info.malwareType = Integer.parseInt(rule[2]);
        info.pkgName = pkg;
        info.filePath = path;
        info.isInstalledApp = installed ? 1 : 0;
        info.fileType = installed ? 1 : 0;
        info.detectedTime = System.currentTimeMillis();
    }

    @Implementation
    protected int nativeScanList(Object elementObj, Object resultObj) {
        if (loaded == null) {
            return NOT_LOADED;
        }
        ListScanElement element = (ListScanElement) elementObj;
        ListScanResult result = (ListScanResult) resultObj;
        List<String[]> targets = new ArrayList<>();
        PackageManager pm = element.getContext().getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            targets.add(new String[]{app.packageName, app.sourceDir});
        }
        if (element.getTargetPath() != null) {
            collect(new File(element.getTargetPath()), targets);
        }
        result.totalCount = targets.size();
        progress.totalCount = targets.size();
        for (String[] t : targets) {
            MalwareInfo info = match(t[0], t[1], t[0] != null);
            if (info != null) {
                result.malwareList.add(info);
            }
            result.scannedCount++;
            progress.scannedCount = result.scannedCount;
        }
        result.detectedCount = result.malwareList.size();
        return 0;
    }

    private static void collect(File f, List<String[]> out) {
        if (f.isFile()) {
            out.add(new String[]{null, f.getPath()});
        } else if (f.isDirectory() && f.listFiles() != null) {
            for (File c : f.listFiles()) {
                collect(c, out);
            }
        }
    }

    @Implementation
    protected int nativeScanFile(Object targetObj, Object infoObj) {
        if (loaded == null) {
            return NOT_LOADED;
        }
        FileScanTarget target = (FileScanTarget) targetObj;
        String[] rule = loaded.find("pkg", target.packageName);
        if (rule == null && target.getPath() != null) {
            rule = loaded.matchFile(target.getPath());
        }
        if (rule != null) {
            fill((MalwareInfo) infoObj, rule, target.packageName, target.getPath(), target.isInstalled());
        }
        return 0;
    }

    @Implementation
    protected int nativeProgress(Object resultObj) {
        ListScanResult result = (ListScanResult) resultObj;
        result.totalCount = progress.totalCount;
        result.scannedCount = progress.scannedCount;
        return 0;
    }

    @Implementation
    protected int nativeNetworkType(int networkType) {
        return 0;
    }

    @Implementation
    protected int nativeDetachFds(int[] fds) {
        return 0;
    }
}
