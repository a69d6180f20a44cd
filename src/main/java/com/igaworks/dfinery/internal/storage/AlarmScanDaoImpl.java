/*
 * Stores and reads alarm scan records in tbl_alarm_data through the Room database passed to the
 * constructor. Inserts go through an adapter built once in the constructor, and deletes use a
 * prepared DELETE. Each read prepares a SELECT, binds its time bounds and maps every row, column
 * by column, into a new AlarmScanData. Every operation runs synchronously on the calling thread
 * through DBUtil.performBlocking. Time arguments are compared directly against detectedTime, so
 * they must use the same unit as the stored values.
 */
package com.igaworks.dfinery.internal.storage;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.telsarix.database.entity.AlarmScanData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmScanDaoImpl implements AlarmScanDao {
  // Database whose connections every method borrows; this class neither opens nor closes it.
  public final RoomDatabase __db;

  // Built once and reused for every insert; it binds the nine entity fields to the nine
  // placeholders in column order.
  public final EntityInsertAdapter<AlarmScanData> __insertAdapterOfAlarmScanData;

  public AlarmScanDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfAlarmScanData = new EntityInsertAdapter<AlarmScanData>() {
      @Override
      protected void bind(final SQLiteStatement statement, final AlarmScanData entity) {
        // A null id is written as SQL NULL, because getId yields a nullable Long that cannot be
        // passed to bindLong as null.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        // detectedTime and the four int fields are bound without null checks, so they always carry
        // a number.
        statement.bindLong(2, entity.getDetectedTime());
        if (entity.getPackageName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPackageName());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTitle());
        }
        if (entity.getContents() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getContents());
        }
        statement.bindLong(6, entity.getAlarmType());
        statement.bindLong(7, entity.getCategory());
        statement.bindLong(8, entity.getLevel());
        statement.bindLong(9, entity.getDetectType());
      }

      @Override
      protected String createQuery() {
        // With OR ABORT, any constraint conflict stops the statement and raises an exception
        // instead of overwriting a stored row.
        return "INSERT OR ABORT INTO `tbl_alarm_data` (`id`,`detectedTime`,`packageName`,`title`,`contents`,`alarmType`,`category`,`level`,`detectType`) VALUES (?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  // Returns alarms whose detectedTime lies in the closed range. For startTime 100 and endTime 200,
  // rows at 100 and at 200 are both included. If startTime exceeds endTime, the list is empty.
  // There is no ORDER BY, so the row order is whatever SQLite yields.
  @Override
  public List<AlarmScanData> getAlarmsBetween(final long startTime, final long endTime) {
    final String _sql = "SELECT * FROM tbl_alarm_data WHERE detectedTime BETWEEN ? AND ?";
    // Runs on a read-only connection with no transaction and blocks until the lambda returns its
    // list.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endTime);
        // Column positions are looked up by name once, before stepping, and a missing column
        // throws here instead of a wrong field being read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfDetectedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectedTime");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContents = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contents");
        final int _columnIndexOfAlarmType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alarmType");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfDetectType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectType");
        // The list stays empty, never null, when no row matches.
        final List<AlarmScanData> _result = new ArrayList<AlarmScanData>();
        while (_stmt.step()) {
          final AlarmScanData _item;
          _item = new AlarmScanData();
          final Long _tmpId;
          // id is checked for NULL first because getLong reads a NULL column as 0, which could not
          // be told apart from a real id of 0.
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final long _tmpDetectedTime;
          _tmpDetectedTime = _stmt.getLong(_columnIndexOfDetectedTime);
          _item.setDetectedTime(_tmpDetectedTime);
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          _item.setPackageName(_tmpPackageName);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContents;
          if (_stmt.isNull(_columnIndexOfContents)) {
            _tmpContents = null;
          } else {
            _tmpContents = _stmt.getText(_columnIndexOfContents);
          }
          _item.setContents(_tmpContents);
          final int _tmpAlarmType;
          // Integer columns are read as long and narrowed to int, so an out-of-range value keeps
          // only its low 32 bits; 4294967301 becomes 5.
          _tmpAlarmType = (int) (_stmt.getLong(_columnIndexOfAlarmType));
          _item.setAlarmType(_tmpAlarmType);
          final int _tmpCategory;
          _tmpCategory = (int) (_stmt.getLong(_columnIndexOfCategory));
          _item.setCategory(_tmpCategory);
          final int _tmpLevel;
          _tmpLevel = (int) (_stmt.getLong(_columnIndexOfLevel));
          _item.setLevel(_tmpLevel);
          final int _tmpDetectType;
          _tmpDetectType = (int) (_stmt.getLong(_columnIndexOfDetectType));
          _item.setDetectType(_tmpDetectType);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // the mapping throws.
        _stmt.close();
      }
    });
  }

  // Removes alarms strictly older than timeTo, so a row whose detectedTime equals timeTo is kept.
  // The delete runs in a write transaction, so it either completes or is rolled back.
  @Override
  public void deleteBefore(final long timeTo) {
    final String _sql = "DELETE FROM tbl_alarm_data WHERE detectedTime < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timeTo);
        // A DELETE yields no rows, so a single step executes it and its return value is not
        // needed.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void insert(final AlarmScanData alarmScanData) {
    // A null record fails fast here, before any connection is taken.
    if (alarmScanData == null) throw new NullPointerException();
    // Runs the adapter's prepared INSERT on a writable connection inside a transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfAlarmScanData.insert(_connection, alarmScanData);
      return null;
    });
  }

  // Returns alarms strictly newer than time, newest first. For time 100, a row at 100 is left out,
  // while rows at 150 and 120 come back in that order. Rows are mapped the same way as in
  // getAlarmsBetween.
  @Override
  public List<AlarmScanData> getAlarmsAfter(final long time) {
    final String _sql = "SELECT * FROM tbl_alarm_data WHERE detectedTime > ? ORDER BY detectedTime desc";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfDetectedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectedTime");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContents = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contents");
        final int _columnIndexOfAlarmType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alarmType");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfDetectType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectType");
        final List<AlarmScanData> _result = new ArrayList<AlarmScanData>();
        while (_stmt.step()) {
          final AlarmScanData _item;
          _item = new AlarmScanData();
          final Long _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final long _tmpDetectedTime;
          _tmpDetectedTime = _stmt.getLong(_columnIndexOfDetectedTime);
          _item.setDetectedTime(_tmpDetectedTime);
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          _item.setPackageName(_tmpPackageName);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContents;
          if (_stmt.isNull(_columnIndexOfContents)) {
            _tmpContents = null;
          } else {
            _tmpContents = _stmt.getText(_columnIndexOfContents);
          }
          _item.setContents(_tmpContents);
          final int _tmpAlarmType;
          _tmpAlarmType = (int) (_stmt.getLong(_columnIndexOfAlarmType));
          _item.setAlarmType(_tmpAlarmType);
          final int _tmpCategory;
          _tmpCategory = (int) (_stmt.getLong(_columnIndexOfCategory));
          _item.setCategory(_tmpCategory);
          final int _tmpLevel;
          _tmpLevel = (int) (_stmt.getLong(_columnIndexOfLevel));
          _item.setLevel(_tmpLevel);
          final int _tmpDetectType;
          _tmpDetectType = (int) (_stmt.getLong(_columnIndexOfDetectType));
          _item.setDetectType(_tmpDetectType);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reports that none of these queries needs a type converter class; the returned list is empty
  // and cannot be modified.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
