package com.igaworks.dfinery;

import android.util.Log;

import com.igaworks.dfinery.internal.support.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's Logcat logger. Messages are written only while logging is enabled and at or above the
 * set level (android.util.Log constants); debug mode writes every level.
 */
public class DfineryLogger implements Logger {
    public static final String TAG_PREFIX = "Dfinery:";

    private boolean enable = true;
    /**
     * By default only ERROR and ASSERT messages pass.
     */
    private int logLevel = Log.ERROR;
    private boolean debugMode;

    private boolean shouldLog(int level) {
        // Debug mode skips both the enable flag and the level check. For example, with logLevel
        // ERROR (6), a DEBUG (3) message is written only in debug mode.
        return debugMode || (enable && level >= logLevel);
    }

    private void print(int level, String tag, String msg) {
        if (shouldLog(level)) {
            // Log.println rejects a null message, so String.valueOf turns null into "null".
            Log.println(level, TAG_PREFIX + tag, String.valueOf(msg));
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void setEnable(boolean isEnable) {
        this.enable = isEnable;
    }

    @Override
    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    /**
     * isOutputFile is ignored by every method here; output goes to Logcat only.
     */
    @Override
    public void d(String tag, String msg, boolean isOutputFile) {
        print(Log.DEBUG, tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable ex, boolean isOutputFile) {
        // A null throwable gives an empty stack trace string, which leaves the message followed by
        // a newline.
        print(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(ex));
    }

    @Override
    public void e(String tag, String msg, boolean isOutputFile) {
        print(Log.ERROR, tag, msg);
    }

    @Override
    public void e(String tag, Throwable ex, boolean isOutputFile) {
        print(Log.ERROR, tag, Log.getStackTraceString(ex));
    }

    @Override
    public void i(String tag, String msg, boolean isOutputFile) {
        print(Log.INFO, tag, msg);
    }

    @Override
    public void json(String tag, JSONArray msg, boolean isOutputFile) {
        print(Log.DEBUG, tag, String.valueOf(msg));
    }

    @Override
    public void json(String tag, JSONObject msg, boolean isOutputFile) {
        print(Log.DEBUG, tag, String.valueOf(msg));
    }

    @Override
    public void v(String tag, String msg, boolean isOutputFile) {
        print(Log.VERBOSE, tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable ex, boolean isOutputFile) {
        print(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(ex));
    }

    @Override
    public void w(String tag, String msg, boolean isOutputFile) {
        print(Log.WARN, tag, msg);
    }

    @Override
    public void w(String tag, Throwable ex, boolean isOutputFile) {
        print(Log.WARN, tag, Log.getStackTraceString(ex));
    }
}
