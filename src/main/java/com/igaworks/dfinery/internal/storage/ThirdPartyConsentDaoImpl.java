/*
 * Implements ThirdPartyConsentDao with Room against tbl_third_party_consent_data, whose rows carry
 * customerCode, agreeType, nameKr, nameEn, arsNumber, customerVersion and an integer clientType.
 * Writes go through two adapters built in the constructor. insertConsent adds rows and leaves
 * conflicting stored rows untouched, while saveConsent overwrites the row whose customerCode
 * matches, so a row must already exist before saveConsent can change it. The other queries prepare
 * their own statements, filter on customerCode or clientType, and map each row field by field.
 * Every call blocks in DBUtil.performBlocking and closes its statement in a finally block.
 */
package com.igaworks.dfinery.internal.storage;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.telsarix.database.entity.ThirdPartyConsentData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ThirdPartyConsentDaoImpl implements ThirdPartyConsentDao {
  public final RoomDatabase __db;

  // Adapter behind insertConsent; its SQL skips rows that conflict instead of overwriting them.
  public final EntityInsertAdapter<ThirdPartyConsentData> __insertAdapterOfThirdPartyConsentData;

  // Adapter behind saveConsent; it binds all seven columns and then customerCode again as the
  // WHERE key.
  public final EntityDeleteOrUpdateAdapter<ThirdPartyConsentData> __updateAdapterOfThirdPartyConsentData;

  public ThirdPartyConsentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Built once in the constructor and reused by every insertConsent call.
    this.__insertAdapterOfThirdPartyConsentData = new EntityInsertAdapter<ThirdPartyConsentData>() {
      @Override
      protected String createQuery() {
        // OR IGNORE: when the new row clashes with a stored row on a unique or primary key, SQLite
        // skips it without error and the stored row keeps its old values.
        return "INSERT OR IGNORE INTO `tbl_third_party_consent_data` (`customerCode`,`agreeType`,`nameKr`,`nameEn`,`arsNumber`,`customerVersion`,`clientType`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, ThirdPartyConsentData entity) {
        // Each nullable text field binds NULL when absent, so positions 1 to 6 always line up with
        // the column list; clientType at position 7 is a primitive and is bound directly.
        if (entity.getCustomerCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCustomerCode());
        }
        if (entity.getAgreeType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getAgreeType());
        }
        if (entity.getNameKr() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getNameKr());
        }
        if (entity.getNameEn() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getNameEn());
        }
        if (entity.getArsNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getArsNumber());
        }
        if (entity.getCustomerVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getCustomerVersion());
        }
        statement.bindLong(7, entity.getClientType());
      }
    };
    this.__updateAdapterOfThirdPartyConsentData = new EntityDeleteOrUpdateAdapter<ThirdPartyConsentData>() {
      @Override
      protected String createQuery() {
        // OR ABORT: a constraint clash aborts this statement and throws, instead of replacing or
        // skipping.
        return "UPDATE OR ABORT `tbl_third_party_consent_data` SET `customerCode` = ?,`agreeType` = ?,`nameKr` = ?,`nameEn` = ?,`arsNumber` = ?,`customerVersion` = ?,`clientType` = ? WHERE `customerCode` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, ThirdPartyConsentData entity) {
        if (entity.getCustomerCode() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCustomerCode());
        }
        if (entity.getAgreeType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getAgreeType());
        }
        if (entity.getNameKr() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getNameKr());
        }
        if (entity.getNameEn() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getNameEn());
        }
        if (entity.getArsNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getArsNumber());
        }
        if (entity.getCustomerVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getCustomerVersion());
        }
        statement.bindLong(7, entity.getClientType());
        // Position 8 is the WHERE key and reuses the entity's own customerCode. The update can
        // rewrite every other column but never moves a row to a new code, and a null customerCode
        // matches no row because NULL = NULL is never true.
        if (entity.getCustomerCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getCustomerCode());
        }
      }
    };
  }

  @Override
  public void saveConsent(final ThirdPartyConsentData consent) {
    // false, true asks for a writable connection inside a transaction, as in every write method
    // here.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs only the UPDATE. If no row has this customerCode, nothing is written and no
      // row is created, and no count reaches the caller.
      __updateAdapterOfThirdPartyConsentData.handle(_connection, consent);
      return null;
    });
  }

  @Override
  public long insertConsent(final ThirdPartyConsentData consent) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The long returned is whatever insertAndReturnId reports for this insert, passed back
      // unchanged.
      final long _result = __insertAdapterOfThirdPartyConsentData.insertAndReturnId(_connection, consent);
      return _result;
    });
  }

  @Override
  public void deleteConsent(final String customerCode) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Removes every row whose customerCode equals the argument. A null argument removes nothing,
      // and no count is reported.
      final String _sql = "DELETE FROM tbl_third_party_consent_data where customerCode = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (customerCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, customerCode);
        }
        // One step runs the whole DELETE; there is no result row to read.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int updateAgreeType(final String agreeType, final String customerCode) {
    // The value placeholder comes first and the key second, matching the parameter order
    // agreeType, customerCode. Swapped arguments at a call site would write the code into
    // agreeType.
    final String _sql = "UPDATE tbl_third_party_consent_data SET agreeType = ? WHERE customerCode = ?";
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (agreeType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, agreeType);
        }
        _argIndex = 2;
        if (customerCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, customerCode);
        }
        _stmt.step();
        // The change count is read on the same connection right after step, so it reflects this
        // UPDATE. For example, an unknown customerCode yields 0 and a match on one row yields 1.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public ThirdPartyConsentData findConsent(final String customerCode) {
    final String _sql = "SELECT * FROM tbl_third_party_consent_data WHERE customerCode = ?";
    // true, false asks for a read-only connection without a transaction, as in every query method
    // here.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (customerCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, customerCode);
        }
        // SELECT * gives no fixed column order, so each field's index is looked up by name once,
        // before stepping. A missing column throws here instead of filling a field with the wrong
        // value.
        final int _columnIndexOfCustomerCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerCode");
        final int _columnIndexOfAgreeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "agreeType");
        final int _columnIndexOfNameKr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameKr");
        final int _columnIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameEn");
        final int _columnIndexOfArsNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "arsNumber");
        final int _columnIndexOfCustomerVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerVersion");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final ThirdPartyConsentData _result;
        // Only the first returned row is mapped. With no match the method returns null, not an
        // empty object.
        if (_stmt.step()) {
          _result = new ThirdPartyConsentData();
          final String _tmpCustomerCode;
          // Each text column maps SQL NULL to Java null through isNull before getText, so absent
          // values stay null on the entity.
          if (_stmt.isNull(_columnIndexOfCustomerCode)) {
            _tmpCustomerCode = null;
          } else {
            _tmpCustomerCode = _stmt.getText(_columnIndexOfCustomerCode);
          }
          _result.setCustomerCode(_tmpCustomerCode);
          final String _tmpAgreeType;
          if (_stmt.isNull(_columnIndexOfAgreeType)) {
            _tmpAgreeType = null;
          } else {
            _tmpAgreeType = _stmt.getText(_columnIndexOfAgreeType);
          }
          _result.setAgreeType(_tmpAgreeType);
          final String _tmpNameKr;
          if (_stmt.isNull(_columnIndexOfNameKr)) {
            _tmpNameKr = null;
          } else {
            _tmpNameKr = _stmt.getText(_columnIndexOfNameKr);
          }
          _result.setNameKr(_tmpNameKr);
          final String _tmpNameEn;
          if (_stmt.isNull(_columnIndexOfNameEn)) {
            _tmpNameEn = null;
          } else {
            _tmpNameEn = _stmt.getText(_columnIndexOfNameEn);
          }
          _result.setNameEn(_tmpNameEn);
          final String _tmpArsNumber;
          if (_stmt.isNull(_columnIndexOfArsNumber)) {
            _tmpArsNumber = null;
          } else {
            _tmpArsNumber = _stmt.getText(_columnIndexOfArsNumber);
          }
          _result.setArsNumber(_tmpArsNumber);
          final String _tmpCustomerVersion;
          if (_stmt.isNull(_columnIndexOfCustomerVersion)) {
            _tmpCustomerVersion = null;
          } else {
            _tmpCustomerVersion = _stmt.getText(_columnIndexOfCustomerVersion);
          }
          _result.setCustomerVersion(_tmpCustomerVersion);
          // clientType is read as a long and narrowed to int by the cast; a stored value beyond
          // int range would wrap.
          _result.setClientType((int) (_stmt.getLong(_columnIndexOfClientType)));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public String findConsentValue(final String customerCode) {
    final String _sql = "SELECT agreeType FROM tbl_third_party_consent_data where customerCode = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (customerCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, customerCode);
        }
        final String _result;
        // A null result means either no matching row or a row whose agreeType is NULL; the return
        // value cannot tell these apart.
        if (_stmt.step()) {
          // Column 0 is the only selected column, agreeType.
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ThirdPartyConsentData> findAllConsents() {
    // Keeps only rows with clientType 3; the mapping below is the same as in findConsent, applied
    // to every returned row.
    final String _sql = "SELECT * FROM tbl_third_party_consent_data WHERE clientType = 3";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfCustomerCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerCode");
        final int _columnIndexOfAgreeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "agreeType");
        final int _columnIndexOfNameKr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameKr");
        final int _columnIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameEn");
        final int _columnIndexOfArsNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "arsNumber");
        final int _columnIndexOfCustomerVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerVersion");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        // The list is created before stepping, so with no match the method returns an empty list,
        // never null.
        final List<ThirdPartyConsentData> _result = new ArrayList<ThirdPartyConsentData>();
        // Each step moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          final ThirdPartyConsentData _item;
          _item = new ThirdPartyConsentData();
          final String _tmpCustomerCode;
          if (_stmt.isNull(_columnIndexOfCustomerCode)) {
            _tmpCustomerCode = null;
          } else {
            _tmpCustomerCode = _stmt.getText(_columnIndexOfCustomerCode);
          }
          _item.setCustomerCode(_tmpCustomerCode);
          final String _tmpAgreeType;
          if (_stmt.isNull(_columnIndexOfAgreeType)) {
            _tmpAgreeType = null;
          } else {
            _tmpAgreeType = _stmt.getText(_columnIndexOfAgreeType);
          }
          _item.setAgreeType(_tmpAgreeType);
          final String _tmpNameKr;
          if (_stmt.isNull(_columnIndexOfNameKr)) {
            _tmpNameKr = null;
          } else {
            _tmpNameKr = _stmt.getText(_columnIndexOfNameKr);
          }
          _item.setNameKr(_tmpNameKr);
          final String _tmpNameEn;
          if (_stmt.isNull(_columnIndexOfNameEn)) {
            _tmpNameEn = null;
          } else {
            _tmpNameEn = _stmt.getText(_columnIndexOfNameEn);
          }
          _item.setNameEn(_tmpNameEn);
          final String _tmpArsNumber;
          if (_stmt.isNull(_columnIndexOfArsNumber)) {
            _tmpArsNumber = null;
          } else {
            _tmpArsNumber = _stmt.getText(_columnIndexOfArsNumber);
          }
          _item.setArsNumber(_tmpArsNumber);
          final String _tmpCustomerVersion;
          if (_stmt.isNull(_columnIndexOfCustomerVersion)) {
            _tmpCustomerVersion = null;
          } else {
            _tmpCustomerVersion = _stmt.getText(_columnIndexOfCustomerVersion);
          }
          _item.setCustomerVersion(_tmpCustomerVersion);
          // Same int narrowing of clientType as in findConsent.
          _item.setClientType((int) (_stmt.getLong(_columnIndexOfClientType)));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ThirdPartyConsentData> findPendingConsents() {
    // Same mapping as findAllConsents, but it keeps only rows with clientType 4.
    final String _sql = "SELECT * FROM tbl_third_party_consent_data WHERE clientType = 4";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfCustomerCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerCode");
        final int _columnIndexOfAgreeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "agreeType");
        final int _columnIndexOfNameKr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameKr");
        final int _columnIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameEn");
        final int _columnIndexOfArsNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "arsNumber");
        final int _columnIndexOfCustomerVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerVersion");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final List<ThirdPartyConsentData> _result = new ArrayList<ThirdPartyConsentData>();
        while (_stmt.step()) {
          final ThirdPartyConsentData _item;
          _item = new ThirdPartyConsentData();
          final String _tmpCustomerCode;
          if (_stmt.isNull(_columnIndexOfCustomerCode)) {
            _tmpCustomerCode = null;
          } else {
            _tmpCustomerCode = _stmt.getText(_columnIndexOfCustomerCode);
          }
          _item.setCustomerCode(_tmpCustomerCode);
          final String _tmpAgreeType;
          if (_stmt.isNull(_columnIndexOfAgreeType)) {
            _tmpAgreeType = null;
          } else {
            _tmpAgreeType = _stmt.getText(_columnIndexOfAgreeType);
          }
          _item.setAgreeType(_tmpAgreeType);
          final String _tmpNameKr;
          if (_stmt.isNull(_columnIndexOfNameKr)) {
            _tmpNameKr = null;
          } else {
            _tmpNameKr = _stmt.getText(_columnIndexOfNameKr);
          }
          _item.setNameKr(_tmpNameKr);
          final String _tmpNameEn;
          if (_stmt.isNull(_columnIndexOfNameEn)) {
            _tmpNameEn = null;
          } else {
            _tmpNameEn = _stmt.getText(_columnIndexOfNameEn);
          }
          _item.setNameEn(_tmpNameEn);
          final String _tmpArsNumber;
          if (_stmt.isNull(_columnIndexOfArsNumber)) {
            _tmpArsNumber = null;
          } else {
            _tmpArsNumber = _stmt.getText(_columnIndexOfArsNumber);
          }
          _item.setArsNumber(_tmpArsNumber);
          final String _tmpCustomerVersion;
          if (_stmt.isNull(_columnIndexOfCustomerVersion)) {
            _tmpCustomerVersion = null;
          } else {
            _tmpCustomerVersion = _stmt.getText(_columnIndexOfCustomerVersion);
          }
          _item.setCustomerVersion(_tmpCustomerVersion);
          _item.setClientType((int) (_stmt.getLong(_columnIndexOfClientType)));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<ThirdPartyConsentData> findExpiredConsents() {
    // There is no WHERE clause, so every row of the table is returned, whatever its clientType.
    final String _sql = "SELECT * FROM tbl_third_party_consent_data";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfCustomerCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerCode");
        final int _columnIndexOfAgreeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "agreeType");
        final int _columnIndexOfNameKr = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameKr");
        final int _columnIndexOfNameEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nameEn");
        final int _columnIndexOfArsNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "arsNumber");
        final int _columnIndexOfCustomerVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customerVersion");
        final int _columnIndexOfClientType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clientType");
        final List<ThirdPartyConsentData> _result = new ArrayList<ThirdPartyConsentData>();
        // This loop walks the whole table, so its cost grows with every stored row.
        while (_stmt.step()) {
          final ThirdPartyConsentData _item;
          _item = new ThirdPartyConsentData();
          final String _tmpCustomerCode;
          if (_stmt.isNull(_columnIndexOfCustomerCode)) {
            _tmpCustomerCode = null;
          } else {
            _tmpCustomerCode = _stmt.getText(_columnIndexOfCustomerCode);
          }
          _item.setCustomerCode(_tmpCustomerCode);
          final String _tmpAgreeType;
          if (_stmt.isNull(_columnIndexOfAgreeType)) {
            _tmpAgreeType = null;
          } else {
            _tmpAgreeType = _stmt.getText(_columnIndexOfAgreeType);
          }
          _item.setAgreeType(_tmpAgreeType);
          final String _tmpNameKr;
          if (_stmt.isNull(_columnIndexOfNameKr)) {
            _tmpNameKr = null;
          } else {
            _tmpNameKr = _stmt.getText(_columnIndexOfNameKr);
          }
          _item.setNameKr(_tmpNameKr);
          final String _tmpNameEn;
          if (_stmt.isNull(_columnIndexOfNameEn)) {
            _tmpNameEn = null;
          } else {
            _tmpNameEn = _stmt.getText(_columnIndexOfNameEn);
          }
          _item.setNameEn(_tmpNameEn);
          final String _tmpArsNumber;
          if (_stmt.isNull(_columnIndexOfArsNumber)) {
            _tmpArsNumber = null;
          } else {
            _tmpArsNumber = _stmt.getText(_columnIndexOfArsNumber);
          }
          _item.setArsNumber(_tmpArsNumber);
          final String _tmpCustomerVersion;
          if (_stmt.isNull(_columnIndexOfCustomerVersion)) {
            _tmpCustomerVersion = null;
          } else {
            _tmpCustomerVersion = _stmt.getText(_columnIndexOfCustomerVersion);
          }
          _item.setCustomerVersion(_tmpCustomerVersion);
          _item.setClientType((int) (_stmt.getLong(_columnIndexOfClientType)));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<String> findConsentHistory() {
    // Lists the customerCode of every row in the order SQLite returns them; a NULL code becomes a
    // null element instead of being skipped.
    final String _sql = "SELECT customerCode FROM tbl_third_party_consent_data";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<String> findActiveConsents() {
    // Returns the agreeType of the same clientType 4 rows that findPendingConsents returns, one
    // entry per row. Duplicates are kept, and NULLs become null elements.
    final String _sql = "SELECT agreeType FROM tbl_third_party_consent_data WHERE clientType = 4";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        // An empty match gives an empty list, because the list exists before the first step.
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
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
