/*
 * Caches check-in points (PointBean) in the checkinpointdb table through a content provider, with
 * AbstractDataHelper supplying the raw insert, update, delete and query calls against
 * getContentUri. Points become rows in getContentValues and come back through
 * PointBean.fromCursor, and each point is addressed by its point_id column. The constructor passes
 * an empty eid to the base. insert, bulkInsert, deleteAll and queryAll share the static DBLock
 * across all instances, so none of them overlap.
 */
package com.galvonex.checkin.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.XTMelvenixProvider;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DASignPointHelper extends AbstractDataHelper<PointBean> {

    /**
     * Separate from the lock in DASignOfflineHelper, so work on the two tables is not serialised
     * against each other.
     */
    private static final Object DBLock = new Object();

    public DASignPointHelper(Context mContext) {
        super(mContext, "");
    }

    /**
     * Writes the nine point columns only, leaving id and category unset; update rewrites all nine,
     * so a getter that returns null clears that column.
     */
    private ContentValues getContentValues(PointBean item) {
        ContentValues values = new ContentValues();
        values.put(PointDBInfo.POINT_ID, item.getPointId());
        values.put(PointDBInfo.POINT_NAME, item.getPointName());
        values.put(PointDBInfo.POINT_TYPE, item.getPointType());
        values.put(PointDBInfo.POINT_INDEX, item.getPointIndex());
        values.put(PointDBInfo.POINT_START_TIME, item.getStartTime());
        values.put(PointDBInfo.POINT_END_TIME, item.getEndTime());
        values.put(PointDBInfo.POINT_MIDDLE_TIME, item.getMiddleTime());
        values.put(PointDBInfo.POINT_DESC, item.getPointDesc());
        values.put(PointDBInfo.RULE_DESC, item.getRuleDesc());

        return values;
    }

    @Override
    public void bulkInsert(List<PointBean> list) {
        // Null points are skipped; the rest go straight to the base ContentValues[] overload
        // without the update-first check that insert performs.
        synchronized (DBLock) {
            List<ContentValues> cvs = new ArrayList<>();
            for (PointBean item : list) {
                if (item != null) {
                    cvs.add(getContentValues(item));
                }
            }

            ContentValues cvArray[] = new ContentValues[cvs.size()];
            cvs.toArray(cvArray);
            bulkInsert(cvArray);
        }
    }

    @Override
    public int delelteItem(PointBean item) {

        return 0;
    }

    /**
     * Null selection and arguments mean the delete carries no row filter; the returned count is
     * whatever the provider removed.
     */
    @Override
    public int deleteAll() {
        synchronized (DBLock) {
            int result = delete(null, null);
            return result;
        }
    }

    @Override
    public int deleteMore(int autoMsgType) {

        return 0;
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.checkinPointUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Filters on category "" or NULL, since getContentValues never sets category and rows
        // written through this helper keep the NULL default.
        return new CursorLoader(getContext(), getContentUri(), null, "category IS NULL OR category=?", new String[]{""}, null);
    }

    /**
     * Upsert keyed on point_id: update runs first and insert only when it changed no rows, both
     * under DBLock so another locked insert cannot add the same point between the two steps. The
     * logged uri is null when an existing row was updated.
     */
    public void insert(PointBean item) {
        synchronized (DBLock) {
            ContentValues values = getContentValues(item);
            Uri uri = null;
            int result = update(item);
            if (result == 0) {
                uri = insert(values);
            }

            Logger.f("checkin", "签到 本地缓存 插入数据库结果：" + uri);
        }
    }

    /**
     * Looks up by point_id, not the id column; returns the first match, or null when none exists
     * or the query throws.
     */
    @Override
    public PointBean query(String id) {
        Cursor cursor = null;
        PointBean item = null;

        try {
            cursor = query(null, PointDBInfo.POINT_ID + "=?", new String[]{id}, null);

            if (cursor != null && cursor.moveToFirst()) {
                item = PointBean.fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Returns all cached points unfiltered: an empty list when the table is empty or the query
     * fails, and the points read so far if conversion fails partway.
     */
    public List<PointBean> queryAll() {
        synchronized (DBLock) {
            List<PointBean> datas = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = query(null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        PointBean item = PointBean.fromCursor(cursor);
                        datas.add(item);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return datas;
        }
    }

    @Override
    public int update(PointBean item) {
        return update(getContentValues(item), PointDBInfo.POINT_ID + "=?", new String[]{item.getPointId()});
    }

    /**
     * The private constructor keeps this holder of column names from being instantiated; TABLE
     * declares the same nine columns getContentValues writes, all as TEXT.
     */
    public final static class PointDBInfo implements TableSchema {
        private PointDBInfo() {
        }

        public static final String POINT_ID = "point_id";
        public static final String POINT_NAME = "point_name";
        public static final String POINT_INDEX = "point_index";
        public static final String POINT_START_TIME = "point_start_time";
        public static final String POINT_END_TIME = "point_end_time";
        public static final String POINT_MIDDLE_TIME = "point_middle_time";
        public static final String POINT_TYPE = "point_type";
        public static final String POINT_DESC = "point_desc";
        public static final String RULE_DESC = "rule_desc";

        /**
         * Must equal the store name in DASignPointItem, which creates this table with SQL.
         */
        public static final String TABLE_NAME = "checkinpointdb";
        public static final TableDefinition TABLE = new TableBuilder(TABLE_NAME)
                .addColumn(POINT_ID, Column.DataType.TEXT)
                .addColumn(POINT_NAME, Column.DataType.TEXT)
                .addColumn(POINT_TYPE, Column.DataType.TEXT)
                .addColumn(POINT_INDEX, Column.DataType.TEXT)
                .addColumn(POINT_START_TIME, Column.DataType.TEXT)
                .addColumn(POINT_END_TIME, Column.DataType.TEXT)
                .addColumn(POINT_MIDDLE_TIME, Column.DataType.TEXT)
                .addColumn(POINT_DESC, Column.DataType.TEXT)
                .addColumn(RULE_DESC, Column.DataType.TEXT);
    }
}
