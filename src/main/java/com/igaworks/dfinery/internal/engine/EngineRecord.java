/*
 * Mutable record holding a label, URL and timeout, plus priority and attempt counters the
 * constructor leaves at zero.
 */
package com.igaworks.dfinery.internal.engine;

public class EngineRecord {
    /**
     * Priority has a setter but no getter below; the field itself is public.
     */
    public int priority;
    public int attempts;
    public String label;
    public String url;
    public int timeout;

    public EngineRecord(String label, String url, int timeout) {
        this.label = label;
        this.url = url;
        this.timeout = timeout;
    }


    public String getUrl() {
        return url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getTimeout() {
        return timeout;
    }


    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public String getLabel() {
        return label;
    }
}
