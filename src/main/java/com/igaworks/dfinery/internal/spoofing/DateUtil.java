package com.igaworks.dfinery.internal.spoofing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds for the spoofing screens with the device locale.
 */
public final class DateUtil {
    private DateUtil() {
    }

    public static String format(long time, String pattern) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
