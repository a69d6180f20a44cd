package com.igaworks.dfinery.internal.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;
import java.time.TimeConversions;

public abstract class AccessibilityDurationGetter {

    public static Duration getMinDuration(AccessibilityNodeInfo info) {
        // The framework returns a platform java.time Duration, so it is converted back to the
        // desugared type callers use.
        return TimeConversions.convert(info.getMinDurationBetweenContentChanges());
    }
}
