/*
 * Sets an activation time on a given custom-audience builder and returns the setter's result so
 * calls can chain.
 */
package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;

public abstract class ActivationTimeBuilder {

    public static CustomAudience.Builder withActivationTime(CustomAudience.Builder builder, Instant activationTime) {
        return builder.setActivationTime(activationTime);
    }
}
