/*
 * Stores and reads app records in the SQLite table `apps` through Room, mapping every field of an
 * AppEntity, including its embedded HybridInfo, to one column each. The constructor builds three
 * statement adapters (insert-or-replace, delete by appId, update by appId) and one shared
 * delete-all statement; the write methods wrap these in a database transaction, and the read
 * methods turn cursor rows back into AppEntity objects by the same column names. One
 * SerializeHelper converts the tags and infoUrls fields to text when binding and back when
 * reading. getAllApps returns LiveData that re-runs its query when the `apps` table changes, while
 * findById runs its query once on the calling thread.
 */
package com.galvonex.room.appcenter;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvonex.room.base.SerializeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements AppEntityDao over a RoomDatabase supplied by the caller; the bind methods and the two
 * read paths must agree on the column names and types, or a value written by one would not be read
 * back by the other.
 */
@SuppressWarnings("unchecked")
public final class AppDaoImpl implements AppEntityDao {
  /**
   * Database that owns every transaction, statement and cursor used here; each adapter below is
   * created against this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Turns one AppEntity or a list of them into INSERT OR REPLACE statements, used by insert and
   * insertAll.
   */
  private final EntityInsertionAdapter<AppEntity> __insertionAdapterOfAppEntity;

  /**
   * Deletes by appId; built in the constructor, but none of the methods shown calls it.
   */
  private final EntityDeletionOrUpdateAdapter<AppEntity> __deletionAdapterOfAppEntity;

  /**
   * Rewrites every column of the row whose appId matches the entity, used by updateAll.
   */
  private final EntityDeletionOrUpdateAdapter<AppEntity> __updateAdapterOfAppEntity;

  /**
   * Compiled DELETE FROM apps that deleteAll and clearAll acquire and release around each use, so
   * the same SQL can be reused between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * One converter instance serves both writing (toJson2) and reading (fromJson2), so the tags and
   * infoUrls columns go through a single pair of conversions.
   */
  private final SerializeHelper converter = new SerializeHelper();

  /**
   * Only builds the adapters and statement objects; nothing runs against the database until one of
   * the DAO methods is called.
   */
  public AppDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The bind method below fills placeholders 1 to 45 in the exact order of the column list in
    // createQuery, so adding or moving a column means renumbering every later bind call.
    this.__insertionAdapterOfAppEntity = new EntityInsertionAdapter<AppEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, SQLite deletes any existing row whose unique or primary key would clash
        // with the new one and then inserts, so inserting an app that already exists overwrites it
        // instead of failing.
        return "INSERT OR REPLACE INTO `apps` (`appId`,`appName`,`appLogo`,`appType`,`pid`,`tags`,`categoryName`,`categoryId`,`gseq`,`seq`,`cseq`,`hidden`,`openStatus`,`canOpen`,`FIsFree`,`fIsBout`,`orderState`,`orderUrl`,`domainName`,`authType`,`accessControl`,`accessControlIndexUrl`,`appAddress`,`isEnableHybrid`,`supportType`,`miniApp`,`miniAppSupportType`,`appAuth`,`FIsSelf`,`appEnName`,`FProfile`,`note`,`appDesc`,`infoUrls`,`procColor`,`todoType`,`appKey`,`reqStatus`,`channel`,`ver`,`codeVer`,`appIndex`,`fileUrl`,`MD5`,`size`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Reference-typed fields bind NULL when absent and a string or long otherwise; primitive
      // fields are always bound, because they cannot be null.
      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity value) {
        // Position 1 is appId; a null id is stored as NULL instead of throwing.
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppName());
        }
        if (value.getAppLogo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppLogo());
        }
        if (value.getAppType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getAppType());
        }
        if (value.getPid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPid());
        }
        // tags is stored as text produced by the shared converter; if the converter returns null,
        // the column is set to NULL.
        final String _tmp = converter.toJson2(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getCategoryName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCategoryName());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCategoryId());
        }
        // gseq, seq and cseq are primitives, so they always get a number; seq is also the sort key
        // used by getAllApps.
        stmt.bindLong(9, value.getGseq());
        stmt.bindLong(10, value.getSeq());
        stmt.bindLong(11, value.getCseq());
        // SQLite has no boolean type, so hidden is stored as 1 for true and 0 for false; the
        // readers turn it back with "!= 0".
        final int _tmp_1 = value.getHidden() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.getOpenStatus());
        stmt.bindLong(14, value.getCanOpen());
        stmt.bindLong(15, value.getFIsFree());
        final int _tmp_2 = value.getFIsBout() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        stmt.bindLong(17, value.getOrderState());
        if (value.getOrderUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getOrderUrl());
        }
        if (value.getDomainName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDomainName());
        }
        // authType is bound unconditionally as a number, like the other primitive status fields
        // around it.
        stmt.bindLong(20, value.getAuthType());
        final int _tmp_3 = value.getAccessControl() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        if (value.getAccessControlIndexUrl() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAccessControlIndexUrl());
        }
        if (value.getAppAddress() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAppAddress());
        }
        final int _tmp_4 = value.isEnableHybrid() ? 1 : 0;
        stmt.bindLong(24, _tmp_4);
        stmt.bindLong(25, value.getSupportType());
        final int _tmp_5 = value.getMiniApp() ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        stmt.bindLong(27, value.getMiniAppSupportType());
        if (value.getAppAuth() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAppAuth());
        }
        if (value.getFIsSelf() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getFIsSelf());
        }
        if (value.getAppEnName() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAppEnName());
        }
        if (value.getFProfile() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getFProfile());
        }
        if (value.getNote() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getNote());
        }
        if (value.getAppDesc() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getAppDesc());
        }
        // infoUrls uses the same converter as tags, so both columns hold the same text format.
        final String _tmp_6 = converter.toJson2(value.getInfoUrls());
        if (_tmp_6 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_6);
        }
        if (value.getProcColor() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getProcColor());
        }
        if (value.getTodoType() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getTodoType());
        }
        if (value.getAppKey() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getAppKey());
        }
        stmt.bindLong(38, value.getReqStatus());
        // The embedded HybridInfo is flattened into columns 39 to 45 of the same row instead of
        // being stored in a separate table.
        final HybridInfo _tmpHybridInfo = value.getHybridInfo();
        if (_tmpHybridInfo != null) {
          // channel and ver are bound as numbers whenever HybridInfo is present, so a stored
          // HybridInfo always leaves at least these two columns non-null.
          stmt.bindLong(39, _tmpHybridInfo.getChannel());
          stmt.bindLong(40, _tmpHybridInfo.getVer());
          if (_tmpHybridInfo.getCodeVer() == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmpHybridInfo.getCodeVer());
          }
          if (_tmpHybridInfo.getAppIndex() == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmpHybridInfo.getAppIndex());
          }
          if (_tmpHybridInfo.getFileUrl() == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpHybridInfo.getFileUrl());
          }
          if (_tmpHybridInfo.getMD5() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpHybridInfo.getMD5());
          }
          if (_tmpHybridInfo.getSize() == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmpHybridInfo.getSize());
          }
        } else {
          // Without HybridInfo, all seven of its columns are set to NULL; this is the exact state
          // the readers recognise as "no HybridInfo" and turn back into a null field.
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
        }
      }
    };
    // Binds only the appId to match the single placeholder of the DELETE statement.
    this.__deletionAdapterOfAppEntity = new EntityDeletionOrUpdateAdapter<AppEntity>(__db) {
      @Override
      public String createQuery() {
        // A NULL appId would make the condition `appId = NULL`, which is never true in SQL, so
        // such an entity deletes nothing.
        return "DELETE FROM `apps` WHERE `appId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
      }
    };
    // Binds the same 45 column values as the insert adapter, plus a 46th value for the WHERE
    // clause.
    this.__updateAdapterOfAppEntity = new EntityDeletionOrUpdateAdapter<AppEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list has 45 placeholders followed by a 46th for `WHERE appId = ?`; with OR
        // REPLACE, if the new values clash with a unique key of another row, SQLite deletes that
        // other row so the update can go through.
        return "UPDATE OR REPLACE `apps` SET `appId` = ?,`appName` = ?,`appLogo` = ?,`appType` = ?,`pid` = ?,`tags` = ?,`categoryName` = ?,`categoryId` = ?,`gseq` = ?,`seq` = ?,`cseq` = ?,`hidden` = ?,`openStatus` = ?,`canOpen` = ?,`FIsFree` = ?,`fIsBout` = ?,`orderState` = ?,`orderUrl` = ?,`domainName` = ?,`authType` = ?,`accessControl` = ?,`accessControlIndexUrl` = ?,`appAddress` = ?,`isEnableHybrid` = ?,`supportType` = ?,`miniApp` = ?,`miniAppSupportType` = ?,`appAuth` = ?,`FIsSelf` = ?,`appEnName` = ?,`FProfile` = ?,`note` = ?,`appDesc` = ?,`infoUrls` = ?,`procColor` = ?,`todoType` = ?,`appKey` = ?,`reqStatus` = ?,`channel` = ?,`ver` = ?,`codeVer` = ?,`appIndex` = ?,`fileUrl` = ?,`MD5` = ?,`size` = ? WHERE `appId` = ?";
      }

      // Positions 1 to 45 must be bound exactly as in the insert adapter, because both statements
      // list the columns in the same order.
      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppName());
        }
        if (value.getAppLogo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppLogo());
        }
        if (value.getAppType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getAppType());
        }
        if (value.getPid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPid());
        }
        final String _tmp = converter.toJson2(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getCategoryName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCategoryName());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCategoryId());
        }
        stmt.bindLong(9, value.getGseq());
        stmt.bindLong(10, value.getSeq());
        stmt.bindLong(11, value.getCseq());
        final int _tmp_1 = value.getHidden() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        stmt.bindLong(13, value.getOpenStatus());
        stmt.bindLong(14, value.getCanOpen());
        stmt.bindLong(15, value.getFIsFree());
        final int _tmp_2 = value.getFIsBout() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        stmt.bindLong(17, value.getOrderState());
        if (value.getOrderUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getOrderUrl());
        }
        if (value.getDomainName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDomainName());
        }
        stmt.bindLong(20, value.getAuthType());
        final int _tmp_3 = value.getAccessControl() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        if (value.getAccessControlIndexUrl() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAccessControlIndexUrl());
        }
        if (value.getAppAddress() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAppAddress());
        }
        final int _tmp_4 = value.isEnableHybrid() ? 1 : 0;
        stmt.bindLong(24, _tmp_4);
        stmt.bindLong(25, value.getSupportType());
        final int _tmp_5 = value.getMiniApp() ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        stmt.bindLong(27, value.getMiniAppSupportType());
        if (value.getAppAuth() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAppAuth());
        }
        if (value.getFIsSelf() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getFIsSelf());
        }
        if (value.getAppEnName() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAppEnName());
        }
        if (value.getFProfile() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getFProfile());
        }
        if (value.getNote() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getNote());
        }
        if (value.getAppDesc() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getAppDesc());
        }
        final String _tmp_6 = converter.toJson2(value.getInfoUrls());
        if (_tmp_6 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_6);
        }
        if (value.getProcColor() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getProcColor());
        }
        if (value.getTodoType() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getTodoType());
        }
        if (value.getAppKey() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getAppKey());
        }
        stmt.bindLong(38, value.getReqStatus());
        final HybridInfo _tmpHybridInfo = value.getHybridInfo();
        if (_tmpHybridInfo != null) {
          stmt.bindLong(39, _tmpHybridInfo.getChannel());
          stmt.bindLong(40, _tmpHybridInfo.getVer());
          if (_tmpHybridInfo.getCodeVer() == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmpHybridInfo.getCodeVer());
          }
          if (_tmpHybridInfo.getAppIndex() == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmpHybridInfo.getAppIndex());
          }
          if (_tmpHybridInfo.getFileUrl() == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpHybridInfo.getFileUrl());
          }
          if (_tmpHybridInfo.getMD5() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpHybridInfo.getMD5());
          }
          if (_tmpHybridInfo.getSize() == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmpHybridInfo.getSize());
          }
        } else {
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
        }
        // Position 46 is the old key in the WHERE clause; since it repeats value.getAppId(), only
        // a row whose id already equals the entity's id is updated, and an unknown id changes
        // nothing.
        if (value.getAppId() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.getAppId());
        }
      }
    };
    // Holds the parameterless DELETE FROM apps statement that clears the whole table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM apps";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces every entity in one transaction, so either the whole list is written or,
   * if any row throws, none of it is.
   */
  @Override
  public void insertAll(final List<AppEntity> apps) {
    // Room's guard that throws if a blocking call like this one is made while a suspending
    // (coroutine) transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and runs the statement once for each list element, in list order; if the
      // same appId appears twice, the later element replaces the earlier.
      __insertionAdapterOfAppEntity.insert(apps);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; an exception from the
      // insert skips it, so the finally block rolls the whole batch back.
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(final List<AppEntity> apps) {
    // Runs the interface's default implementation inside one transaction.
    __db.beginTransaction();
    try {
      // The default body gets this instance as its receiver, so any DAO calls it makes run inside
      // the transaction opened here; with SQLite nested transactions, nothing is committed until
      // this outer transaction ends successfully.
      AppEntityDao.DefaultImpls.replaceAll(this, apps);
      __db.setTransactionSuccessful();
    } finally {
      // If the default body throws, setTransactionSuccessful is skipped and everything it changed
      // is rolled back.
      __db.endTransaction();
    }
  }

  /**
   * Single-entity version of insertAll, with the same replace-on-conflict behaviour and its own
   * transaction.
   */
  @Override
  public void insert(final AppEntity app) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppEntity.insert(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each entity by its appId in one transaction; entities with no matching row are skipped
   * rather than inserted.
   */
  @Override
  public void updateAll(final List<AppEntity> apps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement once per entity and returns the total count of
      // affected rows, which this method discards.
      __updateAdapterOfAppEntity.handleMultiple(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every row from `apps` in a single statement inside a transaction.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and must always be released
    // afterwards, which is why the release happens in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of deleted rows, which is discarded; an empty table
      // simply deletes 0 rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement goes back for reuse only once it can
      // no longer take part in this transaction.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns LiveData that runs the query on first observation and again each time the `apps` table
   * is invalidated, for example after insertAll, updateAll or deleteAll.
   */
  @Override
  public LiveData<List<AppEntity>> getAllApps() {
    // Rows come back in ascending seq order; rows with equal seq have no defined order among
    // themselves.
    final String _sql = "SELECT * FROM apps ORDER BY seq ASC";
    // The query has no placeholders, so it is acquired with an argument count of 0 and nothing is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells the invalidation tracker which table's changes trigger a re-query; the
    // false flag means the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"apps"}, false, new Callable<List<AppEntity>>() {
      @Override
      public List<AppEntity> call() throws Exception {
        // Each run opens a new cursor over the same acquired statement, so every re-query reads
        // the table as it is now.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; if any of these columns is
          // missing, the lookup throws before any row is read.
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
          final int _cursorIndexOfAppLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "appLogo");
          final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfGseq = CursorUtil.getColumnIndexOrThrow(_cursor, "gseq");
          final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
          final int _cursorIndexOfCseq = CursorUtil.getColumnIndexOrThrow(_cursor, "cseq");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOpenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "openStatus");
          final int _cursorIndexOfCanOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "canOpen");
          final int _cursorIndexOfFIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "FIsFree");
          final int _cursorIndexOfFIsBout = CursorUtil.getColumnIndexOrThrow(_cursor, "fIsBout");
          final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "orderState");
          final int _cursorIndexOfOrderUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "orderUrl");
          final int _cursorIndexOfDomainName = CursorUtil.getColumnIndexOrThrow(_cursor, "domainName");
          final int _cursorIndexOfAuthType = CursorUtil.getColumnIndexOrThrow(_cursor, "authType");
          final int _cursorIndexOfAccessControl = CursorUtil.getColumnIndexOrThrow(_cursor, "accessControl");
          final int _cursorIndexOfAccessControlIndexUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "accessControlIndexUrl");
          final int _cursorIndexOfAppAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "appAddress");
          final int _cursorIndexOfIsEnableHybrid = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnableHybrid");
          final int _cursorIndexOfSupportType = CursorUtil.getColumnIndexOrThrow(_cursor, "supportType");
          final int _cursorIndexOfMiniApp = CursorUtil.getColumnIndexOrThrow(_cursor, "miniApp");
          final int _cursorIndexOfMiniAppSupportType = CursorUtil.getColumnIndexOrThrow(_cursor, "miniAppSupportType");
          final int _cursorIndexOfAppAuth = CursorUtil.getColumnIndexOrThrow(_cursor, "appAuth");
          final int _cursorIndexOfFIsSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "FIsSelf");
          final int _cursorIndexOfAppEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "appEnName");
          final int _cursorIndexOfFProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "FProfile");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfAppDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "appDesc");
          final int _cursorIndexOfInfoUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrls");
          final int _cursorIndexOfProcColor = CursorUtil.getColumnIndexOrThrow(_cursor, "procColor");
          final int _cursorIndexOfTodoType = CursorUtil.getColumnIndexOrThrow(_cursor, "todoType");
          final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
          final int _cursorIndexOfReqStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reqStatus");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
          final int _cursorIndexOfCodeVer = CursorUtil.getColumnIndexOrThrow(_cursor, "codeVer");
          final int _cursorIndexOfAppIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "appIndex");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
          final int _cursorIndexOfMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "MD5");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          // The list is pre-sized to the cursor's row count, so an empty table yields an empty
          // list rather than null.
          final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppEntity _item;
            final HybridInfo _tmpHybridInfo;
            // HybridInfo is rebuilt only if at least one of its seven columns is non-null; for
            // example channel 2 and ver 5 with the five text columns NULL still give a HybridInfo
            // whose text fields are null, while seven NULLs give a null HybridInfo.
            if (! (_cursor.isNull(_cursorIndexOfChannel) && _cursor.isNull(_cursorIndexOfVer) && _cursor.isNull(_cursorIndexOfCodeVer) && _cursor.isNull(_cursorIndexOfAppIndex) && _cursor.isNull(_cursorIndexOfFileUrl) && _cursor.isNull(_cursorIndexOfMD5) && _cursor.isNull(_cursorIndexOfSize))) {
              _tmpHybridInfo = new HybridInfo();
              // channel and ver are read as ints, matching the bindLong calls used when the row
              // was written.
              _tmpHybridInfo.setChannel(_cursor.getInt(_cursorIndexOfChannel));
              _tmpHybridInfo.setVer(_cursor.getInt(_cursorIndexOfVer));
              _tmpHybridInfo.setCodeVer(_cursor.getString(_cursorIndexOfCodeVer));
              _tmpHybridInfo.setAppIndex(_cursor.getString(_cursorIndexOfAppIndex));
              _tmpHybridInfo.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
              _tmpHybridInfo.setMD5(_cursor.getString(_cursorIndexOfMD5));
              _tmpHybridInfo.setSize(_cursor.getString(_cursorIndexOfSize));
            } else {
              _tmpHybridInfo = null;
            }
            // A fresh entity is filled field by field with setters, so each column is read once
            // per row.
            _item = new AppEntity();
            _item.setAppId(_cursor.getString(_cursorIndexOfAppId));
            _item.setAppName(_cursor.getString(_cursorIndexOfAppName));
            _item.setAppLogo(_cursor.getString(_cursorIndexOfAppLogo));
            // appType is nullable, so the code checks isNull first to keep NULL as null instead of
            // reading it as a number.
            if (_cursor.isNull(_cursorIndexOfAppType)) {
              _item.setAppType(null);
            } else {
              _item.setAppType(_cursor.getInt(_cursorIndexOfAppType));
            }
            _item.setPid(_cursor.getString(_cursorIndexOfPid));
            final String _tmp;
            // The raw text of the tags column, which may be null, is handed to the shared
            // converter; whatever it returns becomes the field value.
            _tmp = _cursor.getString(_cursorIndexOfTags);
            _item.setTags(converter.fromJson2(_tmp));
            _item.setCategoryName(_cursor.getString(_cursorIndexOfCategoryName));
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _item.setCategoryId(null);
            } else {
              // categoryId is read as a long, unlike the other nullable numbers, which are read as
              // ints.
              _item.setCategoryId(_cursor.getLong(_cursorIndexOfCategoryId));
            }
            _item.setGseq(_cursor.getInt(_cursorIndexOfGseq));
            _item.setSeq(_cursor.getInt(_cursorIndexOfSeq));
            _item.setCseq(_cursor.getInt(_cursorIndexOfCseq));
            final boolean _tmpHidden;
            final int _tmp_1;
            // Any non-zero stored value reads back as true; for example 1 gives true and 0 gives
            // false.
            _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_1 != 0;
            _item.setHidden(_tmpHidden);
            _item.setOpenStatus(_cursor.getInt(_cursorIndexOfOpenStatus));
            _item.setCanOpen(_cursor.getInt(_cursorIndexOfCanOpen));
            _item.setFIsFree(_cursor.getInt(_cursorIndexOfFIsFree));
            final boolean _tmpFIsBout;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFIsBout);
            _tmpFIsBout = _tmp_2 != 0;
            _item.setFIsBout(_tmpFIsBout);
            _item.setOrderState(_cursor.getInt(_cursorIndexOfOrderState));
            _item.setOrderUrl(_cursor.getString(_cursorIndexOfOrderUrl));
            _item.setDomainName(_cursor.getString(_cursorIndexOfDomainName));
            _item.setAuthType(_cursor.getInt(_cursorIndexOfAuthType));
            final boolean _tmpAccessControl;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAccessControl);
            _tmpAccessControl = _tmp_3 != 0;
            _item.setAccessControl(_tmpAccessControl);
            _item.setAccessControlIndexUrl(_cursor.getString(_cursorIndexOfAccessControlIndexUrl));
            _item.setAppAddress(_cursor.getString(_cursorIndexOfAppAddress));
            final boolean _tmpIsEnableHybrid;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsEnableHybrid);
            _tmpIsEnableHybrid = _tmp_4 != 0;
            // The isEnableHybrid column is written into the entity through setEnableHybrid.
            _item.setEnableHybrid(_tmpIsEnableHybrid);
            _item.setSupportType(_cursor.getInt(_cursorIndexOfSupportType));
            final boolean _tmpMiniApp;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfMiniApp);
            _tmpMiniApp = _tmp_5 != 0;
            _item.setMiniApp(_tmpMiniApp);
            _item.setMiniAppSupportType(_cursor.getInt(_cursorIndexOfMiniAppSupportType));
            _item.setAppAuth(_cursor.getString(_cursorIndexOfAppAuth));
            if (_cursor.isNull(_cursorIndexOfFIsSelf)) {
              _item.setFIsSelf(null);
            } else {
              _item.setFIsSelf(_cursor.getInt(_cursorIndexOfFIsSelf));
            }
            _item.setAppEnName(_cursor.getString(_cursorIndexOfAppEnName));
            _item.setFProfile(_cursor.getString(_cursorIndexOfFProfile));
            _item.setNote(_cursor.getString(_cursorIndexOfNote));
            _item.setAppDesc(_cursor.getString(_cursorIndexOfAppDesc));
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfInfoUrls);
            _item.setInfoUrls(converter.fromJson2(_tmp_6));
            _item.setProcColor(_cursor.getString(_cursorIndexOfProcColor));
            if (_cursor.isNull(_cursorIndexOfTodoType)) {
              _item.setTodoType(null);
            } else {
              _item.setTodoType(_cursor.getInt(_cursorIndexOfTodoType));
            }
            _item.setAppKey(_cursor.getString(_cursorIndexOfAppKey));
            _item.setReqStatus(_cursor.getInt(_cursorIndexOfReqStatus));
            // The HybridInfo decided above is attached last, and is null when all seven of its
            // columns were NULL.
            _item.setHybridInfo(_tmpHybridInfo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, even when building a row throws; the statement
          // itself stays acquired for later re-queries.
          _cursor.close();
        }
      }

      // The acquired query is released only when the callable is finalized, because every later
      // re-query of the LiveData reuses the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the same shared DELETE FROM apps statement as deleteAll, with the same transaction and
   * release order.
   */
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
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

  /**
   * Returns the row whose appId equals id, or null if there is none; it runs synchronously on the
   * calling thread.
   */
  @Override
  public AppEntity findById(final String id) {
    final String _sql = "SELECT * FROM apps WHERE appId = ?";
    // The query has one placeholder, for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `appId = NULL` matches no row in SQL, so the method then returns
    // null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // The query runs outside any transaction opened here; the cursor is read and closed before the
    // method returns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The columns are looked up by the same names getAllApps uses, so both readers build
      // identical entities from the same row.
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
      final int _cursorIndexOfAppLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "appLogo");
      final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
      final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfGseq = CursorUtil.getColumnIndexOrThrow(_cursor, "gseq");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfCseq = CursorUtil.getColumnIndexOrThrow(_cursor, "cseq");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfOpenStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "openStatus");
      final int _cursorIndexOfCanOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "canOpen");
      final int _cursorIndexOfFIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "FIsFree");
      final int _cursorIndexOfFIsBout = CursorUtil.getColumnIndexOrThrow(_cursor, "fIsBout");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "orderState");
      final int _cursorIndexOfOrderUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "orderUrl");
      final int _cursorIndexOfDomainName = CursorUtil.getColumnIndexOrThrow(_cursor, "domainName");
      final int _cursorIndexOfAuthType = CursorUtil.getColumnIndexOrThrow(_cursor, "authType");
      final int _cursorIndexOfAccessControl = CursorUtil.getColumnIndexOrThrow(_cursor, "accessControl");
      final int _cursorIndexOfAccessControlIndexUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "accessControlIndexUrl");
      final int _cursorIndexOfAppAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "appAddress");
      final int _cursorIndexOfIsEnableHybrid = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnableHybrid");
      final int _cursorIndexOfSupportType = CursorUtil.getColumnIndexOrThrow(_cursor, "supportType");
      final int _cursorIndexOfMiniApp = CursorUtil.getColumnIndexOrThrow(_cursor, "miniApp");
      final int _cursorIndexOfMiniAppSupportType = CursorUtil.getColumnIndexOrThrow(_cursor, "miniAppSupportType");
      final int _cursorIndexOfAppAuth = CursorUtil.getColumnIndexOrThrow(_cursor, "appAuth");
      final int _cursorIndexOfFIsSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "FIsSelf");
      final int _cursorIndexOfAppEnName = CursorUtil.getColumnIndexOrThrow(_cursor, "appEnName");
      final int _cursorIndexOfFProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "FProfile");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfAppDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "appDesc");
      final int _cursorIndexOfInfoUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "infoUrls");
      final int _cursorIndexOfProcColor = CursorUtil.getColumnIndexOrThrow(_cursor, "procColor");
      final int _cursorIndexOfTodoType = CursorUtil.getColumnIndexOrThrow(_cursor, "todoType");
      final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
      final int _cursorIndexOfReqStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reqStatus");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
      final int _cursorIndexOfCodeVer = CursorUtil.getColumnIndexOrThrow(_cursor, "codeVer");
      final int _cursorIndexOfAppIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "appIndex");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUrl");
      final int _cursorIndexOfMD5 = CursorUtil.getColumnIndexOrThrow(_cursor, "MD5");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final AppEntity _result;
      // Only the first matching row is used; any further rows in the cursor are ignored.
      if(_cursor.moveToFirst()) {
        final HybridInfo _tmpHybridInfo;
        // Same rule as in getAllApps: HybridInfo stays null only when all seven of its columns are
        // NULL.
        if (! (_cursor.isNull(_cursorIndexOfChannel) && _cursor.isNull(_cursorIndexOfVer) && _cursor.isNull(_cursorIndexOfCodeVer) && _cursor.isNull(_cursorIndexOfAppIndex) && _cursor.isNull(_cursorIndexOfFileUrl) && _cursor.isNull(_cursorIndexOfMD5) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpHybridInfo = new HybridInfo();
          _tmpHybridInfo.setChannel(_cursor.getInt(_cursorIndexOfChannel));
          _tmpHybridInfo.setVer(_cursor.getInt(_cursorIndexOfVer));
          _tmpHybridInfo.setCodeVer(_cursor.getString(_cursorIndexOfCodeVer));
          _tmpHybridInfo.setAppIndex(_cursor.getString(_cursorIndexOfAppIndex));
          _tmpHybridInfo.setFileUrl(_cursor.getString(_cursorIndexOfFileUrl));
          _tmpHybridInfo.setMD5(_cursor.getString(_cursorIndexOfMD5));
          _tmpHybridInfo.setSize(_cursor.getString(_cursorIndexOfSize));
        } else {
          _tmpHybridInfo = null;
        }
        _result = new AppEntity();
        _result.setAppId(_cursor.getString(_cursorIndexOfAppId));
        _result.setAppName(_cursor.getString(_cursorIndexOfAppName));
        _result.setAppLogo(_cursor.getString(_cursorIndexOfAppLogo));
        // The same isNull checks as in getAllApps keep nullable numeric columns null instead of
        // turning them into numbers.
        if (_cursor.isNull(_cursorIndexOfAppType)) {
          _result.setAppType(null);
        } else {
          _result.setAppType(_cursor.getInt(_cursorIndexOfAppType));
        }
        _result.setPid(_cursor.getString(_cursorIndexOfPid));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTags);
        // Converted with the same shared converter used when the row was written.
        _result.setTags(converter.fromJson2(_tmp));
        _result.setCategoryName(_cursor.getString(_cursorIndexOfCategoryName));
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _result.setCategoryId(null);
        } else {
          _result.setCategoryId(_cursor.getLong(_cursorIndexOfCategoryId));
        }
        _result.setGseq(_cursor.getInt(_cursorIndexOfGseq));
        _result.setSeq(_cursor.getInt(_cursorIndexOfSeq));
        _result.setCseq(_cursor.getInt(_cursorIndexOfCseq));
        final boolean _tmpHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp_1 != 0;
        _result.setHidden(_tmpHidden);
        _result.setOpenStatus(_cursor.getInt(_cursorIndexOfOpenStatus));
        _result.setCanOpen(_cursor.getInt(_cursorIndexOfCanOpen));
        _result.setFIsFree(_cursor.getInt(_cursorIndexOfFIsFree));
        final boolean _tmpFIsBout;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFIsBout);
        _tmpFIsBout = _tmp_2 != 0;
        _result.setFIsBout(_tmpFIsBout);
        _result.setOrderState(_cursor.getInt(_cursorIndexOfOrderState));
        _result.setOrderUrl(_cursor.getString(_cursorIndexOfOrderUrl));
        _result.setDomainName(_cursor.getString(_cursorIndexOfDomainName));
        _result.setAuthType(_cursor.getInt(_cursorIndexOfAuthType));
        final boolean _tmpAccessControl;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAccessControl);
        _tmpAccessControl = _tmp_3 != 0;
        // Flags stored as 0 or 1 are turned back into booleans with "!= 0", matching the bind
        // side.
        _result.setAccessControl(_tmpAccessControl);
        _result.setAccessControlIndexUrl(_cursor.getString(_cursorIndexOfAccessControlIndexUrl));
        _result.setAppAddress(_cursor.getString(_cursorIndexOfAppAddress));
        final boolean _tmpIsEnableHybrid;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsEnableHybrid);
        _tmpIsEnableHybrid = _tmp_4 != 0;
        _result.setEnableHybrid(_tmpIsEnableHybrid);
        _result.setSupportType(_cursor.getInt(_cursorIndexOfSupportType));
        final boolean _tmpMiniApp;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfMiniApp);
        _tmpMiniApp = _tmp_5 != 0;
        _result.setMiniApp(_tmpMiniApp);
        _result.setMiniAppSupportType(_cursor.getInt(_cursorIndexOfMiniAppSupportType));
        _result.setAppAuth(_cursor.getString(_cursorIndexOfAppAuth));
        if (_cursor.isNull(_cursorIndexOfFIsSelf)) {
          _result.setFIsSelf(null);
        } else {
          _result.setFIsSelf(_cursor.getInt(_cursorIndexOfFIsSelf));
        }
        _result.setAppEnName(_cursor.getString(_cursorIndexOfAppEnName));
        _result.setFProfile(_cursor.getString(_cursorIndexOfFProfile));
        _result.setNote(_cursor.getString(_cursorIndexOfNote));
        _result.setAppDesc(_cursor.getString(_cursorIndexOfAppDesc));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfInfoUrls);
        _result.setInfoUrls(converter.fromJson2(_tmp_6));
        _result.setProcColor(_cursor.getString(_cursorIndexOfProcColor));
        if (_cursor.isNull(_cursorIndexOfTodoType)) {
          _result.setTodoType(null);
        } else {
          _result.setTodoType(_cursor.getInt(_cursorIndexOfTodoType));
        }
        _result.setAppKey(_cursor.getString(_cursorIndexOfAppKey));
        _result.setReqStatus(_cursor.getInt(_cursorIndexOfReqStatus));
        _result.setHybridInfo(_tmpHybridInfo);
      } else {
        // With no matching row, the method returns null instead of throwing.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first and then the statement is released back to Room's pool; this
      // runs even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
