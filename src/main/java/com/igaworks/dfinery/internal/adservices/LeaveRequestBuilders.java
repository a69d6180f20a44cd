/*
 * Creates a new, empty builder for a leave-custom-audience request on each call, so callers never
 * share builder state.
 */
package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.LeaveCustomAudienceRequest;

public abstract class LeaveRequestBuilders {

    public static android.adservices.customaudience.LeaveCustomAudienceRequest.Builder newLeaveRequestBuilder() {
        return new LeaveCustomAudienceRequest.Builder();
    }
}
