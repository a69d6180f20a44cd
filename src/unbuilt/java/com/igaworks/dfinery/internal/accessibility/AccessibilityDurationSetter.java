package com.igaworks.dfinery.internal.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;
import java.time.TimeConversions;

public abstract class AccessibilityDurationSetter {

	public static void setMinDuration(AccessibilityNodeInfo info, Duration value) {
        // The desugared java.time Duration must be converted to the platform java.time type before
        // the framework setter accepts it.
        info.setMinDurationBetweenContentChanges(TimeConversions.convert(value));
    }
}
