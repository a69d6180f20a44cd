package com.igaworks.dfinery.internal.spoofing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.igaworks.dfinery.internal.logging.PreferenceStore;

import java.util.ArrayList;

/**
 * The phone-number permissions the caller-id and notice-board features ask for: which are still
 * denied, whether the system will still show its request dialog, and the way to the app's settings
 * when it will not.
 */
public final class PermissionUtil2 {
    /** Set once a request was made, so a later silent denial means "don't ask again". */
    private static boolean requested = false;

    private static final String KEY_REQUESTED = "KEY_PHONE_PERMISSION_REQUESTED";

    private PermissionUtil2() {
    }

    public static String[] getPhonePermissions() {
        // Android 11+ also needs READ_PHONE_NUMBERS to read the phone number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS};
        }
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static ArrayList<String> getDeniedPermissions(Context context) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : getPhonePermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean hasDeniedPermissions(Context context) {
        return !getDeniedPermissions(context).isEmpty();
    }

    public static boolean needsPermission(Context context) {
        return hasDeniedPermissions(context);
    }

    public static boolean isAllGranted(int[] grantResults) {
        // An empty result means the request was interrupted, so it counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Memory only: unlike the Context overload, the flag is lost on restart.
     */
    public static void setRequested(boolean value) {
        requested = value;
    }

    /** Also keeps the flag in the preferences, for loadRequested after a restart. */
    public static void setRequested(Context context, boolean value) {
        requested = value;
        new PreferenceStore().putBoolean(context, KEY_REQUESTED, value);
    }

    /**
     * Reads back at app start (Android 11+, where a second denial is final) whether the phone
     * permissions were already requested, so shouldShowSettings knows that only the settings
     * screen can still grant them.
     */
    public static void loadRequested(Context context) {
        requested = new PreferenceStore().getBoolean(context, KEY_REQUESTED, false);
    }

    /**
     * True when a request was already made and the system no longer explains any denied
     * permission, i.e. only the settings screen can grant it now.
     */
    public static boolean shouldShowSettings(Activity activity) {
        // The rationale check also returns false before the first request, so without this guard a
        // first-time user would be sent to settings.
        if (!requested) {
            return false;
        }
        for (String permission : getDeniedPermissions(activity)) {
            // One denied permission that no longer gets a rationale is enough to send the user to
            // settings.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static Intent settingsIntent(Context context) {
        // Opens this app's own details page in the system settings.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(settingsIntent(activity));
    }

    public static void openSettings(ActivityResultLauncher<Intent> launcher, Context context, String permissions) {
        launcher.launch(settingsIntent(context));
    }
}
