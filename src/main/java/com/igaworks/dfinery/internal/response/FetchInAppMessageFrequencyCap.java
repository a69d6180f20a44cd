/*
 * Reads the by_device, daily and hourly integers and a refreshed flag from JSON, with a validity
 * flag.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

public final class FetchInAppMessageFrequencyCap {
	public int byDevice = 2147483645;
	public int daily = 2147483645;
	public int hourly = 2147483645;
	public boolean refreshed = false;
	public boolean valid;
	
	public FetchInAppMessageFrequencyCap(SafeJsonObject root) {
		if (ObjectUtils.isJsonObjectEmpty(root)) {
			DebugLog.log("FetchInAppMessageFrequencyCapResponse", "root is null or empty", false);
			return;
		}
		valid = true;
		
		// Each missing key falls back to 2147483645, the same as the initializer, so an empty root
		// and an absent key give identical numbers; only valid tells them apart.
		byDevice = root.optInt("by_device", 2147483645);
		daily = root.optInt("daily", 2147483645);
		hourly = root.optInt("hourly", 2147483645);
		refreshed = root.optBoolean("refreshed");
	}
	
	public final int getByDevice() {
		return byDevice;
	}
	
	public final int getDaily() {
		return daily;
	}
	
	public final int getHourly() {
		return hourly;
	}
	
	public final boolean isValid() {
		return valid;
	}

	public final boolean isRefreshed() {
		return refreshed;
	}
}
