/*
 * Exposes a static pass-through that writes a node's minimum duration between content changes,
 * adding no checks.
 */
package com.igaworks.dfinery.internal.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class AccessibilityDurationSetter {

	public static void setMinDuration(AccessibilityNodeInfo info, Duration value) {
        info.setMinDurationBetweenContentChanges(value);
    }
}
