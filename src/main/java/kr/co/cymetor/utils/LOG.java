package kr.co.cymetor.utils;

import android.util.Log;

/**
 * Log of the SmartTouch libraries: printf-style messages under one tag; in release mode only
 * errors are written.
 */
public final class LOG {
    /**
     * One tag shared by every caller. setLogTag changes it for all later messages.
     */
    private static String tag = "cymetor";
    private static boolean releaseMode = false;

    private LOG() {
    }

    public static void setLogTag(String logTag) {
        tag = logTag;
    }

    public static void setReleaseMode(boolean release) {
        releaseMode = release;
    }

    private static String format(String message, Object... args) {
        // With no args the message is used as it is, so a lone "%" is not read as a format. A null
        // message becomes "null".
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }

    public static void debug(String message, Object... args) {
        if (!releaseMode) {
            Log.d(tag, format(message, args));
        }
    }

    public static void info(String message, Object... args) {
        if (!releaseMode) {
            Log.i(tag, format(message, args));
        }
    }

    public static void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void error(Throwable t) {
        // getMessage() may be null. String.valueOf turns it into "null". Errors are written even
        // in release mode.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
