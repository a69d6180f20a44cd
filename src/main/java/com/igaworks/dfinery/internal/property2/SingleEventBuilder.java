/*
 * Builds the payload for one event: a SafeJsonArray holding a single SafeJsonObject with time,
 * ids, name, properties, items, session id, retry count and two order counters. build splits
 * df_items out of the caller's properties, picks the session id by event name, and last calls
 * putOrderNumbers, which advances two stored counters under a lock on storage.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.event.EventType;
import com.igaworks.dfinery.internal.json.SafeJsonArray;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SingleEventBuilder {

    public final Date timestamp;
    public final String eventLogId;
    public final String eventName;
    /**
     * Changed by build: a df_items key is removed from this very object.
     */
    public final JSONObject properties;
    public final Preferences storage;
    public final Logger logger;

    public SingleEventBuilder(
        Date timestamp,
        String eventLogId,
        String eventName,
        JSONObject properties,
        Preferences storage
    ) {
        this.timestamp = timestamp;
        this.eventLogId = eventLogId;
        this.eventName = eventName;
        this.properties = properties;
        this.storage = storage;
        this.logger = Dfinery.getInstance().getLogger();
    }

    /**
     * Get the properties for the current event
     * @return SafeJsonArray object for the event payload
     */
    public SafeJsonArray build() {
        SafeJsonArray eventArray = new SafeJsonArray();
        SafeJsonObject event = new SafeJsonObject();

        SimpleDateFormat formatter = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The 'Z' in the pattern is a literal, so the output zone depends on the formatter
        // DateUtils returns.
        String timestamp = formatter.format(this.timestamp);

        boolean hasNoItems = ObjectUtils.not(properties.has("df_items"));
        JSONArray eventItems =
            hasNoItems ?
            null :
            properties.optJSONArray("df_items");

        /**
         * df_items 가 없거나 빈 배열일경우 null 처리
         */
        if (!hasNoItems && ObjectUtils.isJsonArrayEmpty(eventItems)) {
            eventItems = null;
        }

        try {
            event.put("event_datetime", timestamp);
            event.put("event_log_id", eventLogId);
            event.put("event_name", eventName);

            /**
             * df_items key 제거, 빈 값일경우 null 처리
             */
            JSONObject eventProperties;
            // The empty check runs before df_items is removed, so properties holding only
            // df_items, e.g. {"df_items":[…]}, yields an empty object here, not null.
            if (ObjectUtils.isJsonObjectEmpty(properties)) {
                eventProperties = null;
            } else {
                if (properties.has("df_items")) {
                    properties.remove("df_items");
                }
                eventProperties = properties;
            }

            event.put("event_properties", eventProperties);
            event.put("event_items", eventItems);

            String sessionId;
            // END_SESSION reads the session id from key 37, any other event from key 36; a null
            // eventName throws NullPointerException, outside the JSONException catch.
            if (eventName.equals(EventType.END_SESSION.getEventName())) {
                sessionId = ((PreferenceStore) storage).readString(PreferenceKeys.getEncodedKey(37), false);
            } else {
                sessionId = ((PreferenceStore) storage).readString(PreferenceKeys.getEncodedKey(36), false);
            }
            event.put("session_id", sessionId);

            event.put("retry_count", 0L);

            putOrderNumbers(event);
        } catch (JSONException e) {
            // The event is still added to the array with whatever fields were put before the
            // failure.
            logger.w("EventsPropertyProvider", e, true);
        }
        eventArray.put(event);

        return eventArray;
    }

    /**
     * Holding the storage lock makes read, increment, write and flush one step for builders
     * sharing this storage; e.g. stored 41 and 6 give event 42 and session 7.
     */
    public void putOrderNumbers(SafeJsonObject event) {
        synchronized (storage) {
            long eventOrderNo = ((PreferenceStore) storage).readLong(PreferenceKeys.getEncodedKey(34));
            long sessionOrderNo = ((PreferenceStore) storage).readLong(PreferenceKeys.getEncodedKey(35));

            // A session start resets the session counter, so stored 41 and 6 give event 42 and
            // session 1; the event counter never resets here.
            if (EventType.START_SESSION.getEventName().equals(eventName)) {
                sessionOrderNo = 0;
            }

            eventOrderNo++;
            sessionOrderNo++;

            ((PreferenceStore) storage).writeLong(PreferenceKeys.getEncodedKey(34), eventOrderNo);
            ((PreferenceStore) storage).writeLong(PreferenceKeys.getEncodedKey(35), sessionOrderNo);

            ((PreferenceStore) storage).flush();

            // Counters are already written and flushed, so a failed put here still consumes the
            // numbers.
            try {
                event.put("event_order_no", eventOrderNo);
                event.put("session_order_no", sessionOrderNo);

            } catch (JSONException e) {
                logger.w("EventsPropertyProvider", e, true);
            }
        }
    }

}
