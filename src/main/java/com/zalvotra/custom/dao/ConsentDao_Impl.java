/*
 * Implements ConsentDao against SQLite: two statement adapters turn a Consent into bound
 * parameters for insert and update, each call wrapped in its own transaction, while getAll reads
 * rows back into new Consent objects. The boolean field is stored as 1 for true and 0 for false,
 * and any nonzero value reads back as true.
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

import com.zalvotra.custom.entities.Consent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConsentDao_Impl implements ConsentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Consent> __insertionAdapterOfConsent;

  private final EntityDeletionOrUpdateAdapter<Consent> __updateAdapterOfConsent;

  public ConsentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConsent = new EntityInsertionAdapter<Consent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite picks the rowid; e.g. inserting a Consent
        // with id 0 into an empty table gives it id 1, while a nonzero id that already exists
        // aborts with a constraint error.
        return "INSERT OR ABORT INTO `Consent` (`id`,`isCountryInEU`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Consent value) {
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.isCountryInEU ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__updateAdapterOfConsent = new EntityDeletionOrUpdateAdapter<Consent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Consent` SET `id` = ?,`isCountryInEU` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Consent value) {
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.isCountryInEU ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // The third parameter is the WHERE id, so the row is matched by its current id; an id with
        // no row updates nothing and raises no error.
        stmt.bindLong(3, value.id);
      }
    };
  }

  @Override
  public long insert(final Consent consent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfConsent.insertAndReturnId(consent);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Unless setTransactionSuccessful has run, endTransaction rolls back, so an exception from
      // the adapter leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Consent consent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfConsent.handle(consent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Consent> getAll() {
    final String _sql = "SELECT * FROM Consent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsCountryInEU = CursorUtil.getColumnIndexOrThrow(_cursor, "isCountryInEU");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<Consent> _result = new ArrayList<Consent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Consent _item;
        _item = new Consent();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsCountryInEU);
        _item.isCountryInEU = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
