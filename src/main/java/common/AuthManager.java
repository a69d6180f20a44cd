/*
 * Stores SmartAuth values in the private "smartauth" SharedPreferences file: the registration
 * state, the server time difference, the push session key, and the partner banner's on flag and
 * hide time. The single instance holds no fields, so every call reads or writes preferences
 * through the Context passed in. Writes use apply, which updates the in-memory copy at once and
 * saves to disk in the background.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SmartAuth registration state of this device (an AuthJOB REG_* id), kept in the SmartAuth
 * preferences by the registration flow. A device with no stored state reports the default the
 * caller gives.
 */
public class AuthManager {
    private static final String PREFS = "smartauth";
    private static final String KEY_REG_STATE = "reg_state";
    private static final String KEY_TIME_DIFF = "time_diff";
    private static final String KEY_SESSION_KEY = "session_key";
    /**
     * Created on the first getInstance call; that method is synchronized, so two threads cannot
     * each create one.
     */
    private static AuthManager instance = null;

    public static synchronized AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /** Keeps the time difference the auth server sends with a push (null removes it). */
    public void updateTimeDiff(Context context, String timeDiff) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TIME_DIFF, timeDiff).apply();
    }

    /** Keeps the push session key (SKEY) the auth server sends. */
    public void storeSessionKey(Context context, String sessionKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SESSION_KEY, sessionKey).apply();
    }

    /**
     * Gives defaultState only when reg_state was never stored; otherwise the stored value wins.
     */
    public int checkRegistered(Context context, int defaultState) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_REG_STATE, defaultState);
    }

    private static final String KEY_AD_ENABLED = "ad_enabled";
    private static final String KEY_AD_HIDDEN_TIME = "ad_hidden_time";

    /** Whether the partner-app banner is shown; the screen turns it off when the user hides it. */
    public boolean shouldShowAd(Context context, boolean defaultValue) {
        // Gives defaultValue until setAdEnabled has stored a flag.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AD_ENABLED, defaultValue);
    }

    public void setAdEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AD_ENABLED, enabled).apply();
    }

    /** When the user hid the banner (ms since the epoch). */
    public long getAdHiddenTime(Context context, long defaultValue) {
        // Gives defaultValue when no time was stored, so a caller cannot tell an unset time from a
        // stored time equal to that default.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_AD_HIDDEN_TIME, defaultValue);
    }

    public void setAdHiddenTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_AD_HIDDEN_TIME, time).apply();
    }
}
