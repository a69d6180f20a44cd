package com.dalronia.openpasscore.FIDO.util;

import android.content.Context;

/** Values of the FIDO screens kept in the app's preferences ("fido_pref"). */
public class SharedPreferenceUtil {

    private static final String PREFS = "fido_pref";

    public static String getSharedPreferenceStr(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putSharedPreference(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
