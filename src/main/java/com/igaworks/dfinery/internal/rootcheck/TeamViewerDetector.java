/*
 * Decides whether a device matches a narrow case. All of these must hold: a Samsung device above
 * Android P, a vendor id whose key BindingManager reports as active, and one of three listed
 * versions of the TeamViewer QuickSupport package installed. isSuspicious then adds a final
 * condition on usage-stats permission from SpoofingManager. One shared instance is served through
 * a holder class.
 */
package com.igaworks.dfinery.internal.rootcheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.logging.Logger2;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TeamViewerDetector {
    public final String tag = TeamViewerDetector.class.getSimpleName();
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    public TeamViewerDetector() {}

    /**
     * The JVM initializes the holder class on first use, so every caller gets the same instance
     * without explicit locking.
     */
    public static TeamViewerDetector getInstance() {
        return InstanceHolder.get();
    }

    public abstract static class InstanceHolder {
        public static final TeamViewerDetector INSTANCE = new TeamViewerDetector();

        public static TeamViewerDetector get() {
            return INSTANCE;
        }
    }

    /**
     * Returns true only when isVulnerableQuickSupport returns true and
     * SpoofingManager.getInstance().hasUsageStatsPermission(context) returns false.
     */
    public boolean isSuspicious(Context context, String vendorId, int logLevel) {
        return isVulnerableQuickSupport(context, vendorId, logLevel) ? !SpoofingManager.getInstance().hasUsageStatsPermission(context) : false;
    };

    public boolean isVulnerableQuickSupport(Context context, String vendorId, int logLevel) {
        final String teamViewerQuickSupport = "com.teamviewer.quicksupport.market";
        // SDK_INT above P means API 29 or later. Any other maker or an older release returns false
        // without calling BindingManager or the package manager.
        boolean isVulnerable = Build.MANUFACTURER.toLowerCase().equals("samsung") && Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        boolean exclude = isVulnerable && BindingManager.getInstance().isActiveKey(vendorId, logLevel);
        // exclude already requires isVulnerable, so this test is true exactly when the key is
        // active.
        if (isVulnerable && exclude) {
            try {
                // A missing package throws NameNotFoundException, and a null versionName throws
                // when compared below. Both are caught, logged and turned into false.
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(teamViewerQuickSupport, 0);
                if (packageInfo != null) {
                    // Only these QuickSupport versions are flagged
                    isVulnerable = packageInfo.versionName.equals("15.1.22") || packageInfo.versionName.equals("15.1.24") || packageInfo.versionName.equals("15.2.37");
                } else {
                    isVulnerable = false;
                }

            } catch (Exception e) {
                Logger2.error(tag, e);
                isVulnerable = false;
            }
            return isVulnerable;
        }
        return false;
    }
}
