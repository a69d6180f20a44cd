/*
 * Moves event records between JSON and the SQLite table Events. insertEvents flattens each JSON
 * event into one row, storing its properties and items as JSON text, and queryEvents turns every
 * row back into a JSON object, parsing that text into nested JSON again. countEvents and
 * deleteEvents report the row count and empty the table. Each method asks the helper for a
 * database on each call instead of holding one, so the helper and logger are the only state the
 * methods share.
 */
package com.igaworks.dfinery.internal.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.IoUtils;
import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.support.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventsDao {
    public final SQLiteOpenHelper helper;
    public final Logger logger;

    public EventsDao(EventsSqliteOpenHelper helper) {
        this.helper = helper;
        // Read from the Dfinery singleton at construction, so Dfinery.getInstance() must already
        // be usable when a DAO is built.
        this.logger = Dfinery.getInstance().getLogger();
    }

    public final JSONArray queryEvents() {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        
        // No selection and no ORDER BY, so every row comes back in whatever order SQLite yields;
        // the ID column is not read.
        Cursor cursor = db.query("Events", new String[]{"event_log_id", "event_name", "event_datetime", "session_id", "event_properties", "event_items", "event_order_no", "session_order_no", "retry_count"}, null, null, null, null, null);
        JSONArray eventsJsonArray = new JSONArray();
        
        while (cursor.moveToNext()) {
            // If any read in the try block throws, for example getColumnIndexOrThrow on a missing
            // column, the exception is logged and the object is still appended holding only the
            // fields set before it.
            SafeJsonObject eventJsonObject = new SafeJsonObject();
            try {
                eventJsonObject.put("event_log_id", cursor.getString(cursor.getColumnIndexOrThrow("event_log_id")));
                eventJsonObject.put("event_name", cursor.getString(cursor.getColumnIndexOrThrow("event_name")));
                eventJsonObject.put("event_datetime", cursor.getString(cursor.getColumnIndexOrThrow("event_datetime")));
                eventJsonObject.put("session_id", cursor.getString(cursor.getColumnIndexOrThrow("session_id")));
                
                String propertiesStr = cursor.getString(cursor.getColumnIndexOrThrow("event_properties"));
                SafeJsonObject propertiesJsonObject = null;
                // Empty or malformed properties text gives a null event_properties; a parse error
                // is logged and the row keeps loading. Items below are handled the same way.
                if (!ObjectUtils.isEmpty(propertiesStr)) {
                    try {
                        propertiesJsonObject = new SafeJsonObject(propertiesStr);
                    } catch (JSONException e) {
                        this.logger.w("EventsDao", e, true);
                    }
                }
                eventJsonObject.put("event_properties", propertiesJsonObject);
                
                String itemsStr = cursor.getString(cursor.getColumnIndexOrThrow("event_items"));
                JSONArray itemsJsonArray = null;
                if (!ObjectUtils.isEmpty(itemsStr)) {
                    try {
                        itemsJsonArray = new JSONArray(itemsStr);
                    } catch (JSONException e) {
                        this.logger.w("EventsDao", e, true);
                    }
                }
                eventJsonObject.put("event_items", itemsJsonArray);
                
                eventJsonObject.put("event_order_no", cursor.getLong(cursor.getColumnIndexOrThrow("event_order_no")));
                eventJsonObject.put("session_order_no", cursor.getLong(cursor.getColumnIndexOrThrow("session_order_no")));
                eventJsonObject.put("retry_count", cursor.getLong(cursor.getColumnIndexOrThrow("retry_count")));
            } catch (Exception e) {
                this.logger.w("EventsDao", e, true);
            }
            eventsJsonArray.put(eventJsonObject);
        }
        
        IoUtils.closeQuietly(cursor);
        return eventsJsonArray;
    }

    /**
     * Events are inserted one at a time with no enclosing transaction, so if one throws, those
     * before it stay stored. optJSONObject gives null for an entry that is not an object, such as
     * a string, and ObjectUtils.isJsonObjectEmpty decides whether that entry is skipped with a
     * warning.
     */
    public final void insertEvents(JSONArray eventsArray) {
        this.logger.d("EventsDao", StringUtils.concat("insertEvents. length: ", eventsArray.length()), true);
        
        for (int i = 0; i < eventsArray.length(); i++) {
            JSONObject eventsJsonObject = eventsArray.optJSONObject(i);
            if (ObjectUtils.isJsonObjectEmpty(eventsJsonObject)) {
                this.logger.w("EventsDao", "event is null or empty", true);
            } else {
                SafeJsonObject eventJsonObject = JsonUtils.wrap(eventsJsonObject);
                // SQLiteOpenHelper caches the database once it is opened, so fetching it per event
                // does not reopen the file.
                SQLiteDatabase db = this.helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                
                String eventName = eventJsonObject.optString("event_name");
                String eventDatetime = eventJsonObject.optString("event_datetime");
                
                values.put("event_log_id", eventJsonObject.optString("event_log_id"));
                values.put("event_name", eventName);
                values.put("event_datetime", eventDatetime);
                values.put("session_id", eventJsonObject.optString("session_id"));
                
                // Properties - can be null
                String eventPropertiesText = null;
                if (!ObjectUtils.isJsonObjectEmpty(eventJsonObject)) {
                    JSONObject propertiesJson = eventJsonObject.optJSONObject("event_properties");
                    if (!ObjectUtils.isJsonObjectEmpty(propertiesJson)) {
                        eventPropertiesText = JsonUtils.wrap(propertiesJson).toString();
                    }
                }
                // Stored as SQL NULL when the event has no properties object or ObjectUtils flags
                // it as empty.
                values.put("event_properties", eventPropertiesText);
                
                // Items - can be null
                String eventItemsText = null;
                if (!ObjectUtils.not(eventJsonObject.has("event_items"))) {
                    JSONArray itemsArray = eventJsonObject.optJSONArray("event_items");
                    if (!ObjectUtils.isJsonArrayEmpty(itemsArray)) {
                        eventItemsText = JsonUtils.arrayToJsonString(itemsArray);
                    }
                }
                values.put("event_items", eventItemsText);
                
                values.put("event_order_no", eventJsonObject.optLong("event_order_no"));
                values.put("session_order_no", eventJsonObject.optLong("session_order_no"));
                
                values.put("retry_count", eventJsonObject.optLong("retry_count"));
                
                // With the UNIQUE constraint on event_log_id, CONFLICT_IGNORE turns a repeated
                // event_log_id into a no-op that returns -1: inserting the same batch twice leaves
                // the row count unchanged and logs one warning per event. An insert error also
                // returns -1, so the warning does not distinguish the two.
                long resultID = db.insertWithOnConflict("Events", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (resultID == -1L) {
                    this.logger.w("EventsDao", StringUtils.concat("Insert event is failed. name: ", eventName, ", when: ", eventDatetime), true);
                }
            }
        }
    }

    public final int countEvents() {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // Only ID is selected because just the number of rows is needed; with no selection that is
        // the whole table.
        Cursor cursor = db.query("Events", new String[]{"ID"}, null, null, null, null, null);
        int count = cursor.getCount();
        IoUtils.closeQuietly(cursor);
        return count;
    }

    public final void deleteEvents() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // A null where clause removes every row and returns how many were removed. AUTOINCREMENT
        // keeps the highest ID used, so new rows continue numbering rather than restarting at 1.
        int deletedRowCount = db.delete("Events", null, null);
        this.logger.d("EventsDao", StringUtils.concat("All events are deleted. deletedRowCount: ", deletedRowCount), true);
    }
}
