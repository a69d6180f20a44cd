/*
 * Builds an AccessibilityNodeInfo.TouchDelegateInfo from a raw, untyped Map through one static
 * call, adding no checks.
 */
package com.igaworks.dfinery.internal.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public abstract class TouchDelegateInfoFactory {

	public static AccessibilityNodeInfo.TouchDelegateInfo create(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }
}
