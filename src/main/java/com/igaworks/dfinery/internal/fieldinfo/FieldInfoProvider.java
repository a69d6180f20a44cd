package com.igaworks.dfinery.internal.fieldinfo;

/**
 * An item whose fields the rule checker reads by name (AnalysisRule compares a rule's field with
 * the value it gets here).
 */
public interface FieldInfoProvider {
    default Object getFieldInfo(String fieldName) {
        // By default the field is read by reflection via FieldInfoUtils.
        return FieldInfoUtils.getFieldInfo(this, fieldName);
    }
}
