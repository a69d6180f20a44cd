package com.seltavel.cloud.serialization;

/** A JSON boolean, or the strings "true"/"Y"/"1". */
public class BooleanAdapter implements ValueAdapter.Adapter<Boolean> {
    @Override
    public Boolean fromJson(Object json) {
        // A real JSON boolean is returned unchanged.
        if (json instanceof Boolean) return (Boolean) json;
        // JSON null gives null, never false.
        if (json == null || json == org.json.JSONObject.NULL) return null;
        String s = json.toString().trim();
        // Any other text, such as "false", "N", "0" or "", gives false.
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
    }

    @Override
    public Object toJson(Boolean value) {
        return value;
    }
}
