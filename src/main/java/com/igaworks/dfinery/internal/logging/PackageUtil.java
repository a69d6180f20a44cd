/*
 * Static helpers that ask PackageManager about a package by name, such as its version name, label,
 * icon, APK path, installer and whether it is installed. They also launch the system screens for
 * app details and uninstall, and report the current window size as a JSON string. Each lookup
 * method catches failures and returns a fallback instead of throwing: an empty string, null, the
 * package name itself or a bundled placeholder icon, depending on the method. The two launch
 * methods let startActivity errors reach the caller.
 */
package com.igaworks.dfinery.internal.logging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;

import com.telsarix.v3mobileplus.R;
import com.google.gson.JsonObject;

public abstract class PackageUtil {
    /**
     * Opens the system app details screen for packageName through a package: URI. Callers should
     * pass an Activity context, since this method sets no FLAG_ACTIVITY_NEW_TASK, unlike
     * uninstallApp.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }

    /**
     * Returns the package's versionName, or an empty string when the package is not installed. A
     * manifest may leave versionName null, and that null is returned as it is.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return "";
    }

    /**
     * Wraps the package icon in a new ImageView. Returns null if the lookup throws or the icon is
     * too large.
     */
    public static ImageView getAppIcon(Context context, String packageName) {
        ImageView imageView = new ImageView(context);
        PackageManager pm = context.getPackageManager();

        try {
            Drawable icon = pm.getApplicationIcon(packageName);
            // An icon is rejected only when both intrinsic sides exceed 1024. A 2000x500 icon
            // passes because only its width is over the limit.
            if (icon.getIntrinsicHeight() > 1024 && icon.getIntrinsicWidth() > 1024) {
                return null;
            } else {
                imageView.setImageDrawable(pm.getApplicationIcon(packageName));
                return imageView;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String getInstallerPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            // API 30 (R) and later read InstallSourceInfo, while older releases use
            // getInstallerPackageName. A null installer for a sideloaded app is passed through,
            // and only a thrown exception gives an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                return pm.getInstallerPackageName(packageName);
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            // Falls back to the raw package name when the label cannot be loaded, so a caller gets
            // the name to show instead of an error.
            return packageName;
        }
    }

    public static String getApkPath(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            // Returns the base APK path from applicationInfo.sourceDir. Returns null when the
            // package is missing or the lookup throws.
            return packageInfo != null ? packageInfo.applicationInfo.sourceDir : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getAppIconOrDefault(Context context, String packageName) {
        try {
            if (packageName != null) {
                PackageManager pm = context.getPackageManager();
                return pm.getApplicationIcon(packageName);
            }
        } catch (Exception e) {

        }

        // Reached when packageName is null or the icon lookup throws, and returns the bundled
        // icon_noapp drawable instead.
        return context.getResources().getDrawable(R.drawable.icon_noapp);
    }

    public static String getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        int height;
        // On API 30 and later, the usable size is the window bounds minus the system bar insets.
        // For example, bounds of 1080x2400 with a 63 px status bar and a 126 px navigation bar
        // give 1080x2211. Older releases read the default display's DisplayMetrics instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect rect = metrics.getBounds();
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            width = rect.width() - insets.left - insets.right;
            height = rect.height() - insets.top - insets.bottom;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        // Produces a string such as {"width":1080,"height":2211}.
        JsonObject jo = new JsonObject();

        try {
            jo.addProperty("width", width);
            jo.addProperty("height", height);
            return jo.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Takes a comma-separated list. A lookup that fails only skips that name, so names after an
     * unknown package are still checked.
     */
    public static boolean isAnyPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        // Names are split on commas without trimming, so "a.b, c.d" looks up " c.d" with a leading
        // space. The method returns true at the first name that resolves. An empty string yields
        // one empty name, which fails, so the result is false.
        for (String pkg : packageName.split(",")) {
            try {
                if (pm.getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS) != null) {
                    return true;
                }
            } catch (Exception e) {

            }
        }

        return false;
    }

    /**
     * Starts the system uninstall prompt. FLAG_ACTIVITY_NEW_TASK lets this start from a
     * non-Activity context such as a service.
     */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }
}
