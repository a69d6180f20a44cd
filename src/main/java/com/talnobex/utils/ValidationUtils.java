/*
 * Static argument checks that either return a boolean or throw IllegalArgumentException naming the
 * offending argument.
 */
package com.talnobex.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.regex.Pattern;

public class ValidationUtils {
    public static boolean isNegative(long number) {
        return 0 > number;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * A URL is valid when java.net.URL can parse it and its file part does not begin with a
     * backslash. The backslash case is routed through the same catch so that it returns false.
     */
    public static boolean isValidURL(String url) {
        if (isNull(url))
            return false;

        try {
            if (new URL(url).getFile().startsWith("\\"))
                throw new MalformedURLException(url + " is not a valid URL");

            return true;

        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static void throwIllegalArgExceptionIfEmpty(Collection collection, String name) {
        // Null is checked first so isEmpty is never called on null.
        throwIllegalArgExceptionIfNull(collection, name);

        if (collection.isEmpty())
            throw new IllegalArgumentException(name + " cannot be empty");
    }

    public static void throwIllegalArgExceptionIfIllegalURL(String url) {
        if (!isValidURL(url)) {
            String message = "invalid URL";

            // For null input the message stays generic.
            if (url != null)
                message = url + " is not a valid URL";

            throw new IllegalArgumentException(message);
        }
    }

    public static void throwIllegalArgExceptionIfNegative(long number, String name) {
        if (isNegative(number))
            throw new IllegalArgumentException(name + " cannot be negative!");
    }

    public static void throwIllegalArgExceptionIfNull(Object object, String name) {
        if (isNull(object))
            throw new IllegalArgumentException(name + " cannot be null!");
    }

    public static void validateCertPath(String certPath) {
        // Accepts exactly three two-digit hex groups separated by slashes, such as "0a/1B/ff";
        // null is rejected.
        if (certPath == null ||
             !Pattern.compile("^[0-9A-Fa-f]{2}/[0-9A-Fa-f]{2}/[0-9A-Fa-f]{2}$").matcher(certPath).matches())
            throw new IllegalArgumentException("the certificate path is not valid");

    }

    public static void validateSUID(String suid) {
        // Requires exactly 32 hex characters in either case; null is rejected.
        if (suid == null || !Pattern.compile("^[0-9A-Fa-f]{32}$").matcher(suid).matches())
            throw new IllegalArgumentException("the SUID is not valid");
    }

}
