/*
 * Stores and reads three SQLite tables through Room: detection records in tbl_spoofing, per-app
 * records in tbl_spoofing_appdata, and threat app records in tbl_threat_app_data. The constructor
 * builds, once per instance, insert and update adapters that copy each entity's getters into
 * positional statement parameters, plus reusable single statements for targeted updates and
 * deletes. Each write method runs its statement inside a database transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. Read methods bind arguments into a
 * pooled RoomSQLiteQuery, walk the resulting Cursor and rebuild entities through their setters,
 * turning 0/1 integers into booleans and the permissions text into a value through the shared
 * Converters. Every path closes its cursor and hands pooled statements back in a finally block, so
 * the pools stay usable after an exception.
 */
package com.telsarix.spoofing.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telsarix.spoofing.database.entity.Converters;
import com.telsarix.spoofing.database.entity.SpoofingAppData;
import com.telsarix.spoofing.database.entity.SpoofingData;
import com.telsarix.spoofing.database.entity.ThreatAppData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpoofingDao_Impl implements SpoofingDao {
  // The database that every adapter and statement in this class is bound to. Its beginTransaction
  // and endTransaction pair frames each write method below, and its query method runs each read.
  // All work therefore goes through this one connection owner, and a transaction opened by a
  // caller on the same database encloses these calls as well.
  public final RoomDatabase __db;

  // Writes one tbl_spoofing row per SpoofingData. It is created in the constructor and reused by
  // insertSpoofingData, which supplies the transaction around it; the adapter itself only binds
  // and executes.
  public final EntityInsertionAdapter __insertionAdapterOfSpoofingData;

  // Writes one tbl_spoofing_appdata row per SpoofingAppData, keyed by appId. insertSpoofingAppData
  // is its only user in this class and wraps it in a transaction.
  public final EntityInsertionAdapter __insertionAdapterOfSpoofingAppData;

  // Writes one tbl_threat_app_data row per ThreatAppData across all eighteen columns.
  // insertThreatAppData is its only user and supplies the transaction.
  public final EntityInsertionAdapter __insertionAdapterOfThreatAppData;

  // Rewrites every column of the tbl_spoofing_appdata row whose appId equals the entity's appId.
  // It is used only by updateSpoofingAppData; a row is found by appId alone, so the other fields
  // of the entity are all treated as new values.
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfSpoofingAppData;

  // Rewrites every column of the tbl_threat_app_data row whose appId equals the entity's appId;
  // used only by updateThreatAppData.
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfThreatAppData;

  // Each SharedSQLiteStatement from here on holds one compiled SQL string and hands it out through
  // acquire. The method that uses it must call release afterwards so the cached statement is no
  // longer marked in use; every caller below does this in its finally block, after endTransaction,
  // so an exception during binding or execution still returns it.
  public final SharedSQLiteStatement __preparedStmtOfUpdateSpoofingData;

  // Sets removeStatus on tbl_spoofing_appdata rows chosen by name; backs
  // updateSpoofingAppDataByRemoveStatus.
  public final SharedSQLiteStatement __preparedStmtOfUpdateSpoofingAppDataByRemoveStatus;

  // Sets removeStatus and installed together on tbl_threat_app_data rows chosen by name; backs
  // updateThreatAppDataByRemoveStatus.
  public final SharedSQLiteStatement __preparedStmtOfUpdateThreatAppDataByRemoveStatus;

  // Sets only installed on tbl_threat_app_data rows chosen by name; backs
  // updateThreatAppDataByInstalled.
  public final SharedSQLiteStatement __preparedStmtOfUpdateThreatAppDataByInstalled;

  // Deletes from tbl_spoofing by id. Its sibling with the _1 suffix deletes from
  // tbl_spoofing_appdata by name instead; the two back the long and String overloads of
  // deleteOldSpoofingData respectively.
  public final SharedSQLiteStatement __preparedStmtOfDeleteOldSpoofingData;

  // Deletes tbl_spoofing_appdata rows by name; used by deleteOldSpoofingData(String), not by the
  // long overload.
  public final SharedSQLiteStatement __preparedStmtOfDeleteOldSpoofingData_1;

  // Deletes tbl_threat_app_data rows by name; used by deleteThreatAppData.
  public final SharedSQLiteStatement __preparedStmtOfDeleteThreatAppData;

  // One Converters instance shared by all adapters and readers for the permissions column. The
  // write side calls toString and the read side calls fromString, so the two directions must stay
  // consistent with each other for a stored permissions value to come back as it was written.
  public final Converters __converters = new Converters();

  // Builds every adapter and statement against the given database. Nothing is executed here: each
  // object asks its createQuery for SQL when it first prepares a statement, so a typo in one of
  // these strings surfaces only when the matching method is first called, not at construction.
  public SpoofingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpoofingData = new EntityInsertionAdapter<SpoofingData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row whose key collides with an existing one replace it instead
        // of failing. nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id is still
        // 0 lets SQLite pick the key when id is the table's integer primary key. For example id 0
        // is stored as a fresh row, while id 7 overwrites any existing row 7.
        return "INSERT OR REPLACE INTO `tbl_spoofing`(`id`,`appId`,`detectTime`,`displayCallerId`,`connectedCallerId`,`detectType`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpoofingData value) {
        stmt.bindLong(1, value.getId());
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        // detectTime and detectType are primitives, so they are always bound as numbers and never
        // as NULL.
        stmt.bindLong(3, value.getDetectTime());
        if (value.getDisplayCallerId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayCallerId());
        }
        if (value.getConnectedCallerId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getConnectedCallerId());
        }
        stmt.bindLong(6, value.getDetectType());
      }
    };
    this.__insertionAdapterOfSpoofingAppData = new EntityInsertionAdapter<SpoofingAppData>(__db) {
      @Override
      public String createQuery() {
        // Same scheme as the spoofing insert, over twelve columns. appId sits at position 1 and
        // passes through nullif, so an appId of 0 lets SQLite assign the key while any other appId
        // replaces the existing row with that appId, dropping all of its previous column values.
        return "INSERT OR REPLACE INTO `tbl_spoofing_appdata`(`appId`,`name`,`version`,`installer`,`installedTime`,`appName`,`removeStatus`,`detectTime`,`lastUsedTime`,`usageDuration`,`certificate`,`permissions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpoofingAppData value) {
        // Position 1 must be appId to line up with the nullif placeholder in createQuery; the
        // remaining eleven positions follow the column list in order.
        stmt.bindLong(1, value.getAppId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getInstaller() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInstaller());
        }
        stmt.bindLong(5, value.getInstalledTime());
        if (value.getAppName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppName());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers below turn any non-zero value back into true,
        // so this mapping and theirs must change together.
        _tmp = value.isRemoveStatus() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getDetectTime());
        stmt.bindLong(9, value.getLastUsedTime());
        stmt.bindLong(10, value.getUsageDuration());
        if (value.getCertificate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCertificate());
        }
        final String _tmp_1;
        // permissions is turned into text by Converters.toString; if the converter yields null,
        // position 12 is bound as SQL NULL rather than passed to bindString.
        _tmp_1 = __converters.toString(value.getPermissions());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfThreatAppData = new EntityInsertionAdapter<ThreatAppData>(__db) {
      @Override
      public String createQuery() {
        // Eighteen columns with appId first behind nullif, so an appId of 0 produces a new key and
        // any other value replaces the stored threat row with that appId. certHash is the last
        // column, after permissions.
        return "INSERT OR REPLACE INTO `tbl_threat_app_data`(`appId`,`category`,`name`,`installed`,`path`,`hash`,`severity`,`version`,`installer`,`installedTime`,`appName`,`removeStatus`,`detectTime`,`lastUsedTime`,`usageDuration`,`certificate`,`permissions`,`certHash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThreatAppData value) {
        stmt.bindLong(1, value.getAppId());
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        // installed is stored as 1 or 0 at position 4, between name and path, matching the column
        // list.
        _tmp = value.isInstalled() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getHash() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash());
        }
        if (value.getSeverity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSeverity());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersion());
        }
        if (value.getInstaller() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getInstaller());
        }
        stmt.bindLong(10, value.getInstalledTime());
        if (value.getAppName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAppName());
        }
        final int _tmp_1;
        // removeStatus goes to position 12 here, not 7 as in the spoofing app table, because the
        // threat table has five extra columns ahead of it.
        _tmp_1 = value.isRemoveStatus() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.getDetectTime());
        stmt.bindLong(14, value.getLastUsedTime());
        stmt.bindLong(15, value.getUsageDuration());
        if (value.getCertificate() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCertificate());
        }
        final String _tmp_2;
        // Same conversion as the app-data adapter: Converters.toString output, or SQL NULL when it
        // returns null.
        _tmp_2 = __converters.toString(value.getPermissions());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        // certHash is bound at position 18, the final placeholder; the readers fetch it by column
        // name, so position and name must both stay aligned with the table.
        if (value.getCertHash() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCertHash());
        }
      }
    };
    this.__updateAdapterOfSpoofingAppData = new EntityDeletionOrUpdateAdapter<SpoofingAppData>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: if the new values break a constraint, SQLite undoes this statement and
        // raises an error, which escapes through handle, skips setTransactionSuccessful and rolls
        // back the enclosing transaction. SET appId and WHERE appId receive the same value, so the
        // key itself does not change; when no row has that appId nothing is updated and no row is
        // added.
        return "UPDATE OR ABORT `tbl_spoofing_appdata` SET `appId` = ?,`name` = ?,`version` = ?,`installer` = ?,`installedTime` = ?,`appName` = ?,`removeStatus` = ?,`detectTime` = ?,`lastUsedTime` = ?,`usageDuration` = ?,`certificate` = ?,`permissions` = ? WHERE `appId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpoofingAppData value) {
        // Positions 1 to 12 mirror the insert adapter's binding exactly; only position 13, the
        // WHERE key, is extra.
        stmt.bindLong(1, value.getAppId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getInstaller() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInstaller());
        }
        stmt.bindLong(5, value.getInstalledTime());
        if (value.getAppName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppName());
        }
        final int _tmp;
        _tmp = value.isRemoveStatus() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getDetectTime());
        stmt.bindLong(9, value.getLastUsedTime());
        stmt.bindLong(10, value.getUsageDuration());
        if (value.getCertificate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCertificate());
        }
        final String _tmp_1;
        _tmp_1 = __converters.toString(value.getPermissions());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        // Position 13 feeds the WHERE clause. It reads the same getAppId as position 1, so the
        // matched row keeps its key; if the two ever differed, the matched row would have its key
        // rewritten.
        stmt.bindLong(13, value.getAppId());
      }
    };
    this.__updateAdapterOfThreatAppData = new EntityDeletionOrUpdateAdapter<ThreatAppData>(__db) {
      @Override
      public String createQuery() {
        // Nineteen placeholders: the eighteen SET columns in the insert adapter's order, then
        // appId once more for the WHERE clause. The same abort-on-conflict rule applies as for the
        // app-data update.
        return "UPDATE OR ABORT `tbl_threat_app_data` SET `appId` = ?,`category` = ?,`name` = ?,`installed` = ?,`path` = ?,`hash` = ?,`severity` = ?,`version` = ?,`installer` = ?,`installedTime` = ?,`appName` = ?,`removeStatus` = ?,`detectTime` = ?,`lastUsedTime` = ?,`usageDuration` = ?,`certificate` = ?,`permissions` = ?,`certHash` = ? WHERE `appId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThreatAppData value) {
        // Positions 1 to 18 follow the insert adapter for ThreatAppData; only position 19 is new.
        stmt.bindLong(1, value.getAppId());
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        _tmp = value.isInstalled() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getHash() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHash());
        }
        if (value.getSeverity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSeverity());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVersion());
        }
        if (value.getInstaller() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getInstaller());
        }
        stmt.bindLong(10, value.getInstalledTime());
        if (value.getAppName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAppName());
        }
        final int _tmp_1;
        _tmp_1 = value.isRemoveStatus() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.getDetectTime());
        stmt.bindLong(14, value.getLastUsedTime());
        stmt.bindLong(15, value.getUsageDuration());
        if (value.getCertificate() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCertificate());
        }
        final String _tmp_2;
        _tmp_2 = __converters.toString(value.getPermissions());
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        if (value.getCertHash() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCertHash());
        }
        // The WHERE key at position 19, read from the same appId as position 1, so the row is
        // matched and keeps its key.
        stmt.bindLong(19, value.getAppId());
      }
    };
    this.__preparedStmtOfUpdateSpoofingData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the new appId and placeholder 2 the id, which is the reverse of the
        // argument order of updateSpoofingData; the method binds them by position accordingly.
        String _query = "UPDATE tbl_spoofing SET appId = ? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSpoofingAppDataByRemoveStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by name, so every tbl_spoofing_appdata row sharing that name receives
        // the same removeStatus, not just one.
        String _query = "UPDATE tbl_spoofing_appdata SET removeStatus = ? WHERE name =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateThreatAppDataByRemoveStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both flags change in one statement, so they are set together for every row with the
        // given name; placeholder order is removeStatus, installed, then name.
        String _query = "UPDATE tbl_threat_app_data SET removeStatus = ?, installed =? WHERE name =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateThreatAppDataByInstalled = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only installed; removeStatus keeps whatever value each matched row already had.
        String _query = "UPDATE tbl_threat_app_data SET installed = ? WHERE name =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldSpoofingData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most the rows whose id equals the bound value; no match deletes nothing and
        // raises no error.
        String _query = "DELETE FROM tbl_spoofing WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldSpoofingData_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every tbl_spoofing_appdata row with the bound name; despite the shared method
        // name this table holds app data, not detection records.
        String _query = "DELETE FROM tbl_spoofing_appdata WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteThreatAppData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every tbl_threat_app_data row with the bound name.
        String _query = "DELETE FROM tbl_threat_app_data WHERE name = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertSpoofingData(SpoofingData... spoofingData) {
    // All entities in the varargs are inserted inside one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back, so a call
    // stores either every row or none. An empty argument list commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpoofingData.insert(spoofingData);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs on both paths: after setTransactionSuccessful it commits, otherwise it
      // discards the work done since beginTransaction.
      __db.endTransaction();
    }
  }

  @Override
  public void insertSpoofingAppData(SpoofingAppData... spoofingAppData) {
    // Same all-or-nothing batch as insertSpoofingData. Because of INSERT OR REPLACE, an entity
    // whose appId already exists replaces that row in full rather than being rejected.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpoofingAppData.insert(spoofingAppData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertThreatAppData(ThreatAppData... threatAppData) {
    // Same all-or-nothing batch for threat rows; an existing appId is replaced in full, and an
    // appId of 0 gets a new key.
    __db.beginTransaction();
    try {
      __insertionAdapterOfThreatAppData.insert(threatAppData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSpoofingAppData(SpoofingAppData spoofingAppData) {
    // handle binds the entity and runs the UPDATE inside the transaction. The affected-row count
    // that handle returns is not kept here, so a caller sees the same outcome whether a row
    // matched or not.
    __db.beginTransaction();
    try {
      // A constraint error from UPDATE OR ABORT throws out of handle, so setTransactionSuccessful
      // is skipped and the transaction is rolled back.
      __updateAdapterOfSpoofingAppData.handle(spoofingAppData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateThreatAppData(ThreatAppData threatAppData) {
    // Same pattern for the threat table: whole-row overwrite chosen by appId, with the matched-row
    // count discarded.
    __db.beginTransaction();
    try {
      __updateAdapterOfThreatAppData.handle(threatAppData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSpoofingData(int id, String appId) {
    // The statement is acquired before the transaction starts and released only after
    // endTransaction in the finally block, so it is handed back even when binding or execution
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSpoofingData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null appId is bound as SQL NULL, which clears the column on the matched row.
      if (appId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, appId);
      }
      _argIndex = 2;
      // The id goes to placeholder 2 for the WHERE clause; when no row has this id the UPDATE
      // changes nothing.
      _stmt.bindLong(_argIndex, id);
      // executeUpdateDelete runs the UPDATE and returns the number of rows it changed; that number
      // is not used here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSpoofingData.release(_stmt);
    }
  }

  // Writes removeStatus as 1 or 0 on every tbl_spoofing_appdata row with the given name, inside
  // its own transaction.
  @Override
  public void updateSpoofingAppDataByRemoveStatus(boolean removeStatus, String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSpoofingAppDataByRemoveStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = removeStatus ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      // With a null name the clause becomes name = NULL, which is never true in SQL, so the call
      // changes no rows.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      // The update commits only after this returns normally; an exception skips
      // setTransactionSuccessful and the change is rolled back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSpoofingAppDataByRemoveStatus.release(_stmt);
    }
  }

  // Writes both flags in one statement for every threat row with the given name. For example
  // (true, false, name) stores removeStatus 1 and installed 0 on each such row, leaving all other
  // columns as they were.
  @Override
  public void updateThreatAppDataByRemoveStatus(boolean removeStatus, boolean installed,
      String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThreatAppDataByRemoveStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = removeStatus ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      final int _tmp_1;
      _tmp_1 = installed ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 3;
      // A null name matches no rows under SQL equality, so nothing is updated.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateThreatAppDataByRemoveStatus.release(_stmt);
    }
  }

  // Changes only the installed flag, as 1 or 0, on every threat row with the given name; a null
  // name matches nothing.
  @Override
  public void updateThreatAppDataByInstalled(boolean installed, String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThreatAppDataByInstalled.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = installed ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateThreatAppDataByInstalled.release(_stmt);
    }
  }

  // Deletes from tbl_spoofing, not from the app-data table; the overload taking a String removes
  // app rows instead. For example deleteOldSpoofingData(5L) removes detection row 5, while
  // deleteOldSpoofingData with a name removes app rows carrying that name.
  @Override
  public void deleteOldSpoofingData(long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldSpoofingData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The id is bound as a long; a missing id deletes nothing and still commits.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldSpoofingData.release(_stmt);
    }
  }

  // Deletes every tbl_spoofing_appdata row with the given name. Overload resolution on the
  // argument type, not the method name, decides which table is touched.
  @Override
  public void deleteOldSpoofingData(String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldSpoofingData_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name is bound as NULL and matches no row, so the delete removes nothing.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldSpoofingData_1.release(_stmt);
    }
  }

  // Deletes every threat row with the given name inside one transaction; a null name deletes
  // nothing.
  @Override
  public void deleteThreatAppData(String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteThreatAppData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteThreatAppData.release(_stmt);
    }
  }

  // Returns the tbl_spoofing_appdata row with this appId, or null when there is none.
  // RoomSQLiteQuery.acquire hands out a pooled query sized for one argument; it goes back to the
  // pool in the finally block.
  @Override
  public SpoofingAppData selectSpoofingDataByAppId(long appId) {
    final String _sql = "SELECT * FROM tbl_spoofing_appdata WHERE appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    // The query runs synchronously on the calling thread and returns a cursor positioned before
    // the first row.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once by name before any row is read. SELECT * returns
      // whatever columns the table currently has, and getColumnIndexOrThrow raises
      // IllegalArgumentException for a missing column instead of reading the wrong index.
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final SpoofingAppData _result;
      // moveToFirst returns false for an empty result, which leads to the null branch. If several
      // rows matched, only the first one the cursor yields is read.
      if (_cursor.moveToFirst()) {
        _result = new SpoofingAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _result.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _result.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRemoveStatus);
        // Any non-zero integer reads as true, so the 1 written by the adapters returns as true and
        // 0 as false.
        _tmpRemoveStatus = _tmp != 0;
        _result.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _result.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _result.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _result.setCertificate(_tmpCertificate);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPermissions);
        // The permissions text is turned back into the entity's value through
        // Converters.fromString, the counterpart of the toString used when binding.
        _result.setPermissions(__converters.fromString(_tmp_1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen in finally so an
      // exception while reading does not leak the cursor or keep the query out of the pool. The
      // query object must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Same SELECT as selectSpoofingDataByAppId, but every matching row is returned; no match gives
  // an empty list, never null.
  @Override
  public List<SpoofingAppData> selectSpoofingDataByAppIdList(long appId) {
    final String _sql = "SELECT * FROM tbl_spoofing_appdata WHERE appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      // getCount presizes the list to the number of rows, so adding items never grows it.
      final List<SpoofingAppData> _result = new ArrayList<SpoofingAppData>(_cursor.getCount());
      // Starting from the before-first position, moveToNext visits each row exactly once and
      // returns false after the last.
      while(_cursor.moveToNext()) {
        final SpoofingAppData _item;
        _item = new SpoofingAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds detection rows whose text appId contains the given number as a slash-delimited segment.
  // Both placeholders get the same value, bound as a long.
  @Override
  public List<SpoofingData> selectSpoofingDataContainAppId(long appId) {
    // SQLite's || turns the number into its decimal text before LIKE compares. With appId 34, the
    // first pattern is '%/34/%' and matches a stored "12/34/56", and the second is '34/%' and
    // matches "34/56". With appId 1, "11/2" matches neither, because both patterns require a slash
    // right beside the number.
    final String _sql = "SELECT * FROM tbl_spoofing WHERE appId LIKE '%/' || ? || '/%' or appId LIKE ? ||'/%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, appId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfDisplayCallerId = _cursor.getColumnIndexOrThrow("displayCallerId");
      final int _cursorIndexOfConnectedCallerId = _cursor.getColumnIndexOrThrow("connectedCallerId");
      final int _cursorIndexOfDetectType = _cursor.getColumnIndexOrThrow("detectType");
      // Each row becomes one SpoofingData in cursor order; the query has no ORDER BY, so that
      // order is whatever SQLite yields.
      final List<SpoofingData> _result = new ArrayList<SpoofingData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpoofingData _item;
        _item = new SpoofingData();
        final int _tmpId;
        // id is read with getInt and detectTime with getLong, matching the setter types of
        // SpoofingData.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final String _tmpDisplayCallerId;
        _tmpDisplayCallerId = _cursor.getString(_cursorIndexOfDisplayCallerId);
        _item.setDisplayCallerId(_tmpDisplayCallerId);
        final String _tmpConnectedCallerId;
        _tmpConnectedCallerId = _cursor.getString(_cursorIndexOfConnectedCallerId);
        _item.setConnectedCallerId(_tmpConnectedCallerId);
        final int _tmpDetectType;
        _tmpDetectType = _cursor.getInt(_cursorIndexOfDetectType);
        _item.setDetectType(_tmpDetectType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns detection rows newer than the bound time, newest first. The comparison is strict: with
  // detectTime 1000, a row stamped 1000 is left out and one stamped 1001 is included.
  @Override
  public List<SpoofingData> selectSpoofingDataByTime(long detectTime) {
    final String _sql = "SELECT * FROM tbl_spoofing WHERE detectTime > ? ORDER BY detectTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, detectTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfDisplayCallerId = _cursor.getColumnIndexOrThrow("displayCallerId");
      final int _cursorIndexOfConnectedCallerId = _cursor.getColumnIndexOrThrow("connectedCallerId");
      final int _cursorIndexOfDetectType = _cursor.getColumnIndexOrThrow("detectType");
      final List<SpoofingData> _result = new ArrayList<SpoofingData>(_cursor.getCount());
      // Rows arrive already sorted by detectTime DESC, so the list keeps that order without
      // further sorting.
      while(_cursor.moveToNext()) {
        final SpoofingData _item;
        _item = new SpoofingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final String _tmpDisplayCallerId;
        _tmpDisplayCallerId = _cursor.getString(_cursorIndexOfDisplayCallerId);
        _item.setDisplayCallerId(_tmpDisplayCallerId);
        final String _tmpConnectedCallerId;
        _tmpConnectedCallerId = _cursor.getString(_cursorIndexOfConnectedCallerId);
        _item.setConnectedCallerId(_tmpConnectedCallerId);
        final int _tmpDetectType;
        _tmpDetectType = _cursor.getInt(_cursorIndexOfDetectType);
        _item.setDetectType(_tmpDetectType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The "last" row here is the one with the greatest detectTime, not the highest id. LIMIT 1 keeps
  // a single row; among rows sharing that time, which one comes back is not fixed by the query. An
  // empty table gives null.
  @Override
  public SpoofingData selectLastInsertedData() {
    final String _sql = "SELECT * FROM tbl_spoofing ORDER BY detectTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfDisplayCallerId = _cursor.getColumnIndexOrThrow("displayCallerId");
      final int _cursorIndexOfConnectedCallerId = _cursor.getColumnIndexOrThrow("connectedCallerId");
      final int _cursorIndexOfDetectType = _cursor.getColumnIndexOrThrow("detectType");
      final SpoofingData _result;
      // Only one row can come back, so moveToFirst decides between building the entity and
      // returning null.
      if (_cursor.moveToFirst()) {
        _result = new SpoofingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final String _tmpDisplayCallerId;
        _tmpDisplayCallerId = _cursor.getString(_cursorIndexOfDisplayCallerId);
        _result.setDisplayCallerId(_tmpDisplayCallerId);
        final String _tmpConnectedCallerId;
        _tmpConnectedCallerId = _cursor.getString(_cursorIndexOfConnectedCallerId);
        _result.setConnectedCallerId(_tmpConnectedCallerId);
        final int _tmpDetectType;
        _tmpDetectType = _cursor.getInt(_cursorIndexOfDetectType);
        _result.setDetectType(_tmpDetectType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The mirror of selectLastInsertedData: the row with the smallest detectTime, or null on an
  // empty table.
  @Override
  public SpoofingData selectFirstInsertedData() {
    final String _sql = "SELECT * FROM tbl_spoofing ORDER BY detectTime ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfDisplayCallerId = _cursor.getColumnIndexOrThrow("displayCallerId");
      final int _cursorIndexOfConnectedCallerId = _cursor.getColumnIndexOrThrow("connectedCallerId");
      final int _cursorIndexOfDetectType = _cursor.getColumnIndexOrThrow("detectType");
      final SpoofingData _result;
      if (_cursor.moveToFirst()) {
        _result = new SpoofingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final String _tmpDisplayCallerId;
        _tmpDisplayCallerId = _cursor.getString(_cursorIndexOfDisplayCallerId);
        _result.setDisplayCallerId(_tmpDisplayCallerId);
        final String _tmpConnectedCallerId;
        _tmpConnectedCallerId = _cursor.getString(_cursorIndexOfConnectedCallerId);
        _result.setConnectedCallerId(_tmpConnectedCallerId);
        final int _tmpDetectType;
        _tmpDetectType = _cursor.getInt(_cursorIndexOfDetectType);
        _result.setDetectType(_tmpDetectType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first tbl_spoofing_appdata row whose name equals pkgName, or null. A null pkgName
  // is bound as NULL and never matches, so it also yields null.
  @Override
  public SpoofingAppData selectSpoofingAppDataByPkgName(String pkgName) {
    final String _sql = "SELECT * FROM tbl_spoofing_appdata WHERE name = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final SpoofingAppData _result;
      // When several rows share the name, only the first the cursor yields is turned into an
      // entity.
      if (_cursor.moveToFirst()) {
        _result = new SpoofingAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _result.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _result.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp != 0;
        _result.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _result.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _result.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _result.setCertificate(_tmpCertificate);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPermissions);
        _result.setPermissions(__converters.fromString(_tmp_1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Both name and certificate must match. A null for either argument is bound as NULL, which never
  // equals anything in SQL, so the method returns null in that case.
  @Override
  public SpoofingAppData selectSpoofingAppDataByNameCert(String pkgName, String certificate) {
    final String _sql = "SELECT * FROM tbl_spoofing_appdata WHERE name = ? AND certificate = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    _argIndex = 2;
    if (certificate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, certificate);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final SpoofingAppData _result;
      if (_cursor.moveToFirst()) {
        _result = new SpoofingAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _result.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _result.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp != 0;
        _result.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _result.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _result.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _result.setCertificate(_tmpCertificate);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPermissions);
        // Permissions are rebuilt through Converters.fromString exactly as in the other app-data
        // readers.
        _result.setPermissions(__converters.fromString(_tmp_1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first threat row with this name, or null when none matches or pkgName is null.
  @Override
  public ThreatAppData selectThreatAppDataByPkgName(String pkgName) {
    final String _sql = "SELECT * FROM tbl_threat_app_data WHERE name = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Eighteen columns are resolved up front; a threat row carries the app-data columns plus
      // category, installed, path, hash, severity and certHash.
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final ThreatAppData _result;
      if (_cursor.moveToFirst()) {
        _result = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final boolean _tmpInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInstalled);
        // installed is turned from its stored 1/0 form back into a boolean, and removeStatus is
        // handled the same way a few lines down.
        _tmpInstalled = _tmp != 0;
        _result.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _result.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _result.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _result.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _result.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_1 != 0;
        _result.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _result.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _result.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _result.setCertificate(_tmpCertificate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
        _result.setPermissions(__converters.fromString(_tmp_2));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        // certHash is read last, by name, so its position in the table does not matter to this
        // reader.
        _result.setCertHash(_tmpCertHash);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches on the certHash column, not on certificate as the app-data lookup does. Both arguments
  // must match; a null in either gives no row and a null result.
  @Override
  public ThreatAppData selectThreatAppDataByNameHashCert(String pkgName, String certHash) {
    final String _sql = "SELECT * FROM tbl_threat_app_data WHERE name = ? AND certHash = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    _argIndex = 2;
    if (certHash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, certHash);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final ThreatAppData _result;
      if (_cursor.moveToFirst()) {
        _result = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final boolean _tmpInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInstalled);
        _tmpInstalled = _tmp != 0;
        _result.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _result.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _result.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _result.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _result.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_1 != 0;
        _result.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _result.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _result.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _result.setCertificate(_tmpCertificate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
        _result.setPermissions(__converters.fromString(_tmp_2));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        _result.setCertHash(_tmpCertHash);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every detection row, newest detectTime first; an empty table gives an empty list.
  @Override
  public List<SpoofingData> selectSpoofingData() {
    final String _sql = "SELECT * FROM tbl_spoofing ORDER BY detectTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfDisplayCallerId = _cursor.getColumnIndexOrThrow("displayCallerId");
      final int _cursorIndexOfConnectedCallerId = _cursor.getColumnIndexOrThrow("connectedCallerId");
      final int _cursorIndexOfDetectType = _cursor.getColumnIndexOrThrow("detectType");
      final List<SpoofingData> _result = new ArrayList<SpoofingData>(_cursor.getCount());
      // Each cursor row becomes a fresh SpoofingData, so the list holds independent objects in the
      // sorted order.
      while(_cursor.moveToNext()) {
        final SpoofingData _item;
        _item = new SpoofingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final String _tmpDisplayCallerId;
        _tmpDisplayCallerId = _cursor.getString(_cursorIndexOfDisplayCallerId);
        _item.setDisplayCallerId(_tmpDisplayCallerId);
        final String _tmpConnectedCallerId;
        _tmpConnectedCallerId = _cursor.getString(_cursorIndexOfConnectedCallerId);
        _item.setConnectedCallerId(_tmpConnectedCallerId);
        final int _tmpDetectType;
        _tmpDetectType = _cursor.getInt(_cursorIndexOfDetectType);
        _item.setDetectType(_tmpDetectType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every app-data row, newest detectTime first; an empty table gives an empty list.
  @Override
  public List<SpoofingAppData> selectSpoofingAppData() {
    final String _sql = "SELECT * FROM tbl_spoofing_appdata ORDER BY detectTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final List<SpoofingAppData> _result = new ArrayList<SpoofingAppData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpoofingAppData _item;
        _item = new SpoofingAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns app-data rows whose detectTime equals the argument exactly. All returned rows share
  // that one time, so their relative order is whatever SQLite yields despite the sort clause.
  @Override
  public List<SpoofingAppData> selectSpoofingDataByDetectTime(long detectTimet) {
    final String _sql = "SELECT * FROM tbl_spoofing_appdata WHERE detectTime = ?  ORDER BY detectTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument detectTimet is the value compared with the detectTime column.
    _statement.bindLong(_argIndex, detectTimet);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final List<SpoofingAppData> _result = new ArrayList<SpoofingAppData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpoofingAppData _item;
        _item = new SpoofingAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The flag is bound as 1 or 0, the same encoding the adapters write, so true selects rows stored
  // with 1 and false rows stored with 0.
  @Override
  public List<SpoofingAppData> selectSpoofingDataByRemoveStatus(boolean removeStatus) {
    final String _sql = "SELECT * FROM tbl_spoofing_appdata WHERE removeStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = removeStatus ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final List<SpoofingAppData> _result = new ArrayList<SpoofingAppData>(_cursor.getCount());
      // Every matching row is copied into a new SpoofingAppData; no match gives an empty list.
      while(_cursor.moveToNext()) {
        final SpoofingAppData _item;
        _item = new SpoofingAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_1 != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_2));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every threat row, newest detectTime first; an empty table gives an empty list.
  @Override
  public List<ThreatAppData> selectThreatAppData() {
    final String _sql = "SELECT * FROM tbl_threat_app_data ORDER BY detectTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final List<ThreatAppData> _result = new ArrayList<ThreatAppData>(_cursor.getCount());
      // Each row is read into a new ThreatAppData with all eighteen fields set, including the
      // converted permissions and certHash.
      while(_cursor.moveToNext()) {
        final ThreatAppData _item;
        _item = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final boolean _tmpInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInstalled);
        _tmpInstalled = _tmp != 0;
        _item.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _item.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_1 != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_2));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        _item.setCertHash(_tmpCertHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns threat rows of one category, newest first. A null category is bound as NULL, and since
  // category = NULL is never true, that call returns an empty list.
  @Override
  public List<ThreatAppData> selectThreatAppDataByCategory(String category) {
    final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? ORDER BY detectTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final List<ThreatAppData> _result = new ArrayList<ThreatAppData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThreatAppData _item;
        _item = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final boolean _tmpInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInstalled);
        _tmpInstalled = _tmp != 0;
        _item.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _item.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_1 != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_2));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        _item.setCertHash(_tmpCertHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Both filters apply together: the category must match and detectTime must be strictly greater
  // than the argument. For example category "x" with time 500 returns the rows of "x" stamped 501
  // or later, newest first.
  @Override
  public List<ThreatAppData> selectThreatAppDataByCategoryAndTime(String category, long detectTime) {
    final String _sql = "SELECT * FROM tbl_threat_app_data WHERE category = ? AND detectTime > ? ORDER BY detectTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    // The time goes to placeholder 2, after the category, matching the order in the SQL.
    _statement.bindLong(_argIndex, detectTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final List<ThreatAppData> _result = new ArrayList<ThreatAppData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThreatAppData _item;
        _item = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final boolean _tmpInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInstalled);
        _tmpInstalled = _tmp != 0;
        _item.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _item.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_1 != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_2));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        _item.setCertHash(_tmpCertHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The flag is bound as 1 or 0; true returns rows stored with installed 1. There is no ORDER BY,
  // so rows come back in whatever order SQLite yields.
  @Override
  public List<ThreatAppData> selectThreatAppDataByInstalled(boolean installed) {
    final String _sql = "SELECT * FROM tbl_threat_app_data WHERE installed = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = installed ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final List<ThreatAppData> _result = new ArrayList<ThreatAppData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThreatAppData _item;
        _item = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        // The local names shift to _tmp_1 and onward here because _tmp already holds the bound
        // argument for this method.
        final boolean _tmpInstalled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInstalled);
        _tmpInstalled = _tmp_1 != 0;
        _item.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _item.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_2 != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_3));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        _item.setCertHash(_tmpCertHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Selects threat rows by the removeStatus flag, bound as 1 or 0; no ORDER BY, so the order is
  // whatever SQLite yields.
  @Override
  public List<ThreatAppData> selectThreatAppDataByRemoveStatus(boolean removeStatus) {
    final String _sql = "SELECT * FROM tbl_threat_app_data WHERE removeStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = removeStatus ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final List<ThreatAppData> _result = new ArrayList<ThreatAppData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ThreatAppData _item;
        _item = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final boolean _tmpInstalled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInstalled);
        _tmpInstalled = _tmp_1 != 0;
        _item.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _item.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _item.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _item.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _item.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_2 != 0;
        _item.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _item.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _item.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _item.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _item.setCertificate(_tmpCertificate);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfPermissions);
        _item.setPermissions(__converters.fromString(_tmp_3));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        _item.setCertHash(_tmpCertHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the threat row with this appId, or null when none exists; the appId is bound as a long
  // with no conversion.
  @Override
  public ThreatAppData selectThreatDataByAppId(long appId) {
    final String _sql = "SELECT * FROM tbl_threat_app_data WHERE appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appId");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfInstalled = _cursor.getColumnIndexOrThrow("installed");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
      final int _cursorIndexOfSeverity = _cursor.getColumnIndexOrThrow("severity");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfInstaller = _cursor.getColumnIndexOrThrow("installer");
      final int _cursorIndexOfInstalledTime = _cursor.getColumnIndexOrThrow("installedTime");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfRemoveStatus = _cursor.getColumnIndexOrThrow("removeStatus");
      final int _cursorIndexOfDetectTime = _cursor.getColumnIndexOrThrow("detectTime");
      final int _cursorIndexOfLastUsedTime = _cursor.getColumnIndexOrThrow("lastUsedTime");
      final int _cursorIndexOfUsageDuration = _cursor.getColumnIndexOrThrow("usageDuration");
      final int _cursorIndexOfCertificate = _cursor.getColumnIndexOrThrow("certificate");
      final int _cursorIndexOfPermissions = _cursor.getColumnIndexOrThrow("permissions");
      final int _cursorIndexOfCertHash = _cursor.getColumnIndexOrThrow("certHash");
      final ThreatAppData _result;
      // moveToFirst false means no row with this appId, and the method returns null instead of an
      // empty entity.
      if (_cursor.moveToFirst()) {
        _result = new ThreatAppData();
        final long _tmpAppId;
        _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final boolean _tmpInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInstalled);
        _tmpInstalled = _tmp != 0;
        _result.setInstalled(_tmpInstalled);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(_tmpPath);
        final String _tmpHash;
        _tmpHash = _cursor.getString(_cursorIndexOfHash);
        _result.setHash(_tmpHash);
        final String _tmpSeverity;
        _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
        _result.setSeverity(_tmpSeverity);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _result.setVersion(_tmpVersion);
        final String _tmpInstaller;
        _tmpInstaller = _cursor.getString(_cursorIndexOfInstaller);
        _result.setInstaller(_tmpInstaller);
        final long _tmpInstalledTime;
        _tmpInstalledTime = _cursor.getLong(_cursorIndexOfInstalledTime);
        _result.setInstalledTime(_tmpInstalledTime);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result.setAppName(_tmpAppName);
        final boolean _tmpRemoveStatus;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRemoveStatus);
        _tmpRemoveStatus = _tmp_1 != 0;
        _result.setRemoveStatus(_tmpRemoveStatus);
        final long _tmpDetectTime;
        _tmpDetectTime = _cursor.getLong(_cursorIndexOfDetectTime);
        _result.setDetectTime(_tmpDetectTime);
        final long _tmpLastUsedTime;
        _tmpLastUsedTime = _cursor.getLong(_cursorIndexOfLastUsedTime);
        _result.setLastUsedTime(_tmpLastUsedTime);
        final long _tmpUsageDuration;
        _tmpUsageDuration = _cursor.getLong(_cursorIndexOfUsageDuration);
        _result.setUsageDuration(_tmpUsageDuration);
        final String _tmpCertificate;
        _tmpCertificate = _cursor.getString(_cursorIndexOfCertificate);
        _result.setCertificate(_tmpCertificate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
        _result.setPermissions(__converters.fromString(_tmp_2));
        final String _tmpCertHash;
        _tmpCertHash = _cursor.getString(_cursorIndexOfCertHash);
        _result.setCertHash(_tmpCertHash);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all detection rows. COUNT(*) yields exactly one row even for an empty table, so column
  // 0 holds the count; the zero branch covers a cursor that has no row at all.
  @Override
  public int countSpoofing() {
    final String _sql = "SELECT COUNT(*) FROM tbl_spoofing";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all app-data rows in the same way as countSpoofing.
  @Override
  public int countSpoofingAppData() {
    final String _sql = "SELECT COUNT(*) FROM tbl_spoofing_appdata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts threat rows matching both category and the installed flag, which is bound as 1 or 0. A
  // null category is bound as NULL and matches nothing, so the result is 0.
  @Override
  public int countThreatAppDataCount(String category, boolean installed) {
    final String _sql = "SELECT COUNT(*) FROM tbl_threat_app_data WHERE category = ? AND installed = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = installed ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The single aggregate row is always present for COUNT(*), so this reads the count from
      // column 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
