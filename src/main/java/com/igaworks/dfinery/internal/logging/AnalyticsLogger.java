package com.igaworks.dfinery.internal.logging;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen and event logging to Firebase Analytics: a screen is logged when it comes to the front, its
 * engagement time when it leaves, and the app's category/action/label events.
 */
public final class AnalyticsLogger {
    /**
     * Stays 0 until the first onResume, so a pause before any resume reports 0 ms rather than time
     * since boot.
     */
    private static long resumedAt = 0L;

    private AnalyticsLogger() {
    }

    public static void onResume(Activity activity) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        resumedAt = SystemClock.elapsedRealtime();
        Bundle params = new Bundle();
        params.putString("screen_class", activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);
    }

    public static void onPause(Activity activity) {
        Bundle params = new Bundle();
        params.putString("screen_class", activity.getClass().getSimpleName());
        // Resumed at 10,000 ms and paused at 14,500 ms gives 4,500. resumedAt is not reset here,
        // so a second pause with no resume in between measures from the same resume.
        params.putLong("engagement_time_msec", resumedAt == 0L ? 0L : SystemClock.elapsedRealtime() - resumedAt);
        FirebaseAnalytics.getInstance(activity).logEvent("user_engagement", params);
    }

    public static void logEnd(Context context, String category, String action, String label, long value) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        // The category doubles as the Firebase event name, so it must meet Firebase's event-name
        // limits.
        FirebaseAnalytics.getInstance(context).logEvent(category, params);
    }
}
