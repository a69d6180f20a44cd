package com.igaworks.dfinery.internal.push2;

/**
 * Marker type. getPushClickAction returns the parsed DefaultPushClickAction through it.
 */
public interface PushClickAction {
    // Intentionally empty.
}
