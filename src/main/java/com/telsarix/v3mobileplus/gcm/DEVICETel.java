package com.telsarix.v3mobileplus.gcm;

/**
 * The Korean carrier of the SIM, reported to the push server as telCo (its key).
 */
public enum DEVICETel {
    /**
     * The key, not the constant's name, is what gets reported.
     */
    SKT("SKT"),
    KT("KT"),
    LGT("LGT"),
    UNKNOWN("UNKNOWN");

    private final String key;

    DEVICETel(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
