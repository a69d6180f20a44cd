package core;

import android.util.Log;

/**
 * Debug log of the AZ message-box SDK.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // Everything is logged at debug level, whatever the build type.
        Log.d(tag, msg);
    }
}
