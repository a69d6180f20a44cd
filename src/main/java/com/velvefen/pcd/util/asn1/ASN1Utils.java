package com.velvefen.pcd.util.asn1;

/** Helpers of the codec. */
public final class ASN1Utils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ASN1Utils() {
    }

    /** All bytes as upper-case hex, two digits a byte. */
    public static String toHexString(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that >> brings in for bytes of 0x80 and up; (byte) 0xAB
            // gives "AB".
            text[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            text[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(text);
    }
}
