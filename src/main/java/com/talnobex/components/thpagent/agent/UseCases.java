package com.talnobex.components.thpagent.agent;

/**
 * The lifecycle operations the agent runs; the name is what the log lines are prefixed with and
 * needsBundle tells whether the TA bundle (raw resource ta_&lt;uuid&gt;) must be opened.
 */
public enum UseCases {
    /**
     * Only Get device info runs without the TA bundle; the other three open it.
     */
    GET_DEVICE_INFO("Get device info", false),
    INSTALL_TA("Install TA", true),
    PERSONALIZE_TA("Personalize TA", true),
    UNINSTALL_TA("Uninstall TA", true);

    private final String lifecycleOperation;
    private final boolean needsBundle;

    UseCases(String lifecycleOperation, boolean needsBundle) {
        this.lifecycleOperation = lifecycleOperation;
        this.needsBundle = needsBundle;
    }

    public String getLifecycleOperation() {
        return lifecycleOperation;
    }

    public boolean needsBundle() {
        return needsBundle;
    }
}
