/*
 * Reads and writes booleans in one private SharedPreferences file named by PREF_NAME; the class
 * has only static methods and cannot be instantiated.
 */
package com.igaworks.dfinery.internal.c4;

import android.content.Context;
import android.content.SharedPreferences;

/** Preference store of which permissions (and permission types) were already requested. */
public final class PermissionRequestPrefs {
    private static final String PREF_NAME = "permission_request";

    private PermissionRequestPrefs() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, while getBoolean sees the new value at once.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
