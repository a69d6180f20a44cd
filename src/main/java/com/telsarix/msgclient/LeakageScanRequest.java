/*
 * Holds leaked-credential records under a ScanResponse header built from three ints, plus
 * per-request mode, timeout and time settings. Callers add LeakageItem values through addItem,
 * which drops null, and read them back from the live, mutable items list. The boxed setters for
 * timeout and time keep the current value when given null, so timeout stays at 600 until a
 * non-null value arrives.
 */
package com.telsarix.msgclient;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class LeakageScanRequest extends com.igaworks.dfinery.internal.g2.ScanResponse {

    /**
     * Immutable value record. Equality and hashing cover all five fields, including the password,
     * which has no getter but is still part of equals, hashCode and toString.
     */
    public static final class LeakageItem {
        public final String address;
        public final String password;
        public final String url;
        /** 최초 스캔 시간 */
        public final long firstSeen;
        /** 최근 스캔 시간 */
        public final long lastSeen;

        /**
         * The three strings are null-checked before assignment, which is what lets hashCode
         * dereference them without checks.
         */
        public LeakageItem(String address, String pw, String url, long firstSeen, long lastSeen) {
            Intrinsics.checkNotNullParameter(address, "address");
            Intrinsics.checkNotNullParameter(pw, "pw");
            Intrinsics.checkNotNullParameter(url, "url");
            this.address = address;
            this.password = pw;
            this.url = url;
            this.firstSeen = firstSeen;
            this.lastSeen = lastSeen;
        }

        public final String getAddress() {
            return address;
        }

        public final long getFirstSeen() {
            return firstSeen;
        }

        public final long getLastSeen() {
            return lastSeen;
        }

        public final String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LeakageItem)) {
                return false;
            }
            LeakageItem other = (LeakageItem) o;
            // Fields are compared in declaration order and the first difference returns false; the
            // two timestamps are compared as primitives.
            if (!Intrinsics.areEqual(address, other.address)) {
                return false;
            }
            if (!Intrinsics.areEqual(password, other.password)) {
                return false;
            }
            if (!Intrinsics.areEqual(url, other.url)) {
                return false;
            }
            if (firstSeen != other.firstSeen) {
                return false;
            }
            return lastSeen == other.lastSeen;
        }

        @Override
        public int hashCode() {
            // Folds the fields in declaration order with multiplier 31. Long.hashCode XORs each
            // timestamp's high and low 32 bits before it is added.
            return (((address.hashCode() * 31 + password.hashCode()) * 31 + url.hashCode()) * 31 + Long.hashCode(firstSeen)) * 31
                    + Long.hashCode(lastSeen);
        }

        @Override
        public String toString() {
            return "LeakageItem(address=" + address + ", pw=" + password + ", url=" + url + ", firstSeen=" + firstSeen + ", lastSeen=" + lastSeen
                    + ")";
        }
    }

    /**
     * getItems returns this same list, so callers see, and can change, the entries that addItem
     * appends.
     */
    public final List<LeakageItem> items = new ArrayList<>();

    public LeakageScanRequest(int firstValue, int secondValue, int thirdValue) {
        super(firstValue, secondValue, thirdValue);
    }

    public final List<LeakageItem> getItems() {
        return items;
    }

    public final void addItem(LeakageItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    /** The number of leak items the server reported (at most 1000). */
    public int itemCount;

    /**
     * Unlike timeout and time, mode has a primitive setter and starts at 0.
     */
    public int mode;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /** 패킷 만료 시간 */
    public int timeout = 600;

    public final void setTimeout(Integer timeout) {
        if (timeout != null) {
            this.timeout = timeout.intValue();
        }
    }

    /** 유출 메시지 발생 시간 */
    public long time;

    public final void setTime(Long time) {
        if (time != null) {
            this.time = time.longValue();
        }
    }
}
