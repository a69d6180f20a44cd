/*
 * Parses one event condition into a property name, an operator and a raw comparison value, and
 * flags properties that refer to item fields.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.settings.ConditionOperator;

import org.json.JSONException;

public final class FetchInAppMessageCondition {
	public String property;  //속성 이름
	public ConditionOperator operator; // 연산자
	public Object value; // 조건에 대한 기준값
	public boolean itemsProperty;
	public boolean valid;
	
	public FetchInAppMessageCondition(SafeJsonObject root) {
		if (ObjectUtils.isJsonObjectEmpty(root)) {
			DebugLog.log("FetchInAppMessageConditionsResponse", "root is null or empty", false);
			return;
		}
		
		// Set before any field is read, so a condition whose "value" key is missing is still
		// valid, with value left null after the logged JSONException.
		valid = true;
		property = root.optString("property");
		// contains plus replace removes every occurrence, not just a leading one: "df_items_price"
		// becomes "price" and sets itemsProperty.
		if (ObjectUtils.isNotEmpty(property) && property.contains("df_items_")) {
			itemsProperty = true;
			property = property.replace("df_items_", "");
		}
		operator = ConditionOperator.fromValue(root.optString("operator"));
		try {
			value = root.get("value");
		} catch (JSONException e) {
			Dfinery.getInstance().getLogger().w("FetchInAppMessageConditionsResponse", e, true);
		}
	}
	
	public final ConditionOperator getOperator() {
		return operator;
	}
	
	public final String getProperty() {
		return property;
	}
	
	public final Object getValue() {
		return value;
	}
	
	public final boolean isValid() {
		return valid;
	}
	
	public final boolean isItemsProperty() {
		return itemsProperty;
	}
}
