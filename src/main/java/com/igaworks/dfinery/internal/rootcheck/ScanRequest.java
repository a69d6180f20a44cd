/*
 * Mutable record of one scan request: a fixed customer key and type, plus a crypto key version,
 * root-check result, auth token, sent flag, command type, scope, timestamp and interval that
 * setters may change later. The ten-argument constructor checks the non-null strings, stores every
 * field and turns a null or empty key version into "-1". The masked constructor replaces chosen
 * parameters with defaults before delegating to it, and the three-argument constructor uses that
 * mask to default every field after the first three. Equality and hashing cover all ten fields.
 */
package com.igaworks.dfinery.internal.rootcheck;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScanRequest {
    @NotNull
    public final String customerKey;
    public final int customerType;
    /**
     * Can become null only through setCryptoKeyVersion, because the constructors replace null or
     * "" with "-1".
     */
    @Nullable
    public String cryptoKeyVersion;
    @NotNull
    public String rootCheckResult;
    @NotNull
    public String authToken;
    public boolean isSentRootCheckResult;
    public int commandType;
    public int scope;
    @NotNull
    public String timeStamp;
    public int intervalTime;

    public ScanRequest(
            @NotNull String customerKey,
            int customerType,
            @Nullable String cryptoKeyVersion,
            @NotNull String rootCheckResult,
            @NotNull String authToken,
            boolean isSentRootCheckResult,
            int commandType,
            int scope,
            @NotNull String timeStamp,
            int intervalTime
    ) {
        // These checks run after any mask substitution, so a null that the masked constructor
        // replaces never reaches them; a null that is still present here fails fast.
        Intrinsics.checkNotNull(customerKey, "customerKey");
        Intrinsics.checkNotNull(rootCheckResult, "rootCheckResult");
        Intrinsics.checkNotNull(authToken, "authToken");
        Intrinsics.checkNotNull(timeStamp, "timeStamp");
        this.customerKey = customerKey;
        this.customerType = customerType;
        this.cryptoKeyVersion = cryptoKeyVersion;
        this.rootCheckResult = rootCheckResult;
        this.authToken = authToken;
        this.isSentRootCheckResult = isSentRootCheckResult;
        this.commandType = commandType;
        this.scope = scope;
        this.timeStamp = timeStamp;
        this.intervalTime = intervalTime;

        // Example: null or "" becomes "-1", while " " or "0" is kept as given.
        if (cryptoKeyVersion == null || Intrinsics.areEqual(cryptoKeyVersion, "")) {
            this.cryptoKeyVersion = "-1";
        }
    }

    /**
     * Each set bit in mask swaps the matching parameter for its default before delegating: 8
     * rootCheckResult, 16 authToken, 32 isSentRootCheckResult, 64 commandType, 128 scope, 256
     * timeStamp, 512 intervalTime. Strings default to "", booleans to false and ints to 0. Bits 1,
     * 2 and 4 change nothing, so the first three values always pass through, and marker is never
     * read.
     */
    public ScanRequest(
            @NotNull String customerKey,
            int customerType,
            @Nullable String cryptoKeyVersion,
            @NotNull String rootCheckResult,
            @NotNull String authToken,
            boolean isSentRootCheckResult,
            int commandType,
            int scope,
            @NotNull String timeStamp,
            int intervalTime,
            int mask,
            DefaultConstructorMarker marker
    ) {
        this(customerKey, customerType, cryptoKeyVersion,
                (mask & 8) != 0 ? "" : rootCheckResult,
                (mask & 16) != 0 ? "" : authToken,
                (mask & 32) != 0 ? false : isSentRootCheckResult,
                (mask & 64) != 0 ? 0 : commandType,
                (mask & 128) != 0 ? 0 : scope,
                (mask & 256) != 0 ? "" : timeStamp,
                (mask & 512) != 0 ? 0 : intervalTime);
    }

    public ScanRequest(@NotNull String customerKey, int customerType, @Nullable String cryptoKeyVersion) {
        // 1008 is 16+32+64+128+256+512, so the null authToken and null timeStamp become "" before
        // the null checks run. Bit 8 is clear, so rootCheckResult takes the "" passed here
        // directly.
        this(customerKey, customerType, cryptoKeyVersion, "", null, false, 0, 0, null, 0, 1008, null);
        if (cryptoKeyVersion == null || Intrinsics.areEqual(cryptoKeyVersion, "")) {
            this.cryptoKeyVersion = "-1";
        }
    }

    @NotNull
    public final String getAuthToken() {
        return authToken;
    }

    public final int getCommandType() {
        return commandType;
    }

    @Nullable
    public final String getCryptoKeyVersion() {
        return cryptoKeyVersion;
    }

    @NotNull
    public final String getCustomerKey() {
        return customerKey;
    }

    public final int getCustomerType() {
        return customerType;
    }

    @Override
    public boolean equals(Object other) {
        // Compares all ten fields. Strings use null-safe equality, so two requests whose key
        // versions were both set to null compare equal on that field.
        return this == other || (other instanceof ScanRequest
                && Intrinsics.areEqual(customerKey, ((ScanRequest)other).customerKey)
                && customerType == ((ScanRequest)other).customerType
                && Intrinsics.areEqual(cryptoKeyVersion, ((ScanRequest)other).cryptoKeyVersion)
                && Intrinsics.areEqual(rootCheckResult, ((ScanRequest)other).rootCheckResult)
                && Intrinsics.areEqual(authToken, ((ScanRequest)other).authToken)
                && isSentRootCheckResult == ((ScanRequest)other).isSentRootCheckResult
                && commandType == ((ScanRequest)other).commandType
                && scope == ((ScanRequest)other).scope
                && Intrinsics.areEqual(timeStamp, ((ScanRequest)other).timeStamp)
                && intervalTime == ((ScanRequest)other).intervalTime);
    }

    public final int getIntervalTime() {
        return intervalTime;
    }

    @NotNull
    public final String getRootCheckResult() {
        return rootCheckResult;
    }

    public final int getScope() {
        return scope;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, using 31 as the multiplier. The result
        // changes whenever a setter changes a field, so a request must not be mutated while it is
        // a key in a hash-based collection.
        int result = (customerKey.hashCode() * 31) +  customerType;
        // A null key version contributes 0, which matches equals treating two nulls as equal.
        result = result * 31 + (cryptoKeyVersion == null ? 0 : cryptoKeyVersion.hashCode());
        result = result * 31 + rootCheckResult.hashCode();
        result = result * 31 + authToken.hashCode();
        result = result * 31 + Boolean.hashCode(isSentRootCheckResult);
        result = result * 31 + commandType;
        result = result * 31 + scope;
        result = result * 31 + timeStamp.hashCode();
        result = result * 31 + intervalTime;
        return result;
    }

    @NotNull
    public final String getTimeStamp() {
        return timeStamp;
    }

    public final void setAuthToken(@NotNull String authToken) {
        // Same non-null rule as the constructor; "<set-?>" only labels the failure.
        Intrinsics.checkNotNull(authToken, "<set-?>");
        this.authToken = authToken;
    }

    public final void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    /**
     * Unlike the constructors, this stores null or "" as given, without the "-1" default.
     */
    public final void setCryptoKeyVersion(@Nullable String cryptoKeyVersion) {
        this.cryptoKeyVersion = cryptoKeyVersion;
    }

    public final void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public final void setRootCheckResult(@NotNull String rootCheckResult) {
        Intrinsics.checkNotNull(rootCheckResult, "<set-?>");
        this.rootCheckResult = rootCheckResult;
    }

    public final void setScope(int scope) {
        this.scope = scope;
    }

    public final void setSentRootCheckResult(boolean sentRootCheckResult) {
        isSentRootCheckResult = sentRootCheckResult;
    }

    public final void setTimeStamp(@NotNull String timeStamp) {
        Intrinsics.checkNotNull(timeStamp, "<set-?>");
        this.timeStamp = timeStamp;
    }

    @NotNull
    public String toString() {
        // The printed label is RootCheckerInfo, not the class name, so searches in logs must use
        // that label.
        return "RootCheckerInfo(customerKey=" + customerKey + ", customerType=" + customerType
                + ", cryptoKeyVersion=" + cryptoKeyVersion
                + ", rootCheckResult=" + rootCheckResult
                + ", authToken=" + authToken
                + ", isSentRootCheckResult=" + isSentRootCheckResult
                + ", commandType=" + commandType
                + ", scope=" + scope
                + ", timeStamp=" + timeStamp
                + ", intervalTime=" + intervalTime + ")";
    }

}
