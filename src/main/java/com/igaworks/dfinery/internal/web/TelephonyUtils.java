package com.igaworks.dfinery.internal.web;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM carrier's name, "" when there is none. */
public final class TelephonyUtils {
    private TelephonyUtils() {
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }
}
