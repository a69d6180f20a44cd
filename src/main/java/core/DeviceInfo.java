package core;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity the notice board registers with.
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID; null when the system has none.
     */
    public static String getDeviceId(Context context) {
        // Since Android 8 this value differs per app signing key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
