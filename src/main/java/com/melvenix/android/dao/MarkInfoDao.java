/*
 * Keeps tag mark records in the table behind XTMelvenixProvider.tagUri, with each row matched by
 * the category given at construction plus its tagId. MarkInfo objects become ContentValues through
 * toValues, and every update, delete and lookup is limited to that category. A batch save first
 * tries an update and inserts only the marks that no row matched. Trimming and the cursor loader
 * both group rows by tagId.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.domain.MarkInfo;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;

import java.util.ArrayList;
import java.util.List;

public class MarkInfoDao extends AbstractDataHelper {


    public MarkInfoDao(Context context, String category) {
        super(context, category);
    }

    /**
     * The category column always comes from this DAO, never from the item. When media is null its
     * six columns are left out, so an update keeps whatever those columns held before.
     */
    private ContentValues toValues(MarkInfo item) {
        ContentValues values = new ContentValues();
        values.put("tagId", item.tagId);
        values.put("category", mCategory);
        values.put("title", item.title);
        values.put("titleDesc", item.titleDesc);
        values.put("headUrl", item.headUrl);
        if (item.media != null) {
            values.put("type", item.media.type);
            values.put("text", item.media.text);
            values.put("imgUrl", item.media.imgUrl);
            values.put("icon", item.media.icon);
            values.put("header", item.media.header);
            values.put("uri", item.media.uri);
        }
        values.put("createTime", item.createTime);
        values.put("updateTime", item.updateTime);
        values.put("calendarId", item.calendarId);
        return values;
    }

    /**
     * Returns the number of rows matched, and bulkInsert reads 0 as meaning no row exists yet for
     * this tag.
     */
    public int updateMark(MarkInfo item) {
        ContentValues values = toValues(item);
        return update(values, "category=? AND tagId=?", new String[]{mCategory, item.tagId});
    }

    @Override
    public void bulkInsert(List list) {
        ContentValues[] bulkValues;
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        List<MarkInfo> markInfoList = list;
        ContentValues cv;
        // calendarId is refreshed before the values are built, so both the update and any later
        // insert carry it. A mark whose update matched rows is not queued, so an existing tag is
        // never inserted a second time. The queue, which may be empty, goes out in one bulkInsert
        // call.
        for (MarkInfo markInfo : markInfoList) {
            markInfo.calendarId = TagRingCacheItem.getCalendarIdByTagId(markInfo.tagId);
            cv = toValues(markInfo);
            int update = updateMark(markInfo);
            if (update == 0) {
                contentValuesList.add(cv);
            }
        }
        bulkValues = new ContentValues[contentValuesList.size()];
        contentValuesList.toArray(bulkValues);
        bulkInsert(bulkValues);
    }

    public int deleteMark(MarkInfo item) {
        return delete("category=? AND tagId=? ", new String[]{mCategory, item.tagId});
    }

    @Override
    public int delelteItem(Object item) {
        MarkInfo t = (MarkInfo) item;
        return deleteMark(t);
    }

    @Override
    public int deleteAll() {
        synchronized (MelvenixDbBuilder.DBLock) {
            return delete("category=? ", new String[]{mCategory});
        }
    }

    @Override
    public int deleteMore(int count) {
        // A zero or negative count deletes nothing.
        if (count < 1) {
            return 0;
        }
        String sortId = null;
        int num = 0;
        String sql = "select _id from TagCacheItem where category=? group by tagId order by _id asc limit " + count;
        synchronized (MelvenixDbBuilder.DBLock) {
            Cursor cursor = StoreManager.getWritableDb().rawQuery(sql, new String[]{mCategory});
            if (cursor != null) {
                // Only when the query returns exactly count rows does the last _id become the
                // cutoff, and rows above it are then deleted. For example, count 2 with returned
                // ids 3 and 8 gives cutoff 8, so rows with _id 9 and up go. With fewer tag groups
                // than count, nothing is removed.
                if (cursor.getCount() == count) {
                    if (cursor.moveToLast()) {
                        sortId = cursor.getString(0);
                    }
                }
                cursor.close();
            }

            if (sortId != null) {
                num = delete("category=? AND _id>?", new String[]{mCategory, sortId});
            }
            return num;
        }

    }

    public MarkInfo findByTagId(String tagId) {
        MarkInfo item = null;
        Cursor cursor = query(null, "category=? AND tagId= ?", new String[]{mCategory, tagId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = MarkInfo.fromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.tagUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Shows one row per tagId, the one with the smallest _id in the category, newest
        // updateTime first. mCategory is bound twice, once for the outer filter and once for the
        // subquery.
        return new CursorLoader(getContext(), getContentUri(), null, "category=? AND _id in (select min(_id) from TagCacheItem where category=?  group by tagId)", new String[]{mCategory, mCategory}, "updateTime desc ");
    }

    @Override
    public Object query(String objectId) {
        return findByTagId(objectId);
    }

    @Override
    public int update(Object object) {
        MarkInfo item = (MarkInfo) object;
        return updateMark(item);
    }

}
