package com.igaworks.dfinery.internal.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telsarix.v3mobileplus.initialize.permissionsetting.PermissionSettingActivity;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

/**
 * Keeps track of the version for which the permission announcement was last shown,
 * persisted through PreferenceStore.
 */
public abstract class PermissionAnnounceVersion {
    private static final String KEY_VERSION_PERMISSION_ANNOUNCE_LAST_CHANGED = "KEY_VERSION_PERMISSION_ANNOUNCE_LAST_CHANGED";

    /**
     * Determines whether the permission announcement should be shown, i.e. whether the
     * stored version differs from the current one.
     *
     * @param context Context
     * @return {@code true}: Display, {@code false}: No display
     */
    public static boolean hasVersionChanged(Context context) {

        // Get current version.
        String currentVersion = getCurrentVersion();
        String lastAnnouncedVersion = getLastAnnouncedVersion(context);

        // An empty stored value never matches, so the first run shows the announcement. Any
        // mismatch counts, older or newer.
        return !(lastAnnouncedVersion.contentEquals(currentVersion));
    }

    /**
     * Current version
     *
     * @return The current version string
     */
    public static String getCurrentVersion() {
        // Changing this string makes every install show the announcement again once.
        return "2.5.8";
    }

    /**
     * Reads the stored version
     *
     * @param context  Context
     * @return The last announced version, or an empty string if none is stored
     */
    public static String getLastAnnouncedVersion(Context context) {
        return new PreferenceStore().getString(context, KEY_VERSION_PERMISSION_ANNOUNCE_LAST_CHANGED, "");
    }

    /**
     * Stores the version
     * @param context
     * @param version Version to store
     */

    public static void setLastAnnouncedVersion(Context context, String version) {
        // Storing getCurrentVersion() here keeps hasVersionChanged false until the constant
        // changes.
        new PreferenceStore().putString(context, KEY_VERSION_PERMISSION_ANNOUNCE_LAST_CHANGED, version);
    }

    /**
     * Opens the permission settings screen for a result
     *
     * @param activity Activity to call
     */
    public static void openPermissionSettings(Activity activity) {
        // The caller's onActivityResult must check for request code 7001.
        activity.startActivityForResult(new Intent(activity, PermissionSettingActivity.class), 7001);
    }
}
