/*
 * Reads a campaign id and its is_active flag from one status entry.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

public final class GetInAppMessageStatusCampaign {
	public String campaignId;
	public boolean active;

	public GetInAppMessageStatusCampaign(SafeJsonObject root) {
		if (ObjectUtils.isJsonObjectEmpty(root)) {
			DebugLog.log("GetInAppMessageStatusCampaignsResponse", "root is null or empty", false);
			return;
		}

		campaignId = root.optString("campaign_id");
		// A missing is_active reads as false. An empty root also leaves active false, with a null
		// campaignId.
		active = root.optBoolean("is_active", false);
	}
	
	public final String getCampaignId() {
		return campaignId;
	}

	public final boolean isActive() {
		return active;
	}
}
