/*
 * Null and emptiness checks plus a Map-to-Bundle conversion used across the SDK. Each emptiness
 * check treats null and zero length as empty.
 */
package com.igaworks.dfinery.internal.common;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ObjectUtils {
  public static boolean isNull(Object obj) {
    return obj == null;
  }

  public static boolean isNotNull(Object obj) {
    return !isNull(obj);
  }

  public static boolean isEmpty(String str) {
    return str == null || str.isEmpty();
  }

  public static boolean isNotEmpty(String str) {
    return !isEmpty(str);
  }

  public static boolean isListEmpty(ArrayList list) {
    if (list == null) return true;
    if (list.isEmpty()) return true;
    return false;
  }

  public static boolean isBundleEmpty(Bundle bundle) {
    if (bundle == null) return true;
    if (bundle.isEmpty()) return true;
    return false;
  }

  public static boolean isMapEmpty(Map map) {
    if (map == null) return true;
    if (map.isEmpty()) return true;
    return false;
  }

  public static boolean isJsonArrayEmpty(JSONArray jsonArray) {
    if (jsonArray == null) return true;
    if (jsonArray.length() == 0) return true;
    return false;
  }

  public static boolean isJsonArrayNotEmpty(JSONArray jsonArray) {
    return !isJsonArrayEmpty(jsonArray);
  }

  public static boolean isJsonObjectEmpty(JSONObject jsonObj) {
    if (jsonObj == null) return true;
    if (jsonObj.length() == 0) return true;
    return false;
  }

  public static boolean isJsonObjectNotEmpty(JSONObject jsonObj) {
    return !isJsonObjectEmpty(jsonObj);
  }

  public static boolean isArrayEmpty(Object[] array) {
    if (array == null) return true;
    if (array.length == 0) return true;
    return false;
  }

  /**
   * Each key is cast to String and stored with putString after its value is cast to String. A null
   * map throws, and a non-String key or value throws ClassCastException. Null values are stored as
   * null strings.
   */
  public static Bundle toBundle(Map map) {
    Bundle bundle = new Bundle();
    Set<String> keys = map.keySet();
    for (String key : keys) {
      bundle.putString(key, (String) map.get(key));
    }
    return bundle;
  }

  /**
   * Used as a readable prefix negation, for example in IntentUtils.isValid.
   */
  public static boolean not(boolean bool) {
    return !bool;
  }
}
