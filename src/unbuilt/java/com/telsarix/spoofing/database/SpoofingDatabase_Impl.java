/*
 * Implements the SpoofingDatabase declaration on Room's runtime. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates the three tables, and
 * createInvalidationTracker lists the tables watched for changes. clearAllTables empties them, and
 * dao hands out one lazily built SpoofingDao_Impl. When the file opens, the delegate's onOpen
 * stores the database and sets up the tracker before any builder callbacks run.
 */
package com.telsarix.spoofing.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpoofingDatabase_Impl extends SpoofingDatabase {
  // Cached DAO; volatile so the double-checked locking in dao() hands other threads a fully built
  // object.
  public volatile SpoofingDao _spoofingDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must equal the @Database version; RoomOpenHelper compares it with the
    // file's user version to decide between create, migrate or the destructive fallback.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already has the table; AUTOINCREMENT keeps
        // SQLite from reusing the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_spoofing` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appId` TEXT, `detectTime` INTEGER NOT NULL, `displayCallerId` TEXT, `connectedCallerId` TEXT, `detectType` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_spoofing_appdata` (`appId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `version` TEXT, `installer` TEXT, `installedTime` INTEGER NOT NULL, `appName` TEXT, `removeStatus` INTEGER NOT NULL, `detectTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, `usageDuration` INTEGER NOT NULL, `certificate` TEXT, `permissions` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_threat_app_data` (`appId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT, `name` TEXT, `installed` INTEGER NOT NULL, `path` TEXT, `hash` TEXT, `severity` TEXT, `version` TEXT, `installer` TEXT, `installedTime` INTEGER NOT NULL, `appName` TEXT, `removeStatus` INTEGER NOT NULL, `detectTime` INTEGER NOT NULL, `lastUsedTime` INTEGER NOT NULL, `usageDuration` INTEGER NOT NULL, `certificate` TEXT, `permissions` TEXT, `certHash` TEXT)");
        // room_master_table holds one fixed row with the schema identity hash, which Room reads on
        // each later open to confirm the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below; a mismatch on a
        // later open makes Room reject the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7bc5ff59097e8b58ecaab1798bbe7fdd\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by the destructive fallback before createAllTables runs again; room_master_table is
        // left alone here and its row is replaced on recreation.
        _db.execSQL("DROP TABLE IF EXISTS `tbl_spoofing`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_spoofing_appdata`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_threat_app_data`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the builder, and it may be null; the builder in
        // SpoofingDatabase adds none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database for RoomDatabase, then sets up the invalidation tracker on it
        // before callbacks see the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes name, SQL type, not-null flag and primary key position, 0 meaning not
        // in the key; the expected TableInfo is compared with what TableInfo.read finds in the
        // file.
        final HashMap<String, TableInfo.Column> _columnsTblSpoofing = new HashMap<String, TableInfo.Column>(6);
        _columnsTblSpoofing.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTblSpoofing.put("appId", new TableInfo.Column("appId", "TEXT", false, 0));
        _columnsTblSpoofing.put("detectTime", new TableInfo.Column("detectTime", "INTEGER", true, 0));
        _columnsTblSpoofing.put("displayCallerId", new TableInfo.Column("displayCallerId", "TEXT", false, 0));
        _columnsTblSpoofing.put("connectedCallerId", new TableInfo.Column("connectedCallerId", "TEXT", false, 0));
        _columnsTblSpoofing.put("detectType", new TableInfo.Column("detectType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblSpoofing = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblSpoofing = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblSpoofing = new TableInfo("tbl_spoofing", _columnsTblSpoofing, _foreignKeysTblSpoofing, _indicesTblSpoofing);
        final TableInfo _existingTblSpoofing = TableInfo.read(_db, "tbl_spoofing");
        // Any difference, such as a missing column or a changed type, throws and stops the
        // database from opening.
        if (!_infoTblSpoofing.equals(_existingTblSpoofing)) {
          throw new IllegalStateException("Migration didn't properly handle tbl_spoofing(com.telsarix.spoofing.database.entity.SpoofingData).\n"
                  + " Expected:\n" + _infoTblSpoofing + "\n"
                  + " Found:\n" + _existingTblSpoofing);
        }
        // A column added to SpoofingAppData must be added here and in createAllTables, or this
        // comparison fails on open.
        final HashMap<String, TableInfo.Column> _columnsTblSpoofingAppdata = new HashMap<String, TableInfo.Column>(12);
        _columnsTblSpoofingAppdata.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1));
        _columnsTblSpoofingAppdata.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTblSpoofingAppdata.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsTblSpoofingAppdata.put("installer", new TableInfo.Column("installer", "TEXT", false, 0));
        _columnsTblSpoofingAppdata.put("installedTime", new TableInfo.Column("installedTime", "INTEGER", true, 0));
        _columnsTblSpoofingAppdata.put("appName", new TableInfo.Column("appName", "TEXT", false, 0));
        _columnsTblSpoofingAppdata.put("removeStatus", new TableInfo.Column("removeStatus", "INTEGER", true, 0));
        _columnsTblSpoofingAppdata.put("detectTime", new TableInfo.Column("detectTime", "INTEGER", true, 0));
        _columnsTblSpoofingAppdata.put("lastUsedTime", new TableInfo.Column("lastUsedTime", "INTEGER", true, 0));
        _columnsTblSpoofingAppdata.put("usageDuration", new TableInfo.Column("usageDuration", "INTEGER", true, 0));
        _columnsTblSpoofingAppdata.put("certificate", new TableInfo.Column("certificate", "TEXT", false, 0));
        _columnsTblSpoofingAppdata.put("permissions", new TableInfo.Column("permissions", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblSpoofingAppdata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblSpoofingAppdata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblSpoofingAppdata = new TableInfo("tbl_spoofing_appdata", _columnsTblSpoofingAppdata, _foreignKeysTblSpoofingAppdata, _indicesTblSpoofingAppdata);
        final TableInfo _existingTblSpoofingAppdata = TableInfo.read(_db, "tbl_spoofing_appdata");
        if (!_infoTblSpoofingAppdata.equals(_existingTblSpoofingAppdata)) {
          throw new IllegalStateException("Migration didn't properly handle tbl_spoofing_appdata(com.telsarix.spoofing.database.entity.SpoofingAppData).\n"
                  + " Expected:\n" + _infoTblSpoofingAppdata + "\n"
                  + " Found:\n" + _existingTblSpoofingAppdata);
        }
        // tbl_threat_app_data adds category, installed, path, hash, severity and certHash to the
        // twelve app columns; all eighteen must match.
        final HashMap<String, TableInfo.Column> _columnsTblThreatAppData = new HashMap<String, TableInfo.Column>(18);
        _columnsTblThreatAppData.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1));
        _columnsTblThreatAppData.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsTblThreatAppData.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTblThreatAppData.put("installed", new TableInfo.Column("installed", "INTEGER", true, 0));
        _columnsTblThreatAppData.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsTblThreatAppData.put("hash", new TableInfo.Column("hash", "TEXT", false, 0));
        _columnsTblThreatAppData.put("severity", new TableInfo.Column("severity", "TEXT", false, 0));
        _columnsTblThreatAppData.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsTblThreatAppData.put("installer", new TableInfo.Column("installer", "TEXT", false, 0));
        _columnsTblThreatAppData.put("installedTime", new TableInfo.Column("installedTime", "INTEGER", true, 0));
        _columnsTblThreatAppData.put("appName", new TableInfo.Column("appName", "TEXT", false, 0));
        _columnsTblThreatAppData.put("removeStatus", new TableInfo.Column("removeStatus", "INTEGER", true, 0));
        _columnsTblThreatAppData.put("detectTime", new TableInfo.Column("detectTime", "INTEGER", true, 0));
        _columnsTblThreatAppData.put("lastUsedTime", new TableInfo.Column("lastUsedTime", "INTEGER", true, 0));
        _columnsTblThreatAppData.put("usageDuration", new TableInfo.Column("usageDuration", "INTEGER", true, 0));
        _columnsTblThreatAppData.put("certificate", new TableInfo.Column("certificate", "TEXT", false, 0));
        _columnsTblThreatAppData.put("permissions", new TableInfo.Column("permissions", "TEXT", false, 0));
        _columnsTblThreatAppData.put("certHash", new TableInfo.Column("certHash", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblThreatAppData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblThreatAppData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblThreatAppData = new TableInfo("tbl_threat_app_data", _columnsTblThreatAppData, _foreignKeysTblThreatAppData, _indicesTblThreatAppData);
        final TableInfo _existingTblThreatAppData = TableInfo.read(_db, "tbl_threat_app_data");
        if (!_infoTblThreatAppData.equals(_existingTblThreatAppData)) {
          throw new IllegalStateException("Migration didn't properly handle tbl_threat_app_data(com.telsarix.spoofing.database.entity.ThreatAppData).\n"
                  + " Expected:\n" + _infoTblThreatAppData + "\n"
                  + " Found:\n" + _existingTblThreatAppData);
        }
      }
    }, "7bc5ff59097e8b58ecaab1798bbe7fdd", "829a599b3cad094c5884e676ad5d269c");
    // The helper opens the file under configuration.name, the name given to the builder, with the
    // RoomOpenHelper as callback so create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration; the file is opened lazily, on the first
    // getWritableDatabase or getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // The tracker watches only the tables listed here; a table left off this list never notifies
    // observers of its changes.
    return new InvalidationTracker(this, "tbl_spoofing","tbl_spoofing_appdata","tbl_threat_app_data");
  }

  @Override
  public void clearAllTables() {
    // Room's assertNotMainThread returns early when main-thread queries are allowed, which
    // SpoofingDatabase's builder sets, so this may run on any thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, if one
      // statement throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_spoofing`");
      _db.execSQL("DELETE FROM `tbl_spoofing_appdata`");
      _db.execSQL("DELETE FROM `tbl_threat_app_data`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached and otherwise rolls
      // back; the cleanup after it runs either way.
      super.endTransaction();
      // A full checkpoint copies any write-ahead log back into the file and VACUUM then shrinks
      // it; VACUUM cannot run inside a transaction, hence the inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SpoofingDao dao() {
    // Fast path with no lock once built; the second null check inside synchronized stops two
    // threads from each building a DAO.
    if (_spoofingDao != null) {
      return _spoofingDao;
    } else {
      synchronized(this) {
        if(_spoofingDao == null) {
          _spoofingDao = new SpoofingDao_Impl(this);
        }
        return _spoofingDao;
      }
    }
  }
}
