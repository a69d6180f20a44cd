/*
 * Parses the in-app message status response, handing the "data" object to
 * GetInAppMessageStatusData once DefaultResponse reports success.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

public final class GetInAppMessageStatusResponse extends DefaultResponse {
  public boolean active;
  public GetInAppMessageStatusData data;

  public GetInAppMessageStatusResponse(
      int statusCode, String url, String body, String requestId) {
    super(statusCode, url, body, requestId);

    // On failure data stays null and active stays false.
    if (ObjectUtils.not(isSuccess())) {
      return;
    }

    SafeJsonObject root = parseBodyJson();
    if (ObjectUtils.isJsonObjectEmpty(root)) {
      DebugLog.log("GetInAppMessageStatusResponse", "root is null or empty", false);
      return;
    }

    root.optBoolean("status");
    root.optInt("code");
    root.optString("message");

    data = new GetInAppMessageStatusData(JsonUtils.wrap(root.optJSONObject("data")));
    // active tracks data.isValid(), which only means the campaigns array was present. It says
    // nothing about individual campaigns, each of which carries its own active flag.
    if (data.isValid()) {
      active = true;
    }
  }

  public final GetInAppMessageStatusData getData() {
    return data;
  }

  public final boolean isActive() {
    return active;
  }
}
