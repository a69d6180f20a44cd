/*
 * Holds one scan request and its result on the internal path. It carries a ThreatScanInternalType,
 * the same enum that ThreatScanDispatcher.dispatchThreatScan switches on. The scan result string,
 * scan type and option can be changed, while the customer key and custom info are fixed at
 * construction. equals, hashCode and toString cover the six constructor values. The sent and
 * scanned flags never take part in them, and nothing in this class sets those flags.
 */
package com.igaworks.dfinery.internal.threatscan;

import androidx.annotation.NonNull;

import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatScanInternalType;
import kotlin.jvm.internal.Intrinsics;

public final class ThreatAppScanForInternal implements ThreatScanInfo {

    public final String customerKey;

    /**
     * Changes through setThreatAppScanResult and is part of equals and hashCode. If it changes
     * while the object sits in a hash-based collection, later lookups for the object miss it.
     */
    public String threatAppScanResult;

    public ThreatScanInternalType internalScanType;

    public ThreatAppScanType threatScanType;

    public int threatAppScanOption;

    public final String customInfo;

    /**
     * sent and scanned stay false unless something writes these public fields directly. They are
     * left out of equals, hashCode and toString.
     */
    public boolean sent;

    public boolean scanned;

    /**
     * @param customerKey 앱 패키지 이름
     */
    public ThreatAppScanForInternal(@NonNull String customerKey, @NonNull String threatAppScanResult, @NonNull ThreatScanInternalType internalScanType, int appScanOption) {
        // Short form that sets the scan type to THREAT_APP_SCAN_WITH_INFO and custom info to an
        // empty string.
        this(customerKey, threatAppScanResult, internalScanType, ThreatAppScanType.THREAT_APP_SCAN_WITH_INFO, appScanOption, "");
    }

    public ThreatAppScanForInternal(@NonNull String customerKey, @NonNull String threatAppScanResult, @NonNull ThreatScanInternalType internalScanType, @NonNull ThreatAppScanType threatAppScanType, int appScanOption, @NonNull String customInfo) {
        this.customerKey = customerKey;
        this.threatAppScanResult = threatAppScanResult;
        this.internalScanType = internalScanType;
        this.threatScanType = threatAppScanType;
        this.threatAppScanOption = appScanOption;
        this.customInfo = customInfo;
    }

    @Override
    public int getThreatAppScanOption() {
        return threatAppScanOption;
    }

    @Override
    public String getCustomInfo() {
        return customInfo;
    }

    public final ThreatScanInternalType getInternalScanType() {
        return internalScanType;
    }

    @Override
    public String getCustomerKey() {
        return customerKey;
    }

    @Override
    public void setThreatAppScanResult(String threatAppScanResult) {
        this.threatAppScanResult = threatAppScanResult;
    }

    @Override
    public void setThreatScanType(ThreatAppScanType threatScanType) {
        this.threatScanType = threatScanType;
    }

    @Override
    public ThreatAppScanType getThreatScanType() {
        return threatScanType;
    }

    @Override
    public boolean isScanned() {
        return scanned;
    }

    @Override
    public boolean isSent() {
        return sent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThreatAppScanForInternal)) {
            return false;
        }
        ThreatAppScanForInternal other = (ThreatAppScanForInternal) o;
        if (!Intrinsics.areEqual(customerKey, other.customerKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(threatAppScanResult, other.threatAppScanResult)) {
            return false;
        }
        // Enum fields are compared by identity, which works because each enum constant exists as a
        // single instance.
        if (internalScanType != other.internalScanType) {
            return false;
        }
        if (threatScanType != other.threatScanType) {
            return false;
        }
        if (threatAppScanOption != other.threatAppScanOption) {
            return false;
        }
        if (!Intrinsics.areEqual(customInfo, other.customInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 fold, in the same field order as equals. Every String and
        // enum field is dereferenced, so a null passed in despite @NonNull throws here, while
        // equals tolerates nulls through Intrinsics.areEqual.
        return ((((customerKey.hashCode() * 31 + threatAppScanResult.hashCode()) * 31 + internalScanType.hashCode()) * 31
                + threatScanType.hashCode()) * 31 + threatAppScanOption) * 31 + customInfo.hashCode();
    }

    @Override
    public String toString() {
        return "ThreatAppScanForInternal(customerKey=" + customerKey + ", threatAppScanResult=" + threatAppScanResult
                + ", internalScanType=" + internalScanType + ", threatScanType=" + threatScanType
                + ", threatAppScanOption=" + threatAppScanOption + ", customInfo=" + customInfo + ")";
    }
}
