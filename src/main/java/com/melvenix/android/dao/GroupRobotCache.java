/*
 * Keeps a local table of the robots attached to each group, fills it from the server, and tells
 * interested screens when it changes. The public update methods write per-group rows through
 * getGroupDatabase and send the "group_robot_cache_change" local broadcast only after rows change.
 * syncRobotsFromServer runs in the background: it finds groups in GroupCacheItem whose robot
 * update time is ahead of the synced time, fetches them in batches, rewrites their rows, records
 * the sync, and prefixes robot names onto last-message previews. The singleton instance is needed
 * only for per-Activity receivers; every other method is static.
 */
package com.melvenix.android.dao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.dornemex.eas.eclite.cache.GroupRobotCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.BatchGroupRobotListRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupRobotCache {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static GroupRobotCache instance;
    /**
     * Comes from the same source as RobotTableSchema.TABLE_NAME, so queries and the schema name
     * the same table.
     */
    private static String tableName = GroupRobotCacheItem.DUMY.getStoreName();
    /**
     * One receiver per activity, so that unregisterChangeListener can find and remove what
     * registerChangeListener added; a second registration for the same activity replaces the
     * stored entry.
     */
    private Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    private GroupRobotCache() {}

    public static GroupRobotCache getInstance() {
        if (instance == null) {
            synchronized (GroupRobotCache.class) {
                if (instance == null) {
                    instance = new GroupRobotCache();
                }
            }
        }
        return instance;
    }

    /**
     * Soft delete: the row stays, but deleteGroupRobots keeps it during a sync, and
     * queryGroupRobotsByType and countRobotsByBizType skip it; queryGroupRobots still returns it.
     */
    public static void markRobotDeleted(String groupId, String robotId) {
        ContentValues cv = new ContentValues();
        cv.put("softDel", 1);
        updateRobotValues(groupId, robotId, cv);
    }

    /**
     * Matches on robotId alone (groupId only picks the database) and returns the first matching
     * row; it returns null for empty ids, no match, or any exception.
     */
    public static RobotCtoModel queryRobot(String groupId, String robotId) {
        RobotCtoModel robot = null;
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(robotId)) {
            return null;
        }
        try (Cursor cursor = getGroupDatabase(groupId).query(tableName, null, "robotId = ?",
                new String[]{robotId}, null, null, null)) {
            if (cursor.moveToFirst()) {
                robot = cursorToRobot(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return robot;
    }

    /**
     * The row's groupId comes from the argument, not robot.groupId, so a robot saved under a group
     * always gets that group's id.
     */
    private static ContentValues buildRobotValues(String groupId, RobotCtoModel robot) {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("createTime", robot.createTime);
        values.put("isAdd", robot.isAdd);
        values.put("lastUpdateTime", robot.lastUpdateTime);
        values.put("previewUrl", robot.previewUrl);
        values.put("robotDesc", robot.robotDesc);
        values.put("robotId", robot.robotId);
        values.put("robotImg", robot.robotImg);
        values.put("robotName", robot.robotName);
        values.put("type", robot.type);
        values.put("fullWebhook", robot.fullWebhook);
        values.put("createUserId", robot.createUserId);
        values.put("status", robot.status);
        values.put("softDel", robot.softDel);
        values.put("bizType", robot.bizType);
        values.put("reply", robot.reply);
        return values;
    }

    /**
     * Shared by the single-field setters: it changes only the columns present in values, never
     * inserts, and broadcasts only when at least one row matched, so an unknown robot produces no
     * event.
     */
    private static void updateRobotValues(String groupId, String robotId, ContentValues values) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (TextUtils.isEmpty(robotId)) {
            return;
        }
        SQLiteDatabase db = getGroupDatabase(groupId);
        int ret = db.update(tableName,
                values,
                "groupId = ? and robotId = ?",
                new String[]{groupId, robotId});
        if (ret > 0) {
            Intent intent = new Intent("group_robot_cache_change");
            intent.putExtra("groupIds", new String[]{groupId});
            intent.putExtra("robotIds", new String[]{robotId});
            LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).
                    sendBroadcast(intent);
        }
    }

    /**
     * A null or empty map does nothing. If any group throws, endTransaction rolls back and the
     * exception propagates before the broadcast is sent. The broadcast carries only groupIds, so
     * listeners get null robotIds for sync changes.
     */
    private static void saveRobotsByGroup(boolean isP2P, Map<String, List<RobotCtoModel>> robotMap) {
        if (robotMap != null) {
            Set<String> syncedGroupIds = robotMap.keySet();
            if (!syncedGroupIds.isEmpty()) {
                SQLiteDatabase db = getDatabase(isP2P);
                db.beginTransaction();
                try {
                    for (String syncedGroupId : syncedGroupIds) {
                        replaceGroupRobots(syncedGroupId, robotMap.get(syncedGroupId));
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                Intent intent = new Intent("group_robot_cache_change");
                intent.putExtra("groupIds", syncedGroupIds.toArray(new String[0]));
                LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).
                        sendBroadcast(intent);
            }
        }
    }

    /**
     * Overwrites every column of an existing row but never inserts; use saveRobots when the robot
     * may be new.
     */
    public static void updateRobot(String groupId, RobotCtoModel robot) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (robot == null
                || TextUtils.isEmpty(robot.robotId)) {
            return;
        }
        SQLiteDatabase db = getGroupDatabase(groupId);
        int ret = db.update(tableName,
                buildRobotValues(groupId, robot),
                "groupId = ? and robotId = ?",
                new String[]{groupId, robot.robotId});
        if (ret > 0) {
            Intent intent = new Intent("group_robot_cache_change");
            intent.putExtra("groupIds", new String[]{groupId});
            intent.putExtra("robotIds", new String[]{robot.robotId});
            LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).
                    sendBroadcast(intent);
        }
    }

    /**
     * Copies robotUpdateTime into syncedRobotUpdateTime so that queryGroupIdsNeedingSync stops
     * selecting these groups until robotUpdateTime grows again. Example: ids {a, b} build "?,?,"
     * and the trailing comma is cut to give "IN (?,?)" with args [a, b].
     */
    private static void markRobotUpdateSynced(boolean isP2P, Set<String> groupIds) {
        if (groupIds != null && groupIds.size() > 0) {
            StringBuilder groupParams = new StringBuilder();
            List<String> groupArgs = new ArrayList<>();
            for (String groupId : groupIds) {
                if (!TextUtils.isEmpty(groupId)) {
                    groupParams.append("?,");
                    groupArgs.add(groupId);
                }
            }
            String groupIdSql = groupParams.substring(0, groupParams.length() - 1);
            if (!TextUtils.isEmpty(groupIdSql)) {
                String updateSql = "UPDATE GroupCacheItem SET syncedRobotUpdateTime = robotUpdateTime WHERE groupId in (" + groupIdSql + ")";
                SQLiteDatabase db = getDatabase(isP2P);
                db.execSQL(updateSql, groupArgs.toArray());
            }
        }
    }

    /**
     * P2P work uses the writable database from MelvenixDbBuilder's helper; otherwise it uses
     * StoreManager's writable database.
     */
    private static SQLiteDatabase getDatabase(boolean isP2P) {
        SQLiteDatabase db;
        if (isP2P) {
            db = MelvenixDbBuilder.getHelper().getWritableDatabase();
        } else {
            db = StoreManager.getWritableDb();
        }
        return db;
    }

    /**
     * Returns null, never an empty list, when no group qualifies or the query throws.
     */
    private static List<String> queryGroupIdsNeedingSync(boolean isP2P) {
        List<String> groupIds = null;
        // Selects groups with groupType 2 and a positive robotUpdateTime that is newer than the
        // synced time or has no synced time yet. Outside P2P it also requires bit 4 of status to
        // be clear: SQLite applies >> and & left to right, giving (status >> 4) & 1.
        String sql = " groupType = 2 "
                + (isP2P ? "" : " AND status >> 4 & 1 = 0 ")
                + " AND robotUpdateTime > 0 "
                + "AND (robotUpdateTime > syncedRobotUpdateTime OR syncedRobotUpdateTime ISNULL) ";

        try (Cursor cursor = getDatabase(isP2P).query("GroupCacheItem",
                new String[]{"groupId"}, sql, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String groupId = cursor.
                        getString(cursor.getColumnIndex("groupId"));
                if (groupIds == null) {
                    groupIds = new ArrayList<>();
                }
                groupIds.add(groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIds;
    }

    /**
     * Returns right away, and the work runs on the IM executor. Groups missing from a successful
     * response, and every group in a failed batch, keep their stale synced time and are picked up
     * again by the next call.
     */
    public static void syncRobotsFromServer(boolean isP2P) {
        IMExecutors.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                List<String> unSyncedGroupIds = queryGroupIdsNeedingSync(isP2P);
                if (unSyncedGroupIds != null && unSyncedGroupIds.size() > 0) {
                    int groupIdBatchSize = 50;
                    int count = unSyncedGroupIds.size();
                    // Ceiling division: 120 ids give 120 / 50 + 1 = 3 batches, covering [0,50),
                    // [50,100) and [100,120); 100 ids give exactly 2.
                    int testCount = (count % groupIdBatchSize == 0) ? count / groupIdBatchSize : count / groupIdBatchSize + 1;
                    for (int i = 0; i < testCount; i++) {
                        int start = i * groupIdBatchSize;
                        int end = Math.min((i + 1) * groupIdBatchSize, unSyncedGroupIds.size());
                        BatchGroupRobotListRequest request = new BatchGroupRobotListRequest(unSyncedGroupIds.subList(start, end), null);
                        Response<Map<String, List<RobotCtoModel>>> response = NetworkManager.getInstance().performRequest(request);
                        if (response != null && response.isSuccess()) {
                            Map<String, List<RobotCtoModel>> map = response.getResult();
                            // Rows are saved before the group is marked synced, so a crash between
                            // the two steps leads to a refetch rather than a missed update.
                            saveRobotsByGroup(isP2P, map);
                            markRobotUpdateSynced(isP2P, map.keySet());
                            // Runs after each successful batch so that newly saved robot names can
                            // be joined into last-message previews.
                            refreshLastMessageRobotNames(isP2P);
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds groups whose last message came from a sender id starting with "BOT-" and whose content
     * has no ':' (instr gives 0), joins on robotId to get the robot name, and rewrites the preview
     * as "name: content". The added colon stops the same row from matching on a later run. It
     * always writes through the first helper, and also through the second when isP2P.
     */
    private static void refreshLastMessageRobotNames(boolean isP2P){
        SQLiteDatabase db = getDatabase(isP2P);
        String sql = "SELECT t1.groupId as groupId, t1.lastMsgContent as lastMsgContent, " +
                "t1.lastMsgFromUserId as lastMsgFromUserId, GroupRobotCacheItem.robotName as robotName \n" +
                "FROM\n" +
                "(\n" +
                "SELECT groupId, lastMsgContent , lastMsgFromUserId FROM GroupCacheItem WHERE " +
                "lastMsgFromUserId LIKE \'BOT-%\' AND NOT instr(lastMsgContent,\':\')\n" +
                ") as t1 \n" +
                "join GroupRobotCacheItem \n" +
                "on t1.lastMsgFromUserId = GroupRobotCacheItem.robotId";
        try (Cursor cursor = db.rawQuery(sql, null)) {
            XTMessageDataHelper dbHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
            XTMessageDataHelper accountDbHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null);
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                String lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent"));
                String robotName = cursor.getString(cursor.getColumnIndex("robotName"));
                XTMessageDataHelper.updateLastMsgContent(dbHelper,groupId,robotName + ": " + lastMsgContent);
                if(isP2P)
                XTMessageDataHelper.updateLastMsgContent(accountDbHelper,groupId,robotName + ": " + lastMsgContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update-then-insert: an update that touches no row means the robot is absent, so the same
     * values are inserted. An empty groupId, a null robot or an empty robotId does nothing.
     */
    private static void upsertRobot(String groupId, RobotCtoModel robot) {
        SQLiteDatabase db;
        if (!TextUtils.isEmpty(groupId)) {
            if (robot == null
                    || TextUtils.isEmpty(robot.robotId)) {
                return;
            }
            db = getGroupDatabase(groupId);
            int ret = db.update(tableName,
                    buildRobotValues(groupId, robot),
                    "groupId = ? and robotId = ?",
                    new String[]{groupId, robot.robotId});
            if (ret == 0) {
                // 不存在，则插入
                db.insert(tableName, null, buildRobotValues(groupId, robot));
            }
        }
    }

    /**
     * A null list leaves the group with only its soft-deleted rows. A server robot that matches a
     * kept soft-deleted row is updated in place, and its softDel is overwritten with the server's
     * value.
     */
    private static void replaceGroupRobots(String groupId, List<RobotCtoModel> robots) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        //先删除用户群关连机器人信息, 不包括软删除数据
        deleteGroupRobots(groupId);
        //更新用户群关连机器人信息
        if (robots != null) {
            for (int i = 0; i < robots.size(); i++) {
                if (robots.get(i) == null)
                    continue;
                upsertRobot(groupId, robots.get(i));
            }
        }
    }

    /**
     * Expects a cursor with every table column, as produced by the full-column queries here. A
     * missing column would give index -1.
     */
    private static RobotCtoModel cursorToRobot(Cursor cursor) {
        RobotCtoModel robot = new RobotCtoModel();
        robot.createTime = cursor.
                getLong(cursor.getColumnIndex("createTime"));
        robot.createUserId = cursor.
                getString(cursor.getColumnIndex("createUserId"));
        robot.fullWebhook = cursor.
                getString(cursor.getColumnIndex("fullWebhook"));
        robot.groupId = cursor.
                getString(cursor.getColumnIndex("groupId"));
        robot.isAdd = cursor.
                getInt(cursor.getColumnIndex("isAdd"));
        robot.lastUpdateTime = cursor.
                getLong(cursor.getColumnIndex("lastUpdateTime"));
        robot.previewUrl = cursor.
                getString(cursor.getColumnIndex("previewUrl"));
        robot.robotDesc = cursor.
                getString(cursor.getColumnIndex("robotDesc"));
        robot.robotId = cursor.
                getString(cursor.getColumnIndex("robotId"));
        robot.robotImg = cursor.
                getString(cursor.getColumnIndex("robotImg"));
        robot.robotName = cursor.
                getString(cursor.getColumnIndex("robotName"));
        robot.status = cursor.
                getInt(cursor.getColumnIndex("status"));
        robot.type = cursor.
                getInt(cursor.getColumnIndex("type"));
        robot.softDel = cursor.
                getInt(cursor.getColumnIndex("softDel"));
        // A NULL bizType or reply is mapped to 0 explicitly, so rows with no value in these
        // columns read as 0.
        int index = cursor.getColumnIndex("bizType");
        if(cursor.isNull(index)){
            robot.bizType = 0;
        }else {
            robot.bizType = cursor.
                    getInt(index);
        }
        index = cursor.getColumnIndex("reply");
        if(cursor.isNull(index)){
            robot.reply = 0;
        }else {
            robot.reply = cursor.getInt(index);
        }
        return robot;
    }

    /**
     * Upserts in one transaction and then broadcasts every robotId in the list. Null entries are
     * skipped by upsertRobot and appear as null in the broadcast robotIds.
     */
    public static void saveRobots(String groupId, List<RobotCtoModel> robots) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (robots != null && robots.size() > 0) {
            // upsertRobot resolves getGroupDatabase with the same groupId, so each of its writes
            // happens inside this transaction. Unlike a sync, rows absent from the list are kept.
            SQLiteDatabase db = getGroupDatabase(groupId);
            db.beginTransaction();
            try {
                // 逐条更新或插入
                Iterator<RobotCtoModel> iterator = robots.iterator();
                while (iterator.hasNext()) {
                    RobotCtoModel robot = iterator.next();
                    upsertRobot(groupId, robot);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Built after the transaction commits, with one slot per list entry so indexes line up
            // with the input list.
            int robotSize = robots.size();
            String[] robotIds = new String[robotSize];
            for (int j = 0; j < robotSize; j++) {
                robotIds[j] = robots.get(j) == null ? null : robots.get(j).robotId;
            }
            Intent intent = new Intent("group_robot_cache_change");
            intent.putExtra("groupIds", new String[]{groupId});
            intent.putExtra("robotIds", robotIds);
            LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).
                    sendBroadcast(intent);
        }
    }

    /**
     * Removes only rows with softDel = 0; soft-deleted rows survive a server resync.
     */
    private static void deleteGroupRobots(String groupId) {
        SQLiteDatabase db = getGroupDatabase(groupId);
        db.delete(tableName,
                "groupId = ? and softDel = 0",
                new String[]{groupId});
    }

    /**
     * Only type 2 robots that are not soft-deleted; returns null rather than an empty list when
     * none match or on error.
     */
    public static List<RobotCtoModel> queryGroupRobotsByType(String groupId) {
        List<RobotCtoModel> list = null;
        try (Cursor cursor = getGroupDatabase(groupId).query(tableName, null,
                "type = 2 and groupId = ? and softDel = 0", new String[]{groupId},
                null, null, null)) {
            while (cursor.moveToNext()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                RobotCtoModel robot = cursorToRobot(cursor);
                list.add(robot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every row for the group, soft-deleted ones included; null when empty or on error.
     */
    public static List<RobotCtoModel> queryGroupRobots(String groupId) {
        List<RobotCtoModel> list = null;
        try (Cursor cursor = getGroupDatabase(groupId).query(tableName, null,
                "groupId = ?", new String[]{groupId}, null, null, null)) {
            while (cursor.moveToNext()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                RobotCtoModel robot = cursorToRobot(cursor);
                list.add(robot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Every per-group read and write goes through this lookup, passing the groupId and true to
     * getAccountDatabase.
     */
    private static SQLiteDatabase getGroupDatabase(String groupId) {
        return MelvenixDbBuilder.getAccountDatabase(groupId, true);
    }

    /**
     * Counts live robots per positive bizType. Rows with bizType 1, 1, 3 give {1=2, 3=1}. A NULL
     * or 0 bizType fails "bizType > 0" and is left out. Returns null when nothing matches.
     */
    public static Map<Integer, Integer> countRobotsByBizType(String groupId) {
        String sql = "select bizType, count(*) as count1 from " + tableName
                + " where softDel = 0 and bizType > 0 and groupId = ? group by bizType";
        Map<Integer, Integer> result = null;
        try (Cursor cursor = getGroupDatabase(groupId).rawQuery(sql, new String[]{groupId})) {
            while (cursor.moveToNext()) {
                if (result == null) {
                    result = new HashMap<>();
                }
                int bizType = cursor.getInt(cursor.getColumnIndex("bizType"));
                int count = cursor.getInt(cursor.getColumnIndex("count1"));
                result.put(bizType, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Partial update of one column; see updateRobotValues for when it broadcasts.
     */
    public static void updateRobotName(String groupId, String robotId, String robotName) {
        ContentValues cv = new ContentValues();
        cv.put("robotName", robotName);
        updateRobotValues(groupId, robotId, cv);
    }

    public static void updateRobotDesc(String groupId, String robotId, String robotDesc) {
        ContentValues cv = new ContentValues();
        cv.put("robotDesc", robotDesc);
        updateRobotValues(groupId, robotId, cv);
    }

    public static void updateRobotImg(String groupId, String robotId, String robotImg) {
        ContentValues cv = new ContentValues();
        cv.put("robotImg", robotImg);
        updateRobotValues(groupId, robotId, cv);
    }

    /**
     * A null listener registers nothing. LocalBroadcastManager is a process-wide singleton, so a
     * receiver registered here with the activity also hears broadcasts sent here with the
     * application context. Callers should pair this with unregisterChangeListener.
     */
    public void registerChangeListener(Activity activity, RobotChangeListener changeListener) {
        if (changeListener != null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String[] groupIds = intent.getStringArrayExtra("groupIds");
                    String[] robotIds = intent.getStringArrayExtra("robotIds");
                    changeListener.onRobotsChanged(groupIds, robotIds);
                }
            };
            LocalBroadcastManager.getInstance(activity).
                    registerReceiver(receiver,
                            new IntentFilter("group_robot_cache_change"));
            receivers.put(activity, receiver);
        }
    }

    /**
     * The map entry is removed in finally, so a failed unregister still drops the stored receiver.
     */
    public void unregisterChangeListener(Activity activity) {
        try {
            BroadcastReceiver receiver = receivers.get(activity);
            if (receiver != null) {
                LocalBroadcastManager.getInstance(activity).
                        unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            receivers.remove(activity);
        }
    }

    /**
     * groupIds is always set by this class's broadcasts. robotIds is null after a server sync and
     * may contain null entries after saveRobots.
     */
    public interface RobotChangeListener {
        void onRobotsChanged(String[] groupIds, String[] robotIds);
    }

    public final static class RobotTableSchema implements TableSchema {
        public static final String TABLE_NAME = GroupRobotCacheItem.DUMY.getStoreName();

        /**
         * Holds the same column names that buildRobotValues writes and cursorToRobot reads; adding
         * a field means changing all three.
         */
        public static final TableDefinition TABLE = new TableBuilder(TABLE_NAME)
                .addColumn("groupId", Column.DataType.TEXT)
                .addColumn("robotId", Column.DataType.TEXT)
                .addColumn("robotName", Column.DataType.TEXT)
                .addColumn("robotImg", Column.DataType.TEXT)
                .addColumn("robotDesc", Column.DataType.TEXT)
                .addColumn("previewUrl", Column.DataType.TEXT)
                .addColumn("createTime", Column.DataType.INTEGER)
                .addColumn("lastUpdateTime", Column.DataType.INTEGER)
                .addColumn("type", Column.DataType.INTEGER)
                .addColumn("isAdd", Column.DataType.INTEGER)
                .addColumn("status", Column.DataType.INTEGER)
                .addColumn("fullWebhook", Column.DataType.TEXT)
                .addColumn("createUserId", Column.DataType.TEXT)
                .addColumn("softDel", Column.DataType.INTEGER)
                .addColumn("bizType", Column.DataType.INTEGER)
                .addColumn("reply", Column.DataType.INTEGER);
    }
}
