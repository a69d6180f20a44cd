/*
 * Wraps the ReportImpressionRequest constructor, pairing an ad selection id with the
 * AdSelectionConfig used for that selection, and returns the new request.
 */
package com.igaworks.dfinery.internal.marker;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

public abstract class ImpressionRequests {
    public static ReportImpressionRequest createReportImpressionRequest(long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }
}
