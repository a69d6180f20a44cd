package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;
import java.time.TimeConversions;

public abstract class ExpirationTimeBuilder {

    public static CustomAudience.Builder withExpirationTime(CustomAudience.Builder builder, Instant expirationTime) {
        // Converts the desugared j$ Instant to a platform Instant, which the platform builder
        // requires.
        return builder.setExpirationTime(TimeConversions.convert(expirationTime));
    }
}
