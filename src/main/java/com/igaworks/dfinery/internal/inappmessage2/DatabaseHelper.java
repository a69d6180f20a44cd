package com.igaworks.dfinery.internal.inappmessage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;

/**
 * The in-app message database: InAppMessage (fetched campaigns), Validation (display counters
 * and hide-until date per campaign) and PersonalizedAttributesTable (attributes per campaign).
 * On upgrade the tables are rebuilt and the fetch history is dropped, so the next event fetches
 * the campaigns again.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "com.igaworks.dfinery.inappmessage.db";
    /**
     * Raising this runs onUpgrade, which drops all in-app data instead of migrating it.
     */
    public static final int DATABASE_VERSION = 1;

    private final Preferences dataStore;

    public DatabaseHelper(Context context, Preferences dataStore) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.dataStore = dataStore;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated create harmless; onUpgrade calls onCreate right after its
        // drops. campaign_id is the key, so each campaign is stored once.
        db.execSQL("CREATE TABLE IF NOT EXISTS InAppMessage ("
                + "campaign_id TEXT PRIMARY KEY, layout TEXT, layout_detail TEXT, orientations TEXT, message TEXT, "
                + "start_event_name TEXT, start_event_conditions TEXT, end_event_conditions TEXT, "
                + "frequency_max_per_campaign INTEGER, frequency_max_per_day INTEGER, frequency_max_per_hour INTEGER, "
                + "available_start_hour INTEGER, available_start_min INTEGER, available_end_hour INTEGER, available_end_min INTEGER, "
                + "available_days TEXT, schedule_start_datetime INTEGER, schedule_end_datetime INTEGER, "
                + "schedule_update_datetime INTEGER, schedule_timezone_offset INTEGER, priority INTEGER, unified_id TEXT, "
                + "test_message_flag INTEGER, delay_seconds INTEGER)");
        // Keyed by campaign_id. It is dropped on upgrade with the messages, so display counters
        // and hide-until dates reset.
        db.execSQL("CREATE TABLE IF NOT EXISTS Validation ("
                + "campaign_id TEXT PRIMARY KEY, frequency_per_campaign INTEGER, frequency_per_day INTEGER, "
                + "frequency_per_hour INTEGER, schedule_end_datetime INTEGER, unavailable_date TEXT, "
                + "last_opened_datetime INTEGER, first_opened_datetime_for_hour INTEGER)");
        // Composite key: one row per attribute key within a campaign.
        db.execSQL("CREATE TABLE IF NOT EXISTS PersonalizedAttributesTable ("
                + "campaign_id TEXT, personalized_attributes_key TEXT, property TEXT, property_default_value TEXT, "
                + "date_time_format TEXT, items_format_type INTEGER, PRIMARY KEY (campaign_id, personalized_attributes_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every old and new version is treated alike: all three tables are dropped, then key 49 is
        // removed, so the next event fetches the campaigns again.
        db.execSQL("DROP TABLE IF EXISTS InAppMessage");
        db.execSQL("DROP TABLE IF EXISTS Validation");
        db.execSQL("DROP TABLE IF EXISTS PersonalizedAttributesTable");
        ((PreferenceStore) dataStore).remove(PreferenceKeys.getEncodedKey(49));
        onCreate(db);
    }
}
