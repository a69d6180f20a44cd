/*
 * Returns a new, unconfigured custom-audience builder on every call, so callers share no builder
 * state.
 */
package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.CustomAudience;

public abstract class CustomAudienceBuilders {

    public static android.adservices.customaudience.CustomAudience.Builder newCustomAudienceBuilder() {
        return new CustomAudience.Builder();
    }

}
