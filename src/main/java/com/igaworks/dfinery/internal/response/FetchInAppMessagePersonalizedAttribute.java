/*
 * Parses one personalized attribute: a key, the property it names, a default value, and nested
 * date-time and items format objects.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

public final class FetchInAppMessagePersonalizedAttribute {
	public String key;
	public String property;
	public String propertyDefaultValue;
	public FetchInAppMessageDateTimeFormat dateTimeFormat; // 날짜 및 시간 포맷
	public FetchInAppMessageItemsFormat itemsFormat; // items 구문 포맷
	
	public FetchInAppMessagePersonalizedAttribute(SafeJsonObject root) {
		if (ObjectUtils.isJsonObjectEmpty(root)) {
			DebugLog.log("FetchInAppMessagePersonalizedAttributesResponse", "root is null or empty", false);
			return;
		}
		
		key = root.optString("key");
		root.optString("attribute_type");
		property = root.optString("property");
		propertyDefaultValue = root.optString("property_default_value");
		root.optString("property_type");
		// Both format objects are built for any non-empty root, even when their keys are absent,
		// so getDateTimeFormat() and getItemsFormat() are non-null whenever the root had content.
		// With an empty root, they and every string field stay null.
		dateTimeFormat = new FetchInAppMessageDateTimeFormat(JsonUtils.wrap(root.optJSONObject("date_time_format")));
		itemsFormat = new FetchInAppMessageItemsFormat(JsonUtils.wrap(root.optJSONObject("items_format")));

	}


	public final FetchInAppMessageDateTimeFormat getDateTimeFormat() {
		return dateTimeFormat;
	}

	public final FetchInAppMessageItemsFormat getItemsFormat() {
		return itemsFormat;
	}

	public final String getKey() {
		return key;
	}

	public final String getProperty() {
		return property;
	}

	public final String getPropertyDefaultValue() {
		return propertyDefaultValue;
	}

}
