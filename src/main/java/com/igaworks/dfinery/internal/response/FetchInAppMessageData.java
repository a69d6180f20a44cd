/*
 * Parses the data block of an in-app message fetch: identity, checksum, status, cache and polling
 * intervals, a script URL and the campaign list. A non-empty root sets valid before anything else
 * is read, so valid does not depend on whether any campaigns exist.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;

public final class FetchInAppMessageData {
  public String unifiedId;
  public String checksum;
  public ArrayList campaigns;
  public String commonJsUrl;
  public String fetchDatetime;
  public int cacheExpiryMinutes;
  public int statusCheckIntervalMinutes;
  public String status;
  public boolean valid;

  public FetchInAppMessageData(SafeJsonObject root) {
    if (ObjectUtils.isJsonObjectEmpty(root)) {
      DebugLog.log("FetchInAppMessageDataResponse", "root is null or empty", false);
      return;
    }

    valid = true;
    unifiedId = root.optString("unified_id");
    checksum = root.optString("checksum");
    status = root.optString("status");
    // Missing keys default to 60 and 10 minutes respectively.
    cacheExpiryMinutes = root.optInt("cache_expiry_minutes", 60);
    statusCheckIntervalMinutes = root.optInt("status_check_interval_minutes", 10);
    commonJsUrl = root.optString("common_js_url");
    JSONArray campaignArray = root.optJSONArray("campaigns");

    // Returning here leaves both campaigns and fetchDatetime null, so getCampaigns() returns null
    // rather than an empty list when there are no campaigns.
    if (ObjectUtils.isJsonArrayEmpty(campaignArray)) {
      Dfinery.getInstance().getLogger().d("FetchInAppMessageDataResponse", "campaigns is null or empty", false);
      return;
    }

    campaigns = new ArrayList();
    for (int i = 0; i < campaignArray.length(); i++) {
      // Every array element is wrapped and added in order, so the list has exactly one entry per
      // JSON element, whatever that element holds.
      campaigns.add(i, new FetchInAppMessageCampaign(JsonUtils.wrap(campaignArray.optJSONObject(i))));
    }
    fetchDatetime = root.optString("fetch_datetime");
  }

  public final ArrayList getCampaigns() {
    return campaigns;
  }

  public final String getChecksum() {
    return checksum;
  }

  public final String getCommonJsUrl() {
    return commonJsUrl;
  }

  public final String getFetchDatetime() {
    return fetchDatetime;
  }

  public final int getCacheExpiryMinutes() {
    return cacheExpiryMinutes;
  }

  public final String getStatus() {
    return status;
  }

  public final int getStatusCheckIntervalMinutes() {
    return statusCheckIntervalMinutes;
  }

  public final String getUnifiedId() {
    return unifiedId;
  }

  public final boolean isValid() {
    return valid;
  }
}
