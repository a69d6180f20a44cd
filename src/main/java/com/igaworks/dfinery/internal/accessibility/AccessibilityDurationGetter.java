/*
 * Exposes a static pass-through that reads a node's minimum duration between content changes,
 * adding no checks.
 */
package com.igaworks.dfinery.internal.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class AccessibilityDurationGetter {

    public static Duration getMinDuration(AccessibilityNodeInfo info) {
        return info.getMinDurationBetweenContentChanges();
    }
}
