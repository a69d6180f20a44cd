package common;

import android.content.Context;

/**
 * SmartAuth helpers for the screens.
 */
public class AppUtils {
    /** The session is active while the device's registration is running. */
    public static void refreshAuthStatus(Context context) {
        // Status 2 means the registration is running; any other status marks the session inactive.
        SessionState.active = SmartAuthManager.from(context).getStatus() == 2;
    }
}
