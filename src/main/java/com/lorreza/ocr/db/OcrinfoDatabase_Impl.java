/*
 * Supplies the schema, open helper, change tracking and DAO for OcrinfoDatabase. When the file is
 * opened, RoomOpenHelper either creates the ocrinfo table in a fresh file or checks the stored
 * identity hash and the table's actual columns against Ocrinfo, and fails the open on a mismatch.
 * getOcrinfoDao hands out one shared DAO, and clearAllTables empties the table off the main
 * thread.
 */
package com.lorreza.ocr.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the shape Room 2.2.5 generates for OcrinfoDatabase (no annotation processor
 * runs in this build); Room.databaseBuilder loads it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OcrinfoDatabase_Impl extends OcrinfoDatabase {
  // Volatile so that a thread reading it outside the lock sees a fully built DAO.
  private volatile OcrinfoDao _ocrinfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The identity hash passed at the end of this call must match the one stored
    // in room_master_table, and the last string there is accepted as a match too.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // time is NOT NULL because the entity field is a primitive long, while uid stays nullable
        // so that inserts without it get an autoincremented id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ocrinfo` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `imgurl` TEXT, `ocrtext` TEXT, `texturl` TEXT, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in the fixed row that RoomOpenHelper reads back on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1c4d2a0e7f3c5b96a8d0e2f4c6a8b1d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ocrinfo`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsOcrinfo = new HashMap<String, TableInfo.Column>(5);
        // The column arguments are name, type, not-null and primary key position (0 for none),
        // then the default value; only uid is a key, at position 1.
        _columnsOcrinfo.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOcrinfo.put("imgurl", new TableInfo.Column("imgurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOcrinfo.put("ocrtext", new TableInfo.Column("ocrtext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOcrinfo.put("texturl", new TableInfo.Column("texturl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOcrinfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOcrinfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOcrinfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOcrinfo = new TableInfo("ocrinfo", _columnsOcrinfo, _foreignKeysOcrinfo, _indicesOcrinfo);
        final TableInfo _existingOcrinfo = TableInfo.read(_db, "ocrinfo");
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // shows both layouts.
        if (! _infoOcrinfo.equals(_existingOcrinfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ocrinfo(com.lorreza.ocr.db.Ocrinfo).\n"
                  + " Expected:\n" + _infoOcrinfo + "\n"
                  + " Found:\n" + _existingOcrinfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b1c4d2a0e7f3c5b96a8d0e2f4c6a8b1d", "3f2a1c0b9e8d7c6b5a4f3e2d1c0b9a8f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
    // Only ocrinfo is watched, and with no shadow tables or views the two maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ocrinfo");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ocrinfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends so that the deletes are checkpointed from the write-ahead
      // log into the database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer transaction is still
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OcrinfoDao getOcrinfoDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check stops two threads from building two DAOs.
    if (_ocrinfoDao != null) {
      return _ocrinfoDao;
    } else {
      synchronized(this) {
        if(_ocrinfoDao == null) {
          _ocrinfoDao = new OcrinfoDao_Impl(this);
        }
        return _ocrinfoDao;
      }
    }
  }
}
