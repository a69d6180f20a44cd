/*
 * Unchecked exception carrying a numeric server error code together with the JSON response it was
 * raised from. Callers compare getCode() against the public constants to pick a reaction, and
 * getResponse() supplies any further detail the response holds.
 */
package com.seltavel.cloud;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class CloudAPIException extends RuntimeException {

  /**
   * Codes 5201 to 5204 and 5210 belong to the phone-number proof flow, matching the failure states
   * a PhoneNumberProofTransaction can report.
   */
  public static final int PhoneNumberProofTransactionIncorrectAuthCode = 5201;
  public static final int PhoneNumberProofTransactionTimeout = 5202;
  public static final int PhoneNumberProofTransactionInProgress = 5203;
  public static final int PhoneNumberProofTransactionAuthCodeInvalidated = 5204;
  public static final int PhoneNumberProofIntervalPolicyViolation = 5210;

  public static final int PinLock = 5180;
  public static final int OldCertificate = 5153;
  public static final int ExistingUser = 5102;
  public static final int NotRegisteredDevice = 5110;

  public static final int UUIDVerifyFailed = 5116;


  /**
   * Codes in the 5400 range are usage restrictions; callers should match them by value, since the
   * numbers are not contiguous.
   */
  public static final int NotAllowAge = 5404; //인증 연령 제한
  public static final int NotAllowTime = 5402;// 인증 시간 제한
  public static final int StartEndTimeIsSame = 5403;// 인증 시간 제한
  public static final int NotAllowLocation = 5405;// 인증 위치 제한
  public static final int NotAllowExport = 5406;// 수출 제한 국가 정책
  public static final int NotAllowCert = 5400; // 인증서 상태에 따른 이용 제한
  public static final int ExpiredConnection = 5120;// 만료된 접속토큰 접속
  public static final int ExpiredAutoConnection = 5121;// 만료된 접속토큰 접속


  public static final int FDSDetect = 6000; //이상거래감지


  /**
   * Kept as given by the caller, with no check against the constants above, so unknown codes pass
   * through unchanged.
   */
  public final int code;
  @NonNull
  public final JSONObject response;

  public CloudAPIException(@NonNull String message, int code, @NonNull JSONObject response) {
    super(message);
    this.code = code;
    this.response = response;
  }

  public int getCode() {
    return code;
  }

  @NonNull
  public JSONObject getResponse() {
    return response;
  }
}
