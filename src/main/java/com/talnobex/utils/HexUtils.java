/*
 * Converts between byte arrays and lowercase hex text, capping the output length for large arrays.
 */
package com.talnobex.utils;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

/**
 * byte[] <-> hex string conversion utility
 */
public class HexUtils {
    private final static char[] HEX_LOOKUP = "0123456789abcdef".toCharArray();

    public static byte[] toByteArray(String source){
        Pattern patternEven = Pattern.compile("^[A-Fa-f0-9]*$");
        // Odd lengths and non-hex characters are rejected up front; the empty string passes and
        // yields an empty array.
        if ((source.length()%2)!=0||(!patternEven.matcher(source).matches()))
            throw new IllegalArgumentException(String.format("invalid hex string %s\n" +
                    "Hex strings contains letters from 'A' to 'F' (or 'a' to 'f') and numbers from 0 to 9", source));

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Each pair of characters becomes one byte, so "0a1B" gives 0x0a, 0x1b.
        for (int i=0;i<source.length(); i+=2)
            baos.write(Integer.parseInt(source.substring(i,i+2),16));

        return baos.toByteArray();
    }

    public static String toHexString(byte[] source) {
        // At most 4096 bytes are rendered, giving at most 8192 characters; any later bytes are
        // dropped.
        int limit = (source.length <= 4096) ? source.length : 4096;

        return toHexString(source, limit);
    }

    public static String toHexString(byte[] source, int limit) {
        int sourceLength = Math.min(limit, source.length);
        // A negative limit produces an empty string rather than a negative array size.
        char[] text = new char[Math.max(sourceLength, 0) * 2];

        for(int b=0; b<sourceLength; ++b) {
            // Masking turns a signed byte such as -1 into 255, which prints as "ff".
            int v = source[b] & 255;
            text[b * 2] = HEX_LOOKUP[v >> 4 & 15];
            text[b * 2 + 1] = HEX_LOOKUP[v & 15];
        }

        return new String(text);
    }
}
