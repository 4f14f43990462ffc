/*
 * Maps a tag ID to a calendar ID in one table, with lookup, upsert, delete by tag, and trimming of
 * rows past a given number of tag groups.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 *
 * 存储当前的铃声
 */
public class TagRingCacheItem extends Store {

    private static final long serialVersionUID = 1L;

    public static final TagRingCacheItem DUMY = new TagRingCacheItem();

    public static void deleteByTagId(String tagId){
        StoreManager.getWritableDb().delete("TagRingCacheItem","tagId=?",new String[]{tagId});
    }

    /**
     * Keeps rows up to the count-th tag group ordered by _id, deletes every row with a larger _id,
     * and returns the number deleted. With one row per tag at _id 1, 2, 3 and count 2, the last
     * selected _id is 2, so row 3 is removed. Fewer than count groups, or a count below 1, deletes
     * nothing.
     */
    public static int deleteMore(int count){
        if (count < 1){
            return 0;
        }
        String sql = "select _id from TagRingCacheItem group by tagId order by _id asc limit "+count;
        SQLiteDatabase db = StoreManager.getWritableDb();
        Cursor c = db.rawQuery(sql,null);
        String id = null;
        if (c != null){
            if (c.getCount() == count&&c.moveToLast())
                id = c.getString(0);
            c.close();
        }
        if (id != null){
            return StoreManager.getWritableDb().delete("TagRingCacheItem","_id>?",new String[]{id});
        }
        return 0;
    }

    /**
     * Returns the calendarId of the first row for tagId, or null when no row matches.
     */
    public static String getCalendarIdByTagId(String tagId){
        Cursor cursor = StoreManager.getWritableDb().query("TagRingCacheItem",null,"tagId=?",new String[]{tagId},null,null,null);
        String calendarId = null;
        if (null != cursor ){
            if (cursor.moveToFirst()) {
                calendarId = cursor.getString(cursor.getColumnIndex("calendarId"));
            }
            cursor.close();
        }
        return calendarId;
    }

    /**
     * Returns the number of rows updated or, when none matched, the new row's id from insert cast
     * to int.
     */
    public static int update(String tagId , String calendarId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("tagId",tagId);
        contentValues.put("calendarId",calendarId);

        int update = StoreManager.getWritableDb().update("TagRingCacheItem", contentValues, "tagId=?", new String[]{tagId});
        if (update > 0 ){
            return update;
        }
        return (int) StoreManager.getWritableDb().insert("TagRingCacheItem", "", contentValues);
    }

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE TagRingCacheItem (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "tagId VARCHAR ," +
                "calendarId VARCHAR " +
                ")";
    }

    /**
     * 表的索引语句
     */
    @Override
    public String getPostCreatSQL() {
        // The index on tagId serves the lookups, updates and deletes, which all filter by that
        // column.
        return "CREATE INDEX TagRingCacheItemGI ON TagRingCacheItem (tagId);";
    }
}
