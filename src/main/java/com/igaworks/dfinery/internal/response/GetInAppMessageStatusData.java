/*
 * Builds the list of campaign status entries from a status response's data object.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;

public final class GetInAppMessageStatusData {
	public ArrayList campaigns;
	public boolean valid;
	
	public GetInAppMessageStatusData(SafeJsonObject root) {
		if (ObjectUtils.isJsonObjectEmpty(root)) {
			DebugLog.log("GetInAppMessageStatusDataResponse", "root is null or empty", false);
			return;
		}

		// The list exists for any non-empty root, but valid is set only after the "campaigns"
		// array is found. A root without that array therefore yields an empty list with valid
		// false.
		campaigns = new ArrayList();
		JSONArray campaignArray = root.optJSONArray("campaigns");

		if (ObjectUtils.isNull(campaignArray)) {
			return;
		}

		for (int i = 0; i < campaignArray.length(); i++) {
			// Every element is added, including non-object ones, so the list has one entry per
			// array element.
			GetInAppMessageStatusCampaign campaign = new GetInAppMessageStatusCampaign(JsonUtils.wrap(campaignArray.optJSONObject(i)));
			campaigns.add(campaign);
		}
		
		valid = true;
	}
	
	public final ArrayList getCampaigns() {
		return campaigns;
	}
	
	public final boolean isValid() {
		return valid;
	}
}
