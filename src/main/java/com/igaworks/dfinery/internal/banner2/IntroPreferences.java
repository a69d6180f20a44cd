/*
 * Reads and writes two persisted intro values, a boolean flag and a long value, under one fixed
 * preferences name through PreferenceStore. Each getter and setter builds a fresh PreferenceStore
 * and passes that name plus its own key, so a read finds a written value only because both use the
 * same constants. The getters return the caller's default when nothing is stored.
 */
package com.igaworks.dfinery.internal.banner2;

import android.content.Context;

import com.igaworks.dfinery.internal.logging.PreferenceStore;

// Preferences for the SA intro.
public class IntroPreferences  {

    public String tag = IntroPreferences.class.getSimpleName();

    public static IntroPreferences instance;

    /**
     * Lazily creates the shared instance on first call, without any locking.
     */
    public static IntroPreferences getInstance() {
        if (instance == null) {
            instance = new IntroPreferences();
        }
        return instance;
    }

    public IntroPreferences() {
    }

    public final String  preferencesName = "com.telsarix.usim.crypto";
    public final String  introShownKey = "show_sa_intro";
    public final String  introShownTimeKey = "show_sa_intro_time";

    public boolean getIntroShown(Context context, boolean defValue) {
        return new PreferenceStore().getBoolean(context, preferencesName, introShownKey, defValue);
    }
    public long getIntroShownTime(Context context, long defValue) {
        return new PreferenceStore().getLong(context, preferencesName, introShownTimeKey, defValue);
    }

    public void setIntroShown(Context context, boolean value) {
        new PreferenceStore().putBoolean(context, preferencesName, introShownKey, value);
    }
    public void setIntroShownTime(Context context, long value) {
        new PreferenceStore().putLong(context, preferencesName, introShownTimeKey, value);
    }

}
