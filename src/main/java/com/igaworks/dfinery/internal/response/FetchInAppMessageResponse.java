/*
 * Parses the in-app message fetch response. After DefaultResponse reads the result fields, the
 * body's "data" object is handed to FetchInAppMessageData, but only when the request succeeded and
 * the body is a non-empty JSON object.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.common.JsonUtils;

public final class FetchInAppMessageResponse extends DefaultResponse {
  public boolean dataValid;
  public FetchInAppMessageData data;

  public FetchInAppMessageResponse(
      int statusCode, String url, String body, String requestId) {
    super(statusCode, url, body, requestId);

    // On failure data stays null, so getData() must be null-checked, and isDataValid() stays
    // false.
    if (ObjectUtils.not(isSuccess())) {
      return;
    }

    SafeJsonObject root = parseBodyJson();
    if (ObjectUtils.isJsonObjectEmpty(root)) {
      DebugLog.log("FetchInAppMessageResponse", "root is null or empty", false);
      return;
    }

    root.optBoolean("status");
    root.optInt("code");
    root.optString("message");

    data = new FetchInAppMessageData(JsonUtils.wrap(root.optJSONObject("data")));
    // dataValid mirrors data.isValid(), which holds for any non-empty data object, even one
    // without campaigns.
    if (data.isValid()) {
      dataValid = true;
    }
  }

  public final FetchInAppMessageData getData() {
    return data;
  }

  public final boolean isDataValid() {
    return dataValid;
  }
}
