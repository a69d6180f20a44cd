/*
 * Holds a scan request of the ARS kind: a possibly null customer key, the scan result string, the
 * scan type and option, and a result string that defaults to "0".
 * ThreatScanDispatcher.dispatchScanResult has no branch for this class. equals and hashCode
 * compare five fields and tolerate a null customerKey.
 */
package com.igaworks.dfinery.internal.threatscan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;
import kotlin.jvm.internal.Intrinsics;

public final class ThreatScanInfoForARS implements ThreatScanInfo {

    public final String customerKey;

    public String threatAppScanResult;

    public ThreatAppScanType threatScanType;

    public int threatAppScanOption;

    /**
     * There is no setter for customInfo, so getCustomInfo returns the empty string unless the
     * public field is written directly.
     */
    public String customInfo;

    public String result;

    /**
     * sent and scanned have getters but no setters, and neither takes part in equals or hashCode.
     */
    public boolean sent;

    public boolean scanned;

    /**
     * @param customerKey 앱 패키지 이름
     */
    public ThreatScanInfoForARS(@NonNull String customerKey, @NonNull String threatAppScanResult, @NonNull ThreatAppScanType threatScanType, int threatAppScanOption) {
        // Short form: result defaults to "0", and the full constructor sets customInfo to an empty
        // string.
        this(customerKey, threatAppScanResult, threatScanType, threatAppScanOption, "0");
    }

    public ThreatScanInfoForARS(@Nullable String customerKey, @NonNull String threatAppScanResult, @NonNull ThreatAppScanType threatScanType, int threatAppScanOption, @NonNull String result) {
        this.customerKey = customerKey;
        this.threatAppScanResult = threatAppScanResult;
        this.threatScanType = threatScanType;
        this.threatAppScanOption = threatAppScanOption;
        this.result = result;
        this.customInfo = "";
    }

    @Override
    public String getCustomInfo() {
        return customInfo;
    }

    @Override
    public String getCustomerKey() {
        return customerKey;
    }

    @Override
    public int getThreatAppScanOption() {
        return threatAppScanOption;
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

    @NonNull
    public final String getResult() {
        return result;
    }

    @Override
    public boolean isSent() {
        return sent;
    }

    @Override
    public boolean isScanned() {
        return scanned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThreatScanInfoForARS)) {
            return false;
        }
        ThreatScanInfoForARS other = (ThreatScanInfoForARS) o;
        if (!Intrinsics.areEqual(customerKey, other.customerKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(threatAppScanResult, other.threatAppScanResult)) {
            return false;
        }
        if (threatScanType != other.threatScanType) {
            return false;
        }
        if (threatAppScanOption != other.threatAppScanOption) {
            return false;
        }
        if (!Intrinsics.areEqual(result, other.result)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null customerKey contributes 0, which matches equals and its null-safe
        // Intrinsics.areEqual. The other String fields and the enum are dereferenced and throw if
        // null.
        return ((((customerKey == null ? 0 : customerKey.hashCode()) * 31 + threatAppScanResult.hashCode()) * 31
                + threatScanType.hashCode()) * 31 + threatAppScanOption) * 31 + result.hashCode();
    }

    @Override
    public String toString() {
        return "ThreatScanInfoForARS(customerKey=" + customerKey + ", threatAppScanResult=" + threatAppScanResult
                + ", threatScanType=" + threatScanType + ", threatAppScanOption=" + threatAppScanOption
                + ", result=" + result + ")";
    }
}
