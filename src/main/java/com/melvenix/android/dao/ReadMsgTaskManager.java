/*
 * Keeps per-conversation read-position tasks in a local WCDB table and sends them to the server on
 * one background thread. A row is created in status 1 holding lastReadMsgId. saveNewReadMsgId then
 * adds newReadMsgId and moves the row to status 2. startConsumer sends every status 2 or 4 row,
 * marking it 3 while in flight, deleting it on success and setting it to 4 on failure so a later
 * run retries it. markRunningToFail turns rows left in status 3 back into 4. The executor is
 * created by the singleton constructor, so getInstance must run before any consumer work.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.dornemex.eas.eclite.cache.ReadMsgTaskStore;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.MsgReadState;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.imsdk.request.ReadMsgListRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class ReadMsgTaskManager {
    /**
     * Volatile so that double-checked locking never hands another thread a partly built instance.
     */
    private volatile static ReadMsgTaskManager instance;

    /**
     * A single worker thread serializes consumer runs: each startConsumer call queues one more
     * full scan instead of running in parallel, so two scans never process the same rows at once.
     */
    private static ExecutorService consumerExecutor;

    private ReadMsgTaskManager() {
        consumerExecutor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
                .namingPattern("ReadMsgTaskDataConsumer-%d").build());
    }

    public static ReadMsgTaskManager getInstance() {
        if (instance == null) {
            synchronized (ReadMsgTaskManager.class) {
                if (instance == null) {
                    instance = new ReadMsgTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * 将RUNNING(3)状态的任务改为FAIL(4)
     */
    public static void markRunningToFail() {
        // The consumer selects only statuses 2 and 4, so a row left in 3 by an interrupted run
        // would never be sent again; moving it to 4 puts it back in the queue.
        SQLiteDatabase db = StoreManager.getWritableDb();
        String tableName = ReadMsgTaskStore.DUMY.getStoreName();
        ContentValues values = new ContentValues();
        values.put("status", 4);
        int updatedRows = db.update(tableName, values, "status = ?", new String[]{"3"});
        Logger.f("yzj-im", "ReadMsg, setRunningToFail, updated rows = " + updatedRows);
    }

    /**
     * 保存lastReadMsgId，若不存在状态为WAITING_NEW_READ_ID(1)的记录则新建；
     * 不启动数据消费者
     *
     * @param groupId        会话ID
     * @param lastReadMsgId 待保存的lastReadMsgId
     */
    public static void saveLastReadMsgId(String groupId, String lastReadMsgId) {
        // Empty ids leave the table untouched.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(lastReadMsgId)) {
            return;
        }

        SQLiteDatabase db = StoreManager.getWritableDb();
        String tableName = ReadMsgTaskStore.DUMY.getStoreName();
        // Only one waiting row per conversation is created here. If "a" is saved and then "b"
        // before a new id arrives, the row keeps "a", so the earliest unsynced position wins.
        try (Cursor cursor = db.query(tableName, null, "groupId = ? and status = ?", new String[]{groupId, "1"}, null, null, null)) {
            // 判断当前会话是否已有此状态的记录
            // 有，直接返回
            // 无，新建记录，并持久化
            if (cursor.moveToFirst()) {
                Logger.f("yzj-im", "ReadMsg, saveLastReadMsgId, groupId = " + groupId + ", lastReadMsgId = " + lastReadMsgId + ", \u5df2\u5b58\u5728WAITING_NEW_READ_ID\u7684\u8bb0\u5f55\uff0cdo nothing");
            } else {
                ContentValues values = new ContentValues();
                values.put("groupId", groupId);
                values.put("lastReadMsgId", lastReadMsgId);
                values.put("status", 1);
                long insertedRowId = db.insert(tableName, null, values);
                Logger.f("yzj-im", "ReadMsg, saveLastReadMsgId, groupId = " + groupId + ", lastReadMsgId = " + lastReadMsgId + ", inserted rowId = " + insertedRowId);
            }
        } catch (Exception e) {
            // Database errors are only printed; the caller is not told that nothing was saved.
            e.printStackTrace();
        }
    }

    /**
     * Copies all four task fields but not _id, so an update with these values rewrites the row's
     * content and keeps its key.
     */
    private static ContentValues buildContentValues(MsgReadState task) {
        ContentValues values = new ContentValues();
        values.put("groupId", task.groupId);
        values.put("lastReadMsgId", task.lastReadMsgId);
        values.put("newReadMsgId", task.newReadMsgId);
        values.put("status", task.status);
        return values;
    }

    /**
     * 保存newReadMsgId，select lastReadMsgId，更新status为WAITING_SYNC(2)，最后启动数据消费者
     *
     * @param groupId        会话ID
     * @param newReadMsgId  待保存的newReadMsgId
     */
    public static void saveNewReadMsgId(String groupId, String newReadMsgId) {
        // Empty ids return before the query, and the consumer is not started either.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(newReadMsgId)) {
            return;
        }

        SQLiteDatabase db = StoreManager.getWritableDb();
        String tableName = ReadMsgTaskStore.DUMY.getStoreName();
        try (Cursor cursor = db.query(tableName, null, "groupId = ? and status = ?", new String[]{groupId, "1"},
                null, null, null)) {
            // 判断当前会话是否已有此状态的记录
            // 无，放弃此条newReadMsgId记录
            // 如果newReadMsgId=lastReadMsgId，删除记录
            // 如果存在full matched记录，删除记录
            // 如果不存在full matched记录，更新状态为WAITING_SYNC
            if (!cursor.moveToFirst()) {
                Logger.f("yzj-im", "ReadMsg, saveNewReadMsgId, groupId = " + groupId + ", newReadMsgId = " + newReadMsgId + ", \u4e0d\u5b58\u5728WAITING_NEW_READ_ID\u7684\u8bb0\u5f55\uff0cdo nothing");
            } else {
                MsgReadState task = cursorToReadMsgTask(cursor);
                // If last and new ids are both "m5", the read position did not move and there is
                // nothing to report, so the waiting row is dropped.
                if (newReadMsgId.equals(task.lastReadMsgId)) {
                    int deletedRows = db.delete(tableName, "_id = ?", new String[]{task._id + ""});
                    Logger.f("yzj-im", "ReadMsg, saveNewReadMsgId, groupId = " + groupId + ", newReadMsgId = " + newReadMsgId + ", newReadMsgId=lastReadMsgId\uff0c\u5220\u9664\u6b64\u8bb0\u5f55\uff0cdeleted rows = " + deletedRows);
                } else {
                    // Matches any row of this conversation already holding the same id pair,
                    // whatever its status. The waiting row itself cannot match, because its
                    // newReadMsgId was never set and NULL does not compare equal.
                    try (Cursor sameCursor = db.query(tableName, null, "groupId = ? and lastReadMsgId = ? and newReadMsgId = ?", new String[]{groupId, task.lastReadMsgId, newReadMsgId}, null, null, null)) {
                        if (sameCursor.moveToFirst()) {
                            int deletedRows = db.delete(tableName, "_id = ?", new String[]{task._id + ""});
                            Logger.f("yzj-im", "ReadMsg, saveNewReadMsgId, groupId = " + groupId + ", newReadMsgId = " + newReadMsgId + ", \u5df2\u5b58\u5728\u5168\u5339\u914d\u7684\u8bb0\u5f55\uff0c\u5220\u9664\u6b64\u8bb0\u5f55\uff0cdeleted rows = " + deletedRows);
                        } else {
                            ContentValues values = buildContentValues(task);
                            values.put("newReadMsgId", newReadMsgId);
                            // Status 2 is what makes the row visible to the consumer query.
                            values.put("status", 2);
                            int updatedRows = db.update(tableName, values, "_id = ?", new String[]{task._id + ""});
                            Logger.f("yzj-im", "ReadMsg, saveNewReadMsgId, groupId = " + groupId + ", newReadMsgId = " + newReadMsgId + ", \u4fdd\u5b58\u5b8c\u6210\uff0cupdated rows = " + updatedRows);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when nothing was updated or an exception occurred; a scan that finds no rows
        // does nothing.
        getInstance().startConsumer();
    }

    /**
     * Reads columns by name, so these names must match the table's columns; the cursor must
     * already be on a row.
     */
    private static MsgReadState cursorToReadMsgTask(Cursor cursor) {
        MsgReadState task = new MsgReadState();
        task._id = cursor.getLong(cursor.getColumnIndex("_id"));
        task.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        task.lastReadMsgId = cursor.getString(cursor.getColumnIndex("lastReadMsgId"));
        task.newReadMsgId = cursor.getString(cursor.getColumnIndex("newReadMsgId"));
        task.status = cursor.getInt(cursor.getColumnIndex("status"));
        return task;
    }

    public void startConsumer() {
        consumerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = StoreManager.getWritableDb();
                String tableName = ReadMsgTaskStore.DUMY.getStoreName();
                // Ascending status sends fresh status 2 tasks before retried status 4 ones.
                try (Cursor cursor = db.query(tableName, null, "status = ? or status = ?", new String[]{"2", "4"},
                        null, null, "status asc")) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        final MsgReadState task = cursorToReadMsgTask(cursor);
                        int updatedRows;
                        ContentValues values;

                        // 设置状态为RUNNING
                        values = new ContentValues();
                        values.put("status", 3);
                        // The row is marked running before the request so that, if the run stops
                        // midway, markRunningToFail can requeue it.
                        db.update(tableName, values, "_id = ?", new String[]{task._id + ""});

                        try {
                            // 启动网络请求
                            ReadMsgListRequest request = new ReadMsgListRequest(AppConfig.host + "/", null);
                            // Sends the conversation with the old and new read ids as one range
                            // for the server to mark.
                            request.setParam(task.groupId, task.lastReadMsgId, task.newReadMsgId);
                            Response<String> response = NetworkManager.getInstance().performRequest(request);
                            NetworkManager.logResponse(request, response);
                            if (response.isSuccess()) {
                                // 成功，删除任务记录
                                int deletedRows = db.delete(tableName, "_id = ?", new String[]{task._id + ""});
                                Logger.f("yzj-im", "ReadMsg, consumeData, mark read success, rows deleted = " + deletedRows);
                            } else {
                                // This server error code removes the task as if it had succeeded,
                                // so it is not retried.
                                if (response.getError() instanceof ServerException && response.getError().getErrorCode() == 1303001) {
                                    // 错误码1303001，删除任务记录
                                    int deletedRows = db.delete(tableName, "_id = ?", new String[]{task._id + ""});
                                    Logger.f("yzj-im", "ReadMsg, consumeData, mark read fail, errorCode = 1303001, delete task, rows deleted = " + deletedRows);
                                } else {
                                    // 失败，设置状态为TASK_FAIL
                                    values = new ContentValues();
                                    values.put("status", 4);
                                    // The failed row is not retried within this loop; it waits for
                                    // the next startConsumer call.
                                    updatedRows = db.update(tableName, values, "_id = ?", new String[]{task._id + ""});
                                    Logger.f("yzj-im", "ReadMsg, consumeData, mark read fail, rows updated = " + updatedRows);
                                }
                            }
                        } catch (Exception e) {
                            // 异常，设置状态为TASK_FAIL，下次消费时重试
                            values = new ContentValues();
                            // Any exception from the request is treated like a failure response
                            // and the row is queued for retry.
                            values.put("status", 4);
                            db.update(tableName, values, "_id = ?", new String[]{task._id + ""});
                            Logger.f("yzj-im", "ReadMsg, consumeData, mark read error, " + e);
                        }

                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    // 记录异常
                    Logger.f("yzj-im", "ReadMsg, consumeData, error, " + e);
                }
            }
        });
    }
}
