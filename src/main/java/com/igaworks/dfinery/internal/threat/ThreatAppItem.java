/*
 * Holds one row of a threat summary: an icon resource id, a non-null title, an optional category
 * and a count. equals, hashCode and toString cover all four fields. iconRes and title are fixed
 * after construction, while category and count can change.
 */
package com.igaworks.dfinery.internal.threat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ThreatAppItem {
    public final int iconRes;
    public final String title;
    public String category;
    public int count;

    public ThreatAppItem(int iconRes, String title, String category, int count) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.iconRes = iconRes;
        this.title = title;
        this.category = category;
        this.count = count;
    }

    /**
     * Bit 8 of the mask replaces count with 0; the other arguments are always used and marker is
     * ignored.
     */
    public ThreatAppItem(int iconRes, String title, String category, int count, int mask, DefaultConstructorMarker marker) {
        this(iconRes, title, category, (mask & 8) != 0 ? 0 : count);
    }

    public final String getCategory() {
        return this.category;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * count is part of equals and hashCode, so updating it while the item sits in a hash-based
     * collection changes its hash.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThreatAppItem)) {
            return false;
        }
        ThreatAppItem threatAppItem = (ThreatAppItem) other;
        return this.iconRes == threatAppItem.iconRes && Intrinsics.areEqual(this.title, threatAppItem.title) && Intrinsics.areEqual(this.category, threatAppItem.category) && this.count == threatAppItem.count;
    }

    public int hashCode() {
        int hashCode = ((this.iconRes * 31) + this.title.hashCode()) * 31;
        String str = this.category;
        // A null category contributes 0, matching equals, where two null categories compare equal.
        return ((hashCode + (str == null ? 0 : str.hashCode())) * 31) + this.count;
    }

    public String toString() {
        return "ThreatAppItem(iconRes=" + this.iconRes + ", title=" + this.title + ", category=" + this.category + ", count=" + this.count + ")";
    }
}
