/*
 * Returns a new, empty trusted-bidding-data builder on each call, independent of any earlier
 * builder.
 */
package com.igaworks.dfinery.internal.adservices;

import android.adservices.customaudience.TrustedBiddingData;

public abstract class TrustedBiddingDataBuilders {

    public static android.adservices.customaudience.TrustedBiddingData.Builder newTrustedBiddingDataBuilder() {
        return new TrustedBiddingData.Builder();
    }
}
