/*
 * Parses an event name and its raw condition array from JSON, with a flag that records whether the
 * root had any content.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

import org.json.JSONArray;

public final class FetchInAppMessageEndEventCondition {
	public String eventName;
	public JSONArray conditions;
	public boolean valid;
	
	public FetchInAppMessageEndEventCondition(SafeJsonObject root) {
		if (ObjectUtils.isJsonObjectEmpty(root)) {
			DebugLog.log("FetchInAppMessageEndEventConditionResponse", "root is null or empty", false);
			return;
		}
		
		// Valid as soon as the root is non-empty. A missing or empty conditions array is only
		// logged, so callers must still handle conditions being null.
		valid = true;
		eventName = root.optString("event_name");
		conditions = root.optJSONArray("conditions");
		if (ObjectUtils.isJsonArrayEmpty(conditions)) {
			DebugLog.log("FetchInAppMessageEndEventConditionResponse", "conditions is null or empty", false);
		}
	}
	
	public final JSONArray getConditions() {
		return conditions;
	}
	
	public final String getEventName() {
		return eventName;
	}
	
	public final boolean isValid() {
		return valid;
	}
}
