package com.dalronia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which cloud certificates have biometric unlock set up, kept per certificate id in the app's
 * preferences ("cloud_bio"). init(Context) must run first (KSCertificateManagerExt.init).
 */
public class BioSharedPreferences {
    private static final String PREFS = "cloud_bio";
    private static BioSharedPreferences instance;
    private final SharedPreferences prefs;

    private BioSharedPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Later calls keep the first instance. The application context is kept, so no activity is
     * held.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new BioSharedPreferences(context);
        }
    }

    public static BioSharedPreferences getInstance() {
        // Null until init has run.
        return instance;
    }

    public boolean hasBio(String certificateId) {
        // A null id, or one never set, counts as having no biometric unlock.
        return certificateId != null && prefs.getBoolean(certificateId, false);
    }
}
