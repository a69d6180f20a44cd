package com.talnobex.components.thpagent.api.remotelogger;

/** Receives the agent's activation records when the app supplies its own logging service. */
public interface RemoteLogger {
    /**
     * It is declared to throw any Exception, so each caller has to deal with a failing logger
     * itself.
     */
    void log(String data) throws Exception;
}
