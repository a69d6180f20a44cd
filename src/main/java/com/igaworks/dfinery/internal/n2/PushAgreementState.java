/*
 * Records in preferences which push-agreement state was last sent, and decides whether it must be
 * sent again. needsAgreementSync and needsTokenSync compare the current agreement flag, app
 * version and token with the stored values. A stored agreement date of -1 forces a resend in both
 * checks and in checkEulaAgreeDate. sendPushAgreement uploads through the handler and writes the
 * outcome back: success sets the sent flag, and failure stores -1 so a later check retries. News
 * and advertising consent are stored as "Y"/"N" strings.
 */
package com.igaworks.dfinery.internal.n2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.igaworks.dfinery.internal.agreement.AgreementStorage;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

public abstract class PushAgreementState {
  public static Long timestamp = 0L;

  // Public methods.
  public static boolean needsAgreementSync(Context context) {
      String appVersionName = getAppVersionName(context);
      String appVersion = new PreferenceStore().getString(context, "KEY_SENT_APP_VERSION", "");
      boolean isEulaAgreeSentToServer = AgreementStorage.isAgreed(context);
      boolean isEulaAgreementSent = new PreferenceStore().getBoolean(context, "KEY_SENT_IS_EULA_AGREE", false);
      long agreementDate = new PreferenceStore().getLong(context, "KEY_SENT_EULA_AGREE_DATE", 0L);
      // For example, agreed now but false recorded as sent gives true.
      boolean agreementChanged = isEulaAgreementSent != isEulaAgreeSentToServer;
      // -1 is the marker written by onFailure in sendPushAgreement, and it wins even when the
      // flags match; the default 0 never forces a resend.
      if(agreementDate == -1) {
        return true;
      }
      return agreementChanged;
  }
  /**
   * Checks token, app version, agreement flag and failure marker in that order, and the first
   * difference decides; token must be non-null because contentEquals is called on it.
   */
  public static boolean needsTokenSync(Context context, String token) {
      boolean needsSync;
      String appVersionName = getAppVersionName(context);
      String registeredAppVersion = new PreferenceStore().getString(context, "KEY_SENT_APP_VERSION", "");
      boolean agreementSent = AgreementStorage.isAgreed(context);
      boolean registeredAgreementSent = new PreferenceStore().getBoolean(context, "KEY_SENT_IS_EULA_AGREE", false);
      
      // Check if token has changed
      if (!token.contentEquals(getRegistrationId(context))) {
          needsSync = true;
      } else if (!appVersionName.contentEquals(registeredAppVersion)) {
          needsSync = true;
      } else if (agreementSent != registeredAgreementSent) {
          needsSync = true;
      } else {
          // Check if agreement date is reset
          long agreementDate = new PreferenceStore().getLong(context, "KEY_SENT_EULA_AGREE_DATE", 0L);
          needsSync = agreementDate == -1;
      }
      
      return needsSync;
  }
  /**
   * Returns the installed versionName, or "" if the package lookup throws for any reason.
   */
  public static String getAppVersionName(Context context) {
      try {
          PackageManager packageManager = context.getPackageManager();
          return packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
      } catch (Exception unused) {
          return "";
      }
  }
  public static String getRegistrationId(Context context) {
      return new PreferenceStore().getString(context, "KEY_GCM_REG_ID", "");
  }
  /**
   * Only the exact string "Y" counts as agreed; a missing key defaults to "N".
   */
  public static boolean isAdvertisementAgreed(Context context) {
      return new PreferenceStore().getString(context, "KEY_ADVERTISEMENT_AGREEMENT", "N").contentEquals("Y");
  }
  public static boolean isNewsInfoAgreed(Context context) {
      return new PreferenceStore().getString(context, "KEY_NEWSINFO_AGREEMENT", "N").contentEquals("Y");
  }
  public static boolean isPushAgreeSentToServer(Context context) {
      return new PreferenceStore().getBoolean(context, "KEY_PUSH_AGREE_INFO_SERVER_SENT", false);
  }
  public static boolean isNewAgreeDialogShown(Context context) {
      return new PreferenceStore().getBoolean(context, "KEY_GCM_NEW_AGREE_DIALOG", false);
  }
  /**
   * Builds the payload with the handler and passes a callback that records the outcome in
   * preferences.
   */
  public static void sendPushAgreement(Context context) {
      PushAgreementHandler handler = new PushAgreementHandler();
      PushAgreementCallback callback = new PushAgreementCallback() {
          @Override
          public void onSuccess() {
              new PreferenceStore().putBoolean(context, "KEY_PUSH_AGREE_INFO_SERVER_SENT", true);
          }
          
          @Override
          public void onFailure() {
              // Storing -1 makes needsAgreementSync, needsTokenSync and checkEulaAgreeDate all
              // treat the agreement as still pending.
              new PreferenceStore().putLong(context, "KEY_SENT_EULA_AGREE_DATE", -1L);
          }
          
          @Override
          public void onError(String error) {
          }
      };
      handler.sendPushAgreement(context, handler.buildPushData(context), callback);
  }
  public static void saveRegistrationId(Context context, String token) {
      new PreferenceStore().putString(context, "KEY_GCM_REG_ID", token);
  }
  public static void setNewAgreeDialogShown(Context context, boolean shown) {
      new PreferenceStore().putBoolean(context, "KEY_GCM_NEW_AGREE_DIALOG", shown);
  }
  /**
   * Resends only when the failure marker is present; 0 or a real date does nothing.
   */
  public static void checkEulaAgreeDate(Context context) {
      long agreementDate = new PreferenceStore().getLong(context, "KEY_SENT_EULA_AGREE_DATE", 0L);
      if (agreementDate == -1) {
          sendPushAgreement(context);
      }
  }
}
