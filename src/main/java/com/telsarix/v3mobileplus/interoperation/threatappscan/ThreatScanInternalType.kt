package com.telsarix.v3mobileplus.interoperation.threatappscan

/**
 * What an internal threat-app scan is for: NONE sends the result to the partner, THREAT_SCAN_LIST
 * updates the threat-app list, THREAT_SCAN_SPOOFING feeds the spoofing (forgery) check.
 */
enum class ThreatScanInternalType {
    /**
     * processNextScan uses NONE for any request that is not a ThreatAppScanForInternal.
     */
    NONE,
    THREAT_SCAN_LIST,
    THREAT_SCAN_SPOOFING
}
