/*
 * Opens the events database file at schema version 1 and creates the Events table from
 * EventsSchema. Both an upgrade and a downgrade drop the table and build it afresh, so any stored
 * events are lost; failures in either are logged rather than thrown.
 */
package com.igaworks.dfinery.internal.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.support.logger.Logger;

public final class EventsSqliteOpenHelper extends SQLiteOpenHelper {
    public final EventsSchema schema = new EventsSchema();
    /**
     * Initialised before the constructor body runs, so Dfinery.getInstance() must be available
     * whenever this helper is built.
     */
    public final Logger logger = Dfinery.getInstance().getLogger();

    public EventsSqliteOpenHelper(Context context) {
        // A null CursorFactory selects the default cursors; version 1 is what the stored file
        // version is compared against to choose onCreate, onUpgrade or onDowngrade.
        super(context, "com_igaworks_dfinery_events.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(this.schema.createTableSql());
        this.logger.v("EventsSqliteOpenHelper", "Events Database onCreate", true);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(StringUtils.concat("DROP TABLE IF EXISTS ", "Events"));
            db.execSQL(this.schema.createTableSql());
            this.logger.v("EventsSqliteOpenHelper", "Events Database onUpgrade", true);
        } catch (Exception e) {
            this.logger.e("EventsSqliteOpenHelper", "Events Database onUpgrade failed!", true);
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.logger.v("EventsSqliteOpenHelper", "Events Database onDowngrade", true);
        try {
            db.execSQL(StringUtils.concat("DROP TABLE IF EXISTS ", "Events"));
            onCreate(db);
            db.setVersion(1);
        } catch (Exception e) {
            this.logger.e("EventsSqliteOpenHelper", "Events Database onDowngrade failed!", e, true);
        }
    }
}
