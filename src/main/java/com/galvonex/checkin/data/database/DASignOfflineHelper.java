/*
 * Stores offline check-in submissions in the checkinsignofflinedb table through a content
 * provider, with AbstractDataHelper supplying the raw insert, update, delete and query calls
 * against getContentUri. Each DASignOfflineData becomes a ContentValues row in getContentValues,
 * stamped with the helper's mCategory, and rows are read back with DASignOfflineData.fromCursor. A
 * row is addressed either by the item's id or by its recordid column. Writes, bulk inserts,
 * deletes and queryAll hold the static DBLock, which every instance of this class shares, so no
 * two of those calls run at the same time; query and queryRecordId run without it.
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
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound to the eid given to the base constructor; every row it writes carries the inherited
 * mCategory in its category column.
 */
public class DASignOfflineHelper extends AbstractDataHelper<DASignOfflineData> {

    /**
     * Static, so this one lock serialises the locked methods across all instances in the process.
     */
    private static final Object DBLock = new Object();
    private static final String TAG = "SignOfflineHelper";

    public DASignOfflineHelper(Context context, String eid) {
        super(context, eid);
    }

    /**
     * Maps every persisted field to its column, including the id and category keys that
     * SignOfflineDBInfo.TABLE does not list. Both insert and update use it, so an update rewrites
     * every column, and a field that is null clears the stored value to NULL.
     */
    private ContentValues getContentValues(DASignOfflineData item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("category", mCategory);
        values.put(SignOfflineDBInfo.ATTACHMENT_JSON, item.attachmentJson);
        values.put(SignOfflineDBInfo.LONGITUDE, item.lng);
        values.put(SignOfflineDBInfo.LATITUDE, item.lat);
        values.put(SignOfflineDBInfo.SSID, item.ssid);
        values.put(SignOfflineDBInfo.BSSID, item.bssid);
        values.put(SignOfflineDBInfo.PHOTO_IDS, item.photoIds);
        values.put(SignOfflineDBInfo.TOKEN, item.token);
        values.put(SignOfflineDBInfo.X_TOKEN, item.xtoken);
        values.put(SignOfflineDBInfo.CONFIG_ID, item.configId);
        values.put(SignOfflineDBInfo.FEATURE, item.feature);
        values.put(SignOfflineDBInfo.FEATURE_DETAIL, item.featureDetail);
        values.put(SignOfflineDBInfo.REMARK, item.remark);
        values.put(SignOfflineDBInfo.RECORD_ID, item.recordId);
        values.put(SignOfflineDBInfo.TIME, item.time);
        values.put(SignOfflineDBInfo.CLOCK_IN_TYPE, item.clockInType);
        values.put(SignOfflineDBInfo.POSITION_ID, item.positionId);
        return values;
    }

    @Override
    public void bulkInsert(List<DASignOfflineData> list) {
        // Null entries are dropped, so the array can be shorter than the list; an empty or
        // all-null list still reaches the array overload with zero rows.
        synchronized (DBLock) {
            List<ContentValues> cvs = new ArrayList<>();
            for (DASignOfflineData item : list) {
                if (item != null) {
                    cvs.add(getContentValues(item));
                }
            }

            // toArray fills the pre-sized array in place; the call below resolves to the base
            // class's ContentValues[] overload, not back to this method.
            ContentValues cvArray[] = new ContentValues[cvs.size()];
            cvs.toArray(cvArray);
            bulkInsert(cvArray);
        }
    }

    /**
     * Removes every row whose id equals item.id, so duplicates with that id all go, and returns
     * the count the provider reports.
     */
    @Override
    public int delelteItem(DASignOfflineData item) {
        synchronized (DBLock) {
            int result = delete("id=?", new String[]{item.id});
            Logger.d(TAG, "deleteItem result：" + result);
            return result;
        }
    }

    /**
     * Deletes by the recordid column rather than id, so every row sharing that record id is
     * removed.
     */
    public int delete(String recordId) {
        synchronized (DBLock) {
            int result = delete(SignOfflineDBInfo.RECORD_ID + "=?", new String[]{recordId});
            Logger.d(TAG, "delete result：" + result);
            return result;
        }
    }

    /**
     * Unlike delelteItem and delete, the filter here is the category column, so the count covers
     * every row carrying that category value.
     */
    @Override
    public int deleteAll() {
        synchronized (DBLock) {
            int result = delete("category=?", new String[]{""});
            Logger.d(TAG, "deleteAll result：" + result);
            return result;
        }
    }

    @Override
    public int deleteMore(int autoMsgType) {

        return 0;
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.checkinSignOfflineUri;
    }

    /**
     * Uses the same category filter as deleteAll, so the loader and deleteAll act on the same set
     * of rows; projection and sort order are left null.
     */
    @Override
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, "category=?", new String[]{""}, null);
    }

    /**
     * Upsert keyed on id: update is tried first and a row is inserted only when none matched, so a
     * repeated id replaces the stored row instead of adding another. The lock spans both steps so
     * another locked call cannot insert the same id in between. The logged uri stays null when the
     * update path was taken.
     */
    public void insert(DASignOfflineData item) {
        synchronized (DBLock) {
            ContentValues values = getContentValues(item);
            Uri uri = null;
            int result = update(item);
            if (result == 0) {
                uri = insert(values);
            }

            Logger.d(TAG, "insert result：" + uri);
        }
    }

    /**
     * Returns the first row with the given id, or null when nothing matches or the query throws;
     * the exception is only logged.
     */
    @Override
    public DASignOfflineData query(String id) {
        Cursor cursor = null;
        DASignOfflineData item = null;

        try {
            cursor = query(null, "id=?", new String[]{id}, null);

            if (cursor != null && cursor.moveToFirst()) {
                item = DASignOfflineData.fromCursor(cursor);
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
     * Reads with no selection, so rows of every category come back in provider order. An empty
     * table gives an empty list, and an exception partway returns the rows read so far.
     */
    public List<DASignOfflineData> queryAll() {
        synchronized (DBLock) {
            List<DASignOfflineData> datas = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = query(null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DASignOfflineData item = DASignOfflineData.fromCursor(cursor);
                        datas.add(item);
                    }
                    // Closed here on the normal path; finally then sees it closed and only closes
                    // it when this line was skipped.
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

    /**
     * Same as query but matched on recordid; when several rows share it, only the first one the
     * cursor returns comes back.
     */
    public DASignOfflineData queryRecordId(String id) {
        Cursor cursor = null;
        DASignOfflineData item = null;

        try {
            cursor = query(null, SignOfflineDBInfo.RECORD_ID + "=?", new String[]{id}, null);

            if (cursor != null && cursor.moveToFirst()) {
                item = DASignOfflineData.fromCursor(cursor);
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
     * Rewrites all columns of the rows whose id equals item.id and returns how many changed;
     * insert relies on 0 meaning no such row exists.
     */
    @Override
    public int update(DASignOfflineData item) {
        return update(getContentValues(item), "id=?", new String[]{item.id});
    }

    /**
     * Column names and table definition for the offline table: TABLE lists the 16 data columns,
     * while id and category appear only as plain keys in getContentValues.
     */
    public final static class SignOfflineDBInfo implements TableSchema {
        /**
         * Must equal the store name in DASignOfflineItem, which creates this table with SQL.
         */
        public static final String TABLE_NAME = "checkinsignofflinedb";
        static final String ATTACHMENT_JSON = "attachmentjson";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        static final String SSID = "ssid";
        static final String BSSID = "bssid";
        static final String PHOTO_IDS = "photoids";
        static final String TOKEN = "token";
        static final String CONFIG_ID = "configid";
        static final String FEATURE = "feature";
        static final String FEATURE_DETAIL = "featuredetail";
        static final String REMARK = "remark";
        static final String RECORD_ID = "recordid";
        static final String TIME = "time";
        static final String CLOCK_IN_TYPE = "clockintype";
        static final String X_TOKEN = "xtoken";
        static final String POSITION_ID = "positionid";
        /**
         * Every column is declared TEXT, so longitude, latitude and time are stored as text
         * whatever their Java type.
         */
        public static final TableDefinition TABLE = new TableBuilder(TABLE_NAME)
                .addColumn(ATTACHMENT_JSON, Column.DataType.TEXT)
                .addColumn(LONGITUDE, Column.DataType.TEXT)
                .addColumn(LATITUDE, Column.DataType.TEXT)
                .addColumn(SSID, Column.DataType.TEXT)
                .addColumn(BSSID, Column.DataType.TEXT)
                .addColumn(PHOTO_IDS, Column.DataType.TEXT)
                .addColumn(TOKEN, Column.DataType.TEXT)
                .addColumn(CONFIG_ID, Column.DataType.TEXT)
                .addColumn(FEATURE, Column.DataType.TEXT)
                .addColumn(FEATURE_DETAIL, Column.DataType.TEXT)
                .addColumn(REMARK, Column.DataType.TEXT)
                .addColumn(RECORD_ID, Column.DataType.TEXT)
                .addColumn(TIME, Column.DataType.TEXT)
                .addColumn(CLOCK_IN_TYPE, Column.DataType.TEXT)
                .addColumn(X_TOKEN, Column.DataType.TEXT)
                .addColumn(POSITION_ID, Column.DataType.TEXT);
    }
}
