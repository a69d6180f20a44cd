/*
 * Sends user properties to Firebase Analytics: the two consent flags as "1"/"0", the carrier name,
 * and whether notification listener access is on. INSTANCE is the single shared object. Each call
 * gets the Analytics instance from the application context.
 */
package com.igaworks.dfinery.internal.n2;

import android.content.Context;

import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.web.TelephonyUtils;

public final class UserPropertyReporter {
  // Public methods.
  public static final UserPropertyReporter INSTANCE = new UserPropertyReporter();
  public final void reportAgreements(Context context) {
      // A null context throws NullPointerException naming the "context" parameter, before anything
      // is reported.
      Intrinsics.checkNotNull(context, "context");
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
      // "1" means the stored value is exactly "Y"; anything else, including a missing key, reports
      // "0".
      firebaseAnalytics.setUserProperty("newsinfo_agreement", PushAgreementState.isNewsInfoAgreed(context) ? "1" : "0");
      firebaseAnalytics.setUserProperty("advertisement_agreement", PushAgreementState.isAdvertisementAgreed(context) ? "1" : "0");
  }
  public final void reportDeviceState(Context context) {
      Intrinsics.checkNotNull(context, "context");
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
      // The key must stay exactly as written, because Analytics treats a changed key as a
      // different property.
      firebaseAnalytics.setUserProperty("telecome", TelephonyUtils.getCarrierName(context));
      boolean isNotificationListenerEnabled = new SpoofingManager().isNotificationListenerEnabled(context);
      // String.valueOf yields "true" or "false", unlike the "1"/"0" values used for the agreement
      // properties.
      firebaseAnalytics.setUserProperty("noti_access", String.valueOf(isNotificationListenerEnabled));
  }
}
