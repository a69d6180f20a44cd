/*
 * Wraps android.util.Log with a static level threshold. e, w and i print with a fixed prefix only
 * when PRINT_MODE is at least ERROR, WARN or INFO respectively. Every d and v overload has an
 * empty body and prints nothing at any mode. The one-argument forms log under PRINT_TAG.
 */
package com.dalronia.openpasscore.util;

import android.util.Log;

public class LogUtil {
    /**
     * Defaults to WARN, so i messages are dropped until setPrintMode raises the mode to INFO or
     * above. NONE silences e and w as well.
     */
    private static byte PRINT_MODE = 2;
    private static String PRINT_TAG = "LogUtil";

    public static final byte NONE = 0;
    public static final byte ERROR = 1;
    public static final byte WARN = 2;
    public static final byte INFO = 3;
    public static final byte DEBUG = 4;
    public static final byte VERBOSE = 5;
    
    public static void d(String msg) {
        d(PRINT_TAG, msg);
    }
    
    public static void d(String tag, Object o) {
    }
    
    public static void d(String tag, String msg) {
    }
    
    public static void d(String tag, int size) {
    }

    public static void e(String msg) {
        e(PRINT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (PRINT_MODE >= ERROR)
            Log.e(tag, "[MyPass]" + msg);
    }

    public static void e(String tag, String category, String msg) {
        if (PRINT_MODE >= ERROR)
            Log.e(tag, "[MyPass][" + category + "] " + msg);
    }
    
    public static void i(String msg) {
        i(PRINT_TAG, msg);
    }
    
    public static void i(String tag, String msg) {
        if(PRINT_MODE >= INFO)
            Log.i(tag, "[MyPass]" + msg);
    }
    
    public static void v(String msg) {
    	v(PRINT_TAG, msg);
    }
    
    public static void v(String tag, String msg) {
    }

    public static void w(String msg) {
        w(PRINT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (PRINT_MODE >= WARN)
            Log.w(tag, "[MyPass]" + msg);
    }
        
    public static void setPrintMode(byte mode) {
        PRINT_MODE = mode;
    }
}
