/*
 * Builds one in-app message campaign from its JSON object. It copies scalar fields, keeps the
 * orientation, weekday and end-condition lists as raw JSON arrays, and builds nested
 * start-condition, frequency-cap and personalized-attribute objects. The numeric fields start at
 * 2147483645 and keep that value whenever a key is missing or cannot be parsed, so readers must
 * compare against it rather than zero. An empty root leaves every field at its initial value,
 * including null nested objects and a null attribute list.
 */
package com.igaworks.dfinery.internal.response;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

import java.util.ArrayList;

import org.json.JSONArray;

public final class FetchInAppMessageCampaign {

  public String campaignId;
  public String layout;
  public String layoutDetail;
  public JSONArray orientations;
  public String message;
  public FetchInAppMessageStartEventCondition startEventCondition;
  public JSONArray endEventConditions;
  public FetchInAppMessageFrequencyCap frequencyCap;
  public JSONArray scheduleWeekdays;
  public int scheduleStartHour = 2147483645;
  public int scheduleStartMinute = 2147483645;
  public int scheduleEndHour = 2147483645;
  public int scheduleEndMinute = 2147483645;
  public int delaySeconds = 2147483645;
  /**
   * Holds only FetchInAppMessagePersonalizedAttribute instances built from non-empty JSON objects.
   */
  public ArrayList personalizedAttributes;
  public String scheduleStartDatetime;
  public String scheduleEndDatetime;

  public String scheduleUpdateDatetime;

  public int priority = 2147483645;
  public int scheduleTimezoneOffset = 2147483645;
  public boolean testMessageFlag;

  public FetchInAppMessageCampaign(SafeJsonObject root) {
    if (ObjectUtils.isJsonObjectEmpty(root)) {
      DebugLog.log("FetchInAppMessageCampaignsResponse", "root is null or empty", false);
      return;
    }

    campaignId = root.optString("campaign_id");
    layout = root.optString("layout");
    layoutDetail = root.optString("layout_detail");
    orientations = root.optJSONArray("orientations");
    message = root.optString("message");
    // Built even when "start_event_condition" is absent, so for a non-empty root this field is
    // never null and callers check its isValid() instead; the frequency cap two lines below works
    // the same way.
    startEventCondition = new FetchInAppMessageStartEventCondition(JsonUtils.wrap(root.optJSONObject("start_event_condition")));
    endEventConditions = root.optJSONArray("end_event_conditions");
    frequencyCap = new FetchInAppMessageFrequencyCap(JsonUtils.wrap(root.optJSONObject("frequency_cap")));
    // Read from the singular key "schedule_weekday".
    scheduleWeekdays = root.optJSONArray("schedule_weekday");

    String startTime = root.optString("schedule_start_time");
    if (ObjectUtils.isNotEmpty(startTime)) {
      // "09:30" splits into hour 9 and minute 30. The hour is assigned before the minute is
      // parsed, so "09:xx" sets the hour to 9 and leaves the minute at its default after the
      // logged NumberFormatException.
      String[] splits = startTime.split(":");
      try {
        scheduleStartHour = Integer.parseInt(splits[0]);
        scheduleStartMinute = Integer.parseInt(splits[1]);
      } catch (NumberFormatException e) {
        Dfinery.getInstance().getLogger().w("FetchInAppMessageCampaignsResponse", e, false);
      }
    }

    String endTime = root.optString("schedule_end_time");
    if (ObjectUtils.isNotEmpty(endTime)) {
      String[] splits = endTime.split(":");
      try {
        scheduleEndHour = Integer.parseInt(splits[0]);
        scheduleEndMinute = Integer.parseInt(splits[1]);
      } catch (NumberFormatException e) {
        Dfinery.getInstance().getLogger().w("FetchInAppMessageCampaignsResponse", e, false);
      }
    }

    // The fallbacks match the initializers, so a missing key yields the same value an empty root
    // would.
    priority = root.optInt("priority", 2147483645);
    scheduleTimezoneOffset = root.optInt("schedule_timezone_offset", 2147483645);
    scheduleStartDatetime = root.optString("schedule_start_datetime");
    scheduleEndDatetime = root.optString("schedule_end_datetime");
    scheduleUpdateDatetime = root.optString("schedule_update_datetime");
    delaySeconds = root.optInt("delay_seconds", 2147483645);
    testMessageFlag = root.optBoolean("test_message_flag");
    // This is a fresh list for any non-empty root. Elements that are not objects, or are empty
    // objects, are skipped, so its size can be smaller than the JSON array's.
    personalizedAttributes = new ArrayList();
    JSONArray attributesArray = root.optJSONArray("personalized_attributes");
    if (ObjectUtils.isJsonArrayNotEmpty(attributesArray)) {
      for (int i = 0; i < attributesArray.length(); i++) {
        SafeJsonObject attributeObject = JsonUtils.wrap(attributesArray.optJSONObject(i));
        if (ObjectUtils.isJsonObjectNotEmpty(attributeObject)) {
          personalizedAttributes.add(new FetchInAppMessagePersonalizedAttribute(attributeObject));
        }
      }
    }
  }

  public final String getCampaignId() {
    return campaignId;
  }

  public final int getDelaySeconds() {
    return delaySeconds;
  }

  public final JSONArray getEndEventConditions() {
    return endEventConditions;
  }

  public final FetchInAppMessageFrequencyCap getFrequencyCap() {
    return frequencyCap;
  }

  public final boolean isTestMessage() {
    return testMessageFlag;
  }

  public final String getLayout() {
    return layout;
  }

  public final String getLayoutDetail() {
    return layoutDetail;
  }

  public final String getMessage() {
    return message;
  }

  /**
   * Returns the array's JSON text, or an empty string when "orientations" was missing or not an
   * array.
   */
  public final String getOrientationsString() {
    if (orientations != null) {
      return orientations.toString();
    }
    return "";
  }

  public final ArrayList getPersonalizedAttributes() {
    return personalizedAttributes;
  }

  public final int getPriority() {
    return priority;
  }

  public final String getScheduleEndDatetime() {
    return scheduleEndDatetime;
  }

  public final int getScheduleEndHour() {
    return scheduleEndHour;
  }

  public final int getScheduleEndMinute() {
    return scheduleEndMinute;
  }

  public final String getScheduleStartDatetime() {
    return scheduleStartDatetime;
  }

  public final int getScheduleStartHour() {
    return scheduleStartHour;
  }

  public final int getScheduleStartMinute() {
    return scheduleStartMinute;
  }

  public final int getScheduleTimezoneOffset() {
    return scheduleTimezoneOffset;
  }

  public final String getScheduleUpdateDatetime() {
    return scheduleUpdateDatetime;
  }

  public final JSONArray getScheduleWeekdays() {
    return scheduleWeekdays;
  }

  public final FetchInAppMessageStartEventCondition getStartEventCondition() {
    return startEventCondition;
  }
}
