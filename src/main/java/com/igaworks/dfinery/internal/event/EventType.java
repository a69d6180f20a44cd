package com.igaworks.dfinery.internal.event;

/**
 * Events the SDK records by itself, with the name sent to the server.
 */
public enum EventType {
    /**
     * These names are what the server receives; renaming one changes the event sent.
     */
    START_SESSION("df_start_session"),
    END_SESSION("df_end_session");

    private final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
