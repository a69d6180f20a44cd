/*
 * Loads a JSON metadata document from the app's assets once, keeps it in a shared static
 * JSONObject, and answers numeric lookups per file from it. loadMetaData must succeed before
 * getMetaLong or getFileModifiedTime are called, because both throw IllegalArgumentException while
 * metaData is still null. The top-level JSON keys are file paths. Each path maps to an object of
 * named long values such as mtime, and a missing path or key surfaces as NoSuchElementException.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;


public abstract class AssetInfo {
    public static JSONObject metaData;
    private static final String METADATA_FILE_NAME = "telsarix/engine/engine_meta.json";

    public static long getFileModifiedTime(String absoluteFilePath) {
        return getMetaLong(absoluteFilePath, "mtime");
    }

    public static long getMetaLong(String absoluteFilePath, String keyName) {

        if (metaData == null || SDKUtils.isBlank(absoluteFilePath)) {
            throw new IllegalArgumentException("Meta data or file path is invalid.");
        }


        // new File(...).getPath() normalizes the path text, for example turning "a//b/" into
        // "a/b", so it can match the path keys stored in the metadata.
        String file = new File(absoluteFilePath).getPath();

        long mTime = 0L;
        try {
            // get throws JSONException when the path is absent, and getLong throws it when the key
            // is absent or not numeric. Both cases become a NoSuchElementException.
            mTime = ((JSONObject) metaData.get(file)).getLong(keyName);
        } catch (JSONException e) {
            throw new NoSuchElementException("Meta data file has not data of [" + file + "]");
        }

        return mTime;
    }


    public static int loadMetaData(Context context) {
        try {
            return readMetaData(context);
        } catch (Throwable e) {
            // readMetaData declares checked exceptions. sneakyThrow rethrows the original
            // exception unchanged, so callers see the real IOException or JSONException without a
            // throws clause on this method.
            throw AssetInfo.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Rethrows any Throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }

    private static int readMetaData(Context context) throws Exception {

        // After the first successful load, later calls return 0 without rereading the asset, so
        // that content is kept for the rest of the process.
        if (metaData != null) {
            return 0;
        }

        if (context == null) {
            throw new IllegalArgumentException("Invalid Context.");
        }

        InputStream is = null;
        BufferedReader br = null;
        try {
            is = context.getAssets().open(METADATA_FILE_NAME);
            // An asset whose available() is zero or less is rejected before any reading happens.
            if (is.available() <= 0) {
                throw new IOException("Engine Meta Data Size is invalid.");
            }

            StringBuilder stringBuilder = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(is));
            char[] readBuffer = new char[1024];

            for (int bytesRead; (bytesRead = br.read(readBuffer)) != -1; ) {
                // A full 1024-char read appends the whole buffer. A shorter read appends only its
                // first bytesRead chars, so leftovers from earlier reads are never copied.
                if (bytesRead == 1024) {
                    stringBuilder.append(readBuffer);
                } else {
                    stringBuilder.append(readBuffer, 0, bytesRead);
                }
            }

            String jsonString = stringBuilder.toString();
            if (SDKUtils.isBlank(jsonString)) {
                throw new IOException("Engine Meta Data is empty.");
            }

            // A malformed JSON string throws JSONException, which loadMetaData rethrows
            // unchecked. The streams are still closed in finally.
            metaData = new JSONObject(jsonString);
        } finally {
            SDKUtils.closeQuietly(is);
            SDKUtils.closeQuietly(br);
        }

        return 0;
    }
}
