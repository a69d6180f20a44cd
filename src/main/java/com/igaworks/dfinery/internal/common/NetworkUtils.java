/*
 * Reads carrier, connectivity and telephony facts from Android system services.
 */
package com.igaworks.dfinery.internal.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.igaworks.dfinery.Dfinery;

public abstract class NetworkUtils {

  public static String getOperatorName(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String operator = tm.getNetworkOperatorName();
      // An empty operator name is turned into null, so callers see only null or a non-empty name.
      // A thrown exception is logged and also gives null.
      return ObjectUtils.isNotEmpty(operator) ? operator : null;

    } catch (Exception e) {
      Dfinery.getInstance().getLogger().e("NetworkUtils", e, true);
    }
    return null;
  }

  // 1: wifi, 2: cellular, 3: none
  public static int getNetworkType(Context ctx) {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Stays 3 when there is no ConnectivityManager, no active network or no capabilities.
    int type = 3;
    if (cm == null) return type;
    Network network = cm.getActiveNetwork();
    if (network != null) {
      NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
      if (capabilities != null) {
        // Wi-Fi is checked first, so a network reporting both transports gives 1. Any other
        // transport, such as Ethernet, leaves 3.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          type = 1;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          type = 2;
        }
      }
    }
    return type;
  }

  public static boolean hasTelephony(Context ctx) {
    // True when the device declares the telephony feature.
    return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
  }
}
