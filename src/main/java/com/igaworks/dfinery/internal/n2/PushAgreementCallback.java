/*
 * Defines the three outcomes a push-agreement upload reports: success, failure, or an error with a
 * message.
 */
package com.igaworks.dfinery.internal.n2;

public interface PushAgreementCallback {
  // Public methods.
  public abstract void onSuccess();
  public abstract void onFailure();
  public abstract void onError(String error);
}
