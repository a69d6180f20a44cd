package com.telsarix.enginesdk;

/**
 * Whether the engine licence is in force: set by a successful update (which authenticates the
 * licence with the server) through refresh(), and read by the engines before licensed work.
 */
public class EngineStatus {
    public static final EngineStatus instance = new EngineStatus();

    /**
     * False until refresh() runs after an update that returned 0. It is volatile so engine threads
     * see the change without locking.
     */
    public volatile boolean available = false;

    public static EngineStatus getInstance() {
        return instance;
    }

    /** Takes the state of the last update: available only when it succeeded. */
    public void refresh() {
        available = EngineUpdater.getLastUpdateResult() == 0;
    }

    public boolean isAvailable() {
        return available;
    }
}
