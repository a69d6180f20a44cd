package com.igaworks.dfinery.internal.threatscan;

import androidx.annotation.Nullable;

import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;

/**
 * Scan request carrying its scan type, option flags and an optional customer key.
 */
public interface ThreatScanInfo extends ThreatScanInfoBase {
    ThreatAppScanType getThreatScanType();

    int getThreatAppScanOption();

    @Nullable
    String getCustomerKey();

    /** Result JSON of the scan, or an error code such as "-18" (no threat-app permission). */
    void setThreatAppScanResult(String threatAppScanResult);

    void setThreatScanType(ThreatAppScanType threatScanType);
}
