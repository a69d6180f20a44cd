package com.igaworks.dfinery.internal.engagement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.EngagementSignalsCallback;

/**
 * Holds static no-op handlers for the three engagement-signal events; each takes the callback, the
 * event value and the extras bundle and ignores all of them, so calling any of them has no effect.
 */
public abstract class EngagementSignals {

    /**
     * Session-end handler for an {@link EngagementSignalsCallback}; does nothing.
     */
    public static void notifySessionEnded(EngagementSignalsCallback callback,
                                          boolean hasUserInteracted, @NonNull Bundle extras) {
    }

    /**
     * Vertical-scroll handler for an {@link EngagementSignalsCallback}; does nothing.
     */
    public static void notifyVerticalScroll(EngagementSignalsCallback callback, boolean isUp,
                                            @NonNull Bundle extras) {
    }

    /**
     * Scroll-percentage handler for an {@link EngagementSignalsCallback}; does nothing.
     */
    public static void notifyScrollPercentage(EngagementSignalsCallback callback, int percentage,
                                              @NonNull Bundle extras) {
    }
}
