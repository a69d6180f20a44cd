package com.dalronia.openpasscore.util;

import android.net.Uri;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Small helpers of the SDK: clearing sensitive buffers, time stamps and their local text forms.
 */
public class Util {

    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy.MM.dd HH:mm:ss";

    /** Overwrites each given buffer with zeros (passwords, keys). Null buffers are skipped. */
    public static void memFillZero(byte[]... buffers) {
        // A null array of buffers, as in memFillZero((byte[][]) null), is also skipped.
        if (buffers == null) {
            return;
        }
        for (byte[] b : buffers) {
            if (b != null) {
                Arrays.fill(b, (byte) 0);
            }
        }
    }

    /**
     * The cloud certificate store keeps a device key pair in the Android key store, which holds
     * EC keys from Android 6.0 (API 23) on.
     */
    public static boolean isCloudSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Milliseconds since the epoch. */
    public static long getEpochTime() {
        return System.currentTimeMillis();
    }

    /** The current epoch time in milliseconds, as text. */
    public static String getCurrentTime() {
        return Long.toString(getEpochTime());
    }

    public static String getDateTimeLocal(long epochMillis, String format) {
        // Uses the default locale and time zone. SimpleDateFormat is not thread-safe, so each call
        // makes its own instance.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(epochMillis));
    }

    public static String getDateTimeLocalWithDefaultFormat(long epochMillis) {
        // Example: epoch 0 in a UTC zone gives "1970.01.01 00:00:00".
        return getDateTimeLocal(epochMillis, DEFAULT_DATE_TIME_FORMAT);
    }

    public static String getDateLocal(long epochMillis) {
        return getDateTimeLocal(epochMillis, "yyyy.MM.dd");
    }

    public static String getTimeLocal(long epochMillis) {
        return getDateTimeLocal(epochMillis, "HH:mm:ss");
    }

    /** "yyyyMM" of the given epoch time. */
    public static String getYearMonth(long epochMillis) {
        return getDateTimeLocal(epochMillis, "yyyyMM");
    }

    public static Date convertStringToDate(String text, String format) {
        try {
            // Returns null when the start of the text does not match. parse reads from the
            // beginning and may ignore trailing text.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Set<String> getQueryParameterNames(Uri uri) {
        return uri.getQueryParameterNames();
    }

    /**
     * SHA-256 of the data cut to its first words 32-bit words (4 gives 128 bits), as Base64
     * without line breaks: a short identifier that does not reveal the data.
     */
    public static String getTruncatedHashB64(byte[] data, int words) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(data);
            // Keeps words × 4 bytes, at most the 32 of the digest. Example: 4 words give 16 bytes,
            // which Base64 writes as 24 characters ending in "==". 0 gives "", and a negative
            // count throws.
            return android.util.Base64.encodeToString(Arrays.copyOf(digest, Math.min(digest.length, words * 4)), android.util.Base64.NO_WRAP);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
