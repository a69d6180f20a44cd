/*
 * Defines dotted timer keys built from a shared "timer" prefix, along with timing, logging and
 * debug-setup entry points whose bodies do nothing. Callers such as the push handler can call
 * start, stop, reset and elapsed at any time. With these bodies no timing or log output is
 * produced: elapsed gives an empty string, timerList gives null and startLogging always reports
 * success.
 */
package com.dalronia.openpasscore.devtool;

import android.content.Context;
import android.webkit.WebView;

import java.util.Set;

public class DebugHelper {
    private static final String TIMER = "timer";
    public static String TIMER_SIGN = TIMER + ".sign";
    public static String TIMER_AUTH_VALUE_CHECK = TIMER + ".auth_value_check";
    public static String TIMER_TA_INSTALL = TIMER + ".install_ta";
    public static String TIMER_PW_CHANGE = TIMER + ".pw_change";
    public static String TIMER_CHANGE_AUTH_VAL_TA = TIMER + ".change_auth_value_ta";
    public static String TIMER_SESSION_OPEN = ".open";
    public static String TIMER_TA_OPERATION = ".ta_operation";

    /**
     * Push keys nest one level deeper under the prefix, for example TIMER_PUSH_NOTIFY resolves to
     * "timer.push.notify".
     */
    public static String TIMER_PUSH = TIMER + ".push";
    public static String TIMER_PUSH_NOTIFY = TIMER_PUSH + ".notify";
    public static String TIMER_PUSH_ACCEPT = TIMER_PUSH + ".accept";

    public static String TIMER_CERT = TIMER + ".cert";
    public static String TIMER_CERT_LOAD = TIMER_CERT + ".load";

    public static String TIMER_INIT = TIMER + ".init";
    public static String TIMER_INIT_NATIVE_LIB = TIMER_INIT + ".native";
    public static String TIMER_INIT_DEVICE = TIMER_INIT + ".device";
    public static void timerReset(String key){ }
    public static void timerResetAll() { }
    public static void timerStart(String key) { }
    public static void timerStop(String key){ }
    /**
     * Returns null rather than an empty set, so a caller that iterates the result has to check for
     * null first.
     */
    public static Set<String> timerList(String regKey) {
        return null;
    }
    /**
     * Always an empty string here, so a log line such as "ELAPSED: " + timerElapsed(key) ends with
     * nothing after the colon.
     */
    public static String timerElapsed(String key) {
        return "";
    }

    public static void initDebuggingSupport(Context context) { }
    public static boolean startLogging() { return true; }
    public static void stopLogging() { }
    public static void purgeLogs() { }
    public static void printElapsedTime(String msg) { }
    public static void initDebuggingSupport(WebView webView) { }
    public static void printElapsedTime(String tag, String prefix, String postfix) { }
}
