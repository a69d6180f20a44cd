package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.DeletionRequest;

import java.time.Instant;
import java.time.TimeConversions;

public abstract class DeletionEndSetter {
    /**
     * Converts the desugared Instant to the platform type before setting the range end.
     */
    public static DeletionRequest.Builder applyEnd(DeletionRequest.Builder builder, Instant instant) {
        return builder.setEnd(TimeConversions.convert(instant));
    }
}
