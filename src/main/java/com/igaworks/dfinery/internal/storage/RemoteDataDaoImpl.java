package com.igaworks.dfinery.internal.storage;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.telsarix.database.entity.RemoteData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for tbl_remote; each method blocks until its database work completes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RemoteDataDaoImpl implements RemoteDataDao {
  public final RoomDatabase __db;

  public final EntityInsertAdapter<RemoteData> __insertAdapterOfRemoteData;

  public RemoteDataDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRemoteData = new EntityInsertAdapter<RemoteData>() {
      @Override
      protected void bind(final SQLiteStatement statement, final RemoteData entity) {
        statement.bindLong(1, entity.getDetectedTime());
        if (entity.getResult() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getResult());
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `tbl_remote` (`detectedtime`,`result`) VALUES (?,?)";
      }
    };
  }

  @Override
  public void insert(final RemoteData remoteData) {
    if (remoteData == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfRemoteData.insert(_connection, remoteData);
      return null;
    });
  }

  @Override
  public void deleteBefore(final long timeTo) {
    final String _sql = "DELETE FROM tbl_remote WHERE detectedtime < ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, timeTo);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clear() {
    final String _sql = "DELETE FROM tbl_remote";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public RemoteData getRemoteData() {
    // The latest row; null on an empty table.
    final String _sql = "SELECT * FROM tbl_remote ORDER BY detectedtime DESC LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<RemoteData> _rows = readRows(_stmt);
        return _rows.isEmpty() ? null : _rows.get(0);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<RemoteData> getBetween(final long startTime, final long endTime) {
    final String _sql = "SELECT * FROM tbl_remote WHERE detectedtime BETWEEN ? AND ? ORDER BY detectedtime DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, startTime);
        _stmt.bindLong(2, endTime);
        return readRows(_stmt);
      } finally {
        _stmt.close();
      }
    });
  }

  private static List<RemoteData> readRows(final SQLiteStatement _stmt) {
    final int _columnIndexOfDetectedTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detectedtime");
    final int _columnIndexOfResult = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "result");
    final List<RemoteData> _result = new ArrayList<RemoteData>();
    while (_stmt.step()) {
      final RemoteData _item = new RemoteData();
      _item.setDetectedTime(_stmt.getLong(_columnIndexOfDetectedTime));
      _item.setResult(_stmt.isNull(_columnIndexOfResult) ? null : _stmt.getText(_columnIndexOfResult));
      _result.add(_item);
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
