/*
 * An immutable holder of a Context, a timeout in milliseconds, a tag and a map of string extras,
 * filled only through its nested Builder. The private constructor reads each Builder field through
 * static accessors. The extras map object is shared with the builder, not copied.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;

import java.util.HashMap;

public class DeviceInfo2 {
    private final Context context;
    private final int timeoutMs;
    private final String tag;

    public Context getContext() { return context; }

    private final HashMap extras;
    public String getExtra(String key) {
        // Returns null when the key is absent, and a non-String value would throw
        // ClassCastException.
        return (String)extras.get(key);
    }

    private DeviceInfo2(Builder builder) {
        context = Builder.getContext(builder);
        timeoutMs = Builder.getTimeoutMs(builder);
        tag = Builder.getTag(builder);
        extras = Builder.getExtras(builder);
    }

    public static class Builder {
        private Context context;
        private int timeoutMs;
        private String tag;
        private final HashMap extras;

        private static Context getContext(Builder builder) { return builder.context; }
        private static int getTimeoutMs(Builder builder) { return builder.timeoutMs; }
        private static String getTag(Builder builder) { return builder.tag; }
        private static HashMap getExtras(Builder builder) { return builder.extras; }

        public Builder() {
            // The defaults are a 10000 ms timeout, an empty tag and an empty extras map. Only the
            // context has a setter, so these values reach every built instance unchanged.
            timeoutMs = 10000;
            tag = "";
            extras = new HashMap();
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public DeviceInfo2 build() {
            return new DeviceInfo2(this);
        }
    }
}
