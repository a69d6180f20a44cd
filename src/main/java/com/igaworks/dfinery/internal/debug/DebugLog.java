package com.igaworks.dfinery.internal.debug;

import com.igaworks.dfinery.Dfinery;

/**
 * Static shortcut for debug messages of classes that hold no logger; writes through the SDK's
 * shared logger.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String tag, String msg, boolean isOutputFile) {
        // Logs at debug level through Dfinery.getInstance() on every call.
        Dfinery.getInstance().getLogger().d(tag, msg, isOutputFile);
    }
}
