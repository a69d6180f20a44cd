/*
 * Holds a root-check configuration (context, option bit set and interval) that can only be created
 * through the nested builder, which collects values over chained calls before build copies them
 * into a new element.
 */
package com.telsarix.enginesdk.rc;

import android.content.Context;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Objects;

public class RootCheckElement {
    private final Context context;
    private final int options;
    private final int interval;

    private RootCheckElement(RootCheckBuilder builder) {
        this.context = builder.context;
        this.options = builder.options;
        this.interval = builder.interval;
    }

    public Context getContext() {
        return context;
    }

    public int getInterval() {
        return interval;
    }

    public int getOptions() {
        return options;
    }

    public static class RootCheckBuilder {
        private Context context;
        private int options = 0;
        private int interval = 0;

        public RootCheckBuilder(@NonNull Context context) {
            this.context = context;
        }

        public RootCheckBuilder addOptions(@IntRange(from = 0) int options) {
            // Options are OR-ed in, so repeated calls add flags rather than replace them; adding 1
            // then 4 gives 5.
            this.options |= options;
            return this;
        }

        public RootCheckBuilder setInterval(@IntRange(from = 5, to = 600) int interval) {
            // Out-of-range values are clamped instead of rejected: 2 becomes 5 and 900 becomes
            // 600; if this is never called the interval stays 0.
            if (interval < 5)
                this.interval = 5;
            else if (interval > 600)
                this.interval = 600;
            else
                this.interval = interval;

            return this;
        }

        public RootCheckElement build() {
            Objects.requireNonNull(context);

            return new RootCheckElement(this);
        }
    }
}
