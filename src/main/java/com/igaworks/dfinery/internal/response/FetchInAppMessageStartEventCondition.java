/*
 * Parses an event name and its raw condition array from JSON; FetchInAppMessageCampaign builds one
 * from each campaign's "start_event_condition".
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

import org.json.JSONArray;

public final class FetchInAppMessageStartEventCondition {

    public String eventName;
    public JSONArray conditions;
    public boolean valid;

    public FetchInAppMessageStartEventCondition(SafeJsonObject root) {
        if (ObjectUtils.isJsonObjectEmpty(root)) {
            DebugLog.log("FetchInAppMessageStartEventConditionResponse", "root is null or empty", false);
            return;
        }

        // Validity depends only on the root being non-empty. A missing or empty conditions array
        // is logged but the object stays valid, so conditions may be null.
        valid = true;
        eventName = root.optString("event_name");
        conditions = root.optJSONArray("conditions");
        if (ObjectUtils.isJsonArrayEmpty(conditions)) {
            DebugLog.log("FetchInAppMessageStartEventConditionResponse", "conditions is null or empty", false);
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
