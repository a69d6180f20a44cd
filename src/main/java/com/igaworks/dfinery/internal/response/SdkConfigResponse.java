/*
 * Reads the server time zone offset and two config flags from the SDK configuration response. It
 * steps through data and then config, and stops at the first missing or empty level.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

import org.json.JSONObject;

public final class SdkConfigResponse extends DefaultResponse {

  public int timeZoneOffset;
  public boolean sdkPaused;
  public boolean inAppMessageEnabled;

  public SdkConfigResponse(int statusCode, String url, String body, String requestId) {
    super(statusCode, url, body, requestId);

    if (ObjectUtils.not(isSuccess())) {
      return;
    }

    // If the body does not parse, this is an empty object and the offset reads as 0.
    SafeJsonObject root = parseBodyJson();

    root.optInt("code");
    root.optString("message");
    timeZoneOffset = root.optInt("time_zone_offset");

    if (ObjectUtils.not(root.has("data"))) {
      return;
    }

    JSONObject data = root.optJSONObject("data");
    if (ObjectUtils.isJsonObjectEmpty(data)) {
      return;
    }

    if (ObjectUtils.not(data.has("config"))) {
      return;
    }

    JSONObject config = data.optJSONObject("config");
    if (ObjectUtils.isJsonObjectEmpty(config)) {
      return;
    }

    // aos_sdk_pause defaults to false and in_app_message_enable to true, but only once config is
    // reached. Any earlier return leaves inAppMessageEnabled at Java's default of false.
    sdkPaused = config.optBoolean("aos_sdk_pause", false);
    inAppMessageEnabled = config.optBoolean("in_app_message_enable", true);
  }

  public final int getTimeZoneOffset() {
    return timeZoneOffset;
  }

  public final boolean isInAppMessageEnabled() {
    return inAppMessageEnabled;
  }

  public final boolean isSdkPaused() {
    return sdkPaused;
  }
}
