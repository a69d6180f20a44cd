/*
 * Reports whether an installed package is enabled, and treats any failure to read its
 * ApplicationInfo as enabled.
 */
package com.igaworks.dfinery.internal.packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public abstract class PackageEnabledChecker {
    public static boolean isPackageEnabled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // A package that is not installed makes this lookup throw, so it is also reported as
            // enabled.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            return applicationInfo.enabled;
        } catch (Exception e) {}
        // 정보를 가져올 수 없으면 활성화된 것으로 간주
        return true;
    }
}
