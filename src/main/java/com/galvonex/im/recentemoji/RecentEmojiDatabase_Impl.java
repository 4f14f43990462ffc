/*
 * Implements the recent-emoji Room database. createOpenHelper builds a RoomOpenHelper whose
 * delegate creates, drops, opens and validates the single recent_emojis table, and hands it to the
 * configured open helper factory. Opening the database stores it and starts invalidation tracking
 * on recent_emojis, which lets observed queries refresh after writes. clearAllTables empties the
 * table, and recentEmojiDao lazily creates one shared DAO.
 */
package com.galvonex.im.recentemoji;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RecentEmojiDatabase_Impl extends RecentEmojiDatabase {
  private volatile RecentEmojiDao _recentEmojiDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; RoomOpenHelper calls the delegate's methods on create, open and migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and nullability here must match what onValidateSchema expects, or an
        // existing database fails validation when opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_emojis` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personId` TEXT, `emojiId` TEXT, `type` INTEGER NOT NULL, `lastUseTs` INTEGER NOT NULL, `count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same identity string that is passed to RoomOpenHelper below; Room compares
        // the stored value on open to detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b2e8cd88b903ebf9bbb01c22b58a1b5a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only for destructive migration; after the drop, each registered callback is
        // notified.
        _db.execSQL("DROP TABLE IF EXISTS `recent_emojis`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // mDatabase is set before invalidation tracking starts, because the tracker works through
        // this database.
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
        // Expected shape: id is the sole primary key column (position 1), personId and emojiId are
        // nullable, type, lastUseTs and count are NOT NULL, and there are no foreign keys or
        // indices.
        final HashMap<String, TableInfo.Column> _columnsRecentEmojis = new HashMap<String, TableInfo.Column>(6);
        _columnsRecentEmojis.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentEmojis.put("personId", new TableInfo.Column("personId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentEmojis.put("emojiId", new TableInfo.Column("emojiId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentEmojis.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentEmojis.put("lastUseTs", new TableInfo.Column("lastUseTs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentEmojis.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentEmojis = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentEmojis = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentEmojis = new TableInfo("recent_emojis", _columnsRecentEmojis, _foreignKeysRecentEmojis, _indicesRecentEmojis);
        final TableInfo _existingRecentEmojis = TableInfo.read(_db, "recent_emojis");
        // Compares against the table read from disk; on a mismatch the message lists the expected
        // and found shapes, so the differing column can be spotted.
        if (! _infoRecentEmojis.equals(_existingRecentEmojis)) {
          return new RoomOpenHelper.ValidationResult(false, "recent_emojis(com.galvonex.im.recentemoji.RecentEmojiEntity).\n"
                  + " Expected:\n" + _infoRecentEmojis + "\n"
                  + " Found:\n" + _existingRecentEmojis);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b2e8cd88b903ebf9bbb01c22b58a1b5a", "0404db7cd384da2187c2b245200fb769");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so only recent_emojis is tracked, and its observers are notified
    // after writes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "recent_emojis");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread because it writes, checkpoints and vacuums.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `recent_emojis`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so a failed delete still ends the transaction. The
      // checkpoint then flushes WAL content, and VACUUM, which only runs outside a transaction,
      // reclaims file space.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecentEmojiDao recentEmojiDao() {
    // Double-checked locking: the volatile field makes a DAO built by one thread visible to
    // others, and the synchronized recheck stops two threads from each creating one.
    if (_recentEmojiDao != null) {
      return _recentEmojiDao;
    } else {
      synchronized(this) {
        if(_recentEmojiDao == null) {
          _recentEmojiDao = new RecentEmojiDaoImpl(this);
        }
        return _recentEmojiDao;
      }
    }
  }
}
