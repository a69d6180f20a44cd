/*
 * Static Room migration helpers: checkDb only throws on a null database, and postMigrate hands the
 * wrapped database to the spec's onPostMigrate.
 */
package com.igaworks.dfinery.internal.migration;

import androidx.room.driver.SupportSQLiteConnection;
import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

/**
 * Post-migration hooks for an {@link AutoMigrationSpec}.
 */
public abstract class AutoMigrationHelper {

	public static void checkDb(AutoMigrationSpec autoMigrationSpec, SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
    }

    public static void postMigrate(AutoMigrationSpec autoMigrationSpec, SQLiteConnection connection) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        // Connections that are not SupportSQLiteConnection skip onPostMigrate silently, so the
        // spec's hook runs only for wrapped support databases.
        if (connection instanceof SupportSQLiteConnection) {
            autoMigrationSpec.onPostMigrate(((SupportSQLiteConnection) connection).getDb());
        }
    }
}
