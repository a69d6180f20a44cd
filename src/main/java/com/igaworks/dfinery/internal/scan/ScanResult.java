package com.igaworks.dfinery.internal.scan;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScanResult {

    public final String pkg;

    public String info;
    public String authToken;
    public int result;
    public int realtime;

    /**
     * ScanResult 생성자
     */
    public ScanResult(String pkg, String info, String authToken, int result, int realtime) {
        // The three strings are checked for null before any field is set, so hashCode and equals
        // can call methods on them without null checks.
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        this.pkg = pkg;
        this.info = info;
        this.authToken = authToken;
        this.result = result;
        this.realtime = realtime;
    }

    /**
     * authToken 반환
     */
    public final String getAuthToken() {
        return authToken;
    }

    /**
     * info 반환
     */
    public final String getInfo() {
        return info;
    }

    /**
     * pkg 반환
     */
    public final String getPkg() {
        return pkg;
    }

    /**
     * realtime 반환
     */
    public final int getRealtime() {
        return realtime;
    }

    /**
     * result 반환
     */
    public final int getResult() {
        return result;
    }

    /**
     * 해시 코드 반환
     */
    @Override
    public int hashCode() {
        // Mixes the fields in the same order equals compares them, using the common 31-multiplier
        // scheme; overflow just wraps.
        int result0 = pkg.hashCode();
        result0 = 31 * result0 + info.hashCode();
        result0 = 31 * result0 + authToken.hashCode();
        result0 = 31 * result0 + result;
        result0 = 31 * result0 + realtime;
        return result0;
    }

    /**
     * String 변환
     */
    @Override
    public String toString() {
        return "ScanResult(pkg=" + pkg + ", info=" + info + ", authToken=" + authToken + ", result=" + result + ", realtime=" + realtime + ')';
    }

    /**
     * 동등성 비교
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScanResult)) {
            return false;
        }
        ScanResult scanResult = (ScanResult) other;
        // The fields compared here must match the fields hashed in hashCode, or equal objects
        // could land in different buckets.
        if (!Intrinsics.areEqual(pkg, scanResult.pkg)) {
            return false;
        }
        if (!Intrinsics.areEqual(info, scanResult.info)) {
            return false;
        }
        if (!Intrinsics.areEqual(authToken, scanResult.authToken)) {
            return false;
        }
        if (result != scanResult.result) {
            return false;
        }
        if (realtime != scanResult.realtime) {
            return false;
        }
        return true;
    }

    /**
     * info set
     */
    public final void setInfo(String info) {
        // The setter keeps the not-null rule set by the constructor, so hashCode and equals stay
        // free of null errors.
        Intrinsics.checkNotNullParameter(info, "<set-?>");
        this.info = info;
    }

    /**
     * authToken set
     */
    public final void setAuthToken(String authToken) {
        Intrinsics.checkNotNullParameter(authToken, "<set-?>");
        this.authToken = authToken;
    }

    /**
     * result set
     */
    public final void setResult(int result) {
        this.result = result;
    }

    /**
     * realtime set
     */
    public final void setRealtime(int realtime) {
        this.realtime = realtime;
    }

    /**
     * 비트 마스크(mask)에 표시된 인자는 기본값으로 채우는 생성자
     */
    public ScanResult(String pkg, String info, String authToken, int result, int realtime, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Each bit in mask picks a default: 4 makes authToken "", 8 makes result 0, 16 makes realtime
        // 0. For example mask = 12 keeps realtime but resets authToken and result. pkg and info have
        // no bit, so they are always taken as given.
        this(pkg, info, (mask & 4) != 0 ? "" : authToken, (mask & 8) != 0 ? 0 : result, (mask & 16) != 0 ? 0 : realtime);
    }

}
