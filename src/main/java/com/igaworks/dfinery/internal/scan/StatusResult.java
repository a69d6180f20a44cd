package com.igaworks.dfinery.internal.scan;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StatusResult {

    public final String pkg;

    public int status;

    public String param;

    /**
     * StatusResult 생성자
     */
    public StatusResult(String pkg, int status, String param) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        // param is checked under the name "param"; a null here is rejected before any field is
        // set.
        Intrinsics.checkNotNullParameter(param, "param");
        this.pkg = pkg;
        this.status = status;
        this.param = param;
    }

    /**
     * 패키지 이름(pkg) 반환
     */
    public final String getPkg() {
        return pkg;
    }

    /**
     * status 반환
     */
    public final int getStatus() {
        return status;
    }

    /**
     * 해시 코드 반환
     */
    @Override
    public int hashCode() {
        // Uses pkg, then status, then param; this must stay in step with the fields compared in
        // equals.
        int result = pkg.hashCode();
        result = 31 * result + status;
        result = 31 * result + param.hashCode();
        return result;
    }

    /**
     * String 변환
     */
    @Override
    public String toString() {
        return "StatusResult(pkg=" + pkg + ", status=" + status + ", param=" + param + ")";
    }

    /**
     * 동등성 비교
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StatusResult)) {
            return false;
        }
        StatusResult statusResult = (StatusResult) other;
        if (!Intrinsics.areEqual(pkg, statusResult.pkg)) {
            return false;
        }
        if (status != statusResult.status) {
            return false;
        }
        if (!Intrinsics.areEqual(param, statusResult.param)) {
            return false;
        }
        return true;
    }

    /**
     * 비트 마스크(mask)에 표시된 인자는 기본값으로 채우는 생성자
     */
    public StatusResult(String pkg, int status, String param, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of mask sets status to -1 and bit 4 sets param to ""; pkg always comes from the
        // argument. For example mask = 6 gives status -1 and param "".
        this(pkg, (mask & 2) != 0 ? -1 : status, (mask & 4) != 0 ? "" : param);
    }

}
