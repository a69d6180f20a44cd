package com.igaworks.dfinery.internal.logging2;

import com.igaworks.dfinery.internal.common.ObjectUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Logging helpers that prefix tags and render throwables into single strings.
 */
public abstract class LogUtils {
    public LogUtils() {
    }

    /**
     * For example, "core" becomes "dfn_core".
     */
    public static String formatTag(String name) {
        return String.format(Locale.US, "dfn_%s", name);
    }

    /**
     * Formats a Throwable into a readable error message,
     * including the thread it occurred on and the stack trace
     * (omitted when an UnknownHostException is in the cause chain).
     *
     * @param err  Error message, or empty to use the Throwable's message.
     * @param t    Throwable instance.
     * @return Detailed error description string, or err if t is null.
     */
    public static String describeError(String err, Throwable t) {
        // A null throwable returns err unchanged, even when err is null.
        StringBuilder tBuilder = new StringBuilder();
        if (ObjectUtils.isNull(t)) {
            return err;
        }

        if (!ObjectUtils.isEmpty(err)) {
            tBuilder.append("\"").append(err).append("\" ");
        } else {
            tBuilder.append("\"").append(t.getMessage()).append("\" ");
        }

        String threadName = Thread.currentThread().getName();
        if (!ObjectUtils.isEmpty(threadName)) {
            tBuilder.append("on ").append(threadName);
        }

        // The stack trace is printed only when the whole cause chain has no UnknownHostException.
        Throwable curr = t;
        String stackTrace = "";
        while (true) {
            if (curr == null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                t.printStackTrace(printWriter);
                printWriter.flush();
                stackTrace = stringWriter.toString();
                break;
            }
            // Leaves stackTrace empty, so the message carries only the text and the thread name.
            if (curr instanceof UnknownHostException) {
                break;
            }
            curr = curr.getCause();
        }

        if (!ObjectUtils.isEmpty(stackTrace)) {
            tBuilder.append("\n").append(stackTrace);
        }

        return tBuilder.toString();
    }
}
