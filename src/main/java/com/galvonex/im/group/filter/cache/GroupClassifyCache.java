/*
 * Stores group categories in the ClassifyTypeCache table and links each group to one category
 * through the classifyId column of the group table named by GroupCacheItem.DUMY.getStoreName(). A
 * single shared instance serves reads (every category, the recommend = 0 ones, one by ID or by
 * group) and writes (upsert, replace all, delete, reassign groups). Each public method fetches its
 * own handle from StoreManager.getWritableDb. Multi-step writes run in one transaction so the
 * category rows and the group links change together. queryClassify and saveClassify instead take
 * the caller's db so they can join that caller's transaction.
 */
package com.galvonex.im.group.filter.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.domain.GroupClassifyEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupClassifyCache {

    /**
     * Created lazily by getInstance; the second null check inside the class lock stops two racing
     * callers from each creating one.
     */
    private static GroupClassifyCache instance;

    private GroupClassifyCache() {
    }

    public static GroupClassifyCache getInstance() {
        if (instance == null) {
            synchronized (GroupClassifyCache.class) {
                if (instance == null) {
                    instance = new GroupClassifyCache();
                }
            }
        }
        return instance;
    }

    /**
     * Category rows are keyed by classifyId; the same column name is used on the group table to
     * point a group at its category.
     */
    private static final String CLASSIFY_TABLE_NAME = "ClassifyTypeCache";

    private static final String COLUMN_CLASSIFY_ID = "classifyId";
    private static final String COLUMN_CLASSIFY_NAME = "classifyName";
    private static final String COLUMN_CLASSIFY_COUNT = "classifyCount";
    private static final String COLUMN_CLASSIFY_ORDER = "classifyOrder";
    private static final String COLUMN_CLASSIFY_RECOMMEND = "recommend";


    /**
     * Builds one row for both insert and update; recommend is written as 1 or 0 because
     * cursorToEntity reads it back as an int.
     */
    private ContentValues toContentValues(GroupClassifyEntity item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLASSIFY_ID, item.id);
        values.put(COLUMN_CLASSIFY_NAME, item.name);
        values.put(COLUMN_CLASSIFY_COUNT, item.count);
        values.put(COLUMN_CLASSIFY_ORDER, item.order);
        values.put(COLUMN_CLASSIFY_RECOMMEND, item.recommend ? 1 : 0);
        return values;
    }

    /**
     * Reads the row under the cursor without moving it. Columns are found by name, so their order
     * in the query does not matter. recommend is true only for a stored 1; 0 or any other number
     * gives false.
     */
    private static GroupClassifyEntity cursorToEntity(Cursor cursor) {
        GroupClassifyEntity item = new GroupClassifyEntity();
        item.id = cursor.getString(cursor.getColumnIndex(COLUMN_CLASSIFY_ID));
        item.name = cursor.getString(cursor.getColumnIndex(COLUMN_CLASSIFY_NAME));
        item.count = cursor.getInt(cursor.getColumnIndex(COLUMN_CLASSIFY_COUNT));
        item.order = cursor.getInt(cursor.getColumnIndex(COLUMN_CLASSIFY_ORDER));
        item.recommend = cursor.getInt(cursor.getColumnIndex(COLUMN_CLASSIFY_RECOMMEND)) == 1;
        return item;
    }

    /**
     * 修改群的分类，新分类内群个数加1，旧分类内群个数减1
     *
     * @param groupId      群ID
     * @param oldClassifyId 旧的分类
     * @param newClassifyId 新的分类
     */
    public void changeGroupClassify(String groupId, String oldClassifyId, String newClassifyId) {
        // An empty group ID means there is no row to move, so nothing is written.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        GroupClassifyEntity groupClassifyItem = new GroupClassifyEntity();
        groupClassifyItem.groupId = groupId;
        groupClassifyItem.id = newClassifyId;
        // All steps below share one transaction on this handle, so the group link and both counts
        // change together. An exception skips setTransactionSuccessful, and endTransaction then
        // rolls every step back.
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        try {
            db.beginTransaction();

            //修改分群对应分类
            ContentValues values = new ContentValues();
            values.put(COLUMN_CLASSIFY_ID, newClassifyId);
            // Points the group row at the new category; an empty or null newClassifyId is written
            // as given, leaving the group with no category.
            db.update(GroupCacheItem.DUMY.getStoreName(), values, "groupId = ?",
                    new String[]{groupId});

            // 更新新分类的数量
            if (!TextUtils.isEmpty(newClassifyId)) {
                // queryClassify and saveClassify get the same db, so they run inside this
                // transaction. A category ID with no row is skipped, and no row is created for it.
                GroupClassifyEntity newClassifyItem = getInstance().queryClassify(db, newClassifyId);
                if (newClassifyItem != null) {
                    newClassifyItem.count++;
                    getInstance().saveClassify(db, newClassifyItem);
                }
            }
            
            // 更新旧分类的数量
            if (!TextUtils.isEmpty(oldClassifyId)) {
                GroupClassifyEntity oldClassifyItem = getInstance().queryClassify(db, oldClassifyId);
                if (oldClassifyItem != null) {
                    // The count is clamped at zero: a stored 3 becomes 2, while a stored 0 becomes
                    // -1 and is set back to 0.
                    oldClassifyItem.count--;
                    if (oldClassifyItem.count < 0) {
                        oldClassifyItem.count = 0;
                    }
                    getInstance().saveClassify(db, oldClassifyItem);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Works as an upsert. update returns the number of rows matching classifyId, and the row is
     * inserted only when that number is 0, so a stored category is overwritten in place rather
     * than duplicated. The caller owns db and any transaction around it.
     */
    public void saveClassify(SQLiteDatabase db, GroupClassifyEntity classifyItem) {
        ContentValues values = toContentValues(classifyItem);
        int num = db.update(CLASSIFY_TABLE_NAME, values, COLUMN_CLASSIFY_ID + "=?", new String[]{classifyItem.id});
        if (num == 0) {
            db.insert(CLASSIFY_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns every category sorted ascending by classifyOrder. It returns null, not an empty
     * list, when the table is empty or the query throws, so callers must check for null.
     */
    public List<GroupClassifyEntity> getAllClassifies() {
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        Cursor cursor = null;
        List<GroupClassifyEntity> classifyItems = null;
        try {
            cursor = db.query(CLASSIFY_TABLE_NAME, null, null, null, null, null, COLUMN_CLASSIFY_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                classifyItems = new ArrayList<>(count);
                // moveToFirst already placed the cursor on row 0, so each pass converts the
                // current row and then advances; the loop runs getCount times.
                for (int i = 0; i < count; i++) {
                    classifyItems.add(cursorToEntity(cursor));

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the early return from the catch block.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return classifyItems;
    }
    
    
    /**
     * Works like getAllClassifies but keeps only rows whose recommend column is 0, which is how
     * toContentValues stores false.
     */
    public List<GroupClassifyEntity> getNormalClassifies() {
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        Cursor cursor = null;
        List<GroupClassifyEntity> classifyItems = null;
        try {
            cursor = db.query(CLASSIFY_TABLE_NAME, null, "recommend = ? ", new String[]{"0"}, null, null, COLUMN_CLASSIFY_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                classifyItems = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    classifyItems.add(cursorToEntity(cursor));

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return classifyItems;
    }


    /**
     * Looks up one category on the caller's db so it can join the caller's transaction. It returns
     * null for an empty ID, for no matching row or for a query error. If several rows share the
     * ID, only the first is read.
     */
    public GroupClassifyEntity queryClassify(SQLiteDatabase db, String classifyId) {
        if (TextUtils.isEmpty(classifyId)) {
            return null;
        }
        Cursor cursor = null;
        GroupClassifyEntity classifyItem = null;
        try {
            cursor = db.query(CLASSIFY_TABLE_NAME, null, COLUMN_CLASSIFY_ID + " = ?", new String[]{classifyId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                classifyItem = cursorToEntity(cursor);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return classifyItem;
    }

    /**
     * Upserts one category on its own handle, outside any transaction, with the same
     * update-then-insert rule as saveClassify; a null entity is ignored.
     */
    public void updateClassify(GroupClassifyEntity group) {
        if (group == null) {
            return;
        }
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();

        ContentValues values = toContentValues(group);
        int num = db.update(CLASSIFY_TABLE_NAME, values, COLUMN_CLASSIFY_ID + "=?", new String[]{group.id});
        if (num == 0) {
            // 没有更新成功则增加新数据
            db.insert(CLASSIFY_TABLE_NAME, null, values);
        }
    }

    public void replaceAllClassifies(List<GroupClassifyEntity> classifies) {
        // An empty or null list returns before the delete, so the stored categories are kept
        // rather than cleared.
        if (classifies == null || classifies.size() == 0) {
            return;
        }
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        // The delete and the inserts share one transaction: if any insert throws, endTransaction
        // rolls back and the old rows remain. Rows are inserted in list order, but reads sort them
        // by the stored classifyOrder.
        db.beginTransaction();
        try {
            db.delete(CLASSIFY_TABLE_NAME, null, null);
            int size = classifies.size();
            for (int i = 0; i < size; i++) {
                db.insert(CLASSIFY_TABLE_NAME, null, toContentValues(classifies.get(i)));

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据分类ID删除分类，同时将群聊的分类ID置空
     */
    public void deleteClassify(String classifyId) {
        // Both statements share one transaction, so a category is never removed while groups still
        // point at it, and groups are never unlinked while the category remains.
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        db.beginTransaction();
        try {
            //删除分类
            db.delete(CLASSIFY_TABLE_NAME, COLUMN_CLASSIFY_ID + " = ?", new String[]{classifyId});

            ContentValues values = new ContentValues();
            // Groups are unlinked by writing an empty string; the readers here use
            // TextUtils.isEmpty, so an empty string and null both mean no category.
            values.put(COLUMN_CLASSIFY_ID, "");
            db.update(GroupCacheItem.DUMY.getStoreName(), values, COLUMN_CLASSIFY_ID + " = ?",
                    new String[]{classifyId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

        }


    }

    /**
     * 根据群ID获取分类信息
     */
    public GroupClassifyEntity getClassifyByGroupId(String groupId) {
        // An empty group ID returns before any query or transaction is opened.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        Cursor cursor = null;
        GroupClassifyEntity classifyItem = null;
        try {
            // Both reads, first the group row and then its category through queryClassify, run in
            // one transaction on the same handle. An early return still passes through finally,
            // which closes the cursor and ends the transaction without marking it successful;
            // nothing was written, so that changes no data.
            db.beginTransaction();
            cursor = db.query(GroupCacheItem.DUMY.getStoreName(), new String[]{COLUMN_CLASSIFY_ID},
                    "groupId = ? ", new String[]{groupId},
                    null, null, null);
            String classifyId = null;
            // No matching group row leaves classifyId null, which returns null the same way an
            // empty stored ID does.
            if (cursor != null && cursor.moveToFirst()) {
                classifyId = cursor.getString(cursor.getColumnIndex(COLUMN_CLASSIFY_ID));
            }
            if (TextUtils.isEmpty(classifyId)) {
                return null;
            }
            classifyItem = queryClassify(db, classifyId);
            db.setTransactionSuccessful();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }

        return classifyItem;
    }

    /**
     * 根据分类ID获取分类信息
     */
    public GroupClassifyEntity getClassifyById(String classifyId) {
        // Does the same lookup as queryClassify but on its own db handle, for callers that are not
        // inside a transaction.
        if (TextUtils.isEmpty(classifyId)) {
            return null;
        }
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        Cursor cursor = null;
        GroupClassifyEntity classifyItem = null;
        try {
            cursor = db.query(CLASSIFY_TABLE_NAME, null, "classifyId = ?", new String[]{classifyId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                classifyItem = cursorToEntity(cursor);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return classifyItem;
    }

    /**
     * Counts rows in the group table whose classifyId equals the given ID, independent of the
     * stored classifyCount. Unlike the other readers it has no catch, so a query error reaches the
     * caller. An empty ID returns 0 without querying.
     */
    public int countGroupsInClassify(String classifyId) {
        if (TextUtils.isEmpty(classifyId)) {
            return 0;
        }
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT COUNT(*) FROM ")
                .append(GroupCacheItem.DUMY.getStoreName())
                .append(" WHERE ")
                .append(COLUMN_CLASSIFY_ID + " = ?");


        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(sb.toString(), new String[]{classifyId});
            if (cursor != null && cursor.moveToFirst()) {
                // COUNT(*) yields exactly one row, and column 0 holds the number.
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 设置群的分类
     */
    public void setGroupsClassify(final List<GroupClassifyEntity> groupItems, final String classifyId) {
        // An empty category ID returns before any write, so groups already in a category are not
        // moved out.
        if (TextUtils.isEmpty(classifyId)) {
            return;
        }
        SQLiteDatabase db = com.dornemex.eas.eclite.commons.store.StoreManager.getWritableDb();
        try {
            db.beginTransaction();

            //重置分类下的群，为空
            ContentValues values = new ContentValues();
            values.put(COLUMN_CLASSIFY_ID, "");
            // Unlinks every group now in this category first, so groups missing from groupItems
            // leave it. For example, a category holding groups A and B, given [B, C], ends up
            // holding B and C.
            db.update(GroupCacheItem.DUMY.getStoreName(), values, COLUMN_CLASSIFY_ID + " = ?",
                    new String[]{classifyId});

            //添加新群进分类
            for (GroupClassifyEntity group : groupItems) {
                // Entries without a groupId are skipped, and an ID with no group row updates
                // nothing. The category row's classifyCount is not changed here.
                if (TextUtils.isEmpty(group.groupId)) {
                    continue;
                }
                ContentValues valuesNew = new ContentValues();
                valuesNew.put(COLUMN_CLASSIFY_ID, classifyId);
                db.update(GroupCacheItem.DUMY.getStoreName(), valuesNew, "groupId = ?", new String[]{group.groupId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


}
