package com.priralio.usimlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Utility.
 */
public class TsmUtil {
    /**
     * Not final: setLogTag replaces it for every later log call in the process.
     */
    static String LOG_TAG = "UsimLib";
    /**
     * The default of Log.ASSERT drops every message from the logv to loge helpers, since their
     * priorities are all lower. Lower this with setLogLevel to see output.
     */
    public static int LOG_LEVEL = Log.ASSERT;

    static final String TSM_PROXY_PKG_NAME = "com.priralio.tsmproxy";

    static void log(final int priority, final String tag, final String msg) {
        // Filtering happens here against LOG_LEVEL. The message is then always emitted at verbose
        // priority, with the caller's tag prefixed to the text, so the logcat priority never
        // reflects the requested level.
        if (priority >= LOG_LEVEL) {
            Log.v(LOG_TAG, tag + ", " + msg);
        }
    }

    static void log(final int priority, final String tag, final String msg, Throwable tr) {
        if (priority >= LOG_LEVEL) {
            Log.v(LOG_TAG, tag + ", " + msg, tr);
        }
    }

    static void logv(final String tag, final String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    static void logv(final String tag, final String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    static void logd(final String tag, final String msg) {
        log(Log.DEBUG, tag, msg);
    }

    static void logd(final String tag, final String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    static void logi(final String tag, final String msg) {
        log(Log.INFO, tag, msg);
    }

    static void logi(final String tag, final String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    static void logw(final String tag, final String msg) {
        log(Log.WARN, tag, msg);
    }

    static void logw(final String tag, final String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    static void loge(final String tag, final String msg) {
        log(Log.ERROR, tag, msg);
    }

    static void loge(final String tag, final String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    /**
     * Set the TAG used as system log tag.
     *
     * @param tag custumed tag to be applied to log
     */
    public static void setLogTag(final String tag) {
        // Not synchronized, and the field is not volatile, so a change made on one thread may not
        // be seen at once by logging on another thread.
        LOG_TAG = tag;
    }

    /**
     * Set the log level.
     *
     * @param logLevel one of Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, and Log.ASSERT.
     */
    public static void setLogLevel(final int logLevel) {
        LOG_LEVEL = logLevel;
    }

    /**
     * Get the version of 'TSM Proxy' app.
     *
     * @param context context for getting pkg manager
     * @return the version if 'TSM Proxy' app is installed. -1 otherwise
     */
    public static int getTsmProxyVersion(Context context) {
        int ret = -1;
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks only for the basic package info, which is enough for versionCode.
            PackageInfo info = pm.getPackageInfo(TSM_PROXY_PKG_NAME, 0);
            ret = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is the normal "not installed" case and ends with -1. The stack
            // trace is still printed to stderr.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Start a activity for 'TSM Proxy' app page of Google PlayStore.
     *
     * @param context context for creating an intent to launch the Google Play Store.
     */
    public static void startActivityForPlayStorePageOfTsmProxy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + TSM_PROXY_PKG_NAME));
        // A plain context such as the application context also needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws. A device with no handler for market: links throws
        // ActivityNotFoundException, which is not caught here.
        context.startActivity(intent);
    }

}
