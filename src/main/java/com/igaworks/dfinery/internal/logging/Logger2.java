/*
 * Static logging helpers that send each message to Android logcat with a level prefix and also
 * pass it to the app log of the LogWriter singleton through writeLog.
 */
package com.igaworks.dfinery.internal.logging;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.diagnostics.LogWriter;

public abstract class Logger2 {

    /**
     * Tag and message must be non-null; logcat gets the prefixed text, but writeLog gets the
     * message without the prefix.
     */
    public static final void info(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "TAG");
        Intrinsics.checkNotNullParameter(msg, "msg");

        Log.i(tag, "I/: " + msg);

        writeLog(msg);
    }

    public static final void error(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "TAG");
        Intrinsics.checkNotNullParameter(msg, "msg");

        Log.e(tag, "E/: " + msg);

        writeLog(msg);
    }

    /**
     * Writes e.toString() to the app log first; if that or the logcat call throws, the catch
     * writes it again and logs the message of the second exception instead.
     */
    public static final void error(String tag, Throwable e) {
        Intrinsics.checkNotNullParameter(tag, "TAG");
        Intrinsics.checkNotNullParameter(e, "msg");

        try {
            writeLog(e.toString());
            Log.e(tag, "E/: " + e.getMessage());
        } catch (Exception e1) {
            writeLog(e.toString());
            Log.e(tag, "E/: " + e1.getMessage());
        }
    }

    public static final void writeLog(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");

        LogWriter.getInstance().writeAppLog(msg);
    }
}
