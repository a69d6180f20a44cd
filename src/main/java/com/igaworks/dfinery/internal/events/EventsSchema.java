/*
 * Builds the CREATE TABLE statement for Events: an autoincrementing integer ID, a required unique
 * event_log_id, text columns for name, datetime, session and JSON-encoded properties and items,
 * and three integer counters. IF NOT EXISTS lets the statement run against an existing table
 * without error.
 */
package com.igaworks.dfinery.internal.events;

import com.igaworks.dfinery.internal.common.StringUtils;

public final class EventsSchema {
    public final String createTableSql() {
        return StringUtils.concat(
            "CREATE TABLE IF NOT EXISTS ", 
            "Events", 
            " (", 
            "ID", 
            " INTEGER PRIMARY KEY AUTOINCREMENT, ", 
            "event_datetime", 
            " TEXT,", 
            "event_log_id", 
            " TEXT NOT NULL UNIQUE,", 
            "event_name", 
            " TEXT, ", 
            "event_properties", 
            " TEXT, ", 
            "event_items", 
            " TEXT, ", 
            "session_id", 
            " TEXT, ", 
            "event_order_no", 
            " INT, ", 
            "session_order_no", 
            " INT, ", 
            "retry_count", 
            " INT", 
            ")"
        );
    }
}
