package com.seltavel.cloud.serialization;

/** A JSON string as is (JSON null gives null). */
public class StringAdapter implements ValueAdapter.Adapter<String> {
    @Override
    public String fromJson(Object json) {
        // Non-string values arrive as their toString text, e.g. 12 gives "12".
        return json == null || json == org.json.JSONObject.NULL ? null : json.toString();
    }

    @Override
    public Object toJson(String value) {
        return value;
    }
}
