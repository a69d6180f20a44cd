/*
 * Reads the "type" string and maps it to a MatchMode through MatchMode.fromName.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.settings.MatchMode;

public final class FetchInAppMessageItemsFormat {
	
	public MatchMode type;
	
	public FetchInAppMessageItemsFormat(SafeJsonObject root) {
		if (ObjectUtils.isJsonObjectEmpty(root)) {
			DebugLog.log("FetchInAppMessageItemsFormatResponse", "root is null or empty", false);
			return;
		}
		// With an empty root this line is skipped and type stays null.
		type = MatchMode.fromName(root.optString("type"));
	}

	public final MatchMode getType() {
		return type;
	}
}
