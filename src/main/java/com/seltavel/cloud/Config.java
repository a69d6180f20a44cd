/*
 * Builds the library's runtime settings once per process from the app's manifest meta-data, the
 * device build properties and the telephony state. init must run before getInstance: it creates
 * the single shared Config under a class lock, and later calls return that same object whatever
 * arguments they pass. Manifest keys that are missing fall back to built-in defaults, except the
 * license values, which stay null and make hasValidLicense return false. The static
 * isRealCloudServer flag is written by the constructor and selects both the server host key and
 * the default host.
 */
package com.seltavel.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.seltavel.cloud.core.Cloud;

import java.util.Optional;

public class Config {

  public final String appId;
  public final String protocolVersion;
  public final String libraryVersion;

  public final String customerId;
  public final String siteCode;
  public final String apiKey;
  public final String serverHost;
  public final int serverPort;
  public final int serverConnectTimeout;
  public final int serverSocketTimeout;
  public final long deviceAuthWaitingTime;
  public final long deviceAuthPollingInterval;
  public final long deviceAuthTimeout;

  public final PhoneNumberProofMethod phoneNumberProofMethod;

  public final String cacheDir;
  public final String deviceModel;
  public final String osVersion;
  public final String deviceName;
  public final int cacheCertificateListLifeCycle;
  public final int cacheCertificateLimitErrorCount;
  /**
   * Static, so it is shared by all code and holds the value passed to the most recently
   * constructed Config.
   */
  public static boolean isRealCloudServer;


  /**
   * Assigned only by init; stays null until the first init call.
   */
  public static Config instance;

  public Config(Context context,boolean isRealCloudServer) {
    appId = context.getPackageName();

    // -- protocolVersion 설정 -- //
    protocolVersion = "1.1.0";
    // -- protocolVersion 설정 -- //


    libraryVersion = "1.1.8";

    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(appId,
          PackageManager.GET_META_DATA);

      // getString returns null for an absent key, which hasValidLicense later treats as an invalid
      // license.
      customerId = applicationInfo.metaData.getString("Cloud NPKI customer ID");
      siteCode = applicationInfo.metaData.getString("Cloud NPKI site code");
      apiKey = applicationInfo.metaData.getString("Cloud NPKI API key");

      this.isRealCloudServer = isRealCloudServer;
      // The test key and test default host are used when isRealCloudServer is false; a host
      // present in the manifest always wins over the default.
      serverHost = Optional
          .ofNullable(applicationInfo.metaData.getString(isRealCloudServer ? "Cloud NPKI server host" : "Cloud NPKI server host test"))
          .orElse(isRealCloudServer ? "cert.dalronia.com" : "twas.dalronia.com");
      // getInt returns the given default when the key is absent, so an empty manifest yields port
      // 8500, 5000 for both server timeouts, and 5000, 3000 and 300000 for the device
      // authentication values.
      serverPort = applicationInfo.metaData.getInt("Cloud NPKI server port", 8500);
      serverConnectTimeout = applicationInfo.metaData.getInt("Cloud NPKI server Connection Timeout",
          5000);
      serverSocketTimeout = applicationInfo.metaData.getInt("Cloud NPKI server Socket Timeout", 5000);
      deviceAuthWaitingTime = applicationInfo.metaData.getInt("Cloud NPKI Device Authentication Waiting Time", 5000);
      deviceAuthPollingInterval = applicationInfo.metaData.getInt("Cloud NPKI Device Authentication Polling Interval", 3000);
      deviceAuthTimeout = applicationInfo.metaData.getInt("Cloud NPKI Device Authentication Timeout", 300000);

      // The manifest value is trimmed and matched case-insensitively, so " Mobile " gives Mobile;
      // an empty, absent or unknown value such as "sms" falls through to the device check below.
      phoneNumberProofMethod = Optional.ofNullable(applicationInfo.metaData.getString("Cloud NPKI Phone Number Proof Method"))
              .map(String::trim).filter(string -> !string.isEmpty()).flatMap(string -> {
                if (string.equalsIgnoreCase("pc")) {
                  return Optional.of(PhoneNumberProofMethod.Pc);
                }
                if (string.equalsIgnoreCase("mobile")) {
                  return Optional.of(PhoneNumberProofMethod.Mobile);
                }
                return Optional.empty();
              })
              .orElseGet(() -> {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                // The comparison parses as (type == NONE) == false, so the result is Mobile only
                // when the device has a phone radio and a ready SIM; a tablet with no radio gets
                // Pc.
                if ((telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE == false) && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                  return PhoneNumberProofMethod.Mobile;
                } else {
                  return PhoneNumberProofMethod.Pc;
                }
              });

      cacheDir = context.getCacheDir().getAbsolutePath();
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // Compared in lower case to avoid repeating the maker: manufacturer "Google" and model
      // "Pixel 7" give "Google Pixel 7", while a model already starting with "google" is kept as
      // it is.
      if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
        deviceModel = model;
      } else {
        deviceModel = manufacturer + " " + model;
      }
      osVersion = "Android " + Build.VERSION.RELEASE;
      deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
      cacheCertificateListLifeCycle = applicationInfo.metaData.getInt(
          "Cloud NPKI Cache CertificateList Life Cycle", 30);
      cacheCertificateLimitErrorCount = applicationInfo.metaData.getInt(
          "Cloud NPKI Cache Certificate Limit Error Count", 5);

    } catch (PackageManager.NameNotFoundException e) {
      // 일어날 수 없는 상황
      throw sneakyThrow(e);
    }
  }

  /**
   * 앱에 있는 Config 객체 반환
   * @return 앱에 있는 Config 객체
   */
  public static Config getInstance() {
    // The assert only fires when assertions are enabled; otherwise this returns null if init has
    // not run.
    assert instance != null;
    return instance;
  }

  /**
   * Config 객체 생성
   * @param context 앱 컨텍스트
   */
  public static Config init(Context context, boolean isRealCloudServer) {
    // The lock lets only one Config be created even under concurrent calls; once it exists, both
    // context and isRealCloudServer are ignored.
    synchronized (Config.class) {
      if (instance == null) {
        instance = new Config(context,isRealCloudServer);
      }
    }

    return instance;
  }

  /**
   * 앱의 manifest에 있는 라이센스 값 검증
   * @return 라이센스 값이 모두 있고 유효한지 여부
   */
  public boolean hasValidLicense() {
    // If any of the three values is null, this returns false without calling the verifier.
    if (apiKey != null && appId != null && customerId != null) {
      return Cloud.verifyLicense(apiKey, appId, customerId);
    } else {
      return false;
    }
  }

  // checked 예외를 감싸지 않고 그대로 던진다
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    // The cast to T is erased at run time, so the checked exception is rethrown unchanged; the
    // RuntimeException return type lets callers write throw sneakyThrow(e), which the compiler
    // accepts as ending the constructor's path.
    throw (T) throwable;
  }
}
