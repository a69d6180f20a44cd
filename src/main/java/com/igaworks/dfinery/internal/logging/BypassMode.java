package com.igaworks.dfinery.internal.logging;

/**
 * Whether the server asked for the bypass mode (Remote Config "bypass_enable", applied together
 * with a new server URL and cleared when a fetch fails). Held for the process only.
 */
public final class BypassMode {
    /**
     * volatile, so a value set on one thread is seen at once by readers on others. Starts false in
     * every process.
     */
    private static volatile boolean enabled = false;

    private BypassMode() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
