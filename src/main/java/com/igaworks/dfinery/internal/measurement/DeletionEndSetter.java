/*
 * Static helper that sets the end instant on a measurement deletion request builder.
 */
package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.DeletionRequest;

import java.time.Instant;

public abstract class DeletionEndSetter {
    /**
     * Sets the range end.
     */
    public static DeletionRequest.Builder applyEnd(DeletionRequest.Builder builder, Instant instant) {
        // Returns whatever setEnd returns, the builder, so calls can be chained before build.
        return builder.setEnd(instant);
    }
}
