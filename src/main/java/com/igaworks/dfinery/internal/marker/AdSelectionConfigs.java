/*
 * newBuilder returns a fresh, unconfigured AdSelectionConfig.Builder on every call.
 */
package com.igaworks.dfinery.internal.marker;

import android.adservices.adselection.AdSelectionConfig;

public abstract class AdSelectionConfigs {

    public static AdSelectionConfig.Builder newBuilder() {
        return new AdSelectionConfig.Builder();
    }

}
