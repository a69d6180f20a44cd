package kr.co.cymetor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/** The phone number and USIM serial (ICCID) of the device. */
public final class Telephone {
    private Telephone() {
    }

    /**
     * The suppressions only silence lint. Without the phone permission the call throws
     * SecurityException, which is logged and gives null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMdn(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            LOG.error(e);
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getSimSerialNumber();
        } catch (SecurityException e) {
            LOG.error(e);
            return null;
        }
    }

    /**
     * Reads build strings, and any one match counts. goldfish and ranchu are the hardware names of
     * the platform's emulators.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }
}
