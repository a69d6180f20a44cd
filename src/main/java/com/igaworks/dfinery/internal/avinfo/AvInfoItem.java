/*
 * Holds one app entry for the list: display name, package name, icon and an optional description,
 * all nullable and publicly mutable. Equality and hashCode use all four fields, with two nulls
 * counting as equal.
 */
package com.igaworks.dfinery.internal.avinfo;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AvInfoItem {

    public String appName;
    public String packageName;
    public Drawable appIcon;
    public String desc;

    public AvInfoItem(String appName, String packageName, Drawable appIcon, String desc) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.desc = desc;

    }

    // Each bit of mask set means the matching argument is left as null
    public AvInfoItem(String appName, String packageName, Drawable appIcon, String desc, int mask,
                      DefaultConstructorMarker marker) {
        // Bits map to arguments in order: 1 appName, 2 packageName, 4 appIcon, 8 desc. For
        // example, mask 8, as the adapter's addItem passes, keeps the first three and forces desc
        // to null; the marker argument is never read.
        this((mask & 1) != 0 ? null : appName, (mask & 2) != 0 ? null : packageName,
            (mask & 4) != 0 ? null : appIcon, (mask & 8) != 0 ? null : desc);
    }

    public final String getAppName() {
        return appName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final Drawable getAppIcon() {
        return appIcon;
    }

    public final String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "AvInfoItem(appName=" + appName + ", packageName=" + packageName + ", appIcon=" + appIcon + ", desc=" + desc + ')';
    }

    @Override
    public int hashCode() {
        int result = appName == null ? 0 : appName.hashCode();
        // Uses the usual 31-multiplier fold with null fields contributing 0, giving ((appName*31 +
        // packageName)*31 + appIcon)*31 + desc.
        result = (result * 31 + (packageName == null ? 0 : packageName.hashCode())) * 31;
        int combined = (result + (appIcon == null ? 0 : appIcon.hashCode())) * 31;
        return combined + (desc == null ? 0 : desc.hashCode());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AvInfoItem)) {
            return false;
        } else if (!Intrinsics.areEqual(appName, ((AvInfoItem) other).appName)) {
            return false;
        } else if (!Intrinsics.areEqual(packageName, ((AvInfoItem) other).packageName)) {
            return false;
        } else if (!Intrinsics.areEqual(appIcon, ((AvInfoItem) other).appIcon)) {
            return false;
        } else {
            return Intrinsics.areEqual(desc, ((AvInfoItem) other).desc);
        }

    }
}
