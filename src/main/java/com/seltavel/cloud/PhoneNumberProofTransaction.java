package com.seltavel.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * Contract for a phone-number proof transaction: getStatus reports where it stands, and resume,
 * commit, cancel and fallback drive it. The remaining getters expose the proof method, the auth
 * code with its time, an optional feedback number, the mismatch count and the timeout.
 */
public interface PhoneNumberProofTransaction {

  enum Status {
    InProgress,
    Complete,
    Canceled,
    Timeout,
    AuthCodeDoesNotMatch,
    AuthCodeInvalidated;
  }

  @NonNull
  public Status getStatus();
  public void resume();
  public void commit();
  public void cancel();
  public void fallback();
  @NonNull
  public PhoneNumberProofMethod getProofMethod();
  @NonNull
  public String getAuthCode();
  @NonNull
  public Date getAuthCodeTime();
  @Nullable
  public String getFeedbackNumber();
  public int getAuthCodeMismatchCount();
  @NonNull
  public Date getTimeout();
}
