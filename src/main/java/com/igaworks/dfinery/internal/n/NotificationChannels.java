/*
 * Wraps construction of an Android notification channel in one static factory method.
 */
package com.igaworks.dfinery.internal.n;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
  // Public methods.
  public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
      // NotificationChannel exists only from API level 26, so callers must check the platform
      // version first.
      return new NotificationChannel(channelId, name, importance);
  }
}
