package com.igaworks.dfinery.internal.condition;

import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.response.FetchInAppMessageCondition;
import com.igaworks.dfinery.internal.settings.ConditionOperator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the conditions of an in-app message start or end event against the event's properties.
 * All conditions must hold; an item condition holds when any entry of df_items satisfies it.
 */
public final class ConditionEvaluator {
    private ConditionEvaluator() {
    }

    /**
     * Null or empty conditions always match, even with null properties. When conditions exist,
     * null properties never match. One invalid condition fails the whole check.
     */
    public static boolean matches(JSONArray conditions, JSONObject properties) {
        if (conditions == null || conditions.length() == 0) {
            return true;
        }
        if (properties == null) {
            return false;
        }
        for (int i = 0; i < conditions.length(); i++) {
            FetchInAppMessageCondition condition = new FetchInAppMessageCondition(JsonUtils.wrap(conditions.optJSONObject(i)));
            if (!condition.isValid() || !matches(condition, properties)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(FetchInAppMessageCondition condition, JSONObject properties) {
        if (!condition.isItemsProperty()) {
            return compare(condition.getOperator(), properties.opt(condition.getProperty()), condition.getValue());
        }
        // Item conditions look only inside df_items. A missing or non-array value fails.
        JSONArray items = properties.optJSONArray("df_items");
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && compare(condition.getOperator(), item.opt(condition.getProperty()), condition.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean compare(ConditionOperator operator, Object actual, Object expected) {
        // An absent property never matches, so NOT_EQUAL and NOT_CONTAINS are false too when the
        // property is missing.
        if (operator == null || actual == null || expected == null) {
            return false;
        }
        // Two numbers compare as doubles, so 3 equals 3.0. CONTAINS on two numbers is false.
        if (actual instanceof Number && expected instanceof Number) {
            int cmp = Double.compare(((Number) actual).doubleValue(), ((Number) expected).doubleValue());
            switch (operator) {
                case EQUAL: return cmp == 0;
                case NOT_EQUAL: return cmp != 0;
                case GREATER_THAN: return cmp > 0;
                case GREATER_THAN_OR_EQUAL: return cmp >= 0;
                case LESS_THAN: return cmp < 0;
                case LESS_THAN_OR_EQUAL: return cmp <= 0;
                default: return false;
            }
        }
        // Otherwise the values compare as text: the number 3 EQUALs the string "3" but not "3.0".
        // Ordering operators are false here.
        String a = String.valueOf(actual);
        String e = String.valueOf(expected);
        switch (operator) {
            case EQUAL: return a.equals(e);
            case NOT_EQUAL: return !a.equals(e);
            case CONTAINS: return a.contains(e);
            case NOT_CONTAINS: return !a.contains(e);
            default: return false;
        }
    }
}
