/*
 * Pairs an int code and a text label, both writable, with a byte array and an encrypted flag fixed
 * at construction. The two shorter constructors leave the array null and the flag false.
 */
package com.telsarix.enginesdk.rootcheck;

public class RuleData {
    public int code_;
    public String label_;
    public final byte[] data_;
    public final boolean encrypted_;

    public int getCode() {
        return this.code_;
    }

    public RuleData() {
        this.data_ = null;
        this.encrypted_ = false;
    }

    public RuleData(int code) {
        this.code_ = code;
        this.data_ = null;
        this.encrypted_ = false;
    }

    public RuleData(int code, byte[] data, boolean encrypted) {
        this.code_ = code;
        this.data_ = data;
        this.encrypted_ = encrypted;
    }
}
