/*
 * Holds a scan request whose transfer type defaults to "app": the customer key, scan result, scan
 * type and option, and a result string that defaults to "0".
 * ThreatScanDispatcher.dispatchScanResult serializes the ThreatInfoItem according to the scan
 * type, stores the JSON here, and uses getCustomerKey to address sendResult and broadcastMessage.
 * Unlike the other request classes, it has setters for the sent and scanned flags.
 */
package com.igaworks.dfinery.internal.threatscan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;
import kotlin.jvm.internal.Intrinsics;

public final class ThreatScanInfoForApp implements ThreatScanInfo {

    public final String customerKey;

    public String threatAppScanResult;

    public ThreatAppScanType threatScanType;

    public int threatAppScanOption;

    public String customInfo;

    public String result;

    public String transferType;

    public boolean sent;

    public boolean scanned;

    /**
     * @param customerKey 앱 패키지 이름
     * @param threatAppScanResult 멀웨어 스캔 정보
     * @param threatScanType 멀웨어 스캔 정보 타입
     * @param threatAppScanOption 멀웨어 스캔 정보 옵션
     */
    public ThreatScanInfoForApp(@NonNull String customerKey, @NonNull String threatAppScanResult, @NonNull ThreatAppScanType threatScanType, int threatAppScanOption) {
        // Short form: result becomes "0" and transferType becomes "app". Both defaults take part
        // in equals and hashCode.
        this(customerKey, threatAppScanResult, threatScanType, threatAppScanOption, "0", "app");
    }

    public ThreatScanInfoForApp(@Nullable String customerKey, @NonNull String threatAppScanResult, @NonNull ThreatAppScanType threatScanType, int threatAppScanOption, @NonNull String result, @NonNull String transferType) {
        this.customerKey = customerKey;
        this.threatAppScanResult = threatAppScanResult;
        this.threatScanType = threatScanType;
        this.threatAppScanOption = threatAppScanOption;
        this.result = result;
        this.transferType = transferType;
        // customInfo has no constructor parameter and no setter, so it stays empty unless the
        // public field is written.
        this.customInfo = "";
    }

    @Override
    public String getCustomInfo() {
        return customInfo;
    }

    @Override
    public boolean isSent() {
        return sent;
    }


    /**
     * equals, hashCode and toString ignore sent and scanned, so changing either flag keeps the
     * object equal to its earlier state.
     */
    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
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
    public ThreatAppScanType getThreatScanType() {
        return threatScanType;
    }


    public void setThreatScanType(@NonNull ThreatAppScanType type) {
        this.threatScanType = type;
    }

    @NonNull
    public final String getResult() {
        return result;
    }

    public final void setResult(@NonNull String result) {
        this.result = result;
    }

    @NonNull
    public final String getTransferType() {
        return transferType;
    }

    public final void setTransferType(@NonNull String transferType) {
        this.transferType = transferType;
    }

    /**
     * dispatchScanResult overwrites this with the JSON serialization it produces for delivery, so
     * after a dispatch the field holds that JSON, not the value given at construction.
     */
    public void setThreatAppScanResult(@NonNull String threatAppScanResult) {
        this.threatAppScanResult = threatAppScanResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThreatScanInfoForApp)) {
            return false;
        }
        ThreatScanInfoForApp other = (ThreatScanInfoForApp) o;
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
        if (!Intrinsics.areEqual(transferType, other.transferType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null customerKey adds 0, which mirrors the null-safe comparison in equals. The other
        // five fields are folded with multiplier 31 in the same order as equals.
        return (((((customerKey == null ? 0 : customerKey.hashCode()) * 31 + threatAppScanResult.hashCode()) * 31
                + threatScanType.hashCode()) * 31 + threatAppScanOption) * 31 + result.hashCode()) * 31
                + transferType.hashCode();
    }

    @Override
    public String toString() {
        return "ThreatScanInfoForApp(customerKey=" + customerKey + ", threatAppScanResult=" + threatAppScanResult
                + ", threatScanType=" + threatScanType + ", threatAppScanOption=" + threatAppScanOption
                + ", result=" + result + ", transferType=" + transferType + ")";
    }
}
