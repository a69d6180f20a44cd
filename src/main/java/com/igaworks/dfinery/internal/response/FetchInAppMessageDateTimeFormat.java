/*
 * Holds a date pattern and a time pattern read from JSON and joins them into one pattern string.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

public final class FetchInAppMessageDateTimeFormat {
  public String dateFormat; // date format
  public String timeFormat; // time format

  public FetchInAppMessageDateTimeFormat(SafeJsonObject root) {
    if (ObjectUtils.isJsonObjectEmpty(root)) {
      DebugLog.log("FetchInAppMessageDateTimeFormatResponse", "root is null or empty", false);
      return;
    }

    dateFormat = root.optString("date_format");
    timeFormat = root.optString("time_format");
  }

  /**
   * "yyyy-MM-dd" and "HH:mm" give "yyyy-MM-dd HH:mm". The space is added only when both parts are
   * present, so a time alone gives "HH:mm" and two empty parts give an empty string.
   */
  public final String getCombinedFormat() {
    StringBuilder sb = new StringBuilder();
    boolean append = false;
    if (ObjectUtils.isNotEmpty(dateFormat)) {
      sb.append(dateFormat);
      append = true;
    }

    if (ObjectUtils.isNotEmpty(timeFormat)) {
      if (append) {
        sb.append(" ");
      }
      sb.append(timeFormat);
    }
    return sb.toString();
  }
}
