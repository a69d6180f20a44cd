/*
 * Keeps process-wide static state: the permissions SmartAuth checks, the set the user chose to
 * skip, and whether the permission notice is open. The skipped set lives only in memory, so a new
 * process reports those permissions missing again.
 */
package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The permissions SmartAuth needs that are not granted yet (NotiActivity asks for them), less those
 * the user chose to go on without; and whether that notice is already open (pending).
 */
public class PermissionMonitor {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final Set<String> cleared = new HashSet<>();
    private static boolean pending = false;

    public static ArrayList<String> getMissingPermissions(Context context) {
        // Built fresh on each call, so callers may change it; an empty list means nothing is left
        // to ask for.
        ArrayList<String> items = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!cleared.contains(permission)
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                items.add(permission);
            }
        }
        return items;
    }

    public static void skipMissingPermissions(Context context) {
        // Skips exactly the permissions missing now; one that is granted now and revoked later is
        // still reported.
        cleared.addAll(getMissingPermissions(context));
    }

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean value) {
        pending = value;
    }
}
