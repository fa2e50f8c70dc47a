/*
 * Stores, changes, deletes and reads ServerDetails rows in a Room SQLite database, and loads each
 * server together with its Log rows. Each write method wraps a compiled statement in a transaction
 * that commits only when setTransactionSuccessful is reached, so an exception rolls the whole call
 * back. Reads build a RoomSQLiteQuery, look up the cursor's column indexes by name, copy each row
 * onto the entity's public fields, and close the cursor and release the query in finally.
 * getServerDetailsWithLogs reads the server cursor twice inside one transaction. The first pass
 * collects the ids, the private helper then fills a log list per id from the Log table in batches,
 * and the second pass pairs each server with its list.
 */
package com.zalvotra.custom.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalvotra.custom.entities.Log;
import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.entities.ServerDetailsWithLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method runs assertNotSuspendingTransaction before touching the database, so a
 * blocking call made from inside a suspending transaction fails fast instead of using the wrong
 * connection.
 */
public final class ServerDetailsDao_Impl implements ServerDetailsDao {
  /**
   * Database that every statement here runs against; its beginTransaction,
   * setTransactionSuccessful and endTransaction calls give each method its all-or-nothing
   * behaviour.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT once and binds one entity per execution; insert and insertAll share it.
   */
  private final EntityInsertionAdapter<ServerDetails> __insertionAdapterOfServerDetails;

  /**
   * Compiles the UPDATE once and binds one entity per execution; update and updateServerDetails
   * share it.
   */
  private final EntityDeletionOrUpdateAdapter<ServerDetails> __updateAdapterOfServerDetails;

  /**
   * acquire hands out a compiled DELETE statement and release hands it back, so every acquire must
   * be paired with a release, as deleteServer does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteServer;

  public ServerDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerDetails = new EntityInsertionAdapter<ServerDetails>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, which skips setTransactionSuccessful in the
        // caller. nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id is still 0
        // gets its key from the database, for example id 0 is written as NULL while id 7 is
        // written as 7.
        return "INSERT OR ABORT INTO `ServerDetails` (`id`,`type`,`serverDisplayName`,`ipOrUrl`,`creationDate`,`lastConnectionStatus`,`previousConnectionStatus`,`httpMethod`,`httpProtocol`,`acceptedHttpCodes`,`serverPort`,`pingTTL`,`pingPacketSize`,`lastUpdate`,`lastConnectionStatusMessage`,`lastMonitoringId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerDetails value) {
        // Parameter indexes must follow the column list in the query, from 1 for id to 16 for
        // lastMonitoringId. Each object field is bound as NULL when it is null, because bindString
        // does not accept null.
        stmt.bindLong(1, value.id);
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.serverDisplayName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.serverDisplayName);
        }
        if (value.ipOrUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ipOrUrl);
        }
        if (value.creationDate == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.creationDate);
        }
        if (value.lastConnectionStatus == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.lastConnectionStatus);
        }
        if (value.previousConnectionStatus == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.previousConnectionStatus);
        }
        if (value.httpMethod == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.httpMethod);
        }
        if (value.httpProtocol == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.httpProtocol);
        }
        if (value.acceptedHttpCodes == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.acceptedHttpCodes);
        }
        // serverPort, pingTTL and pingPacketSize are bound as longs with no null check; the read
        // methods bring them back with getInt.
        stmt.bindLong(11, value.serverPort);
        stmt.bindLong(12, value.pingTTL);
        stmt.bindLong(13, value.pingPacketSize);
        if (value.lastUpdate == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.lastUpdate);
        }
        if (value.lastConnectionStatusMessage == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.lastConnectionStatusMessage);
        }
        if (value.lastMonitoringId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.lastMonitoringId);
        }
      }
    };
    this.__updateAdapterOfServerDetails = new EntityDeletionOrUpdateAdapter<ServerDetails>(__db) {
      @Override
      public String createQuery() {
        // Every column is written, id included, and the row is chosen by the same entity's id
        // through the 17th placeholder. Unlike the insert, there is no nullif here, so an id of 0
        // is matched literally, and an id with no row changes nothing and raises no error.
        return "UPDATE OR ABORT `ServerDetails` SET `id` = ?,`type` = ?,`serverDisplayName` = ?,`ipOrUrl` = ?,`creationDate` = ?,`lastConnectionStatus` = ?,`previousConnectionStatus` = ?,`httpMethod` = ?,`httpProtocol` = ?,`acceptedHttpCodes` = ?,`serverPort` = ?,`pingTTL` = ?,`pingPacketSize` = ?,`lastUpdate` = ?,`lastConnectionStatusMessage` = ?,`lastMonitoringId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerDetails value) {
        // Indexes 1 to 16 repeat the insert's binding order exactly; moving a column in the SET
        // list means moving its bind index here too.
        stmt.bindLong(1, value.id);
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.serverDisplayName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.serverDisplayName);
        }
        if (value.ipOrUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ipOrUrl);
        }
        if (value.creationDate == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.creationDate);
        }
        if (value.lastConnectionStatus == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.lastConnectionStatus);
        }
        if (value.previousConnectionStatus == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.previousConnectionStatus);
        }
        if (value.httpMethod == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.httpMethod);
        }
        if (value.httpProtocol == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.httpProtocol);
        }
        if (value.acceptedHttpCodes == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.acceptedHttpCodes);
        }
        stmt.bindLong(11, value.serverPort);
        stmt.bindLong(12, value.pingTTL);
        stmt.bindLong(13, value.pingPacketSize);
        if (value.lastUpdate == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.lastUpdate);
        }
        if (value.lastConnectionStatusMessage == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.lastConnectionStatusMessage);
        }
        if (value.lastMonitoringId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.lastMonitoringId);
        }
        // The WHERE key is bound from value.id as well, so the SET id = ? writes the same value
        // back and the key itself is never changed by this update.
        stmt.bindLong(17, value.id);
      }
    };
    this.__preparedStmtOfDeleteServer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Single placeholder bound to the server id by deleteServer.
        final String _query = "DELETE FROM ServerDetails WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ServerDetails... serverDetails) {
    __db.assertNotSuspendingTransaction();
    // If insert throws for any element, for example the second of three conflicts,
    // setTransactionSuccessful is never reached and endTransaction rolls back, so none of the
    // three are kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfServerDetails.insert(serverDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final ServerDetails serverDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives back the rowid of the new row, which is the generated id when the
      // entity's id was 0. Returning inside try is safe for the commit, because finally still runs
      // endTransaction after success has been flagged.
      long _result = __insertionAdapterOfServerDetails.insertAndReturnId(serverDetails);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateServerDetails(final ServerDetails... serverDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity; its affected-row total is discarded, so
      // callers cannot tell whether any row matched.
      __updateAdapterOfServerDetails.handleMultiple(serverDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ServerDetails serverDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count returned by handle is dropped as well, so updating an entity whose id has no row
      // silently does nothing.
      __updateAdapterOfServerDetails.handle(serverDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteServer(final long serverDetailsId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and it is released only
    // after endTransaction, in the finally block, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteServer.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverDetailsId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is 0 when no row has that
      // id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteServer.release(_stmt);
    }
  }

  @Override
  public List<ServerDetails> getAll() {
    // SQLite table names are case-insensitive, so the lowercase serverdetails names the same table
    // the write queries use.
    final String _sql = "SELECT * FROM serverdetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once before the loop. The OrThrow variant throws when a column is
      // missing from the table, so a schema without one of these columns fails here rather than
      // returning half-filled objects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfServerDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDisplayName");
      final int _cursorIndexOfIpOrUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ipOrUrl");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creationDate");
      final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
      final int _cursorIndexOfPreviousConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "previousConnectionStatus");
      final int _cursorIndexOfHttpMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "httpMethod");
      final int _cursorIndexOfHttpProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "httpProtocol");
      final int _cursorIndexOfAcceptedHttpCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedHttpCodes");
      final int _cursorIndexOfServerPort = CursorUtil.getColumnIndexOrThrow(_cursor, "serverPort");
      final int _cursorIndexOfPingTTL = CursorUtil.getColumnIndexOrThrow(_cursor, "pingTTL");
      final int _cursorIndexOfPingPacketSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pingPacketSize");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final int _cursorIndexOfLastConnectionStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatusMessage");
      final int _cursorIndexOfLastMonitoringId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMonitoringId");
      // Pre-sizing with getCount avoids regrowth; an empty table yields an empty list, never null.
      final List<ServerDetails> _result = new ArrayList<ServerDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServerDetails _item;
        _item = new ServerDetails();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.serverDisplayName = _cursor.getString(_cursorIndexOfServerDisplayName);
        _item.ipOrUrl = _cursor.getString(_cursorIndexOfIpOrUrl);
        _item.creationDate = _cursor.getString(_cursorIndexOfCreationDate);
        _item.lastConnectionStatus = _cursor.getString(_cursorIndexOfLastConnectionStatus);
        _item.previousConnectionStatus = _cursor.getString(_cursorIndexOfPreviousConnectionStatus);
        _item.httpMethod = _cursor.getString(_cursorIndexOfHttpMethod);
        _item.httpProtocol = _cursor.getString(_cursorIndexOfHttpProtocol);
        _item.acceptedHttpCodes = _cursor.getString(_cursorIndexOfAcceptedHttpCodes);
        // For a NULL cell, getInt yields 0 and getString yields null, so integer fields never
        // carry null from the database.
        _item.serverPort = _cursor.getInt(_cursorIndexOfServerPort);
        _item.pingTTL = _cursor.getInt(_cursorIndexOfPingTTL);
        _item.pingPacketSize = _cursor.getInt(_cursorIndexOfPingPacketSize);
        _item.lastUpdate = _cursor.getString(_cursorIndexOfLastUpdate);
        _item.lastConnectionStatusMessage = _cursor.getString(_cursorIndexOfLastConnectionStatusMessage);
        _item.lastMonitoringId = _cursor.getString(_cursorIndexOfLastMonitoringId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query returns the query object to the shared
      // pool for reuse; both run even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ServerDetails getById(final long id) {
    final String _sql = "SELECT * FROM serverdetails WHERE id = ?";
    // One argument slot, filled with the id at index 1 before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfServerDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDisplayName");
      final int _cursorIndexOfIpOrUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ipOrUrl");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creationDate");
      final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
      final int _cursorIndexOfPreviousConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "previousConnectionStatus");
      final int _cursorIndexOfHttpMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "httpMethod");
      final int _cursorIndexOfHttpProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "httpProtocol");
      final int _cursorIndexOfAcceptedHttpCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedHttpCodes");
      final int _cursorIndexOfServerPort = CursorUtil.getColumnIndexOrThrow(_cursor, "serverPort");
      final int _cursorIndexOfPingTTL = CursorUtil.getColumnIndexOrThrow(_cursor, "pingTTL");
      final int _cursorIndexOfPingPacketSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pingPacketSize");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final int _cursorIndexOfLastConnectionStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatusMessage");
      final int _cursorIndexOfLastMonitoringId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMonitoringId");
      final ServerDetails _result;
      // Only the first row is used; with no matching row the method returns null, so callers must
      // check for it.
      if(_cursor.moveToFirst()) {
        _result = new ServerDetails();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.type = _cursor.getString(_cursorIndexOfType);
        _result.serverDisplayName = _cursor.getString(_cursorIndexOfServerDisplayName);
        _result.ipOrUrl = _cursor.getString(_cursorIndexOfIpOrUrl);
        _result.creationDate = _cursor.getString(_cursorIndexOfCreationDate);
        _result.lastConnectionStatus = _cursor.getString(_cursorIndexOfLastConnectionStatus);
        _result.previousConnectionStatus = _cursor.getString(_cursorIndexOfPreviousConnectionStatus);
        _result.httpMethod = _cursor.getString(_cursorIndexOfHttpMethod);
        _result.httpProtocol = _cursor.getString(_cursorIndexOfHttpProtocol);
        _result.acceptedHttpCodes = _cursor.getString(_cursorIndexOfAcceptedHttpCodes);
        _result.serverPort = _cursor.getInt(_cursorIndexOfServerPort);
        _result.pingTTL = _cursor.getInt(_cursorIndexOfPingTTL);
        _result.pingPacketSize = _cursor.getInt(_cursorIndexOfPingPacketSize);
        _result.lastUpdate = _cursor.getString(_cursorIndexOfLastUpdate);
        _result.lastConnectionStatusMessage = _cursor.getString(_cursorIndexOfLastConnectionStatusMessage);
        _result.lastMonitoringId = _cursor.getString(_cursorIndexOfLastMonitoringId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM serverdetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the value comes from column 0 of that row; the
      // 0 branch only applies to an empty cursor.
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

  @Override
  public List<ServerDetailsWithLogs> getServerDetailsWithLogs() {
    final String _sql = "SELECT * FROM ServerDetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The server read and the Log read run in one transaction, so the logs attached come from the
    // same database state as the server rows.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfServerDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDisplayName");
        final int _cursorIndexOfIpOrUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ipOrUrl");
        final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creationDate");
        final int _cursorIndexOfLastConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatus");
        final int _cursorIndexOfPreviousConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "previousConnectionStatus");
        final int _cursorIndexOfHttpMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "httpMethod");
        final int _cursorIndexOfHttpProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "httpProtocol");
        final int _cursorIndexOfAcceptedHttpCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedHttpCodes");
        final int _cursorIndexOfServerPort = CursorUtil.getColumnIndexOrThrow(_cursor, "serverPort");
        final int _cursorIndexOfPingTTL = CursorUtil.getColumnIndexOrThrow(_cursor, "pingTTL");
        final int _cursorIndexOfPingPacketSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pingPacketSize");
        final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
        final int _cursorIndexOfLastConnectionStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectionStatusMessage");
        final int _cursorIndexOfLastMonitoringId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMonitoringId");
        // Maps each server id to the list that will receive its logs; the lists created here are
        // the same objects handed out in the result.
        final LongSparseArray<ArrayList<Log>> _collectionLogs = new LongSparseArray<ArrayList<Log>>();
        // First pass: each non-null id becomes a key with an empty list, and a repeated id reuses
        // the list already stored.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<Log> _tmpLogsCollection = _collectionLogs.get(_tmpKey);
            if (_tmpLogsCollection == null) {
              _tmpLogsCollection = new ArrayList<Log>();
              _collectionLogs.put(_tmpKey, _tmpLogsCollection);
            }
          }
        }
        // Rewinds to before the first row so the second pass's moveToNext starts again at row 0.
        _cursor.moveToPosition(-1);
        // Fills the lists inside _collectionLogs in place; no new map is returned.
        __fetchRelationshiplogAsjavaUtilArrayList(_collectionLogs);
        final List<ServerDetailsWithLogs> _result = new ArrayList<ServerDetailsWithLogs>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ServerDetails _tmpServerDetails;
          // A ServerDetails is built unless every column of the row is NULL, in which case
          // serverDetails is left null.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfServerDisplayName) && _cursor.isNull(_cursorIndexOfIpOrUrl) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfLastConnectionStatus) && _cursor.isNull(_cursorIndexOfPreviousConnectionStatus) && _cursor.isNull(_cursorIndexOfHttpMethod) && _cursor.isNull(_cursorIndexOfHttpProtocol) && _cursor.isNull(_cursorIndexOfAcceptedHttpCodes) && _cursor.isNull(_cursorIndexOfServerPort) && _cursor.isNull(_cursorIndexOfPingTTL) && _cursor.isNull(_cursorIndexOfPingPacketSize) && _cursor.isNull(_cursorIndexOfLastUpdate) && _cursor.isNull(_cursorIndexOfLastConnectionStatusMessage) && _cursor.isNull(_cursorIndexOfLastMonitoringId))) {
            _tmpServerDetails = new ServerDetails();
            _tmpServerDetails.id = _cursor.getLong(_cursorIndexOfId);
            _tmpServerDetails.type = _cursor.getString(_cursorIndexOfType);
            _tmpServerDetails.serverDisplayName = _cursor.getString(_cursorIndexOfServerDisplayName);
            _tmpServerDetails.ipOrUrl = _cursor.getString(_cursorIndexOfIpOrUrl);
            _tmpServerDetails.creationDate = _cursor.getString(_cursorIndexOfCreationDate);
            _tmpServerDetails.lastConnectionStatus = _cursor.getString(_cursorIndexOfLastConnectionStatus);
            _tmpServerDetails.previousConnectionStatus = _cursor.getString(_cursorIndexOfPreviousConnectionStatus);
            _tmpServerDetails.httpMethod = _cursor.getString(_cursorIndexOfHttpMethod);
            _tmpServerDetails.httpProtocol = _cursor.getString(_cursorIndexOfHttpProtocol);
            _tmpServerDetails.acceptedHttpCodes = _cursor.getString(_cursorIndexOfAcceptedHttpCodes);
            _tmpServerDetails.serverPort = _cursor.getInt(_cursorIndexOfServerPort);
            _tmpServerDetails.pingTTL = _cursor.getInt(_cursorIndexOfPingTTL);
            _tmpServerDetails.pingPacketSize = _cursor.getInt(_cursorIndexOfPingPacketSize);
            _tmpServerDetails.lastUpdate = _cursor.getString(_cursorIndexOfLastUpdate);
            _tmpServerDetails.lastConnectionStatusMessage = _cursor.getString(_cursorIndexOfLastConnectionStatusMessage);
            _tmpServerDetails.lastMonitoringId = _cursor.getString(_cursorIndexOfLastMonitoringId);
          }  else  {
            _tmpServerDetails = null;
          }
          ArrayList<Log> _tmpLogsCollection_1 = null;
          // Logs are looked up by the row's id. A server with no Log rows still gets the empty
          // list made in the first pass, and a NULL id gets a fresh empty list, so logs is never
          // null.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpLogsCollection_1 = _collectionLogs.get(_tmpKey_1);
          }
          if (_tmpLogsCollection_1 == null) {
            _tmpLogsCollection_1 = new ArrayList<Log>();
          }
          final ServerDetailsWithLogs _item;
          _item = new ServerDetailsWithLogs();
          _item.serverDetails = _tmpServerDetails;
          _item.logs = _tmpLogsCollection_1;
          _result.add(_item);
        }
        // The transaction only read data, but it is marked successful so that endTransaction ends
        // it normally.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Appends Log rows to the list stored under each matching serverDetailsId key. The lists are
   * mutated in place, so results reach whoever holds the same list objects.
   */
  private void __fetchRelationshiplogAsjavaUtilArrayList(
      final LongSparseArray<ArrayList<Log>> _map) {
    // An empty map issues no query at all.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so split over multiple queries
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Copies keys into sub-maps of at most MAX_BIND_PARAMETER_CNT entries and recurses on each.
      // The sub-maps hold the caller's own ArrayList objects, so logs added through them land in
      // the caller's map. With a limit L and 2L+5 keys, the recursion runs on L, on L, and then on
      // the 5 left over.
      LongSparseArray<ArrayList<Log>> _tmpInnerMap = new LongSparseArray<ArrayList<Log>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiplogAsjavaUtilArrayList(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Log>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the final partial batch; when the key count is an exact multiple of the limit,
      // _tmpIndex is 0 here and nothing is repeated.
      if (_tmpIndex > 0) {
        __fetchRelationshiplogAsjavaUtilArrayList(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects every Log column for rows whose serverDetailsId is one of the keys in this batch.
    _stringBuilder.append("SELECT `id`,`serverDetailsId`,`date`,`errorMessage`,`elapsedTime`,`connectionStatus` FROM `Log` WHERE `serverDetailsId` IN (");
    final int _inputSize = _map.size();
    // Writes _inputSize comma-separated placeholders, for example 3 gives ?,?,? so the text reads
    // IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map order to indexes 1 through n, matching one placeholder each.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // No transaction is opened here; the read relies on the one begun by getServerDetailsWithLogs.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // cursor must have the serverDetailsId column
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "serverDetailsId");
      // Without the key column no row can be matched to a server, so every list is left as it was.
      if (_itemKeyIndex == -1) {
        return;
      }
      // getColumnIndex returns -1 rather than throwing, and each Log field below is set only when
      // its column exists.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfServerDetailsId = CursorUtil.getColumnIndex(_cursor, "serverDetailsId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "date");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndex(_cursor, "errorMessage");
      final int _cursorIndexOfElapsedTime = CursorUtil.getColumnIndex(_cursor, "elapsedTime");
      final int _cursorIndexOfConnectionStatus = CursorUtil.getColumnIndex(_cursor, "connectionStatus");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // A row whose serverDetailsId is not a key in this batch finds no list and is skipped.
          final ArrayList<Log> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Log _item_1;
            _item_1 = new Log();
            if (_cursorIndexOfId != -1) {
              _item_1.id = _cursor.getLong(_cursorIndexOfId);
            }
            if (_cursorIndexOfServerDetailsId != -1) {
              _item_1.serverDetailsId = _cursor.getLong(_cursorIndexOfServerDetailsId);
            }
            if (_cursorIndexOfDate != -1) {
              _item_1.date = _cursor.getString(_cursorIndexOfDate);
            }
            if (_cursorIndexOfErrorMessage != -1) {
              _item_1.errorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            if (_cursorIndexOfElapsedTime != -1) {
              _item_1.elapsedTime = _cursor.getLong(_cursorIndexOfElapsedTime);
            }
            if (_cursorIndexOfConnectionStatus != -1) {
              _item_1.connectionStatus = _cursor.getString(_cursorIndexOfConnectionStatus);
            }
            // Logs are appended in the order the cursor returns them; the query has no ORDER BY,
            // so no particular order is guaranteed.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Only the cursor is closed in this finally block; the map passed in keeps the rows gathered
      // before any exception.
      _cursor.close();
    }
  }
}
