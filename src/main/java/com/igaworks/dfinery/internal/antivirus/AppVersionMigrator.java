package com.igaworks.dfinery.internal.antivirus;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.logging.VersionPrefs;

/**
 * Runs on each engine start (InterOperationManager.markInitialized). When the installed app
 * version differs from the one stored at the last start, the cached profile, rule and customer
 * version times are reset to "0", so the versions are fetched again for the new app version.
 */
public final class AppVersionMigrator {

    /**
     * This preference file is separate from the default preferences.
     */
    static final String PREF_FILE = "com.telsarix.v3mobileplus.mplconfig";
    static final String KEY_APP_VERSION = "pref_app_version_code";

    private static final AppVersionMigrator INSTANCE = new AppVersionMigrator();

    public static AppVersionMigrator getInstance() {
        return INSTANCE;
    }

    public void migrate(Context context) {
        if (context == null) {
            return;
        }
        long current;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            current = PackageInfoCompat.getLongVersionCode(info);
        } catch (Exception e) {
            return;
        }
        PreferenceStore store = new PreferenceStore();
        // The default of -1 makes the first run, with nothing stored, count as a version change,
        // so the caches are reset once.
        long stored = store.getLong(context, PREF_FILE, KEY_APP_VERSION, -1L);
        if (stored == current) {
            return;
        }
        VersionPrefs.INSTANCE.setProfileVersionCache(context, "0");
        VersionPrefs.INSTANCE.setRuleVersionCache(context, "0");
        VersionPrefs.INSTANCE.setCustomerVersionCache(context, "0");
        // The version is written only after the three resets, so it never records a version whose
        // caches were left unreset.
        store.putLong(context, PREF_FILE, KEY_APP_VERSION, current);
    }
}
