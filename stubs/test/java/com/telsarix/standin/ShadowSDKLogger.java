package com.telsarix.standin;

import android.util.Log;

import com.telsarix.enginesdk.SDKLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stands in for the logging part of libEngineManager.so (SDKLogger's natives), which does not
 * exist here: log lines go to android.util.Log, and the file forms append "tag: message" lines to
 * the named file.
 */
@Implements(SDKLogger.class)
public class ShadowSDKLogger {
    private static final String TAG = "EngineSDK";

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int b(String fullPath) {
        return open(fullPath);
    }

    @Implementation
    protected static int d(String fullPath) {
        return open(fullPath);
    }

    private static int open(String fullPath) {
        try {
            File f = new File(fullPath);
            f.getParentFile().mkdirs();
            f.createNewFile();
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    @Implementation
    protected static int c() {
        return 0;
    }

    @Implementation
    protected static int f(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
        return 0;
    }

    @Implementation
    protected static int e(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
        return 0;
    }

    @Implementation
    protected static int ay(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
        return 0;
    }

    @Implementation
    protected static int g(String fullPath, String tag, String message, int logFileSize) {
        try {
            File file = new File(fullPath);
            file.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(file, true)) {
                w.write(tag + ": " + message + "\n");
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
