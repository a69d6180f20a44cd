/*
 * Accumulates URL scan results on top of a ScanResponse header built from three ints. Each addItem
 * call appends an immutable UrlScanItem, in call order, to the live items list. getLastScanResult
 * then reads the scanResult of the most recently appended entry.
 */
package com.telsarix.msgclient;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/** URL 스캔 요청 */
public final class UrlScanRequest extends com.igaworks.dfinery.internal.g2.ScanResponse {
    /**
     * Value record compared and hashed on all four fields; url and subData are null-checked at
     * construction, so hashCode can dereference them.
     */
    public static final class UrlScanItem {
        public final String url;

        public final int scanResult;

        public final int subDataType;

        public final String subData;

        public UrlScanItem(String url, int scanResult, int subDataType, String subData) {
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(subData, "subData");
            this.url = url;
            this.scanResult = scanResult;
            this.subDataType = subDataType;
            this.subData = subData;
        }

        public final int getScanResult() {
            return this.scanResult;
        }

        /**
         * Compares in declaration order, strings with null-tolerant equality and the two ints
         * directly, returning false at the first difference.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof UrlScanItem)) {
                return false;
            }
            UrlScanItem urlScanItem = (UrlScanItem) obj;
            if (!Intrinsics.areEqual(this.url, urlScanItem.url)) {
                return false;
            }
            if (this.scanResult != urlScanItem.scanResult) {
                return false;
            }
            if (this.subDataType != urlScanItem.subDataType) {
                return false;
            }
            if (!Intrinsics.areEqual(this.subData, urlScanItem.subData)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            // Folds the fields in declaration order with multiplier 31, adding the two ints as
            // they are.
            return (((((this.url.hashCode() * 31) + this.scanResult) * 31) + this.subDataType) * 31) + this.subData.hashCode();
        }

        public String toString() {
            return "UrlScanItem(url=" + this.url + ", scanResult=" + this.scanResult + ", subDataType=" + this.subDataType + ", subData=" + this.subData + ")";
        }
    }

    /**
     * getItems hands out this same list, so changes made through it also change what
     * getLastScanResult sees.
     */
    public final List<UrlScanItem> items = new ArrayList<>();

    public UrlScanRequest(int firstValue, int secondValue, int thirdValue) {
        super(firstValue, secondValue, thirdValue);
    }

    /**
     * The item constructor repeats these null checks, so a null url or subData fails before
     * anything is added.
     */
    public final void addItem(String url, int scanResult, int subDataType, String subData) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(subData, "subData");
        this.items.add(new UrlScanItem(url, scanResult, subDataType, subData));
    }

    public final int getLastScanResult() {
        UrlScanItem lastItem = CollectionsKt.lastOrNull(this.items);
        // Returns -1 when no item exists; otherwise the last appended item decides, so results 0
        // then 2 give 2.
        return lastItem != null ? lastItem.getScanResult() : -1;
    }

    public final List<UrlScanItem> getItems() {
        return this.items;
    }

}
