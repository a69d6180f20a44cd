package common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the SmartAuth screen that is in front: set when it resumes, cleared when it finishes. It
 * holds the screen weakly.
 */
public class LifecycleTracker {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void markResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void markFinished(Activity activity) {
        // The screen is cleared only if it is the recorded one. An older screen finishing after a
        // newer one resumed leaves the newer one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
