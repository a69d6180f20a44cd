package com.talnobex.components.thpagent.event;

/** How a lifecycle operation ended. */
public enum EventType {
    SUCCESSFUL,
    ERROR,
    SDK_ERROR
}
