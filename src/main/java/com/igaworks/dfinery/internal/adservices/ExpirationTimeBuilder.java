/*
 * Sets an expiration time on a given custom-audience builder and returns the setter's result so
 * calls can chain.
 */
package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;

public abstract class ExpirationTimeBuilder {

    public static CustomAudience.Builder withExpirationTime(CustomAudience.Builder builder, Instant expirationTime) {
        return builder.setExpirationTime(expirationTime);
    }
}
