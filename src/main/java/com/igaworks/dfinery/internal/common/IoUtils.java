package com.igaworks.dfinery.internal.common;

import java.io.Closeable;

/**
 * Closes streams and cursors without letting a failure of close() escape.
 */
public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Identical to closeQuietly: null is ignored, and any Exception from close() is swallowed, not
     * only IOException.
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
