package com.igaworks.dfinery.internal.c4;

import android.content.Context;
import android.content.SharedPreferences;

/** Preference store of which permissions (and permission types) were already requested. */
public final class j {
    private static final String PREF_NAME = "permission_request";

    private j() {
    }

    /**
     * Any Context reaches this file, because SharedPreferences are per app and name. d and e must
     * use the same key string.
     */
    public static SharedPreferences b(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean d(Context context, String key, boolean defValue) {
        return b(context).getBoolean(key, defValue);
    }

    public static void e(Context context, String key, boolean value) {
        b(context).edit().putBoolean(key, value).apply();
    }
}
