/*
 * Checks PackageUtil.isAnyPackageInstalled against a Robolectric package manager holding one
 * registered package. The list names a missing package first, so a true result shows that the
 * check reads past an absent entry instead of stopping at it.
 */
package com.igaworks.dfinery.internal.logging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The installed-package check over a comma-separated list (the essential-app list). */
@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {
    @Test
    public void anInstalledPackageAfterAMissingOneCounts() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.installed";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        // Registering through the shadow makes the package visible to lookups through
        // app.getPackageManager(). The ApplicationInfo repeats the package name, so both views of
        // the package agree.
        shadowOf(app.getPackageManager()).installPackage(pi);

        assertTrue(PackageUtil.isAnyPackageInstalled(app, "com.example.missing,com.example.installed"));
    }
}
