/*
 * Stores in-app message campaigns from the server in the SQLite tables InAppMessage,
 * PersonalizedAttributesTable and Validation, and picks the one message to show for an event.
 * saveResponse rebuilds the message and attribute rows when a response reports "changed", but
 * keeps Validation rows, which carry each campaign's impression counters, first and last open
 * times and a hide-until date. findInAppMessage queries stored messages by event, orientation and
 * schedule window. It then filters them by hide date, weekday, time of day, frequency caps and
 * start-event conditions, and breaks ties by priority and conditions. increaseFrequency counts an
 * impression, and refreshFrequency clears the hourly and daily counters; refreshFrequency runs for
 * each candidate before its caps are read.
 */
package com.igaworks.dfinery.internal.inappmessage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.IoUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.TimeFormatter;
import com.igaworks.dfinery.internal.condition.ConditionEvaluator;
import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;
import com.igaworks.dfinery.internal.inappmessage3.FrequencyCap;
import com.igaworks.dfinery.internal.inappmessage3.PersonalizedAttribute;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.orientation.OrientationUtils;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.response.FetchInAppMessageCampaign;
import com.igaworks.dfinery.internal.response.FetchInAppMessageData;
import com.igaworks.dfinery.internal.response.FetchInAppMessagePersonalizedAttribute;
import com.igaworks.dfinery.internal.response.FetchInAppMessageResponse;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access object over one DatabaseHelper; each method asks the helper for a readable or
 * writable database per call and closes its cursors itself, so no connection state is held between
 * calls.
 */
public final class InAppMessageDao {
    /**
     * Opens the SQLite database that holds the three tables used by every method here; it is built
     * with the same preferences object passed in.
     */
    public final DatabaseHelper dbHelper;
    /**
     * Shared preference storage; saveResponse casts it to PreferenceStore to write fetch metadata,
     * so the instance passed in must be a PreferenceStore for that method to work.
     */
    public final Preferences dataStore;
    /**
     * Logger taken once from the Dfinery singleton at construction; later calls in this class also
     * fetch the singleton's logger directly.
     */
    public final Logger logger;

    public InAppMessageDao(Context context, Preferences dataStore) {
        this.dbHelper = new DatabaseHelper(context, dataStore);
        this.dataStore = dataStore;
        this.logger = Dfinery.getInstance().getLogger();
    }

    /**
     * Find the inAppMessage to be displayed and returns it.
     */
    public final DefaultDfineryInAppMessage findInAppMessage(int orientation, String event, JSONObject currentPage) {
        // Counting rows first lets an empty table return early, before the filtered query and
        // per-row validation work.
        int inAppMessageCount = getInAppMessageCount();
        if (inAppMessageCount == 0) {
            logger.d("InAppMessageDao", "There is no in-app message.", false);
            return null;
        }

        // Holds rows in the order of sortOrder below, highest priority first and newest update
        // first within a priority; the final selection steps depend on this order being kept.
        ArrayList<DefaultDfineryInAppMessage> candidateInAppMessage = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Must name every column the DefaultDfineryInAppMessage cursor constructor reads; a column
        // left out here would not be present in the cursor.
        String[] projection = {"campaign_id", "layout", "layout_detail",
                "orientations", "message", "start_event_name", "start_event_conditions",
                "end_event_conditions", "frequency_max_per_campaign", "frequency_max_per_day",
                "frequency_max_per_hour", "available_start_hour", "available_start_min",
                "available_end_hour", "available_end_min", "available_days",
                "schedule_start_datetime", "schedule_end_datetime", "schedule_update_datetime",
                "schedule_timezone_offset", "priority", "unified_id",
                "test_message_flag", "delay_seconds"};
        // The four instr tests match the orientation name as a whole quoted element of the stored
        // JSON-style array: alone, last, first or in the middle. For a stored value ["A","B"],
        // name B matches the ,"B"] form and A matches ["A",, while a value ["AB"] matches neither.
        // Test messages skip the schedule window check; other messages need start <= now <= end.
        String selection = "start_event_name" + " = ? AND " +
                "(instr(" + "orientations" + ", '[\"' || ? || '\"]') > 0 OR " +
                "instr(" + "orientations" + ", ',\"' || ? || '\"]') > 0 OR " +
                "instr(" + "orientations" + ", '[\"' || ? || '\",') > 0 OR " +
                "instr(" + "orientations" + ", ',\"' || ? || '\",') > 0 )" +
                "AND (" +
                "test_message_flag = 1 " +
                "OR (test_message_flag = 0 AND " +
                "schedule_start_datetime" + " <= ? AND " +
                "schedule_end_datetime" + " >= ? " +
                ")" +
                ")";
        // One timestamp serves both schedule bounds so they are compared against the same instant.
        String nowDatetime = String.valueOf(DateUtils.getNowDateUtc());
        // The order must follow the placeholders: the event, then the orientation name four times
        // for the four instr tests, then now for the start bound and now for the end bound.
        String[] selectionArgs = {
                event,
                OrientationUtils.getOrientationName(orientation),
                OrientationUtils.getOrientationName(orientation),
                OrientationUtils.getOrientationName(orientation),
                OrientationUtils.getOrientationName(orientation),
                nowDatetime,
                nowDatetime
        };
        // Priority first, then most recent update, so that the first element of any later filtered
        // list is the preferred one.
        String sortOrder =
                "priority" + " DESC, " +
                        "schedule_update_datetime" + " DESC";

        Cursor cursor = db.query(
                "InAppMessage",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                sortOrder               // The sort order
        );
        // Each row becomes a message object built straight from the cursor's current position, so
        // the cursor must still be open here.
        while (cursor.moveToNext()) {
            candidateInAppMessage.add(new DefaultDfineryInAppMessage(cursor));
        }
        // Closed before the validation loop, since all needed data has been copied into message
        // objects.
        IoUtils.closeQuietly(cursor);

        // Empty when no stored row matches the event, the device orientation and, for non-test
        // messages, the current schedule window.
        if (ObjectUtils.isListEmpty(candidateInAppMessage)) {
            logger.d("InAppMessageDao", "There is no in-app message that matches the start event name.", false);
            return null;
        }

        // Test messages that pass all checks go to a separate list, because their presence changes
        // which list the final choice is made from.
        ArrayList<DefaultDfineryInAppMessage> availableInAppMessages = new ArrayList<>();
        ArrayList<DefaultDfineryInAppMessage> debugInAppMessages = new ArrayList<>();
        // Each check below ends with continue on failure, so a message reaches a result list only
        // if it passes every check in order.
        for (DefaultDfineryInAppMessage inAppMessage : candidateInAppMessage) {
            String campaignId = inAppMessage.getCampaignId();
            // Must run before getValidation so the counters compared with the caps below already
            // have hourly and daily resets applied.
            refreshFrequency(campaignId);
            // A campaign without a Validation row is skipped; saveResponse creates one for each
            // message it inserts, so that row is normally present.
            FrequencyCap validation = getValidation(inAppMessage.getCampaignId());
            if (ObjectUtils.isNull(validation)) {
                logger.d("InAppMessageDao", "validation is null", false);
                continue;
            }

            // The user may have hidden the message until the end of the unavailable date
            boolean isAvailableByUser;
            // Holds a yyyyMMdd day set by registerUnavailableDate; the message stays hidden from
            // now until that day has ended.
            String unavailableDate = validation.getUnavailableDate();
            if (ObjectUtils.isEmpty(unavailableDate)) {
                DebugLog.log("ValidateUtils", "unavailable_date is null or empty", true);
                isAvailableByUser = true;
            } else {
                // A value that cannot be parsed is treated as if no hide date were set, so the
                // message stays eligible.
                Date unavailableStartDate = DateUtils.parseStringToDate("yyyyMMdd", unavailableDate);
                if (unavailableStartDate == null) {
                    Dfinery.getInstance().getLogger().d("ValidateUtils", "unavailableStartDate parsing failed.", false);
                    isAvailableByUser = true;
                } else {
                    // Builds the last second of the hide day in the device's default time zone;
                    // the message is blocked while now is not after that moment, so it returns on
                    // the next day.
                    Calendar unavailableEndCal = Calendar.getInstance();
                    unavailableEndCal.setTime(unavailableStartDate);
                    unavailableEndCal.set(Calendar.HOUR_OF_DAY, 23);
                    unavailableEndCal.set(Calendar.MINUTE, 59);
                    unavailableEndCal.set(Calendar.SECOND, 59);
                    unavailableEndCal.set(Calendar.MILLISECOND, 59);
                    if (!new Date().after(unavailableEndCal.getTime())) {
                        Dfinery.getInstance().getLogger()
                                .d("ValidateUtils", "Validation failed. Today cannot be displayed by the user.", false);
                        isAvailableByUser = false;
                    } else {
                        isAvailableByUser = true;
                    }
                }
            }
            if (ObjectUtils.not(isAvailableByUser)) {
                continue;
            }

            // Current time shifted by the campaign's timezone offset
            long nowDateUtc = DateUtils.getNowDateUtc();
            // The offset is stored in seconds; for example 32400 becomes 32,400,000 ms, which is
            // added to the UTC now before the weekday is read.
            long timezoneOffsetMillis = TimeFormatter.secondsToMillis(inAppMessage.getScheduleTimezoneOffset());
            // The calendar is in UTC, so adding the offset moves the instant to stand for the
            // campaign's local wall-clock time when it is formatted.
            Calendar campaignCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            campaignCal.setTime(new Date(nowDateUtc));
            campaignCal.add(Calendar.MILLISECOND, (int) timezoneOffsetMillis);

            boolean isAvailableDay = true;
            // No weekday list, or an empty one, means every day is allowed.
            if (ObjectUtils.isJsonArrayNotEmpty(inAppMessage.getAvailableDays())) {
                // The short weekday name must match the text stored in available_days exactly,
                // since equals is used and not a case-insensitive compare.
                String today = DateUtils.getSimpleDateFormat("EEE").format(campaignCal.getTime());
                boolean isTodayIncluded = false;
                // Returns on the first matching day; entries that are empty are ignored.
                for (int index = 0; index < inAppMessage.getAvailableDays().length(); index++) {
                    String day = inAppMessage.getAvailableDays().optString(index);
                    if (ObjectUtils.isNotEmpty(day) && day.equals(today)) {
                        isTodayIncluded = true;
                        break;
                    }
                }
                if (ObjectUtils.not(isTodayIncluded)) {
                    Dfinery.getInstance().getLogger()
                            .d("ValidateUtils", "Validation failed. Today cannot be displayed.", false);
                    isAvailableDay = false;
                }
            }
            if (ObjectUtils.not(isAvailableDay)) {
                continue;
            }

            // 2147483645 marks an unset value; such limits are not checked
            if (inAppMessage.getAvailableStartHour() != 2147483645 && inAppMessage.getAvailableStartMin() != 2147483645
                    && inAppMessage.getAvailableEndHour() != 2147483645 && inAppMessage.getAvailableEndMin() != 2147483645
                    && ObjectUtils.not(DateUtils.isWithinTimeRange(inAppMessage.getScheduleTimezoneOffset(),
                    inAppMessage.getAvailableStartHour(), inAppMessage.getAvailableStartMin(),
                    inAppMessage.getAvailableEndHour(), inAppMessage.getAvailableEndMin()))) {
                // The log shows the window with minutes that are not zero-padded, so nine o'clock
                // and five minutes appears as 9:5.
                String startTime = inAppMessage.getAvailableStartHour() + ":" + inAppMessage.getAvailableStartMin();
                String endTime = inAppMessage.getAvailableEndHour() + ":" + inAppMessage.getAvailableEndMin();
                Dfinery.getInstance().getLogger()
                        .d("ValidateUtils",
                                "Validation failed. This is not available for display at this time. " + startTime + "~" + endTime,
                                false);
                continue;
            }

            // These counters come from the Validation row after refreshFrequency, so hourly and
            // daily values that have expired already read as zero.
            int frequencyPerHour = validation.getFrequencyPerHour();
            int frequencyPerDay = validation.getFrequencyPerDay();
            int frequencyPerCampaign = validation.getFrequencyPerCampaign();
            boolean isUnderFrequencyCap;
            // Test messages skip every cap. Otherwise the hour cap is checked first, then day,
            // then campaign, and the first one reached rejects the message. A cap is reached when
            // the max is not above the count: max per day 3 with frequency_per_day 3 rejects,
            // while count 2 passes. A max equal to the unset sentinel is never enforced.
            if (inAppMessage.isTestMessageFlag()) {
                DebugLog.log("ValidateUtils",
                        "Since this in-app message is for testing purposes, there are no frequency restrictions.",
                        false);
                isUnderFrequencyCap = true;
            } else if (inAppMessage.getFrequencyMaxPerHour() <= frequencyPerHour
                    && inAppMessage.getFrequencyMaxPerHour() != 2147483645) {
                Dfinery.getInstance().getLogger()
                        .d("ValidateUtils",
                                "Validation failed. The maximum number of impressions per hour has been exceeded.",
                                false);
                isUnderFrequencyCap = false;
            } else if (inAppMessage.getFrequencyMaxPerDay() <= frequencyPerDay
                    && inAppMessage.getFrequencyMaxPerDay() != 2147483645) {
                Dfinery.getInstance().getLogger()
                        .d("ValidateUtils",
                                "Validation failed. The maximum number of impressions per day has been exceeded.",
                                false);
                isUnderFrequencyCap = false;
            } else if (inAppMessage.getFrequencyMaxPerCampaign() <= frequencyPerCampaign
                    && inAppMessage.getFrequencyMaxPerCampaign() != 2147483645) {
                Dfinery.getInstance().getLogger()
                        .d("ValidateUtils",
                                "Validation failed. The maximum number of impressions per campaign has been exceeded.",
                                false);
                isUnderFrequencyCap = false;
            } else {
                isUnderFrequencyCap = true;
            }
            if (ObjectUtils.not(isUnderFrequencyCap)) {
                continue;
            }

            // The current page is copied by serializing and parsing it, so the condition evaluator
            // gets its own object; if parsing fails, null is passed instead.
            JSONObject properties = null;
            if (currentPage != null) {
                try {
                    properties = new JSONObject(currentPage.toString());
                } catch (JSONException e) {
                    Dfinery.getInstance().getLogger().w("ValidateUtils", e, true);
                    properties = null;
                }
            }
            // Messages without start-event conditions are expected to match here; a failed
            // condition only skips this message.
            if (ObjectUtils.not(ConditionEvaluator.matches(inAppMessage.getStartEventConditions(), properties))) {
                continue;
            }

            // Test and regular messages are kept apart so a passing test message can take
            // precedence over every regular one.
            if (inAppMessage.isTestMessageFlag()) {
                debugInAppMessages.add(inAppMessage);
            } else {
                availableInAppMessages.add(inAppMessage);
            }
        }
        // Reached when each candidate was filtered out by a hide date, weekday, time window, cap
        // or condition.
        if (ObjectUtils.isListEmpty(availableInAppMessages) && ObjectUtils.isListEmpty(debugInAppMessages)) {
            logger.d("InAppMessageDao", "There is no valid in-app message that matches the start event name.", false);
            return null;
        }

        // When any test message passed, only test messages take part in the choice, whatever the
        // priority of regular messages.
        final boolean hasDebugMessages = !ObjectUtils.isListEmpty(debugInAppMessages);
        if (hasDebugMessages) {
            availableInAppMessages = debugInAppMessages;
        }

        // A single survivor is returned directly, skipping the priority and condition tie-breaks.
        if (availableInAppMessages.size() == 1) {
            return availableInAppMessages.get(0);
        }

        // Collects the messages sharing the top priority. Because the list is ordered by priority
        // descending, the first message sets highestPriority and later ones are added only if
        // their priority is equal; for priorities 5, 5 and 3 the first two are kept.
        ArrayList<DefaultDfineryInAppMessage> prioritizedInAppMessages = new ArrayList<>();
        // Starts at the unset sentinel so the first message always sets the value.
        int highestPriority = 2147483645;
        for (DefaultDfineryInAppMessage availableInAppMessage : availableInAppMessages) {
            if (highestPriority == 2147483645 || highestPriority == availableInAppMessage.getPriority()) {
                highestPriority = availableInAppMessage.getPriority();
                prioritizedInAppMessages.add(availableInAppMessage);
            }
        }
        // A unique top-priority message wins without looking at conditions.
        if (prioritizedInAppMessages.size() == 1) {
            return prioritizedInAppMessages.get(0);
        }

        // Among equal-priority messages, one with start-event conditions is preferred to one
        // without, since it has already matched the current page.
        ArrayList<DefaultDfineryInAppMessage> conditionalInAppMessages = new ArrayList<>();
        ArrayList<DefaultDfineryInAppMessage> unconditionalInAppMessages = new ArrayList<>();
        for (DefaultDfineryInAppMessage prioritizedInAppMessage : prioritizedInAppMessages) {
            // Split by whether the stored condition array has elements; a missing or empty array
            // counts as unconditional.
            if (ObjectUtils.isJsonArrayNotEmpty(prioritizedInAppMessage.getStartEventConditions())) {
                conditionalInAppMessages.add(prioritizedInAppMessage);
            } else {
                unconditionalInAppMessages.add(prioritizedInAppMessage);
            }
        }

        // Each sublist keeps the query order, so its first element is the most recently updated
        // message at that priority.
        if (!ObjectUtils.isListEmpty(conditionalInAppMessages)) {
            return conditionalInAppMessages.get(0);
        }
        // Reached only when no conditional message exists; prioritizedInAppMessages held at least
        // two messages, so this list is not empty.
        return unconditionalInAppMessages.get(0);
    }

    /**
     * Returns every stored campaign id with no filter, ordered the same way as the candidates in
     * findInAppMessage; the list is empty when the table is empty.
     */
    public final ArrayList<String> getCampaignIds() {
        ArrayList<String> campaignIds = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"campaign_id"};

        // Same ordering as findInAppMessage, so callers see ids in display-preference order.
        String sortOrder =
                "priority" + " DESC, " +
                        "schedule_update_datetime" + " DESC";

        Cursor cursor = db.query(
                "InAppMessage",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                sortOrder               // The sort order
        );
        while (cursor.moveToNext()) {
            campaignIds.add(cursor.getString(cursor.getColumnIndexOrThrow("campaign_id")));
        }
        IoUtils.closeQuietly(cursor);

        return campaignIds;
    }

    /**
     * Loads all personalization rows for one campaign in no set order; the list is empty when the
     * campaign has none.
     */
    public final ArrayList<PersonalizedAttribute> getPersonalizedAttributes(String campaignId) {
        ArrayList<PersonalizedAttribute> personalizedAttributes = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"personalized_attributes_key", "campaign_id", "property"
                , "property_default_value", "date_time_format", "items_format_type"};

        // The campaign id is bound as a parameter, not joined into the SQL text.
        String selection = "campaign_id" + " = ? ";

        String[] selectionArgs = {campaignId};

        Cursor cursor = db.query(
                "PersonalizedAttributesTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
        while (cursor.moveToNext()) {
            personalizedAttributes.add(new PersonalizedAttribute(cursor));
        }
        IoUtils.closeQuietly(cursor);

        return personalizedAttributes;
    }

    /**
     * Store the server response in the local db.
     */
    public final void saveResponse(FetchInAppMessageResponse fetchInAppMessageResponse) {
        // Unsuccessful responses change nothing, neither preferences nor tables.
        if (ObjectUtils.not(fetchInAppMessageResponse.isSuccess())) {
            return;
        }

        // Invalid data returns before any preference write, so the last fetch time stays
        // unchanged.
        FetchInAppMessageData data = fetchInAppMessageResponse.getData();
        if (ObjectUtils.not(data.isValid())) {
            logger.v("InAppMessageDao", "data response is not available", true);
            return;
        }
        ((PreferenceStore) dataStore).writeLong(PreferenceKeys.getKey(45), System.currentTimeMillis());
        ((PreferenceStore) dataStore).writeString(PreferenceKeys.getKey(46), data.getFetchDatetime(), false);
        // The fetch time and server fetch datetime are written before this check, so even an
        // unchanged response records that a fetch took place; flush persists them before returning
        // and the tables are left as they are.
        if (!"changed".equals(data.getStatus())) {
            ((PreferenceStore) dataStore).flush();
            logger.v("InAppMessageDao", "in-app message data is not changed", true);
            return;
        }

        ((PreferenceStore) dataStore).writeString(PreferenceKeys.getKey(26), data.getUnifiedId(), false);
        ((PreferenceStore) dataStore).writeString(PreferenceKeys.getKey(49), data.getChecksum(), false);
        ((PreferenceStore) dataStore).writeInt(PreferenceKeys.getKey(47), data.getCacheExpiryMinutes());
        ((PreferenceStore) dataStore).writeInt(PreferenceKeys.getKey(51), data.getStatusCheckIntervalMinutes());
        ((PreferenceStore) dataStore).writeString(PreferenceKeys.getKey(48), data.getCommonJsUrl(), false);
        ((PreferenceStore) dataStore).flush();

        // The campaign list is read only after the metadata is flushed. An empty list returns
        // before any table is cleared, so the previously stored messages remain.
        ArrayList<FetchInAppMessageCampaign> campaigns = data.getCampaigns();
        if (ObjectUtils.isListEmpty(campaigns)) {
            logger.v("InAppMessageDao", "campaigns is null or empty", true);
            return;
        }

        // Message and attribute rows are replaced wholesale. Validation rows are only pruned of
        // expired campaigns, so impression counters and hide dates of continuing campaigns survive
        // the refresh.
        removeAllInAppMessages();
        removeAllPersonalizedAttributes();
        // Runs before the inserts, so a campaign that has ended and comes back in this response
        // will get a new Validation row with zero counters.
        removeExpiredValidations();
        for (FetchInAppMessageCampaign campaign : campaigns) {
            // Each campaign is wrapped with the response's unified id; those that the message
            // object reports as not available are not stored at all.
            DefaultDfineryInAppMessage inAppMessage = new DefaultDfineryInAppMessage(data.getUnifiedId(), campaign);
            if (ObjectUtils.not(inAppMessage.isAvailable())) {
                logger.v("InAppMessageDao", "inAppMessage is not available", true);
                continue;
            }

            // The writable database is fetched again for every campaign and for every follow-up
            // write below.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("campaign_id", inAppMessage.getCampaignId());
            values.put("layout", inAppMessage.getLayout());
            values.put("layout_detail", inAppMessage.getLayoutType());
            values.put("orientations", inAppMessage.getOrientations());
            values.put("message", inAppMessage.getMessage());
            values.put("start_event_name", inAppMessage.getStartEventName());
            // Empty condition and day arrays are left out of the row, so their columns stay at the
            // table's default.
            if (ObjectUtils.isJsonArrayNotEmpty(inAppMessage.getStartEventConditions())) {
                values.put("start_event_conditions", inAppMessage.getStartEventConditions().toString());
            }
            if (ObjectUtils.isJsonArrayNotEmpty(inAppMessage.getEndEventConditions())) {
                values.put("end_event_conditions", inAppMessage.getEndEventConditions().toString());
            }
            values.put("frequency_max_per_campaign", inAppMessage.getFrequencyMaxPerCampaign());
            values.put("frequency_max_per_day", inAppMessage.getFrequencyMaxPerDay());
            values.put("frequency_max_per_hour", inAppMessage.getFrequencyMaxPerHour());
            values.put("available_start_hour", inAppMessage.getAvailableStartHour());
            values.put("available_start_min", inAppMessage.getAvailableStartMin());
            values.put("available_end_hour", inAppMessage.getAvailableEndHour());
            values.put("available_end_min", inAppMessage.getAvailableEndMin());
            if (ObjectUtils.isJsonArrayNotEmpty(inAppMessage.getAvailableDays())) {
                values.put("available_days", inAppMessage.getAvailableDays().toString());
            }
            values.put("schedule_start_datetime", inAppMessage.getScheduleStartDatetime());
            values.put("schedule_end_datetime", inAppMessage.getScheduleEndDatetime());
            values.put("schedule_update_datetime", inAppMessage.getScheduleUpdateDatetime());
            values.put("schedule_timezone_offset", inAppMessage.getScheduleTimezoneOffset());
            values.put("priority", inAppMessage.getPriority());
            values.put("unified_id", inAppMessage.getUnifiedId());
            // The boolean is stored through ContentValues, which findInAppMessage's query then
            // compares with 1 and 0.
            values.put("test_message_flag", inAppMessage.isTestMessageFlag());
            values.put("delay_seconds", inAppMessage.getDelaySeconds());

            // With CONFLICT_REPLACE, a row that violates a uniqueness constraint is deleted and
            // replaced by this one instead of failing the insert.
            long newRowId = db.insertWithOnConflict("InAppMessage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (newRowId == -1) {
                logger.v("InAppMessageDao", "insertInAppMessage fail", true);
            } else {
                logger.v("InAppMessageDao", "insertInAppMessage Success", true);
            }

            // The Validation row and personalized attributes are written only for messages that
            // were stored, so no counters exist for a campaign whose insert failed.
            if (newRowId != -1) {
                // When true, an existing campaign's counters are reset to zero below; when false
                // they carry over from before the refresh.
                boolean isInitialize = inAppMessage.isFrequencyCapEnabled();

                // A campaign seen for the first time gets a Validation row with all three counters
                // at zero and the schedule end used later to prune it.
                if (ObjectUtils.isNull(getValidation(inAppMessage.getCampaignId()))) {
                    db = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    values.put("campaign_id", inAppMessage.getCampaignId());
                    values.put("frequency_per_campaign", 0);
                    values.put("frequency_per_day", 0);
                    values.put("frequency_per_hour", 0);
                    // The schedule end is copied so removeExpiredValidations can delete this row
                    // without reading the InAppMessage table.
                    values.put("schedule_end_datetime", inAppMessage.getScheduleEndDatetime());

                    long id = db.insertWithOnConflict("Validation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    if (id == -1) {
                        logger.v("InAppMessageDao", "insertValidation fail", true);
                    } else {
                        logger.v("InAppMessageDao", "insertValidation Success", true);
                    }
                } else {
                    // For an existing row the schedule end is always updated, since the server may
                    // have extended or cut the campaign.
                    db = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    values.put("schedule_end_datetime", inAppMessage.getScheduleEndDatetime());
                    // Only this flag triggers the reset; the hide date and open timestamps are
                    // never touched here.
                    if (isInitialize) {
                        values.put("frequency_per_campaign", 0);
                        values.put("frequency_per_day", 0);
                        values.put("frequency_per_hour", 0);
                    }

                    String updateSelection = "campaign_id" + " = ?";
                    String[] updateSelectionArgs = {inAppMessage.getCampaignId()};

                    int count = db.update(
                            "Validation",
                            values,
                            updateSelection,
                            updateSelectionArgs);

                    if (count == -1) {
                        logger.v("InAppMessageDao", "updateValidation Fail", true);
                    } else {
                        logger.v("InAppMessageDao", "updateValidation Success", true);
                    }
                }

                // Each attribute row is tied to its campaign by campaign_id; null entries are
                // logged and skipped.
                if (!ObjectUtils.isListEmpty(inAppMessage.getPersonalizedAttributes())) {
                    for (Object attribute : (ArrayList) inAppMessage.getPersonalizedAttributes()) {
                        // The raw list is cast item by item to the response's attribute type.
                        FetchInAppMessagePersonalizedAttribute personalizedAttribute = (FetchInAppMessagePersonalizedAttribute) attribute;
                        String campaignId = inAppMessage.getCampaignId();
                        if (ObjectUtils.isNull(personalizedAttribute)) {
                            logger.v("InAppMessageDao", "personalizedAttribute is null", true);
                            continue;
                        }

                        db = dbHelper.getWritableDatabase();
                        values = new ContentValues();
                        values.put("campaign_id", campaignId);
                        values.put("personalized_attributes_key", personalizedAttribute.getKey());
                        values.put("property", personalizedAttribute.getProperty());
                        values.put("property_default_value", personalizedAttribute.getPropertyDefaultValue());
                        // Optional fields are written only when present, so
                        // getPersonalizedAttributes may read null for them.
                        if (ObjectUtils.isNotNull(personalizedAttribute.getDateTimeFormat())) {
                            values.put("date_time_format", personalizedAttribute.getDateTimeFormat().getCombinedFormat());
                        }
                        if (ObjectUtils.isNotNull(personalizedAttribute.getItemsFormat()) &&
                                ObjectUtils.isNotNull(personalizedAttribute.getItemsFormat().getType())) {
                            values.put("items_format_type", personalizedAttribute.getItemsFormat().getType().getValue());
                        }

                        // The result is written to newRowId, which no longer affects the outer
                        // check, since that check has already run.
                        newRowId = db.insertWithOnConflict("PersonalizedAttributesTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                        if (newRowId == -1) {
                            logger.v("InAppMessageDao", "insertPersonalizedAttributes fail", true);
                        } else {
                            logger.v("InAppMessageDao", "insertPersonalizedAttributes Success", true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides a campaign through the stored yyyyMMdd day, which findInAppMessage reads. dayCount -1
     * uses the campaign's schedule end; any other value adds that many days to today, so 0 hides
     * for the rest of today and 1 until tomorrow ends. It does nothing if the campaign has no
     * Validation row.
     */
    public final void registerUnavailableDate(String campaignId, int dayCount) {
        FrequencyCap validation = getValidation(campaignId);
        if (ObjectUtils.isNull(validation)) {
            logger.v("InAppMessageDao", "registerUnavailableDate Fail. can't find validation", true);
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The schedule end is taken from the Validation row, so the campaign stays hidden until
        // the day it ends.
        if (dayCount == -1) {
            Date endDate = new Date(validation.getScheduleEndDatetime());
            values.put("unavailable_date", DateUtils.getSimpleDateFormat("yyyyMMdd").format(endDate));
        } else {
            // Uses the default-zone Calendar; add with DATE rolls month and year as needed.
            Date nowDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(nowDate);
            calendar.add(Calendar.DATE, dayCount);
            values.put("unavailable_date", DateUtils.getSimpleDateFormat("yyyyMMdd").format(calendar.getTime()));
        }

        // Only the hide date column changes; counters and timestamps stay as they are.
        String selection = "campaign_id" + " = ?";
        String[] selectionArgs = {campaignId};

        int count = db.update(
                "Validation",
                values,
                selection,
                selectionArgs);
        if (count == -1) {
            logger.v("InAppMessageDao", "registerUnavailableDate Fail", true);
        } else {
            logger.v("InAppMessageDao", "registerUnavailableDate Success", true);
        }
    }

    /**
     * Clears every stored message; used by saveResponse before inserting and by removeAllData.
     */
    private void removeAllInAppMessages() {
        int deletedRows = dbHelper.getWritableDatabase().delete("InAppMessage", null, null);
        logger.v("InAppMessageDao", "removeAllInAppMessages: Deleted row count = " + deletedRows, true);
    }

    /**
     * Clears every personalized attribute row, for all campaigns.
     */
    private void removeAllPersonalizedAttributes() {
        int deletedRows = dbHelper.getWritableDatabase().delete("PersonalizedAttributesTable", null, null);
        logger.v("InAppMessageDao", "removeAllPersonalizedAttributes: Deleted row count = " + deletedRows, true);
    }

    /**
     * Also drops all counters and hide dates; saveResponse does not call this and prunes only
     * expired rows.
     */
    private void removeAllValidations() {
        int deletedRows = dbHelper.getWritableDatabase().delete("Validation", null, null);
        logger.v("InAppMessageDao", "removeAllValidations: Deleted row count = " + deletedRows, true);
    }

    /**
     * Full reset of all three tables, unlike saveResponse, which keeps unexpired Validation rows.
     */
    public final void removeAllData() {
        removeAllInAppMessages();
        removeAllValidations();
        removeAllPersonalizedAttributes();
    }

    /**
     * Deletes Validation rows whose campaign ended at least the carry-over time ago, keeping
     * recently ended campaigns' counters for a while.
     */
    private void removeExpiredValidations() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 14400 seconds is 14,400,000 ms, four hours, so a row is deleted once its schedule end is
        // four or more hours before now.
        long carryOverTime = TimeFormatter.secondsToMillis(14400);
        long nowMillis = DateUtils.getNowDateUtc() - carryOverTime;

        // Compares with the UTC-based millis from getNowDateUtc, the same unit written to
        // schedule_end_datetime in saveResponse.
        String whereClause = "schedule_end_datetime" + " <= ?";
        String[] whereArgs = {String.valueOf(nowMillis)};

        int deletedRows = db.delete("Validation", whereClause, whereArgs);
        logger.v("InAppMessageDao", "removeExpiredValidations: Deleted row count = " + deletedRows, true);
    }

    /**
     * Counts rows by running a one-column query and reading the cursor's row count.
     */
    public final int getInAppMessageCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"campaign_id"};

        Cursor cursor = db.query(
                "InAppMessage",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
        // Read before closing, as a closed cursor cannot report its count.
        int result = cursor.getCount();
        IoUtils.closeQuietly(cursor);
        return result;
    }

    /**
     * Returns Validation info from campaignId
     */
    public final FrequencyCap getValidation(String campaignId) {
        // Reads every counter and timestamp column that the FrequencyCap cursor constructor needs.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"campaign_id", "frequency_per_campaign"
                , "frequency_per_day", "frequency_per_hour", "first_opened_datetime_for_hour"
                , "last_opened_datetime", "unavailable_date", "schedule_end_datetime"};
        String selection = "campaign_id" + " = ? ";
        String[] selectionArgs = {campaignId};

        Cursor cursor = db.query(
                "Validation",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
        // Stays null when there is no row; if several rows matched, only the first would be used.
        FrequencyCap validation = null;
        if (cursor.moveToNext()) {
            validation = new FrequencyCap(cursor);
        }
        IoUtils.closeQuietly(cursor);

        return validation;
    }

    /**
     * Records one impression: it adds one to the hourly, daily and campaign counters and stores
     * now as the last open time. The first open of the hourly window starts over when it was never
     * set or is more than an hour old. Nothing happens without a Validation row.
     */
    public final void increaseFrequency(String campaignId) {
        FrequencyCap validation = getValidation(campaignId);
        if (ObjectUtils.isNull(validation)) {
            logger.v("InAppMessageDao", "increaseFrequency Fail. can't find validation", true);
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        long currTime = DateUtils.getNowDateUtc();
        // New values come from the row just read, so each call adds exactly one to each counter.
        values.put("frequency_per_campaign", validation.getFrequencyPerCampaign() + 1);
        values.put("frequency_per_day", validation.getFrequencyPerDay() + 1);
        values.put("frequency_per_hour", validation.getFrequencyPerHour() + 1);
        // refreshFrequency uses this timestamp to notice that a new UTC day has started.
        values.put("last_opened_datetime", currTime);

        // Zero means no impression has yet started an hourly window, so this one starts it.
        if (validation.getFirstOpenedDatetimeForHour() == 0) {
            values.put("first_opened_datetime_for_hour", currTime);
        } else {
            Date firstOpenedDate = new Date(validation.getFirstOpenedDatetimeForHour());
            Calendar firstOpenedCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            firstOpenedCal.setTime(firstOpenedDate);

            Calendar currCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Moves now back one hour in UTC; a lenient Calendar carries hour -1 back to the
            // previous day, so at 00:30 this becomes 23:30 of the day before.
            currCal.set(Calendar.HOUR_OF_DAY, currCal.get(Calendar.HOUR_OF_DAY) - 1);

            // A window that began more than an hour ago is restarted at this impression; inside
            // the hour the original start is kept.
            if (currCal.after(firstOpenedCal)) {
                values.put("first_opened_datetime_for_hour", currTime);
            }
        }

        String selection = "campaign_id" + " = ?";
        String[] selectionArgs = {campaignId};

        int count = db.update(
                "Validation",
                values,
                selection,
                selectionArgs);
        if (count == -1) {
            logger.v("InAppMessageDao", "increaseFrequency Fail", true);
        } else {
            logger.v("InAppMessageDao", "increaseFrequency Success", true);
        }
    }

    /**
     * Removes only the message row; the campaign's Validation and personalized attribute rows are
     * kept.
     */
    public final void removeInAppMessageByCampaignId(String campaignId) {
        int deletedRows = dbHelper.getWritableDatabase().delete(
                "InAppMessage",
                "campaign_id" + " = ?",
                new String[]{String.valueOf(campaignId)}
        );
        logger.v("InAppMessageDao", "removeInAppMessageByCampaignId: Deleted row count = " + deletedRows, true);
    }

    /**
     * Deletes the campaign's counters and hide date; findInAppMessage will then skip the campaign
     * until saveResponse writes a new row.
     */
    public final void removeValidationByCampaignId(String campaignId) {
        int deletedRows = dbHelper.getWritableDatabase().delete(
                "Validation",
                "campaign_id" + " = ?",
                new String[]{String.valueOf(campaignId)}
        );
        logger.v("InAppMessageDao", "removeValidationByCampaignId: Deleted row count = " + deletedRows, true);
    }

    /**
     * Clears the daily counter after a change of UTC day since the last open, and the hourly
     * counter once the hourly window started over an hour ago. The campaign counter is never reset
     * here, and no timestamps are written; the next increaseFrequency starts a new hourly window.
     */
    private void refreshFrequency(String campaignId) {
        FrequencyCap validation = getValidation(campaignId);
        if (ObjectUtils.isNull(validation)) {
            logger.v("InAppMessageDao", "refreshFrequency Fail. can't find validation", true);
            return;
        }

        boolean byDay = false;
        boolean byHour = false;
        // A campaign that has never been opened has nothing to reset, so both flags stay false.
        if (validation.getLastOpenedDatetime() != 0) {
            Date lastOpenedDate = new Date(validation.getLastOpenedDatetime());
            Calendar lastOpenedCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            lastOpenedCal.setTime(lastOpenedDate);

            Calendar currCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Uses UTC day-of-year values, so a new day starts at UTC midnight and not at local
            // midnight.
            if ((lastOpenedCal.get(Calendar.DAY_OF_YEAR) != currCal.get(Calendar.DAY_OF_YEAR))) {
                byDay = true;
            }

            // Here first_opened_datetime_for_hour is set, since increaseFrequency writes it on the
            // same call that writes last_opened_datetime.
            Date firstOpenedDate = new Date(validation.getFirstOpenedDatetimeForHour());
            Calendar firstOpenedCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            firstOpenedCal.setTime(firstOpenedDate);

            Calendar currCal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Same one-hour-back test as increaseFrequency; for example a window opened at 10:00
            // with now at 11:05 compares 10:05 with 10:00 and resets.
            currCal2.set(Calendar.HOUR_OF_DAY, currCal2.get(Calendar.HOUR_OF_DAY) - 1);
            if (currCal2.after(firstOpenedCal)) {
                byHour = true;
            }
        }

        // Skipping the update when neither counter expired avoids a needless database write.
        if (ObjectUtils.not(byDay) && ObjectUtils.not(byHour)) {
            logger.v("InAppMessageDao", "There is no need to reset the frequency.", true);
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Only the counters that expired go into the update; the other columns in the row are left
        // as they are.
        if (byDay) {
            values.put("frequency_per_day", 0);
        }
        if (byHour) {
            values.put("frequency_per_hour", 0);
        }

        String selection = "campaign_id" + " = ?";
        String[] selectionArgs = {campaignId};

        int count = db.update(
                "Validation",
                values,
                selection,
                selectionArgs);
        if (count == -1) {
            logger.v("InAppMessageDao", "refreshFrequency Fail", true);
        } else {
            logger.v("InAppMessageDao", "refreshFrequency Success", true);
        }
    }
}
