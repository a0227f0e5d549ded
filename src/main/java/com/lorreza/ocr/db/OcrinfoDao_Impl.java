/*
 * Implements OcrinfoDao on top of a RoomDatabase. Write methods (insert, delete, deleteAll) each
 * run inside their own transaction, so a failure part-way leaves the table unchanged. Read methods
 * run a query, map each cursor row to a new Ocrinfo, and always close the cursor and release the
 * query object. Inserts, the single delete and the clear each use one statement holder built in
 * the constructor and reused for every call.
 */
package com.lorreza.ocr.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OcrinfoDao_Impl implements OcrinfoDao {
  private final RoomDatabase __db;

  // Binds an Ocrinfo's five fields into the INSERT statement.
  private final EntityInsertionAdapter<Ocrinfo> __insertionAdapterOfOcrinfo;

  // Binds only the uid into the DELETE statement.
  private final EntityDeletionOrUpdateAdapter<Ocrinfo> __deletionAdapterOfOcrinfo;

  // Pooled statement that clears the whole table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public OcrinfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOcrinfo = new EntityInsertionAdapter<Ocrinfo>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, inserting a uid that conflicts with an existing key fails the statement,
        // and the enclosing transaction is then rolled back.
        return "INSERT OR ABORT INTO `ocrinfo` (`uid`,`imgurl`,`ocrtext`,`texturl`,`time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ocrinfo value) {
        // uid is an Integer and may be null, so NULL is bound in that case. The bind positions 1
        // to 5 follow the column order in the query above.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
        if (value.getImgurl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImgurl());
        }
        if (value.getOcrtext() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOcrtext());
        }
        if (value.getTexturl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTexturl());
        }
        // time is a primitive long and is always bound as a number, never NULL.
        stmt.bindLong(5, value.getTime());
      }
    };
    this.__deletionAdapterOfOcrinfo = new EntityDeletionOrUpdateAdapter<Ocrinfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ocrinfo` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ocrinfo value) {
        // A null uid binds NULL, and "uid = NULL" is never true in SQL, so no row is deleted.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from ocrinfo";
        return _query;
      }
    };
  }

  @Override
  public void insert(Ocrinfo... ocrinfos) {
    // Room throws here if called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOcrinfo.insert(ocrinfos);
      // If insert throws, this line is skipped and endTransaction rolls back. With several
      // records, one failure undoes all of them.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(Ocrinfo ocrinfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOcrinfo.insert(ocrinfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(ArrayList<Ocrinfo> ocrinfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOcrinfo.insert(ocrinfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Ocrinfo ocrinfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one entity. Zero matching rows is not an error.
      __deletionAdapterOfOcrinfo.handle(ocrinfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Ocrinfo> findAll() {
    final String _sql = "select `ocrinfo`.`uid` AS `uid`, `ocrinfo`.`imgurl` AS `imgurl`, `ocrinfo`.`ocrtext` AS `ocrtext`, `ocrinfo`.`texturl` AS `texturl`, `ocrinfo`.`time` AS `time` from ocrinfo";
    // Zero bind arguments, since the query takes no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor without copying it, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is absent, instead of returning -1 and misreading data later.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfImgurl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgurl");
      final int _cursorIndexOfOcrtext = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrtext");
      final int _cursorIndexOfTexturl = CursorUtil.getColumnIndexOrThrow(_cursor, "texturl");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // Pre-sized to the row count. An empty table returns an empty list, not null.
      final List<Ocrinfo> _result = new ArrayList<Ocrinfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Ocrinfo _item;
        _item = new Ocrinfo();
        final Integer _tmpUid;
        // Checked because getInt would turn a NULL uid into 0.
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpImgurl;
        // getString yields null for a NULL column, so the nullable string fields need no check.
        _tmpImgurl = _cursor.getString(_cursorIndexOfImgurl);
        _item.setImgurl(_tmpImgurl);
        final String _tmpOcrtext;
        _tmpOcrtext = _cursor.getString(_cursorIndexOfOcrtext);
        _item.setOcrtext(_tmpOcrtext);
        final String _tmpTexturl;
        _tmpTexturl = _cursor.getString(_cursorIndexOfTexturl);
        _item.setTexturl(_tmpTexturl);
        final long _tmpTime;
        // A NULL time would be read as 0.
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both success and exception, so the cursor closes and the query object returns to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Ocrinfo> findAllByDESC() {
    // Same mapping as findAll, but rows come back newest time first. Rows with equal time have no
    // fixed order.
    final String _sql = "SELECT `ocrinfo`.`uid` AS `uid`, `ocrinfo`.`imgurl` AS `imgurl`, `ocrinfo`.`ocrtext` AS `ocrtext`, `ocrinfo`.`texturl` AS `texturl`, `ocrinfo`.`time` AS `time` FROM ocrinfo ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfImgurl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgurl");
      final int _cursorIndexOfOcrtext = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrtext");
      final int _cursorIndexOfTexturl = CursorUtil.getColumnIndexOrThrow(_cursor, "texturl");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<Ocrinfo> _result = new ArrayList<Ocrinfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Ocrinfo _item;
        _item = new Ocrinfo();
        final Integer _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpImgurl;
        _tmpImgurl = _cursor.getString(_cursorIndexOfImgurl);
        _item.setImgurl(_tmpImgurl);
        final String _tmpOcrtext;
        _tmpOcrtext = _cursor.getString(_cursorIndexOfOcrtext);
        _item.setOcrtext(_tmpOcrtext);
        final String _tmpTexturl;
        _tmpTexturl = _cursor.getString(_cursorIndexOfTexturl);
        _item.setTexturl(_tmpTexturl);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
