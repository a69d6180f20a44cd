/*
 * Wraps one app-wide SharedPreferences file for typed reads and writes. The constructor creates a
 * StringCipher and sets the static sharedPrefs, so every instance shares one SharedPreferences and
 * the read and write methods need an instance to have been built first. Writes hold the static
 * lock and finish with apply, while clearKeys and flush finish with commit. Strings can go through
 * StringCipher on write and read, and JSON is stored as text and parsed back into SafeJsonObject.
 */
package com.igaworks.dfinery.internal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;

import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.support.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreferenceStore implements Preferences {
    /**
     * Static, so each construction reassigns it, but getSharedPrefs hands back the cached object
     * after the first call.
     */
    public static SharedPreferences sharedPrefs;

    public final StringCipher storage;

    public final Logger logger;

    /**
     * One static monitor across all instances serializes editor use; reads do not take it.
     */
    public static final Object lock = new Object();

    public PreferenceStore(final Context context) {
        storage = new StringCipher(context);
        this.logger = Dfinery.getInstance().getLogger();

        sharedPrefs = getSharedPrefs(context);
    }

    /**
     * Synchronized lazy init: the first Context seen opens the private file
     * "shared_prefs:com.igaworks", and later Contexts are ignored.
     */
    public static synchronized SharedPreferences getSharedPrefs(final Context context) {
        if(sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("shared_prefs:com.igaworks", Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    public int readInt(final String key, final int defaultValue) {
        return sharedPrefs.getInt(key, defaultValue);
    }

    /**
     * Returns null both when the key is absent and when the stored text fails to parse, logging a
     * warning in the second case.
     */
    public JSONObject readJson(final String key) {
        final String jsonStr = sharedPrefs.getString(key, null);
        if(ObjectUtils.isNull(jsonStr))
            return null;

        try {
            return new SafeJsonObject(jsonStr);
        } catch(final JSONException ex) {
            logger.w("DefaultPreference", ex, true);
            return null;
        }
    }

    /**
     * Removes 20 keys chosen by index (8 to 22, 24, 42, 45, 47 and 49) in one editor and commits
     * synchronously; keys at the other indices are kept.
     */
    public void clearKeys() {
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove(PreferenceKeys.getEncodedKey(8))
                    .remove(PreferenceKeys.getEncodedKey(9))
                    .remove(PreferenceKeys.getEncodedKey(10))
                    .remove(PreferenceKeys.getEncodedKey(42))
                    .remove(PreferenceKeys.getEncodedKey(11))
                    .remove(PreferenceKeys.getEncodedKey(12))
                    .remove(PreferenceKeys.getEncodedKey(13))
                    .remove(PreferenceKeys.getEncodedKey(14))
                    .remove(PreferenceKeys.getEncodedKey(15))
                    .remove(PreferenceKeys.getEncodedKey(16))
                    .remove(PreferenceKeys.getEncodedKey(17))
                    .remove(PreferenceKeys.getEncodedKey(18))
                    .remove(PreferenceKeys.getEncodedKey(19))
                    .remove(PreferenceKeys.getEncodedKey(20))
                    .remove(PreferenceKeys.getEncodedKey(21))
                    .remove(PreferenceKeys.getEncodedKey(22))
                    .remove(PreferenceKeys.getEncodedKey(24))
                    .remove(PreferenceKeys.getEncodedKey(45))
                    .remove(PreferenceKeys.getEncodedKey(47))
                    .remove(PreferenceKeys.getEncodedKey(49))
                    .commit();
        }
    }

    public void writeLong(String key, long value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public void writeJson(String key, SafeJsonObject value) {
        // A null value writes nothing, so any value stored under the key stays.
        if(ObjectUtils.isNull(value))
            return;

        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, value.toString());
            editor.apply();
        }
    }

    /**
     * A value written with encrypt true must be read with readString and isEncrypted true, or the
     * caller gets the ciphertext.
     */
    public void writeString(String key, String value, boolean encrypt) {
        synchronized (lock) {
            String saveValue = value;
            if(encrypt) {
                saveValue = storage.encrypt(value);
            }

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, saveValue);
            editor.apply();
        }
    }

    public boolean readBoolean(String key, boolean defaultValues) {
        return sharedPrefs.getBoolean(key, defaultValues);
    }

    /**
     * A missing key returns 0, the same as a stored 0.
     */
    public long readLong(final String key) {
        return sharedPrefs.getLong(key, 0);
    }

    /**
     * A missing key returns null before any decryption is tried.
     */
    public String readString(final String key, boolean isEncrypted) {
        final String value = sharedPrefs.getString(key, null);
        if(ObjectUtils.isNull(value))
            return null;

        if(isEncrypted)
            return storage.decrypt(value);

        return value;
    }

    /**
     * Commits an empty editor synchronously while holding the lock.
     */
    public void flush() {
        synchronized (lock) {
            sharedPrefs.edit().commit();
        }
    }

    public void writeInt(final String key, final int value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public void remove(final String key) {
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public void writeBoolean(String key, boolean value) {
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }
}
