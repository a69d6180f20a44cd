/*
 * Read side shared by all the scan-request types: custom info plus the sent and scanned flags.
 */
package com.igaworks.dfinery.internal.threatscan;

public interface ThreatScanInfoBase {
    String getCustomInfo();

    boolean isSent();

    boolean isScanned();
}
