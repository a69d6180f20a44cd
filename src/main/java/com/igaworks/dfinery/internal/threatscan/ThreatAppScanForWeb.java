/*
 * Carries a scan request whose transfer type defaults to "web", together with a crypto key
 * version, an auth token, a result string and a timestamp. ThreatScanDispatcher.dispatchScanResult
 * writes the Gson-serialized ThreatInfoItem into it through setThreatAppScanResult, then passes
 * the whole object to ScanResultSendController. Every field except customerKey is mutable through
 * setters or public access. customInfo, sent and scanned are kept outside the equality contract.
 */
package com.igaworks.dfinery.internal.threatscan;

import androidx.annotation.NonNull;

import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanType;
import kotlin.jvm.internal.Intrinsics;

public final class ThreatAppScanForWeb implements ThreatScanInfo {

    public final String customerKey;

    public String threatAppScanResult;

    /**
     * cryptoKeyVersion and authToken go with the object to ScanResultSendController. Both take
     * part in equals and hashCode, so changing them through their setters changes the object's
     * identity in hashed collections.
     */
    public String cryptoKeyVersion;

    public String authToken;

    public ThreatAppScanType threatScanType;

    public int threatAppScanOption;

    public String result;

    public String customInfo;

    public String timeStamp;

    public String transferType;

    /**
     * Nothing in this class sets this flag or scanned. Both are written only through the public
     * fields, and neither takes part in equals or hashCode.
     */
    public boolean sent;

    public boolean scanned;

    public ThreatAppScanForWeb(@NonNull String customerKey,
                               @NonNull String threatAppScanResult,
                               @NonNull String cryptoKeyVersion,
                               @NonNull String authToken,
                               @NonNull ThreatAppScanType scanType,
                               int threatAppScanOption,
                               @NonNull String result) {
        // Short form: timeStamp becomes an empty string and transferType becomes "web". For
        // example, new ThreatAppScanForWeb(k, r, v, t, THREAT_APP_SCAN, 0, "0") ends with
        // timeStamp "" and transferType "web".
        this(customerKey, threatAppScanResult, cryptoKeyVersion, authToken, scanType, threatAppScanOption, result, "", "web");
    }

    public ThreatAppScanForWeb(@NonNull String customerKey,
                               @NonNull String threatAppScanResult,
                               @NonNull String cryptoKeyVersion,
                               @NonNull String authToken,
                               @NonNull ThreatAppScanType scanType,
                               int threatAppScanOption,
                               @NonNull String result,
                               @NonNull String timeStamp,
                               @NonNull String transferType) {
        this.customerKey = customerKey;
        this.threatAppScanResult = threatAppScanResult;
        this.cryptoKeyVersion = cryptoKeyVersion;
        this.authToken = authToken;
        this.threatScanType = scanType;
        this.threatAppScanOption = threatAppScanOption;
        this.result = result;
        // customInfo is not a constructor parameter. It always starts as an empty string, whatever
        // constructor was used.
        this.customInfo = "";
        this.timeStamp = timeStamp;
        this.transferType = transferType;
    }

    public final String getCryptoKeyVersion() {
        return cryptoKeyVersion;
    }

    public final void setCryptoKeyVersion(@NonNull String cryptoKeyVersion) {
        this.cryptoKeyVersion = cryptoKeyVersion;
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final void setAuthToken(@NonNull String authToken) {
        this.authToken = authToken;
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
    public ThreatAppScanType getThreatScanType() {
        return threatScanType;
    }

    @Override
    public boolean isSent() {
        return sent;
    }

    @Override
    public boolean isScanned() {
        return scanned;
    }

    @NonNull
    public final String getResult() {
        return result;
    }

    public final void setResult(@NonNull String result) {
        this.result = result;
    }

    @NonNull
    public final String getTimeStamp() {
        return timeStamp;
    }

    public final void setTimeStamp(@NonNull String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @NonNull
    public final String getTransferType() {
        return transferType;
    }

    public final void setTransferType(@NonNull String transferType) {
        this.transferType = transferType;
    }

    /**
     * ThreatScanDispatcher.dispatchScanResult calls this with the JSON of the ThreatInfoItem just
     * before sending. On that path, the value given at construction is overwritten.
     */
    public void setThreatAppScanResult(@NonNull String threatAppScanResult) {
        this.threatAppScanResult = threatAppScanResult;
    }

    /**
     * This is the only method that moves customInfo away from the empty string the constructor
     * sets.
     */
    public void setCustomInfo(@NonNull String customInfo) {
        this.customInfo = customInfo;
    }

    /**
     * The type set here decides serialization on the send path. dispatchScanResult uses
     * Expose-only Gson for THREAT_APP_SCAN and full Gson for THREAT_APP_SCAN_WITH_INFO and
     * THREAT_APP_SCAN_PERMISSION.
     */
    public void setThreatScanType(@NonNull ThreatAppScanType threatScanType) {
        this.threatScanType = threatScanType;
    }

    public String getThreatAppScanResult() {
        return threatAppScanResult;
    }

    /**
     * Compares nine fields and leaves out customInfo, sent and scanned. Two requests that differ
     * only in those fields are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThreatAppScanForWeb)) {
            return false;
        }
        ThreatAppScanForWeb other = (ThreatAppScanForWeb) o;
        if (!Intrinsics.areEqual(customerKey, other.customerKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(threatAppScanResult, other.threatAppScanResult)) {
            return false;
        }
        if (!Intrinsics.areEqual(cryptoKeyVersion, other.cryptoKeyVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(authToken, other.authToken)) {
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
        if (!Intrinsics.areEqual(timeStamp, other.timeStamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(transferType, other.transferType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same nine fields as equals, in the same order, with multiplier 31, so equal
        // objects get equal hash codes. Each String and the enum are dereferenced, so any null
        // among them throws a NullPointerException here.
        return (((((((customerKey.hashCode() * 31 + threatAppScanResult.hashCode()) * 31 + cryptoKeyVersion.hashCode()) * 31
                + authToken.hashCode()) * 31 + threatScanType.hashCode()) * 31 + threatAppScanOption) * 31
                + result.hashCode()) * 31 + timeStamp.hashCode()) * 31 + transferType.hashCode();
    }

    @Override
    public String toString() {
        return "ThreatAppScanForWeb(customerKey=" + customerKey + ", threatAppScanResult=" + threatAppScanResult
                + ", cryptoKeyVersion=" + cryptoKeyVersion + ", authToken=" + authToken + ", threatScanType="
                + threatScanType + ", threatAppScanOption=" + threatAppScanOption + ", result=" + result
                + ", timeStamp=" + timeStamp + ", transferType=" + transferType + ")";
    }
}
