package com.talnobex.components.thpagent.agent;

/**
 * The Kinibi trusted-OS API level a device offers, from the API level and the TlApi version it
 * reports in its TEE properties.
 */
final class KinibiApiLevel {
    private KinibiApiLevel() {
    }

    /**
     * The API level the TEE reports wins; when it reports none (0) the TlApi version stands for it
     * (its major version, the high 16 bits).
     */
    static int getAPILevelFromVersionString(int kinibiAPILevel, int tlApiVersion) {
        // Zero and negative levels both count as not reported.
        if (kinibiAPILevel > 0) {
            return kinibiAPILevel;
        }
        // For example, 0x00050002 gives 5; the unsigned shift keeps the result non-negative even
        // with the top bit set.
        return tlApiVersion >>> 16;
    }
}
