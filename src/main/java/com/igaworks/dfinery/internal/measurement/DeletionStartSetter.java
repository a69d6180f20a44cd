/*
 * Static helper that sets the start instant on a measurement deletion request builder.
 */
package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.DeletionRequest;

import java.time.Instant;

public abstract class DeletionStartSetter {
    /**
     * Sets the range start.
     */
    public static DeletionRequest.Builder applyStart(DeletionRequest.Builder builder, Instant instant) {
        // Returns the builder from setStart, letting the end setter and build follow in one chain.
        return builder.setStart(instant);
    }
}
