/*
 * Wraps Android SharedPreferences with typed put, get and contains calls for boolean, int, long
 * and String values. Each operation has a short form that targets the default file and a long form
 * that takes a file name. The short forms null-check their arguments and then delegate to the long
 * form, which resolves the file through getPreferences. Writes are queued with apply, and reads
 * fall back to the caller's default when no preferences object is available.
 */
package com.igaworks.dfinery.internal.logging;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceStore {
    /**
     * Default preference file, used by the short overloads and by getPreferences when it is given
     * an empty name.
     */
    public final String defaultFileName = "com.telsarix.v3mobileplus" + "_preferences";

    /**
     * Example: putBoolean(ctx, "k", true) forwards to the four-argument form with the default file
     * name.
     */
    public final boolean putBoolean(Context aContext, String aKey, boolean aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return this.putBoolean(aContext, defaultFileName, aKey, aValue);
    }

    public final boolean putInt(Context aContext, String aKey, int aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return this.putInt(aContext, defaultFileName, aKey, aValue);
    }

    public final boolean putLong(Context aContext, String aKey, long aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return this.putLong(aContext, defaultFileName, aKey, aValue);
    }

    public final boolean putString(Context aContext, String aKey, String aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return this.putString(aContext, defaultFileName, aKey, aValue);
    }

    /**
     * Returns true once the value is staged and apply is called. apply updates the in-memory map
     * at once but writes to disk asynchronously, so true does not mean the disk write has
     * finished. Returns false only when getPreferences or edit returns null.
     */
    public final boolean putBoolean(Context aContext, String aPreferenceFileName, String aKey, boolean aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            SharedPreferences.Editor editorObject = preferences.edit();
            if (editorObject != null) {
                editorObject.putBoolean(aKey, aValue);
                editorObject.apply();

                return true;
            }
        }

        return false;
    }

    /**
     * Same flow as putBoolean; a key that held a value of another type is overwritten by the int.
     */
    public final boolean putInt(Context aContext, String aPreferenceFileName, String aKey, int aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            SharedPreferences.Editor editorObject = preferences.edit();
            if (editorObject != null) {
                editorObject.putInt(aKey, aValue);
                editorObject.apply();

                return true;
            }
        }

        return false;
    }

    /**
     * Same flow as putBoolean, storing a long.
     */
    public final boolean putLong(Context aContext, String aPreferenceFileName, String aKey, long aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");

        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            SharedPreferences.Editor editorObject = preferences.edit();
            if (editorObject != null) {
                editorObject.putLong(aKey, aValue);
                editorObject.apply();

                return true;
            }
        }

        return false;
    }

    /**
     * aValue is not null-checked; under the Android editor contract, putting a null string removes
     * the key instead of storing a value.
     */
    public final boolean putString(Context aContext, String aPreferenceFileName, String aKey, String aValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");

        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            SharedPreferences.Editor editorObject = preferences.edit();
            if (editorObject != null) {
                editorObject.putString(aKey, aValue);
                editorObject.apply();

                return true;
            }
        }

        return false;
    }

    /**
     * An empty name maps to the default file, so getInt(ctx, "", "k", 0) reads the same file as
     * getInt(ctx, "k", 0). The name must be non-null, which every caller in this class checks
     * first. Both branches open the file in MODE_PRIVATE, so only this app can see it.
     */
    public final SharedPreferences getPreferences(Context aContext, String aPreferenceFileName) {
        if (aPreferenceFileName.length() == 0) {
            return aContext.getSharedPreferences(defaultFileName, Context.MODE_PRIVATE);
        } else {
            return aContext.getSharedPreferences(aPreferenceFileName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Short form that reads from the default file.
     */
    public final boolean getBoolean(Context aContext, String aKey, boolean aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return this.getBoolean(aContext, defaultFileName, aKey, aDefValue);
    }

    public final int getInt(Context aContext, String aKey, int aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return this.getInt(aContext, defaultFileName, aKey, aDefValue);
    }

    public final long getLong(Context aContext, String aKey, long aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return this.getLong(aContext, defaultFileName, aKey, aDefValue);
    }

    /**
     * Unlike putString, this rejects a null default, which keeps the result of the long form
     * non-null.
     */
    public final String getString(Context aContext, String aKey, String aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");
        Intrinsics.checkNotNullParameter(aDefValue, "aDefValue");

        return this.getString(aContext, defaultFileName, aKey, aDefValue);
    }

    /**
     * Returns aDefValue when the key is absent; if the key holds a value of another type,
     * SharedPreferences throws ClassCastException instead of returning the default.
     */
    public final boolean getBoolean(Context aContext, String aPreferenceFileName, String aKey, boolean aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            return preferences.getBoolean(aKey, aDefValue);
        }

        return aDefValue;
    }

    /**
     * Example: after putInt(ctx, "count", 3), getInt(ctx, defaultFileName, "count", 0) returns 3,
     * and it returns 0 for a key that was never written.
     */
    public final int getInt(Context aContext, String aPreferenceFileName, String aKey, int aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            return preferences.getInt(aKey, aDefValue);
        }

        return aDefValue;
    }

    public final long getLong(Context aContext, String aPreferenceFileName, String aKey, long aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            return preferences.getLong(aKey, aDefValue);
        }

        return aDefValue;
    }

    public final String getString(Context aContext, String aPreferenceFileName, String aKey, String aDefValue) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");
        Intrinsics.checkNotNullParameter(aKey, "aKey");
        Intrinsics.checkNotNullParameter(aDefValue, "aDefValue");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            // getString already returns aDefValue for an absent key; the null check below still
            // guarantees a non-null result if the store yields null.
            String ret = preferences.getString(aKey, aDefValue);
            if (ret != null) {
                return ret;
            }
        }

        return aDefValue;
    }

    /**
     * Reports whether the key exists in the default file, whatever the type of its value.
     */
    public final boolean contains(Context aContext, String aKey) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        return contains(aContext, defaultFileName, aKey);
    }

    /**
     * Also returns false when no preferences object is available.
     */
    public final boolean contains(Context aContext, String aPreferenceFileName, String aKey) {
        Intrinsics.checkNotNullParameter(aContext, "aContext");
        Intrinsics.checkNotNullParameter(aPreferenceFileName, "aPreferenceFileName");
        Intrinsics.checkNotNullParameter(aKey, "aKey");

        SharedPreferences preferences = getPreferences(aContext, aPreferenceFileName);
        if (preferences != null) {
            return preferences.contains(aKey);
        }

        return false;
    }
}
