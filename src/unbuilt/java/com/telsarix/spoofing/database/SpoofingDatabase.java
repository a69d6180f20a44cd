/*
 * Declares the Room database over the three entity tables at schema version 1 and builds it with
 * main-thread queries allowed.
 */
package com.telsarix.spoofing.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.telsarix.spoofing.database.entity.SpoofingAppData;
import com.telsarix.spoofing.database.entity.SpoofingData;
import com.telsarix.spoofing.database.entity.ThreatAppData;

@Database(entities = {SpoofingData.class, SpoofingAppData.class, ThreatAppData.class}, version = 1, exportSchema = false)
public abstract class SpoofingDatabase extends RoomDatabase {
    public abstract SpoofingDao dao();

    // Each call builds a new instance over the same file.
    public static SpoofingDatabase generateDatabaseInstance(Context context) {
        // With destructive migration, a version change lacking a migration drops and recreates
        // every table, losing stored rows; TRUNCATE journaling is used instead of WAL.
        SpoofingDatabase database = Room.databaseBuilder(context.getApplicationContext(), SpoofingDatabase.class, "mpl")
                .setJournalMode(JournalMode.TRUNCATE)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
        return database;
    }
}
