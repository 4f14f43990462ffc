/*
 * Makes sure the PersonCacheItem table has the PersonCacheItem_PID index in two databases: the
 * cipher database behind SwitchableDatabase and the CacheDatabase cache. For each, it queries
 * sqlite_master for the index. When the index is missing, it first deletes duplicate rows per
 * personId, keeping the one with the highest rowid, and then has PersonCacheHelper create the
 * index, so each personId has one row when the index is built. The work runs on a new thread
 * through RxJava, and the callback is delivered on the main thread.
 */
package com.galvonex.contact.helper;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ResourceUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.dbcache.CacheDatabase;
import com.galvonex.dbcache.SqlExecutor;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.log.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DbIndexChecker {
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static DbIndexChecker instance;

    private DbIndexChecker() {}

    public static DbIndexChecker getInstance() {
        if (instance == null) {
            synchronized (DbIndexChecker.class) {
                instance = new DbIndexChecker();
            }
        }
        return instance;
    }

    /**
     * Keeps only the row with the largest rowid for each personId; rows with rowid 3, 7 and 9 for
     * one personId leave only rowid 9. Errors are swallowed, so index creation still runs after a
     * failed delete.
     */
    private void deleteDuplicateRows(SqlExecutor executor) {
        try {
            Logger.i("DBIndexUploadChecker", "开始更新...");
            executor.execSQL("delete from PersonCacheItem where " +
                    "PersonCacheItem.rowid not in(" +
                    "select max(PersonCacheItem.rowid) " +
                    "from PersonCacheItem group by personId" +
                    ")");
            Logger.i("DBIndexUploadChecker", "删除结束...");
        } catch (Exception ignored) {
        }
    }

    // Returns true when the PersonCacheItem_PID index is missing
    private boolean hasInternalIndex() {
        // The cipher database from SwitchableDatabase is queried here, and the same database
        // receives the index in checkIndexes.
        SQLiteDatabase cipher = SwitchableDatabase.getInstance().getCipherDatabase();
        Cursor checkCursor = null;
        try {
            checkCursor = cipher.query("sqlite_master", null,
                    "type = 'index' and name = 'PersonCacheItem_PID'",
                    null, null, null, null);
            return checkCursor.getCount() <= 0;
        } catch (Exception exception) {
            Logger.i("DBIndexUploadChecker", "判断内部索引存在抛错..." + exception.getMessage());
            // A failed query returns false, which checkIndexes treats as the index being present,
            // so no rebuild happens.
            return false;
        } finally {
            ResourceUtils.closeCursor(checkCursor);
        }
    }

    // Returns true when the PersonCacheItem_PID index is missing
    private boolean hasExternalIndex() {
        Cursor cipher = null;
        try {
            cipher = CacheDatabase.getInstance().query("sqlite_master", null,
                    "type = 'index' and name = 'PersonCacheItem_PID'",
                    null, null, null, null);
            return cipher.getCount() <= 0;
        } catch (Exception exception) {
            Logger.i("DBIndexUploadChecker", "判断外部索引存在抛错..." + exception.getMessage());
            // As with the internal check, a failed query counts as the index being present and
            // skips the rebuild.
            return false;
        } finally {
            ResourceUtils.closeCursor(cipher);
        }
    }

    /**
     * Checks the internal database and then the external one inside a single subscription.
     * onFinished(true) is sent both on completion and on error, so the flag tells the caller
     * neither whether the indexes exist nor whether the check failed.
     */
    public void checkIndexes(final IndexCheckCallback callback) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                Logger.i("DBIndexUploadChecker", "判断内部人员表是否有索引");
                if (hasInternalIndex()) {
                    Logger.i("DBIndexUploadChecker", "判断内部人员表是没有索引，需要更新,,,");
                    Logger.i("DBIndexUploadChecker", "开始清除重复人员数据");
                    deleteDuplicateRows(SwitchableDatabase.getInstance());
                    Logger.i("DBIndexUploadChecker", "清除完毕，开始创建索引");
                    PersonCacheHelper.createIndex(SwitchableDatabase.getInstance().getCipherDatabase());
                    Logger.i("DBIndexUploadChecker", "创建索引成功");
                    Logger.i("DBIndexUploadChecker", "流程結束");
                } else {
                    Logger.i("DBIndexUploadChecker", "判断内部人员表是有索引");
                }

                if (hasExternalIndex()) {
                    Logger.i("DBIndexUploadChecker", "判断外部人员表是没有索引，需要更新,,,");
                    Logger.i("DBIndexUploadChecker", "开始清除重复人员数据");
                    // The external cache deletes through CacheDatabase but builds the index on the
                    // MelvenixDbBuilder writable database.
                    deleteDuplicateRows(CacheDatabase.getInstance());
                    Logger.i("DBIndexUploadChecker", "清除完毕，开始创建索引");
                    PersonCacheHelper.createIndex(MelvenixDbBuilder.getHelper().getWritableDatabase());
                    Logger.i("DBIndexUploadChecker", "创建索引成功");
                    Logger.i("DBIndexUploadChecker", "流程結束");
                } else {
                    Logger.i("DBIndexUploadChecker", "判断外部人员表是有索引");
                }

                // true is emitted whenever both checks finish without throwing, whether or not
                // anything was rebuilt.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (callback != null) {
                            callback.onFinished(true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.i("DBIndexUploadChecker", "检查索引抛错..." + throwable.getMessage());
                        if (callback != null) {
                            callback.onFinished(true);
                        }
                    }
                });

    }

    /**
     * Called on the main thread once the check ends, either normally or with an error.
     */
    public interface IndexCheckCallback {
        void onFinished(boolean hasIndex);
    }
}
