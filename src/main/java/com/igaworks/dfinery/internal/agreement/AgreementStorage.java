package com.igaworks.dfinery.internal.agreement;

import android.content.Context;

import com.igaworks.dfinery.internal.logging.PreferenceStore;

/**
 * The user's first-run agreements, kept in the app's default preferences: the service terms (EULA,
 * with the time they were agreed) and the optional privacy terms. The privacy flag is the
 * KEY_PRIVACY_AGREEMENT boolean that the push agreement and the user properties read as well.
 */
public final class AgreementStorage {
    private static final String KEY_EULA_AGREEMENT = "KEY_EULA_AGREEMENT";
    private static final String KEY_EULA_AGREEMENT_DATE = "KEY_EULA_AGREEMENT_DATE";
    /**
     * These strings are the stored preference names. Renaming one loses the value already saved
     * under it, and for the privacy key it also splits this flag from its other readers.
     */
    private static final String KEY_PRIVACY_AGREEMENT = "KEY_PRIVACY_AGREEMENT";

    private AgreementStorage() {
    }

    /** True once the service terms were agreed on the first-run screen. */
    public static boolean isAgreed(Context context) {
        // The default is false, so a fresh install counts as not agreed.
        return new PreferenceStore().getBoolean(context, KEY_EULA_AGREEMENT, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        new PreferenceStore().putBoolean(context, KEY_EULA_AGREEMENT, agreed);
    }

    /** Epoch millis of the service-terms agreement, 0 when never agreed. */
    public static long getAgreedTime(Context context) {
        return new PreferenceStore().getLong(context, KEY_EULA_AGREEMENT_DATE, 0L);
    }

    public static void setAgreedTime(Context context, long timeMillis) {
        new PreferenceStore().putLong(context, KEY_EULA_AGREEMENT_DATE, timeMillis);
    }

    public static boolean isPrivacyEulaAgreed(Context context) {
        return new PreferenceStore().getBoolean(context, KEY_PRIVACY_AGREEMENT, false);
    }

    public static void setPrivacyEulaAgreed(Context context, boolean agreed) {
        new PreferenceStore().putBoolean(context, KEY_PRIVACY_AGREEMENT, agreed);
    }
}
