package com.dalronia.openpasscore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalronia.openpasscore.common.Global;

import java.util.HashSet;
import java.util.Set;

/**
 * Key/value settings of the SDK in SharedPreferences. The values are kept in named sets (one
 * preferences file each); changeSet switches the current set and restorePrevSet goes back to the
 * one that was current before.
 */
public class PreferencesUtil {

    public enum SET {
        DEFAULT("openpass_pref"),
        DEVICE("openpass_device_pref"),
        CERT_IMPORT("openpass_cert_import_pref");

        private final String fileName;

        SET(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    /**
     * Only one step back is kept. Example: DEFAULT, changeSet(DEVICE), changeSet(CERT_IMPORT),
     * restorePrevSet gives DEVICE; a second restorePrevSet gives DEFAULT, not the set before that.
     */
    private static SET mCurrentSet = SET.DEFAULT;
    private static SET mPrevSet = SET.DEFAULT;

    public static synchronized void changeSet(SET set) {
        mPrevSet = mCurrentSet;
        mCurrentSet = set;
    }

    public static synchronized void restorePrevSet() {
        mCurrentSet = mPrevSet;
        // After a restore, the next restore always lands on DEFAULT.
        mPrevSet = SET.DEFAULT;
    }

    /**
     * The file is picked from the set current at each call, so a get and a put around a changeSet
     * touch different files.
     */
    private static SharedPreferences prefs() {
        Context ctx = Global.getInstance().getContext();
        return ctx.getSharedPreferences(mCurrentSet.getFileName(), Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once, so a following get sees the value; the disk
        // write happens later.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** A copy of the current set's keys, so callers may remove entries while iterating. */
    public static Set<String> getKeys() {
        return new HashSet<>(prefs().getAll().keySet());
    }
}
