/*
 * Static helpers that read device and app facts from Build, the given Context and the default time
 * zone. Most methods catch failures, log them through the Dfinery logger and return a fallback of
 * null, 0 or the default locale instead of throwing. checkNotifications returns nothing and only
 * logs whether notifications can be shown.
 */
package com.igaworks.dfinery.internal.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.debug.DebugLog;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DeviceUtils {

  public static String getModel() {
    return Build.MODEL;
  }

  public static void checkNotifications(Context context) {
    try {
      // Below API 24 nothing is checked. Only the first failing check is logged: if notifications
      // are disabled, the method returns before the channel check, which runs only from API 26
      // where channels exist.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (!notificationManager.areNotificationsEnabled()) {
          Dfinery.getInstance()
              .getLogger()
              .d("DeviceUtils", "You do not have permission to post notifications.", false);
          return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          if (notificationManager.getNotificationChannels().isEmpty()) {
            Dfinery.getInstance()
                .getLogger()
                .d("DeviceUtils", "No notification channels were created.", false);
            return;
          }
        }
      }
    } catch (Exception e) {
      Dfinery.getInstance().getLogger().e("DeviceUtils", e, true);
    }
  }

  public static String getManufacturer() {
    return Build.MANUFACTURER;
  }

  public static String getReleaseVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * Looks up this app's own package. Returns null if the lookup throws NameNotFoundException;
   * versionName itself may also be null.
   */
  public static String getAppVersionName(Context context) {
    String version = null;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(context), 0);
      version = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Dfinery.getInstance().getLogger().e("DeviceUtils", e, true);
    }
    return version;
  }

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  public static int getTimeZoneOffsetMinutes() {
    int timeZoneOffsetMinutes = 0;
    try {
      TimeZone timeZone = TimeZone.getDefault();
      Date date = new Date();
      // The short display name is chosen for the current moment, so daylight saving is included
      // when it is in effect.
      String timeZoneOffsets =
          timeZone.getDisplayName(timeZone.inDaylightTime(date), TimeZone.SHORT);
      // Only nine-character names are parsed, with the sign at index 3 and "hh:mm" from index 4.
      // For example, "GMT+09:00" gives 9*60+0 = 540 and "GMT-05:30" gives -330. Any other length,
      // such as a named abbreviation, leaves the result at 0.
      if (!ObjectUtils.isEmpty(timeZoneOffsets) && timeZoneOffsets.length() == 9) {
        String[] hms = timeZoneOffsets.substring(4).split(":");
        int hour = Integer.valueOf(hms[0]);
        int minutes = Integer.valueOf(hms[1]);

        timeZoneOffsetMinutes = (hour * 60) + minutes;
        if (timeZoneOffsets.charAt(3) != '+') {
          timeZoneOffsetMinutes *= -1;
        }
      }
    } catch (AssertionError | Exception e) {
      Dfinery.getInstance().getLogger().w("DeviceUtils", e, true);
    }
    return timeZoneOffsetMinutes;
  }

  public static Locale getLocale(Context context) {
    Locale _locale = null;

    // On API 24+ the first configured locale is used. Below that, or when the lookup fails,
    // Locale.getDefault() is returned, so the result is never null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        _locale = context.getResources().getConfiguration().getLocales().get(0);
      } catch (Exception e) {
        DebugLog.log("DeviceUtils", "can't get locale from resources", true);
      }
    }

    return ObjectUtils.isNull(_locale) ? Locale.getDefault() : _locale;
  }
}
