/*
 * Gets the Firebase Messaging token and passes it to PushMessageHandler.updateRegistrationId. If
 * getInstance or getToken throws synchronously, it falls back to an agreement resend check
 * instead. ensureGmsInstalled throws when the Google services framework package is absent.
 */
package com.igaworks.dfinery.internal.n2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessaging;

public abstract class PushRegistration {
  // Public methods.
  public static void ensureGmsInstalled(Context context) {
      PackageManager packageManager = context.getPackageManager();
      try {
          // Flags 0 only test that the package exists; a missing package becomes
          // UnsupportedOperationException, which the caller must handle.
          packageManager.getPackageInfo("com.google.android.gsf", 0);
      } catch (PackageManager.NameNotFoundException unused) {
          throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
      }
  }
  public static void registerToken(Context context) {
      try {
          // The listener runs only when the token task succeeds; a failed task never reaches the
          // catch below.
          FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
              PushMessageHandler.updateRegistrationId(context, token);
          });
      } catch (Exception e) {
          PushMessageHandler.resendAgreementIfNeeded(context, e.toString());
      }
  }
  /**
   * Behaves exactly like registerToken.
   */
  public static void refreshToken(Context context) {
      registerToken(context);
  }
}
