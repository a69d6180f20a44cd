package com.talnobex.components.thpagent.agent;

/** Default values of the agent's configuration. */
final class Values {
    /**
     * With ERROR the top message level, only error messages pass by default.
     */
    static final LogLevel DEFAULT_LOGLEVEL = LogLevel.ERROR;

    private Values() {
    }
}
