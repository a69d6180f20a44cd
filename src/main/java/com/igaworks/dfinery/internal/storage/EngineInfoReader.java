/*
 * Implements AuthDao with Room against table tbl_auth, whose rows hold a license, a package name
 * and an expiry number. The constructor builds the SQL adapters once. insert writes through the
 * insert adapter, while the lookup and the delete prepare their own statements. Every method runs
 * through DBUtil.performBlocking, which holds the calling thread until the database work ends, and
 * each prepared statement is closed in a finally block.
 */
package com.igaworks.dfinery.internal.storage;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.telsarix.database.entity.AuthData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EngineInfoReader implements AuthDao {
  // Database passed in by the caller; every query in this class runs on connections it supplies.
  public final RoomDatabase __db;

  public final EntityInsertAdapter<AuthData> __insertAdapterOfAuthData;

  public final EntityDeleteOrUpdateAdapter<AuthData> __updateAdapterOfAuthData;

  public EngineInfoReader(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfAuthData = new EntityInsertAdapter<AuthData>() {
      @Override
      protected String createQuery() {
        // OR REPLACE means a new row that clashes with a stored row on a unique or primary key
        // deletes that row first, so two inserts for the same key leave the later values.
        return "INSERT OR REPLACE INTO `tbl_auth` (`license`,`pkgname`,`expired`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, AuthData entity) {
        if (entity.getLicense() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getLicense());
        }
        if (entity.getPkgName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getPkgName());
        }
        // Expiry is a primitive long, so it is always bound and is never NULL.
        statement.bindLong(3, entity.getExpireTime());
      }
    };
    this.__updateAdapterOfAuthData = new EntityDeleteOrUpdateAdapter<AuthData>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `tbl_auth` SET `license` = ?,`pkgname` = ?,`expired` = ? WHERE `license` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, AuthData entity) {
        if (entity.getLicense() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getLicense());
        }
        if (entity.getPkgName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getPkgName());
        }
        statement.bindLong(3, entity.getExpireTime());
        if (entity.getLicense() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getLicense());
        }
      }
    };
  }

  @Override
  public void insert(final AuthData data) {
    // The arguments false, true ask for a writable connection inside a transaction, so the insert
    // either fully lands or is rolled back.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfAuthData.insert(_connection, data);
      return null;
    });
  }

  @Override
  public long getExpiredByLicense(final String licenseKey) {
    // SQLite column names are case-insensitive, so LICENSE matches the license column.
    final String _sql = "SELECT expired FROM tbl_auth WHERE LICENSE = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null key binds NULL, and NULL = NULL is never true in SQL, so a null key finds no row
        // and the method returns 0.
        if (licenseKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, licenseKey);
        }
        final long _result;
        // Only the first matching row is read. With no row the result is 0L, the same value a
        // stored expiry of 0 would give, so callers cannot tell the two apart.
        if (_stmt.step()) {
          _result = _stmt.getLong(0);
        } else {
          _result = 0L;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByLicense(final String licenseKey) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM tbl_auth WHERE LICENSE = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (licenseKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, licenseKey);
        }
        // One step runs the DELETE. No count of removed rows is read, so deleting a license that
        // is not stored does nothing and raises no error.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
