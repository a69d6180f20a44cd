package com.talnobex.asn1types.gp.constants;

/** Lifecycle states of a security domain (the decoded SDLifecycleState plus one). */
public enum WellKnownSDLifecycleStates {
    /**
     * Numbered from 1, so getValue() is always ordinal() plus one.
     */
    SD_ACTIVE_STATE(1),
    SD_BLOCKED_STATE(2),
    SD_RESTRICTED_STATE(3);

    private final int value;

    WellKnownSDLifecycleStates(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
