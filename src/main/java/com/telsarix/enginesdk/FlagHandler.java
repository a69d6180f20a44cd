/*
 * Keeps a process-wide bit mask of operation flags in one shared instance, with every read and
 * write guarded by the FlagHandler class lock. initFlags replaces the whole mask without
 * persisting it. setFlag and clearFlag change selected bits and then pass the full updated mask to
 * EngineUpdater.registerAlacPath through writeFlagToAlac. Until initFlags has run, isAllowed
 * permits every flag, while isFlagSet always tests the current bits.
 */
package com.telsarix.enginesdk;

import android.content.Context;

public class FlagHandler {
    public static final String logTag = "i0";
    public static FlagHandler instance = new FlagHandler();
    public int flags;
    public boolean initialized = false;

    public static FlagHandler getInstance() {
        return instance;
    }

    public void clearFlag(Context context, int flag) {
        synchronized (FlagHandler.class) {
            // Clears every bit set in flag. For example, mask 0x0000000F cleared with 0x4 becomes
            // 0x0000000B.
            int mask = ~flag;

            flags &= mask;

            SDKLogger.writeAuxLog(logTag, "disable operation flag: " + String.format("0x%08x", flag));

            // Persisting inside the lock keeps successive writes in the same order as the mask
            // changes.
            writeFlagToAlac(context, flags);
        }
    }

    public void setFlag(Context context, int flag) {
        synchronized (FlagHandler.class) {

            flags |= flag;

            SDKLogger.writeAuxLog(logTag, "enable operation flag: " + String.format("0x%08x", flag));

            writeFlagToAlac(context, flags);
        }
    }

    public boolean isFlagSet(int flag) {
        synchronized (FlagHandler.class) {
            return (flags & flag) > 0;
        }
    }

    public boolean isAllowed(int flag) {
        synchronized (FlagHandler.class) {
            if (!initialized) {
                return true;
            }

            // A flag value with several bits passes if any one of them is set in the mask.
            return (flags & flag) > 0;
        }
    }

    public void initFlags(Context context, int flags) {
        synchronized (FlagHandler.class) {
            this.flags = flags;
            initialized = true;
        }
    }

    public final void writeFlagToAlac(Context context, int flag) {
        try {

            EngineUpdater instance = EngineUpdater.getInstance();
            if (instance == null) {
                return;
            }

            // Only a return of 0 is logged as success. Any other value, or an exception, is just
            // logged, and the in-memory mask stays changed either way.
            int ret = instance.registerAlacPath(context, flag);
            if (ret == 0) {
                SDKLogger.writeAuxLog(logTag, "write operation flag on alac. flag: " + String.format("0x%08x", flag));

            } else {
                SDKLogger.writeAuxLog(logTag, "Failed to write operation flag on alac.");

            }
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "Exception occurred( " + e.getMessage() + " )");
        }

    }
}
