package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;
import java.time.TimeConversions;

public abstract class ActivationTimeBuilder {

    public static CustomAudience.Builder withActivationTime(CustomAudience.Builder builder, Instant activationTime) {
        // Converts the desugared j$ Instant to a platform Instant, which the platform builder
        // requires.
        return builder.setActivationTime(TimeConversions.convert(activationTime));
    }
}
