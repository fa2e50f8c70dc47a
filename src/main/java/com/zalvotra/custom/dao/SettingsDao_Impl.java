/*
 * Stores and reads Settings rows through Room. Booleans are written as 1 or 0 and read back as
 * true for any nonzero value. The insertion and update adapters are built once in the constructor
 * and reused. Their bind methods write the same nine fields in column order, and the update adds
 * the id a tenth time for its WHERE clause. Insert and update each run in their own transaction on
 * __db and commit only when the adapter call returns without throwing. getAll maps each cursor row
 * through the setters into a new Settings.
 */
package com.zalvotra.custom.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalvotra.custom.entities.Settings;

import java.util.ArrayList;
import java.util.List;

public final class SettingsDao_Impl implements SettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Settings> __insertionAdapterOfSettings;

  private final EntityDeletionOrUpdateAdapter<Settings> __updateAdapterOfSettings;

  public SettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettings = new EntityInsertionAdapter<Settings>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an id of 0 as NULL, so an unset id lets an integer primary key column take
        // the next rowid. OR ABORT makes a key clash throw.
        return "INSERT OR ABORT INTO `Settings` (`id`,`timeout`,`refreshRate`,`refreshRateTimeUnit`,`delay`,`retries`,`areNotificationsEnabled`,`notificationType`,`showErrorMsgInNotifications`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Settings value) {
        // Positions 1 to 9 must match the column list in createQuery. Null strings go through
        // bindNull because bindString does not accept null.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTimeout());
        stmt.bindLong(3, value.getRefreshRate());
        if (value.getRefreshRateTimeUnit() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshRateTimeUnit());
        }
        stmt.bindLong(5, value.getDelay());
        stmt.bindLong(6, value.getRetries());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.areNotificationsEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getNotificationType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNotificationType());
        }
        final int _tmp_1;
        _tmp_1 = value.isShowErrorMsgInNotifications() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
      }
    };
    this.__updateAdapterOfSettings = new EntityDeletionOrUpdateAdapter<Settings>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is set from the entity. The row is found by its current id,
        // which is bound again as parameter 10.
        return "UPDATE OR ABORT `Settings` SET `id` = ?,`timeout` = ?,`refreshRate` = ?,`refreshRateTimeUnit` = ?,`delay` = ?,`retries` = ?,`areNotificationsEnabled` = ?,`notificationType` = ?,`showErrorMsgInNotifications` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Settings value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getTimeout());
        stmt.bindLong(3, value.getRefreshRate());
        if (value.getRefreshRateTimeUnit() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshRateTimeUnit());
        }
        stmt.bindLong(5, value.getDelay());
        stmt.bindLong(6, value.getRetries());
        final int _tmp;
        _tmp = value.areNotificationsEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getNotificationType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNotificationType());
        }
        final int _tmp_1;
        _tmp_1 = value.isShowErrorMsgInNotifications() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        // If no row has this id, the update changes nothing and raises no error.
        stmt.bindLong(10, value.id);
      }
    };
  }

  @Override
  public long insert(final Settings settings) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid, which is the assigned key when the entity's id was 0.
      long _result = __insertionAdapterOfSettings.insertAndReturnId(settings);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSettings(final Settings settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity. Its affected-row count is discarded, so the
      // caller cannot tell whether a row matched.
      __updateAdapterOfSettings.handle(settings);
      __db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful having run, ending the transaction rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public List<Settings> getAll() {
    // The lower-case table name still matches Settings, since SQLite identifiers ignore case.
    final String _sql = "SELECT * FROM settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once. A missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "timeout");
      final int _cursorIndexOfRefreshRate = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshRate");
      final int _cursorIndexOfRefreshRateTimeUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshRateTimeUnit");
      final int _cursorIndexOfDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "delay");
      final int _cursorIndexOfRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "retries");
      final int _cursorIndexOfAreNotificationsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "areNotificationsEnabled");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
      final int _cursorIndexOfShowErrorMsgInNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "showErrorMsgInNotifications");
      // Pre-sized to the row count. An empty table yields an empty list.
      final List<Settings> _result = new ArrayList<Settings>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Settings _item;
        _item = new Settings();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // timeout and retries are read with getInt, while refreshRate and delay use getLong,
        // matching the setter types.
        _item.setTimeout(_cursor.getInt(_cursorIndexOfTimeout));
        _item.setRefreshRate(_cursor.getLong(_cursorIndexOfRefreshRate));
        _item.setRefreshRateTimeUnit(_cursor.getString(_cursorIndexOfRefreshRateTimeUnit));
        _item.setDelay(_cursor.getLong(_cursorIndexOfDelay));
        _item.setRetries(_cursor.getInt(_cursorIndexOfRetries));
        final boolean _tmpAreNotificationsEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAreNotificationsEnabled);
        // Any nonzero value reads as true: stored 1 gives true, 0 gives false.
        _tmpAreNotificationsEnabled = _tmp != 0;
        _item.setAreNotificationsEnabled(_tmpAreNotificationsEnabled);
        _item.setNotificationType(_cursor.getString(_cursorIndexOfNotificationType));
        final boolean _tmpShowErrorMsgInNotifications;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfShowErrorMsgInNotifications);
        // Same 0/1 conversion as above, for the second boolean column.
        _tmpShowErrorMsgInNotifications = _tmp_1 != 0;
        _item.setShowErrorMsgInNotifications(_tmpShowErrorMsgInNotifications);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query returned to Room's pool even when mapping throws.
      _statement.release();
    }
  }
}
