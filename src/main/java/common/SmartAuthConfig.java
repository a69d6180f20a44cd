package common;

import android.content.Context;

/**
 * SmartAuth settings kept in the SmartAuth preferences.
 */
public final class SmartAuthConfig {
    private static final String PREFS = "smartauth";
    private static final String KEY_AUTH_TIMEOUT = "auth_timeout";
    /** Seconds a push auth request stays valid when none is set; the same 20 the SmartAuth screen assumes. */
    private static final int DEFAULT_AUTH_TIMEOUT_SECONDS = 20;

    private SmartAuthConfig() {
    }

    public static int getAuthTimeoutSeconds(Context context) {
        // Read on every call, so a change applies to the next request. The default is 20 when
        // nothing is stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_AUTH_TIMEOUT, DEFAULT_AUTH_TIMEOUT_SECONDS);
    }
}
