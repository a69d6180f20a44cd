package core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Keeps a record of the apps added or updated on this device: for each package whether it came as
 * a new install or an update, and the version it now has, in the "package_watch" preferences. A
 * package the device cannot see (already gone again) is not recorded.
 */
public class PackageWatcher {
    private static final String PREFS = "package_watch";
    private final Context context;

    public PackageWatcher(Context context) {
        this.context = context;
    }

    /** replaced: the package was updated over an older version (true) or newly added (false). */
    public void handlePackageChange(String packageName, boolean replaced) {
        PackageInfo info;
        try {
            // Flags 0 are enough, since only versionName is read.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // There is one entry per package, overwritten on each change, e.g. "updated:2.1.0". A
        // package without a versionName is stored as "added:null" or "updated:null".
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(packageName, (replaced ? "updated:" : "added:") + info.versionName).apply();
    }
}
