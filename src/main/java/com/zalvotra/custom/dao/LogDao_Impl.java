/*
 * Stores and reads Log rows through Room. It inserts a row, deletes rows by serverDetailsId or all
 * rows, and returns lists filtered by serverDetailsId (highest id first) or by exact date (lowest
 * id first), or every row. Each write runs in its own transaction on __db, and the transaction is
 * marked successful only after the statement returns, so an exception rolls it back. The two
 * delete statements are shared compiled statements that each call acquires, binds, runs and
 * releases. Each read acquires a pooled query, maps every cursor row field by field into a new
 * Log, and closes the cursor and releases the query in finally.
 */
package com.zalvotra.custom.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalvotra.custom.entities.Log;

import java.util.ArrayList;
import java.util.List;

public final class LogDao_Impl implements LogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Log> __insertionAdapterOfLog;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLogsForSpecifiedServerDetailsId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLog = new EntityInsertionAdapter<Log>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unset id lets an integer primary key column
        // take the next rowid. A nonzero id is inserted as given, and OR ABORT makes a clash fail
        // the statement with an exception.
        return "INSERT OR ABORT INTO `Log` (`id`,`serverDetailsId`,`date`,`errorMessage`,`elapsedTime`,`connectionStatus`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Log value) {
        // Bind positions 1 to 6 must follow the column order in createQuery. Nullable strings are
        // bound as NULL explicitly because bindString does not accept null.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.serverDetailsId);
        if (value.date == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.date);
        }
        if (value.errorMessage == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.errorMessage);
        }
        stmt.bindLong(5, value.elapsedTime);
        if (value.connectionStatus == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.connectionStatus);
        }
      }
    };
    // Created once and reused by every deleteLogsForSpecifiedServerDetailsId call. Its single
    // parameter is bound per call.
    this.__preparedStmtOfDeleteLogsForSpecifiedServerDetailsId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Log WHERE serverDetailsId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this removes every row in Log.
        final String _query = "DELETE FROM Log ";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Log log) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row. When the Log had id 0, this is the key SQLite assigned,
      // for example 42.
      long _result = __insertionAdapterOfLog.insertAndReturnId(log);
      // Reached only if the insert did not throw. Without it, endTransaction in finally rolls the
      // insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteLogsForSpecifiedServerDetailsId(final long serverDetailsId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared statement, or a fresh one while that is in use. It must be
    // paired with the release in finally, or later calls keep compiling new statements.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogsForSpecifiedServerDetailsId.acquire();
    int _argIndex = 1;
    // The statement is reused, so the argument is rebound on every call.
    _stmt.bindLong(_argIndex, serverDetailsId);
    __db.beginTransaction();
    try {
      // Result is the number of rows deleted, 0 when no log has that serverDetailsId.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the statement is free for the next caller.
      __preparedStmtOfDeleteLogsForSpecifiedServerDetailsId.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Count of all rows removed, 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Log> getByServerDetailsId(final int id) {
    // Newest first by id: stored ids 3, 7, 5 come back as 7, 5, 3.
    final String _sql = "SELECT * FROM Log WHERE serverDetailsId = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for binding.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as is rather than a copy, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServerDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDetailsId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfElapsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsedTime");
      final int _cursorIndexOfConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionStatus");
      // Pre-sized to the row count. No matches gives an empty list, never null.
      final List<Log> _result = new ArrayList<Log>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Log _item;
        _item = new Log();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.serverDetailsId = _cursor.getLong(_cursorIndexOfServerDetailsId);
        // getString yields null for a NULL column, so nullable fields come back as they were
        // stored.
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item.elapsedTime = _cursor.getLong(_cursorIndexOfElapsedTime);
        _item.connectionStatus = _cursor.getString(_cursorIndexOfConnectionStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool; it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public List<Log> getByDateString(final String date) {
    // Matches the date text exactly and returns rows in ascending id order.
    final String _sql = "SELECT * FROM Log WHERE date = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date is bound as NULL. Since date = NULL never holds in SQL, the query then returns
    // an empty list.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServerDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDetailsId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfElapsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsedTime");
      final int _cursorIndexOfConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionStatus");
      final List<Log> _result = new ArrayList<Log>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Log _item;
        _item = new Log();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.serverDetailsId = _cursor.getLong(_cursorIndexOfServerDetailsId);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item.elapsedTime = _cursor.getLong(_cursorIndexOfElapsedTime);
        _item.connectionStatus = _cursor.getString(_cursorIndexOfConnectionStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Log> getAll() {
    // No ORDER BY, so row order is whatever SQLite yields.
    final String _sql = "SELECT * FROM Log";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfServerDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDetailsId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfElapsedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "elapsedTime");
      final int _cursorIndexOfConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionStatus");
      final List<Log> _result = new ArrayList<Log>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Log _item;
        _item = new Log();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.serverDetailsId = _cursor.getLong(_cursorIndexOfServerDetailsId);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item.elapsedTime = _cursor.getLong(_cursorIndexOfElapsedTime);
        _item.connectionStatus = _cursor.getString(_cursorIndexOfConnectionStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query is released, as in the other reads.
      _statement.release();
    }
  }
}
