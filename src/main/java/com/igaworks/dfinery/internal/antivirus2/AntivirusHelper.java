package com.igaworks.dfinery.internal.antivirus2;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telsarix.enginesdk.BaseEngine;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;

import java.util.List;

/**
 * The app's access to the engine SDK's engines (1 = AntiVirus, 2 = RootCheckEngine, 3 =
 * EngineUpdater) and small package checks the scan results need.
 */
public class AntivirusHelper {
    public static final String TAG = "AntivirusHelper";

    /** The engine, created on first use; null while the SDK is not initialized or the engine is refused. */
    public static BaseEngine getEngine(Context context, int type) {
        try {
            return SDKManager.getInstance().getEngine(type);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(TAG, "engine " + type + " not available: " + e);
            return null;
        }
    }

    /** Loads the AV engine (again, after an engine install). */
    public static BaseEngine initEngine(Context context) {
        return getEngine(context, SDKManager.ENGINE_AV);
    }

    /** Releases the engines and loads the AV engine from the current files. */
    public static BaseEngine restartEngine(Context context) {
        SDKManager.unloadEngines();
        return initEngine(context);
    }

    public static boolean isSystemApp(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // FLAG_SYSTEM stays set for system apps that were updated, so those count as system
            // apps too.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not a system app.
            return false;
        }
    }

    /** The package holds an active device administrator. */
    public static boolean isAdminActive(Context context, String packageName) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getActiveAdmins returns null when no admin is active, and that case gives false.
        List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
        if (admins == null) {
            return false;
        }
        for (ComponentName admin : admins) {
            if (admin.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The activity class is on top of this app's task. */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is deprecated and, for other apps, returns only the caller's own tasks,
        // which is why only this app's task can be checked.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        // className must be the fully qualified class name, because that is what gets compared.
        return className.equals(tasks.get(0).topActivity.getClassName());
    }
}
