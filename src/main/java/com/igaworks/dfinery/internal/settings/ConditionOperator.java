package com.igaworks.dfinery.internal.settings;

/**
 * Comparison of an in-app message condition ("operator" in the fetched campaign).
 */
public enum ConditionOperator {
    EQUAL, NOT_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, CONTAINS, NOT_CONTAINS;

    /** Returns null for an unknown operator, which makes the condition fail. */
    public static ConditionOperator fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (ConditionOperator operator : values()) {
            // Case-insensitive: "greater_than_or_equal" matches GREATER_THAN_OR_EQUAL, but "gte"
            // or ">=" gives null.
            if (operator.name().equalsIgnoreCase(value)) {
                return operator;
            }
        }
        return null;
    }
}
