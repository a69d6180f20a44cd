package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.DeletionRequest;

import java.time.Instant;
import java.time.TimeConversions;

public abstract class DeletionStartSetter {
    /**
     * Converts the desugared Instant to the platform type the builder accepts, then sets the range
     * start.
     */
    public static DeletionRequest.Builder applyStart(DeletionRequest.Builder builder, Instant instant) {
        return builder.setStart(TimeConversions.convert(instant));
    }
}
