/*
 * Static pass-throughs to the WindowInfoTracker companion: getting or creating a tracker for a
 * Context, installing a decorator, and resetting.
 */
package com.igaworks.dfinery.internal.w1;

import android.content.Context;

import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowInfoTrackerDecorator;

public abstract class WindowInfoTrackers {

    // Touches the companion so WindowInfoTracker is initialized with this class
    static {
        WindowInfoTracker.Companion companion = WindowInfoTracker.Companion;
    }

    /**
     * Delegates to the companion's getOrCreate, so the tracker's lifetime is managed by that
     * library rather than here.
     */
    public static WindowInfoTracker getWindowInfoTracker(Context context) {
        return WindowInfoTracker.Companion.getOrCreate(context);
    }

    /**
     * Changes state held on the shared companion, so it applies to every caller, not just this
     * class's users.
     */
    public static void overrideDecorator(WindowInfoTrackerDecorator decorator) {
        WindowInfoTracker.Companion.overrideDecorator(decorator);
    }

    /**
     * Returns the companion to its default decorator, undoing any earlier overrideDecorator call.
     */
    public static void reset() {
        WindowInfoTracker.Companion.reset();
    }
}
