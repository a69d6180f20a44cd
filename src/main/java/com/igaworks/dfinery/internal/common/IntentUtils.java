/*
 * Decides whether an Intent is a push-opened intent that carries data. Each check logs why it
 * failed and returns false.
 */
package com.igaworks.dfinery.internal.common;

import android.content.Intent;
import android.os.Bundle;

import com.igaworks.dfinery.Dfinery;

public abstract class IntentUtils {

  /**
   * Passes only when the intent is non-null, its action exactly equals the push OPENED action
   * string, and its extras bundle is non-null and non-empty.
   */
  public static boolean isValid(Intent intent) {
    if (intent == null) {
      Dfinery.getInstance().getLogger().i("IntentUtils", "intent is null", true);
      return false;
    }
    String action = intent.getAction();

    if (ObjectUtils.isEmpty(action)) {
      Dfinery.getInstance().getLogger().i("IntentUtils", "intent action is null", true);
      return false;
    }

    if (ObjectUtils.not("com.igaworks.dfinery.push.OPENED".equals(action))) {
      Dfinery.getInstance().getLogger().i("IntentUtils", "action: " + action, true);
      return false;
    }

    Bundle extra = intent.getExtras();
    if (ObjectUtils.isBundleEmpty(extra)) {
      Dfinery.getInstance().getLogger().i("IntentUtils", "intent extra is null or empty", true);
      return false;
    }

    return true;
  }
}
