/*
 * Extends JSONObject so that reading a missing or JSON-null key returns null or the caller's
 * default instead of throwing. Writing null stores JSON null, and writing a Date stores a
 * formatted string. Both toString forms go through a hand-written pretty printer. The static
 * appendObject and appendValue call each other recursively, walking nested objects and arrays and
 * adding indentFactor spaces per level to one shared StringBuilder.
 */
package com.igaworks.dfinery.internal.json;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonObject extends JSONObject {

    @SuppressWarnings("unused")
    public SafeJsonObject() {
        super();
    }

    @SuppressWarnings("unused")
    public SafeJsonObject(JSONObject jo, String[] names) throws JSONException {
        super(jo, names);
    }

    public SafeJsonObject(String json) throws JSONException {
        super(json);
    }

    /**
     * Writes one value as JSON text. Null, JSON null, NaN and infinite Double or Float values all
     * become the literal null rather than raising an error. Numbers and booleans use their
     * toString form, and anything that is not a JSONObject or JSONArray, strings included, is
     * quoted. Each array element goes on its own line, so with indentFactor 2 and indent 0 the
     * array [1,2] prints as a bracket, then '  1,' and '  2', then a closing bracket at column 0.
     */
    public static void appendValue(StringBuilder builder, Object value, int indentFactor, int indent) throws JSONException {
        if (value == null || value.equals(JSONObject.NULL)) {
            builder.append("null");
        } else if ((value instanceof Double || value instanceof Float)
                && (Double.isInfinite(((Number) value).doubleValue()) || Double.isNaN(((Number) value).doubleValue()))) {
            builder.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            builder.append(value);
        } else if (value instanceof JSONObject) {
            appendObject(builder, (JSONObject) value, indentFactor, indent);
        } else if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            if (jsonArray.length() == 0) {
                builder.append("[]");
            } else {
                builder.append("[\n");
                int newIndent = indent + indentFactor;
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i > 0) {
                        builder.append(",\n");
                    }
                    for (int j = 0; j < newIndent; j++) {
                        builder.append(" ");
                    }
                    appendValue(builder, jsonArray.get(i), indentFactor, newIndent);
                }
                builder.append("\n");
                for (int j = 0; j < indent; j++) {
                    builder.append(" ");
                }
                builder.append("]");
            }
        } else {
            builder.append(JSONObject.quote(value.toString()));
        }
    }

    /**
     * Prints an object the same way as an array. An empty object stays on one line as {}.
     * Otherwise each key is quoted and followed by ': ' and its value, one level deeper, in the
     * order json.keys() yields them.
     */
    public static void appendObject(StringBuilder builder, JSONObject json, int indentFactor, int indent) throws JSONException {
        if (json == null) {
            builder.append("null");
        } else if (json.length() == 0) {
            builder.append("{}");
        } else {
            builder.append("{\n");
            Iterator<String> keys = json.keys();
            int newIndent = indent + indentFactor;
            boolean first = true;
            while (keys.hasNext()) {
                String key = keys.next();
                if (!first) {
                    builder.append(",\n");
                }
                first = false;
                for (int i = 0; i < newIndent; i++) {
                    builder.append(" ");
                }
                builder.append(JSONObject.quote(key)).append(": ");
                appendValue(builder, json.get(key), indentFactor, newIndent);
            }
            builder.append("\n");
            for (int i = 0; i < indent; i++) {
                builder.append(" ");
            }
            builder.append("}");
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("unused")
    public Object get(@NonNull String key) throws JSONException {
        // isNull is true both for an absent key and for a JSON null value, so either case returns
        // null here instead of the parent's JSONException.
        if (isNull(key)) {
            return null;
        } else
            return super.get(key);
    }

    @Override
    @SuppressWarnings("unused")
    public String getString(String key) throws JSONException {
        // Absent and JSON-null keys both give null rather than throwing; other values go to the
        // parent's getString.
        if (!super.has(key)) {
            return null;
        } else {
            if (isNull(key)) {
                return null;
            } else
                return super.getString(key);
        }
    }

    @Override
    @SuppressWarnings("unused")
    public String optString(String key) {
        // Returns null instead of the parent's empty string for absent or JSON-null keys.
        if (!super.has(key)) {
            return null;
        } else {
            if (isNull(key)) {
                return null;
            } else
                return super.optString(key);
        }
    }

    @NonNull
    @Override
    @SuppressWarnings("unused")
    public String optString(@Nullable String key, @NonNull String defaultValue) {
        // Absent or JSON-null keys yield defaultValue without consulting the parent.
        if (!super.has(key) || isNull(key)) {
            return defaultValue;
        } else
            return super.optString(key, defaultValue);
    }

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        // Storing JSONObject.NULL keeps the key present; handing null to the parent's put would
        // remove the key instead.
        if (value == null) {
            return super.put(name, JSONObject.NULL);
        }

        if (value instanceof Date) {
            // The pattern ends in a quoted literal Z, so the Z is plain text and the time zone
            // depends only on the formatter DateUtils returns.
            return super.put(name, DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format((Date) value));
        }

        return super.put(name, value);
    }

    @Override
    @NonNull
    public String toString(int indentFactor) throws JSONException {
        StringBuilder builder = new StringBuilder();
        appendObject(builder, this, indentFactor, 0);
        return builder.toString();
    }

    @Override
    @NonNull
    public String toString() {
        try {
            StringBuilder builder = new StringBuilder();
            // An indentFactor of 0 still breaks lines but indents nothing, so {"a":1} prints as {,
            // "a": 1 and } on three lines, unlike the parent's single-line output.
            appendObject(builder, this, 0, 0);
            return builder.toString();
        } catch (JSONException e) {
            Log.e("BaseJSONObject", "processing error.", e);
        }

        // Reached only when printing failed; falls back to the parent's compact form.
        return super.toString();
    }
}
