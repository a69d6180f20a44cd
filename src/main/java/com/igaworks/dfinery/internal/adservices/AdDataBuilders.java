/*
 * Creates a fresh, empty ad-data builder on each call for callers to fill.
 */
package com.igaworks.dfinery.internal.adservices;

import android.adservices.common.AdData;

public abstract class AdDataBuilders {

    public static android.adservices.common.AdData.Builder newAdDataBuilder() {
        return new AdData.Builder();
    }
}
