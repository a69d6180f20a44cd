/*
 * Enum giving each of its two country constants a fixed integer code and an integer type, read
 * back through final getters.
 */
package com.telsarix.msgclient;

public enum CountryCode {
    KR(410,100),
    JP(392,110);
    private final int code;
    private final int type;

    CountryCode(int countryCode, int type) {
        this.code = countryCode;
        this.type = type;
    }

    public final int getCode() {
        return this.code;
    }

    public final int getType() {
        return this.type;
    }
}
