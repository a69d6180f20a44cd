/*
 * Converts org.json values into the SDK's SafeJsonObject and into JSON text.
 */
package com.igaworks.dfinery.internal.common;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {

  /**
   * Null input, or an object with no keys, gives an empty SafeJsonObject. Otherwise the key names
   * are collected and passed to the SafeJsonObject constructor. If that constructor throws
   * JSONException, the failure is logged and an empty object is returned.
   */
  public static SafeJsonObject wrap(JSONObject original) {
    if (original == null) return new SafeJsonObject();

    JSONArray keysArray = original.names();
    if (keysArray == null) return new SafeJsonObject();
    if (keysArray.length() == 0) return new SafeJsonObject();

    String keys[] = new String[keysArray.length()];
    // A key that cannot be read as a string is logged and left null in the array, which is still
    // passed on.
    for (int i = 0; i < keysArray.length(); i++) {
      try {
        keys[i] = keysArray.getString(i);
      } catch (JSONException e) {
        Dfinery.getInstance().getLogger().w("JSONWrapper", e, false);
      }
    }

    try {
      return new SafeJsonObject(original, keys);
    } catch (JSONException e) {
      Dfinery.getInstance().getLogger().w("JSONWrapper", e, false);
    }
    return new SafeJsonObject();
  }

  /**
   * A null array gives the literal "null". Elements that cannot be read are written as null.
   */
  public static String arrayToJsonString(JSONArray jsarray) {
    if (jsarray == null) return "null";

    StringBuilder jsonStrBuilder = new StringBuilder("[");
    // A comma is written before every element except the first. An element that cannot be read
    // becomes null, so the output always has one entry per index.
    for (int i = 0; i < jsarray.length(); i++) {
      if (i > 0) jsonStrBuilder.append(",");
      Object element;
      try {
        element = jsarray.get(i);
      } catch (JSONException e) {
        Dfinery.getInstance().getLogger().w("JSONWrapper", e, false);
        jsonStrBuilder.append("null");
        continue;
      }
      // JSON has no NaN or Infinity, so non-finite Double or Float values become null. Nested
      // arrays recurse, nested objects go through wrap, strings are quoted, and any other type is
      // quoted via toString. For example, [1, "a", NaN] gives [1,"a",null].
      if (element == null || element.equals(JSONObject.NULL)) jsonStrBuilder.append("null");
      else if (element instanceof Double || element instanceof Float) {
        Number num = (Number) element;
        if (Double.isInfinite(num.doubleValue()) || Double.isNaN(num.doubleValue()))
          jsonStrBuilder.append("null");
        else jsonStrBuilder.append(num.toString());
      } else if (element instanceof Number || element instanceof Boolean)
        jsonStrBuilder.append(element.toString());
      else if (element instanceof String) jsonStrBuilder.append(JSONObject.quote((String) element));
      else if (element instanceof JSONArray)
        jsonStrBuilder.append(JsonUtils.arrayToJsonString((JSONArray) element));
      else if (element instanceof JSONObject)
        jsonStrBuilder.append(JsonUtils.wrap((JSONObject) element).toString());
      else jsonStrBuilder.append(JSONObject.quote(element.toString()));
    }
    jsonStrBuilder.append("]");
    return jsonStrBuilder.toString();
  }
}
