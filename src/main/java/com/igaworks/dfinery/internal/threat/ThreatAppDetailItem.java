/*
 * Holds the details of one detected app: name, package, file path, severity, malware flag,
 * exception flag and a status code. equals, hashCode and toString are value-based over all seven
 * fields. path must be non-null at construction, while appName and pkgName may be null, which
 * equals and hashCode handle. A second constructor fills defaults for the last four fields from a
 * bit mask. Fields are public and mutable, so changing one after the item is placed in a
 * hash-based collection changes its hash code.
 */
package com.igaworks.dfinery.internal.threat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ThreatAppDetailItem {
    public String appName;
    public String pkgName;
    public boolean isException;
    public int severity;
    public boolean isMalware;
    public String path;
    public int status;

    /**
     * Only path is checked, and a null path throws immediately.
     */
    public ThreatAppDetailItem(String appName, String pkgName, boolean isException, int severity, boolean isMalware, String path, int status) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.appName = appName;
        this.pkgName = pkgName;
        this.isException = isException;
        this.severity = severity;
        this.isMalware = isMalware;
        this.path = path;
        this.status = status;
    }

    /**
     * Bits 8, 16, 32 and 64 select defaults for severity (0), isMalware (false), path ("") and
     * status (-1). With mask 96 (32 + 64), path becomes "" and status -1, and the passed values
     * are dropped; marker is unused.
     */
    public ThreatAppDetailItem(String appName, String pkgName, boolean isException, int severity, boolean isMalware, String path, int status, int mask, DefaultConstructorMarker marker) {
        this(appName, pkgName, isException, (mask & 8) != 0 ? 0 : severity, (mask & 16) != 0 ? false : isMalware, (mask & 32) != 0 ? "" : path, (mask & 64) != 0 ? -1 : status);
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getPkgName() {
        return this.pkgName;
    }

    public final int getSeverity() {
        return this.severity;
    }

    public final int getStatus() {
        return this.status;
    }

    public final boolean isException() {
        return this.isException;
    }

    public final boolean isMalware() {
        return this.isMalware;
    }

    /**
     * isException is the only field with a setter, but equals and hashCode include it, so toggling
     * it makes the item unequal to an earlier copy.
     */
    public final void setException(boolean isException) {
        this.isException = isException;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThreatAppDetailItem)) {
            return false;
        }
        ThreatAppDetailItem threatAppDetailItem = (ThreatAppDetailItem) other;
        // areEqual treats two null strings as equal, so items with null names can still match.
        return Intrinsics.areEqual(this.appName, threatAppDetailItem.appName) && Intrinsics.areEqual(this.pkgName, threatAppDetailItem.pkgName) && this.isException == threatAppDetailItem.isException && this.severity == threatAppDetailItem.severity && this.isMalware == threatAppDetailItem.isMalware && Intrinsics.areEqual(this.path, threatAppDetailItem.path) && this.status == threatAppDetailItem.status;
    }

    public int hashCode() {
        String name = this.appName;
        int hashCode = (name == null ? 0 : name.hashCode()) * 31;
        String pkg = this.pkgName;
        // Folds each field into the running value with multiplier 31, in the same order as equals;
        // a null appName or pkgName contributes 0.
        return ((((((((((hashCode + (pkg != null ? pkg.hashCode() : 0)) * 31) + Boolean.hashCode(this.isException)) * 31) + this.severity) * 31) + Boolean.hashCode(this.isMalware)) * 31) + this.path.hashCode()) * 31) + this.status;
    }

    public String toString() {
        return "ThreatAppDetailItem(appName=" + this.appName + ", pkgName=" + this.pkgName + ", isException=" + this.isException + ", severity=" + this.severity + ", isMalware=" + this.isMalware + ", path=" + this.path + ", status=" + this.status + ")";
    }
}
