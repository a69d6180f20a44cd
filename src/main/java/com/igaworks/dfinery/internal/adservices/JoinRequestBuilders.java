/*
 * Creates a new, empty builder for a join-custom-audience request on each call, sharing no state.
 */
package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.JoinCustomAudienceRequest;

public abstract class JoinRequestBuilders {

    public static android.adservices.customaudience.JoinCustomAudienceRequest.Builder newJoinRequestBuilder() {
        return new JoinCustomAudienceRequest.Builder();
    }
}
