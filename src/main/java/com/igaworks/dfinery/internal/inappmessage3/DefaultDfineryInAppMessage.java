/*
 * Holds one in-app message campaign and fills its fields from one of three sources: a fetched
 * campaign response, the current row of a database cursor, or the extras of an Intent carrying a
 * click or close result. The response and cursor paths load scheduling, frequency cap and trigger
 * data. The Intent path loads only the campaign, location and click action fields, so which fields
 * are set depends on how the instance was built. Before display, applyPersonalizedAttributes
 * rewrites the message text, replacing "${p:key}" placeholders with values found by
 * resolvePersonalizedValue and formatPersonalizedValue. The available flag tells callers whether
 * loading produced a usable message.
 */
package com.igaworks.dfinery.internal.inappmessage3;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.TimeFormatter;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.json.SafeJsonArray;
import com.igaworks.dfinery.internal.response.FetchInAppMessageCampaign;
import com.igaworks.dfinery.internal.response.FetchInAppMessageFrequencyCap;
import com.igaworks.dfinery.internal.response.FetchInAppMessageStartEventCondition;
import com.igaworks.dfinery.internal.support.utils.DateUtils;
import com.igaworks.dfinery.models.DfineryInAppMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app message model appropriate to open the in-app message tied up with actually displaying the in-app message.
 */
public final class DefaultDfineryInAppMessage implements DfineryInAppMessage {

    /**
     * Set by the response constructor from its id argument and by the cursor constructor from the
     * unified_id column; the Intent constructor leaves it null.
     */
    public String unifiedId;

    /**
     * Display fields copied straight from the response or the matching cursor columns; layoutType
     * comes from the response's layout detail or the layout_detail column.
     */
    public String campaignId;
    public String layout;
    public String layoutType;
    public String orientations;
    public String message;

    /**
     * Trigger data; the condition arrays come from the response as is, or are parsed from cursor
     * text with SafeJsonArray, and stay null when the stored text is empty.
     */
    public String startEventName;
    public JSONArray startEventConditions;
    public JSONArray endEventConditions;

    /**
     * The caps keep this start value only when no source sets them, that is when the response is
     * null or the Intent constructor is used; otherwise they take the response's by-device, daily
     * and hourly counts or the cursor columns.
     */
    public int frequencyMaxPerCampaign = 2147483645;
    public int frequencyMaxPerDay = 2147483645;
    public int frequencyMaxPerHour = 2147483645;

    /**
     * Time-of-day window and weekdays; like the caps, these keep the start value when the instance
     * is built from an Intent or a null response.
     */
    public int availableStartHour = 2147483645;
    public int availableStartMin = 2147483645;
    public int availableEndHour = 2147483645;
    public int availableEndMin = 2147483645;
    public JSONArray availableDays;

    /**
     * Schedule instants stored as longs, produced by DateUtils.parseStringToTimestamp from the
     * response text or read back from the cursor, so both paths must agree on the unit.
     */
    public long scheduleStartDatetime;
    public long scheduleEndDatetime;
    public long scheduleUpdateDatetime;
    /**
     * Offset of the schedule's zone, which callers pass to the personalization methods so datetime
     * values are shifted before formatting.
     */
    public int scheduleTimezoneOffset;

    public int delaySeconds;
    public int priority;
    public boolean testMessageFlag;

    /**
     * Only the response constructor fills this list; cursor and Intent instances leave it null.
     */
    public ArrayList<PersonalizedAttribute> personalizedAttributes;

    /**
     * Filled only by the Intent constructor from its extras; the response and cursor paths leave
     * them null and false.
     */
    public String locationId;
    public String locationType;
    public String clickActionType;
    public String clickActionUrl;
    public boolean messageClosed;

    /**
     * True when the response carried a non-empty message, or when every cursor column read
     * succeeded; otherwise it stays false.
     */
    public boolean available;
    /**
     * Copied from the refresh state of the response's frequency cap; the cursor and Intent paths
     * leave it false.
     */
    public boolean frequencyCapEnabled;

    /**
     * Instantiates a new Default dfinery in app message.
     *
     * @param id       the id
     * @param response the response
     */
    public DefaultDfineryInAppMessage(String id, FetchInAppMessageCampaign response) {
        super();

        unifiedId = id;

        // A null response leaves every field except unifiedId at its start value, with available
        // false.
        if (ObjectUtils.isNull(response)) {
            DebugLog.log("DefaultDfineryInAppMessage", "response is null", false);
            return;
        }

        campaignId = response.getCampaignId();
        layout = response.getLayout();
        layoutType = response.getLayoutDetail();
        orientations = response.getOrientationsString();
        message = response.getMessage();
        // All three schedule strings are parsed with the same UTC ISO pattern that has
        // milliseconds and a literal Z.
        scheduleStartDatetime = DateUtils.parseStringToTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", response.getScheduleStartDatetime());
        scheduleEndDatetime = DateUtils.parseStringToTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", response.getScheduleEndDatetime());
        scheduleUpdateDatetime = DateUtils.parseStringToTimestamp("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", response.getScheduleUpdateDatetime());
        priority = response.getPriority();
        scheduleTimezoneOffset = response.getScheduleTimezoneOffset();
        testMessageFlag = response.isTestMessage();

        // available depends only on the message text, so a response with an empty message still
        // has its other fields copied but is reported unavailable.
        if (ObjectUtils.isNotEmpty(message)) {
            available = true;
        }

        FetchInAppMessageStartEventCondition startEventConditionResponse = response.getStartEventCondition();

        // An invalid start condition is only logged; its event name and conditions are still
        // copied below.
        if (ObjectUtils.not(startEventConditionResponse.isValid())) {
            DebugLog.log("DefaultDfineryInAppMessage", "startEventConditionResponse is not available", false);
        }

        startEventName = startEventConditionResponse.getEventName();
        startEventConditions = startEventConditionResponse.getConditions();
        endEventConditions = response.getEndEventConditions();

        FetchInAppMessageFrequencyCap frequencyCapResponse = response.getFrequencyCap();

        // As with the start condition, invalid caps are only logged and their values still replace
        // the start values.
        if (ObjectUtils.not(frequencyCapResponse.isValid())) {
            DebugLog.log("DefaultDfineryInAppMessage", "frequencyCapResponse is not available", false);
        }

        // The by-device count feeds the per-campaign cap.
        frequencyMaxPerCampaign = frequencyCapResponse.getByDevice();
        frequencyMaxPerDay = frequencyCapResponse.getDaily();
        frequencyMaxPerHour = frequencyCapResponse.getHourly();

        availableStartHour = response.getScheduleStartHour();
        availableStartMin = response.getScheduleStartMinute();
        availableEndHour = response.getScheduleEndHour();
        availableEndMin = response.getScheduleEndMinute();
        availableDays = response.getScheduleWeekdays();

        delaySeconds = response.getDelaySeconds();

        personalizedAttributes = response.getPersonalizedAttributes();

        frequencyCapEnabled = response.getFrequencyCap().isRefreshed();
    }

    /**
     * Instantiates a new Default dfinery in app message.
     *
     * @param cursor the cursor
     */
    public DefaultDfineryInAppMessage(Cursor cursor) {

        super();

        // Reads the cursor's current row, so the caller must have moved it to a valid row.
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which stops
        // the reads there and leaves the later fields at their start values.
        try {
            campaignId = cursor.getString(cursor.getColumnIndexOrThrow("campaign_id"));
            layout = cursor.getString(cursor.getColumnIndexOrThrow("layout"));
            layoutType = cursor.getString(cursor.getColumnIndexOrThrow("layout_detail"));
            orientations = cursor.getString(cursor.getColumnIndexOrThrow("orientations"));
            message = cursor.getString(cursor.getColumnIndexOrThrow("message"));

            startEventName = cursor.getString(cursor.getColumnIndexOrThrow("start_event_name"));
            String scJSONStr = cursor.getString(cursor.getColumnIndexOrThrow("start_event_conditions"));
            // An empty or null column leaves the array null, not empty.
            if (ObjectUtils.isNotEmpty(scJSONStr)) {
                startEventConditions = new SafeJsonArray(scJSONStr);
            }
            String ecJSONStr = cursor.getString(cursor.getColumnIndexOrThrow("end_event_conditions"));
            if (ObjectUtils.isNotEmpty(ecJSONStr)) {
                endEventConditions = new SafeJsonArray(ecJSONStr);
            }

            frequencyMaxPerCampaign = cursor.getInt(cursor.getColumnIndexOrThrow("frequency_max_per_campaign"));
            frequencyMaxPerDay = cursor.getInt(cursor.getColumnIndexOrThrow("frequency_max_per_day"));
            frequencyMaxPerHour = cursor.getInt(cursor.getColumnIndexOrThrow("frequency_max_per_hour"));

            availableStartHour = cursor.getInt(cursor.getColumnIndexOrThrow("available_start_hour"));
            availableStartMin = cursor.getInt(cursor.getColumnIndexOrThrow("available_start_min"));
            availableEndHour = cursor.getInt(cursor.getColumnIndexOrThrow("available_end_hour"));
            availableEndMin = cursor.getInt(cursor.getColumnIndexOrThrow("available_end_min"));
            String adJSONStr = cursor.getString(cursor.getColumnIndexOrThrow("available_days"));
            if (ObjectUtils.isNotEmpty(adJSONStr)) {
                availableDays = new SafeJsonArray(adJSONStr);
            }

            // These are read back as stored longs with no parsing, unlike the response path.
            scheduleStartDatetime = cursor.getLong(cursor.getColumnIndexOrThrow("schedule_start_datetime"));
            scheduleEndDatetime = cursor.getLong(cursor.getColumnIndexOrThrow("schedule_end_datetime"));
            scheduleUpdateDatetime = cursor.getLong(cursor.getColumnIndexOrThrow("schedule_update_datetime"));
            scheduleTimezoneOffset = cursor.getInt(cursor.getColumnIndexOrThrow("schedule_timezone_offset"));

            priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));

            unifiedId = cursor.getString(cursor.getColumnIndexOrThrow("unified_id"));

            int test_message_flag = cursor.getInt(cursor.getColumnIndexOrThrow("test_message_flag"));
            // Only a stored 1 counts as a test message; 0 or any other number reads as false.
            testMessageFlag = test_message_flag == 1;

            delaySeconds = cursor.getInt(cursor.getColumnIndexOrThrow("delay_seconds"));

            // Set last, so it is true only when no earlier column read or JSON parse threw.
            available = true;
        } catch (JSONException|IllegalArgumentException e) {
            // Failures are logged as warnings and the partly filled object still reaches the
            // caller, who should check isAvailable.
            Dfinery.getInstance().getLogger().w("DefaultDfineryInAppMessage", e, false);
        }
    }

    /**
     * Instantiates a new Default dfinery in app message.
     *
     * @param intent the intent
     */
    public DefaultDfineryInAppMessage(Intent intent) {
        super();

        // A null Intent, or one without extras, leaves every field at its start value.
        if (ObjectUtils.isNull(intent)) {
            return;
        }

        Bundle extras = intent.getExtras();

        if (ObjectUtils.isBundleEmpty(extras)) {
            return;
        }

        campaignId = extras.getString("com.igaworks.dfinery.inappmessage.extra.CAMPAIGN_ID");
        locationId = extras.getString("com.igaworks.dfinery.inappmessage.extra.LOCATION_ID");
        locationType = extras.getString("com.igaworks.dfinery.inappmessage.extra.LOCATION_TYPE");
        clickActionType = extras.getString("com.igaworks.dfinery.inappmessage.extra.CLICK_ACTION_TYPE");
        clickActionUrl = extras.getString("com.igaworks.dfinery.inappmessage.extra.CLICK_ACTION_URL");
        // Bundle.getBoolean returns false when the key is absent, so a missing extra reads as not
        // closed.
        messageClosed = extras.getBoolean("com.igaworks.dfinery.inappmessage.extra.IS_MESSAGE_CLOSED");
    }

    @Override
    public final String getCampaignId() {
        return campaignId;
    }

    @Override
    public final String getLocationId() {
        return locationId;
    }

    @Override
    public final String getLocationType() {
        return locationType;
    }

    @Override
    public final String getClickActionType() {
        return clickActionType;
    }

    @Override
    public final String getClickActionUrl() {
        return clickActionUrl;
    }

    @Override
    public final boolean isMessageClosed() {
        return messageClosed;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public final String getMessage() {
        // Returns the text after any substitutions made by applyPersonalizedAttributes, since that
        // method rewrites this field in place.
        return message;
    }

    /**
     * Gets layout type.
     *
     * @return the layout type
     */
    @SuppressWarnings("unused")
    public final String getLayoutType() {
        return layoutType;
    }

    /**
     * Gets schedule start datetime.
     *
     * @return the schedule start datetime
     */
    public final long getScheduleStartDatetime() {
        return scheduleStartDatetime;
    }

    /**
     * Gets schedule end datetime.
     *
     * @return the schedule end datetime
     */
    public final long getScheduleEndDatetime() {
        return scheduleEndDatetime;
    }

    /**
     * Gets schedule update datetime.
     *
     * @return the schedule update datetime
     */
    public final long getScheduleUpdateDatetime() {
        return scheduleUpdateDatetime;
    }

    /**
     * Gets schedule timezone offset.
     *
     * @return the schedule timezone offset
     */
    public final int getScheduleTimezoneOffset() {
        return scheduleTimezoneOffset;
    }

    /**
     * Gets layout.
     *
     * @return the layout
     */
    @SuppressWarnings("unused")
    public final String getLayout() {
        return layout;
    }

    /**
     * Gets orientations.
     *
     * @return the orientations
     */
    @SuppressWarnings("unused")
    public final String getOrientations() {
        return orientations;
    }

    /**
     * Gets start event name.
     *
     * @return the start event name
     */
    public final String getStartEventName() {
        return startEventName;
    }

    /**
     * Gets start event conditions.
     *
     * @return the start event conditions
     */
    public final JSONArray getStartEventConditions() {
        return startEventConditions;
    }

    /**
     * Gets end event conditions.
     *
     * @return the end event conditions
     */
    public final JSONArray getEndEventConditions() {
        return endEventConditions;
    }

    /**
     * Gets frequency max per campaign.
     *
     * @return the frequency max per campaign
     */
    public final int getFrequencyMaxPerCampaign() {
        return frequencyMaxPerCampaign;
    }

    /**
     * Gets frequency max per day.
     *
     * @return the frequency max per day
     */
    public final int getFrequencyMaxPerDay() {
        return frequencyMaxPerDay;
    }

    /**
     * Gets frequency max per hour.
     *
     * @return the frequency max per hour
     */
    public final int getFrequencyMaxPerHour() {
        return frequencyMaxPerHour;
    }

    /**
     * Gets available start hour.
     *
     * @return the available start hour
     */
    public final int getAvailableStartHour() {
        return availableStartHour;
    }

    /**
     * Gets available start min.
     *
     * @return the available start min
     */
    public final int getAvailableStartMin() {
        return availableStartMin;
    }

    /**
     * Gets available end hour.
     *
     * @return the available end hour
     */
    public final int getAvailableEndHour() {
        return availableEndHour;
    }

    /**
     * Gets available end min.
     *
     * @return the available end min
     */
    public final int getAvailableEndMin() {
        return availableEndMin;
    }

    /**
     * Gets available days.
     *
     * @return the available days
     */
    public final JSONArray getAvailableDays() {
        return availableDays;
    }

    /**
     * Gets priority.
     *
     * @return the priority
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * Gets unified id.
     *
     * @return the unified id
     */
    public final String getUnifiedId() {
        return unifiedId;
    }

    /**
     * Is test message flag boolean.
     *
     * @return the boolean
     */
    public final boolean isTestMessageFlag() {
        return testMessageFlag;
    }

    /**
     * Gets delay seconds.
     *
     * @return the delay seconds
     */
    public final int getDelaySeconds() {
        return delaySeconds;
    }

    /**
     * Is frequency cap enabled boolean.
     *
     * @return the boolean
     */
    public final boolean isFrequencyCapEnabled() {
        return frequencyCapEnabled;
    }

    /**
     * Gets personalized attributes.
     *
     * @return the personalized attributes
     */
    public final ArrayList<PersonalizedAttribute> getPersonalizedAttributes() {
        return personalizedAttributes;
    }

    /**
     * Is available boolean.
     *
     * @return the boolean
     */
    public final boolean isAvailable() {
        return available;
    }

    /**
     * Turns one raw property value into display text. Null, JSONArray, Boolean and any unlisted
     * type give the attribute's default value, and Integer, Double, Float and Long use
     * String.valueOf. A String is returned as is, unless the attribute has a datetime format and
     * the string matches one of two input patterns; then it is parsed and re-rendered in that
     * format.
     */
    public static String formatPersonalizedValue(Object value, PersonalizedAttribute personalizedAttribute, int scheduleTimezoneOffset) {

        String formattedValue = personalizedAttribute.getPropertyDefaultValue();

        if (ObjectUtils.isNull(value)) {
            return formattedValue;
        }

        if (value instanceof Integer) {
            formattedValue = String.valueOf(value);
        } else if (value instanceof Double) {
            formattedValue = String.valueOf(value);
        } else if (value instanceof Float) {
            formattedValue = String.valueOf(value);
        } else if (value instanceof Long) {
            formattedValue = String.valueOf(value);
        } else if (value instanceof JSONArray) {
            formattedValue = personalizedAttribute.getPropertyDefaultValue();
        } else if (value instanceof Boolean) {
            formattedValue = personalizedAttribute.getPropertyDefaultValue();
        } else if (value instanceof String) {

            formattedValue = (String) value;

            // With no datetime format, a string passes through unchanged even if it looks like a
            // date.
            if (ObjectUtils.isNotEmpty(personalizedAttribute.getDateTimeFormat())) {

                // A full UTC timestamp is parsed in UTC, moved by the schedule's offset and then
                // formatted in UTC, so the output shows wall-clock time in the schedule's zone
                // rather than the device's.
                if (DateUtils.validate((String) value, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
                    DateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date sourceDate = sdf.parse((String) value);

                        if (ObjectUtils.isNull(sourceDate)) {
                            return personalizedAttribute.getPropertyDefaultValue();
                        }

                        // The offset goes through TimeFormatter.secondsToMillis and is added as an
                        // int number of milliseconds; for example, an offset of 32400 seconds
                        // becomes 32,400,000 ms and moves 00:00 UTC to 09:00 in the output.
                        long sourceTimestampOffset = TimeFormatter.secondsToMillis(scheduleTimezoneOffset);

                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        calendar.setTime(sourceDate);
                        calendar.add(Calendar.MILLISECOND, (int) sourceTimestampOffset);

                        DateFormat sourceTimezoneSdf = DateUtils.getSimpleDateFormat(personalizedAttribute.getDateTimeFormat());
                        // UTC is used because the shift is already applied to the instant;
                        // formatting in the device zone would shift it a second time.
                        sourceTimezoneSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                        formattedValue = sourceTimezoneSdf.format(calendar.getTime());
                    } catch (ParseException e) {
                        DebugLog.log("DefaultDfineryInAppMessage", "It does not fit the datetime format.", false);
                        formattedValue = personalizedAttribute.getPropertyDefaultValue();
                    }
                } else if (DateUtils.validate((String) value, "yyyy-MM-dd")) {
                    DateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        Date sourceDate = sdf.parse((String) value);

                        if (ObjectUtils.isNull(sourceDate)) {
                            return personalizedAttribute.getPropertyDefaultValue();
                        }

                        DateFormat sourceTimezoneSdf = DateUtils.getSimpleDateFormat(personalizedAttribute.getDateTimeFormat());
                        sourceTimezoneSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                        formattedValue = sourceTimezoneSdf.format(sourceDate);
                    } catch (ParseException e) {
                        DebugLog.log("DefaultDfineryInAppMessage", "It does not fit the date format.", false);
                        formattedValue = personalizedAttribute.getPropertyDefaultValue();
                    }
                }
            }
        }

        return formattedValue;
    }

    /**
     * Picks the text for one attribute, starting from its default value. A direct match of the
     * property in the event properties wins. Otherwise, if the property name contains "df_items_"
     * and the properties hold a "df_items" array, the value is taken from the items. A
     * JSONException from reading a value reaches the caller.
     */
    public static String resolvePersonalizedValue(JSONObject eventProperties, PersonalizedAttribute personalizedAttribute, int scheduleTimezoneOffset) throws JSONException {

        String personalizedValue = personalizedAttribute.getPropertyDefaultValue();

        // default value
        if (eventProperties.has(personalizedAttribute.getProperty())) {
            // property value
            personalizedValue = formatPersonalizedValue(eventProperties.get(personalizedAttribute.getProperty()), personalizedAttribute, scheduleTimezoneOffset);
        } else if (eventProperties.has("df_items") && personalizedAttribute.getProperty().contains("df_items_")) {
            // items object
            JSONArray dfItems = eventProperties.optJSONArray("df_items");

            if (ObjectUtils.isJsonArrayNotEmpty(dfItems)) {

                // Drops the first nine characters, the length of "df_items_", so a property
                // "df_items_price" looks up "price" in each item.
                String itemProperty = personalizedAttribute.getProperty().substring(9);

                assert dfItems != null;

                // Only the first item decides whether the item property exists; if that item is
                // empty or lacks the key, the default is returned even when later items have it.
                JSONObject dfItem = dfItems.optJSONObject(0);
                if (ObjectUtils.isJsonObjectEmpty(dfItem) || ObjectUtils.not(dfItem.has(itemProperty))) {
                    return personalizedValue;
                }

                ArrayList<Object> results = new ArrayList<>();

                // Collects the value from every non-empty item that has the key, in array order,
                // and skips the rest.
                for (int i = 0; i < dfItems.length(); i++) {
                    dfItem = dfItems.optJSONObject(i);

                    if (ObjectUtils.isJsonObjectNotEmpty(dfItem) && dfItem.has(itemProperty)) {
                        results.add(dfItem.get(itemProperty));
                    }
                }

                // With no items format (type 0 or an unknown type), the default value is used even
                // when values were found.
                if (ObjectUtils.isNull(personalizedAttribute.getItemsFormat()) || results.isEmpty()) {
                    return personalizedValue;
                }

                switch (personalizedAttribute.getItemsFormat()) {
                    case NOT_SPECIFIED:
                        personalizedValue = formatPersonalizedValue(results.get(0), personalizedAttribute, scheduleTimezoneOffset);
                        break;
                    case FIRST_AND_MORE:
                        if (results.size() > 1) {
                            // Writes the first formatted value, then the fixed text, then the
                            // count of the other values; with three matching items the count
                            // written is 2.
                            personalizedValue = formatPersonalizedValue(results.get(0), personalizedAttribute, scheduleTimezoneOffset) + " 외 " + (results.size() - 1) + "개";
                        } else {
                            personalizedValue = formatPersonalizedValue(results.get(0), personalizedAttribute, scheduleTimezoneOffset);
                        }
                        break;
                }
            }
        }

        return personalizedValue;
    }

    /**
     * Apply personalized attributes.
     *
     * @param eventProperties    the event properties
     * @param personalizedValues the personalized values
     * @param scheduleTimezone   the schedule timezone
     */
    public final void applyPersonalizedAttributes(JSONObject eventProperties, ArrayList<PersonalizedAttribute> personalizedValues, int scheduleTimezone) {

        // A null or empty list logs and returns with the message unchanged; the list comes from
        // the argument, not from the personalizedAttributes field.
        if (ObjectUtils.isListEmpty(personalizedValues)) {
            DebugLog.log("DefaultDfineryInAppMessage", "There is no personalized data.", false);
            return;
        }

        HashMap<String, String> personalizedAttributes = new HashMap<>();

        // Each attribute's key becomes a placeholder "${p:key}"; a key repeated in the list keeps
        // the last resolved value.
        for (int i = 0, personalizedAttributes_size = personalizedValues.size(); i < personalizedAttributes_size; i++) {
            PersonalizedAttribute personalizedAttribute = personalizedValues.get(i);
            String key = "${p:" + personalizedAttribute.getKey() + "}";

            try {
                String value = resolvePersonalizedValue(eventProperties, personalizedAttribute, scheduleTimezone);
                personalizedAttributes.put(key, value);
            } catch (JSONException e) {
                Dfinery.getInstance().getLogger().w("DefaultDfineryInAppMessage", e, true);
            }
        }

        // String.replace swaps every occurrence of each placeholder, in HashMap iteration order; a
        // null value leaves its placeholder in place.
        for (String key : personalizedAttributes.keySet()) {
            String value = personalizedAttributes.get(key);

            if (ObjectUtils.isNotNull(value)) {
                message = message.replace(key, value);
            }
        }
    }

    /**
     * Lists every field with snake_case labels, including the Intent-only fields, so a log shows
     * which source filled the instance.
     */
    @Override
    public final String toString() {
        return "DefaultDfineryInAppMessage{" +
                "campaign_id='" + campaignId + '\'' +
                ", layout='" + layout + '\'' +
                ", layout_type='" + layoutType + '\'' +
                ", orientations='" + orientations + '\'' +
                ", start_event_name='" + startEventName + '\'' +
                ", start_event_conditions=" + startEventConditions +
                ", end_event_conditions=" + endEventConditions +
                ", frequency_max_per_campaign=" + frequencyMaxPerCampaign +
                ", frequency_max_per_day=" + frequencyMaxPerDay +
                ", frequency_max_per_hour=" + frequencyMaxPerHour +
                ", available_start_hour=" + availableStartHour +
                ", available_start_min=" + availableStartMin +
                ", available_end_hour=" + availableEndHour +
                ", available_end_min=" + availableEndMin +
                ", available_days=" + availableDays +
                ", schedule_start_datetime=" + scheduleStartDatetime +
                ", schedule_end_datetime=" + scheduleEndDatetime +
                ", schedule_update_datetime=" + scheduleUpdateDatetime +
                ", schedule_timezone_offset=" + scheduleTimezoneOffset +
                ", delaySeconds=" + delaySeconds +
                ", priority=" + priority +
                ", unified_id='" + unifiedId + '\'' +
                ", test_message_flag=" + testMessageFlag +
                ", location_id='" + locationId + '\'' +
                ", location_type='" + locationType + '\'' +
                ", action_type='" + clickActionType + '\'' +
                ", action_url='" + clickActionUrl + '\'' +
                ", is_message_closed=" + messageClosed +
                ", isAvailable=" + available +
                '}';
    }
}
