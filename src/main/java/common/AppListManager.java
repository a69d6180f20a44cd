package common;

import android.content.Context;

import com.igaworks.dfinery.internal.web.DeviceUtil;

import java.util.ArrayList;

/**
 * The partner apps the SmartAuth screen offers, as the sign-in service lists them (none until it
 * does).
 */
public class AppListManager {
    private static AppListManager instance = null;
    private final ArrayList<AppItem> items = new ArrayList<>();

    public static synchronized AppListManager getInstance() {
        // Created lazily; synchronized so that only one instance is ever made.
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    public ArrayList<AppItem> getItems() {
        // The live list, not a copy, so changes made through it are seen by every caller.
        return items;
    }

    /** Whether the package is installed; an installed item is no longer offered. */
    public boolean checkInstalled(Context context, String packageName, AppItem item) {
        boolean installed = DeviceUtil.isPackageInstalled(context, packageName);
        // Only ever turns availability off; a package that is not installed leaves the item as it
        // was.
        if (item != null && installed) {
            item.setAvailable(false);
        }
        return installed;
    }
}
