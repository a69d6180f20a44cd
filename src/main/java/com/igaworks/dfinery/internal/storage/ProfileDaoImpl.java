/*
 * Saves, looks up and rewrites profile records in tbl_profile, and every query keys on the client
 * column. The insert and update statements live in two adapters built once in the constructor, and
 * both bind the five entity fields in the same order. getProfile prepares its own SELECT and maps
 * at most one row back into a ProfileData. Each call blocks the calling thread through
 * DBUtil.performBlocking: writes run inside a transaction, and the read runs on a read-only
 * connection.
 */
package com.igaworks.dfinery.internal.storage;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.telsarix.database.entity.ProfileData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDaoImpl implements ProfileDao {
  // Database shared by all three operations; this class never opens or closes it.
  public final RoomDatabase __db;

  // Reused for every insert; it binds client, feature, version, customerCode and faviconUrl to
  // placeholders 1 to 5.
  public final EntityInsertAdapter<ProfileData> __insertAdapterOfProfileData;

  // Reused for every update; it binds the same five fields, then client once more for the WHERE
  // clause.
  public final EntityDeleteOrUpdateAdapter<ProfileData> __updateAdapterOfProfileData;

  public ProfileDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfProfileData = new EntityInsertAdapter<ProfileData>() {
      @Override
      protected void bind(final SQLiteStatement statement, final ProfileData entity) {
        if (entity.getClient() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getClient());
        }
        if (entity.getFeature() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFeature());
        }
        // version is bound with no null check, so every stored profile carries a number.
        statement.bindLong(3, entity.getVersion());
        if (entity.getCustomerCode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCustomerCode());
        }
        if (entity.getFaviconUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFaviconUrl());
        }
      }

      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts on a uniqueness constraint is deleted and replaced
        // by this one, so the insert does not fail on that conflict.
        return "INSERT OR REPLACE INTO `tbl_profile` (`client`,`feature`,`version`,`customerCode`,`faviconUrl`) VALUES (?,?,?,?,?)";
      }
    };
    this.__updateAdapterOfProfileData = new EntityDeleteOrUpdateAdapter<ProfileData>() {
      @Override
      protected void bind(final SQLiteStatement statement, final ProfileData entity) {
        if (entity.getClient() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getClient());
        }
        if (entity.getFeature() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFeature());
        }
        statement.bindLong(3, entity.getVersion());
        if (entity.getCustomerCode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCustomerCode());
        }
        if (entity.getFaviconUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFaviconUrl());
        }
        // Placeholder 6 repeats client so the row is found by its client value. A null client
        // binds NULL, which never matches under SQL equality, so nothing is updated.
        if (entity.getClient() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getClient());
        }
      }

      @Override
      protected String createQuery() {
        // With OR ABORT, a constraint conflict stops the statement and raises an exception instead
        // of changing rows.
        return "UPDATE OR ABORT `tbl_profile` SET `client` = ?,`feature` = ?,`version` = ?,`customerCode` = ?,`faviconUrl` = ? WHERE `client` = ?";
      }
    };
  }

  // Returns the row id that insertAndReturnId reports for the written row.
  @Override
  public long insert(final ProfileData profileData) {
    if (profileData == null) throw new NullPointerException();
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfProfileData.insertAndReturnId(_connection, profileData);
    });
  }

  // Returns the profile whose client matches, or null when none does. A null client binds NULL,
  // and because client=NULL is never true, the result is then always null.
  @Override
  public ProfileData getProfile(final String client) {
    final String _sql = "SELECT * FROM tbl_profile WHERE client=?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (client == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, client);
        }
        final int _columnIndexOfClient = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "client");
        final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
        final int _columnIndexOfVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "version");
        final int _columnIndexOfCustomerCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerCode");
        final int _columnIndexOfFaviconUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "faviconUrl");
        final ProfileData _result;
        // Only one step is taken, so when several rows match, only the first row SQLite returns is
        // mapped.
        if (_stmt.step()) {
          _result = new ProfileData();
          final String _tmpClient;
          if (_stmt.isNull(_columnIndexOfClient)) {
            _tmpClient = null;
          } else {
            _tmpClient = _stmt.getText(_columnIndexOfClient);
          }
          _result.setClient(_tmpClient);
          final String _tmpFeature;
          if (_stmt.isNull(_columnIndexOfFeature)) {
            _tmpFeature = null;
          } else {
            _tmpFeature = _stmt.getText(_columnIndexOfFeature);
          }
          _result.setFeature(_tmpFeature);
          final int _tmpVersion;
          // version is narrowed from long to int, so an out-of-range value keeps only its low 32
          // bits.
          _tmpVersion = (int) (_stmt.getLong(_columnIndexOfVersion));
          _result.setVersion(_tmpVersion);
          final String _tmpCustomerCode;
          if (_stmt.isNull(_columnIndexOfCustomerCode)) {
            _tmpCustomerCode = null;
          } else {
            _tmpCustomerCode = _stmt.getText(_columnIndexOfCustomerCode);
          }
          _result.setCustomerCode(_tmpCustomerCode);
          final String _tmpFaviconUrl;
          if (_stmt.isNull(_columnIndexOfFaviconUrl)) {
            _tmpFaviconUrl = null;
          } else {
            _tmpFaviconUrl = _stmt.getText(_columnIndexOfFaviconUrl);
          }
          _result.setFaviconUrl(_tmpFaviconUrl);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns the number of rows the UPDATE changed, as reported by handle, so 0 means no row had
  // that client.
  @Override
  public int update(final ProfileData profileData) {
    if (profileData == null) throw new NullPointerException();
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __updateAdapterOfProfileData.handle(_connection, profileData);
    });
  }

  // Reports that no type converter class is needed; the returned list is empty and unmodifiable.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
