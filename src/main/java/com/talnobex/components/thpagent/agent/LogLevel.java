package com.talnobex.components.thpagent.agent;

/**
 * Log levels of the agent, lowest first; a logger prints the messages at or above its level.
 * getLevel is also the level handed to the native TEE client (Teec.setLogLevel).
 */
public enum LogLevel {
    /**
     * These numbers go to the native client as they are, so they keep their order and values. NONE
     * sits above ERROR, so a logger set to it drops even errors.
     */
    TRACE(0),
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4),
    NONE(5);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
