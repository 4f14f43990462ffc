/*
 * Stores DASignData records in the checkinsigndb table through the content URI
 * XTMelvenixProvider.checkinSignUri, tagging each row with the helper's category. getContentValues
 * maps a record's fields onto SignDBInfo columns. insert first tries update, which matches on id
 * and sign_date, and adds a row only when nothing matched, while bulkInsert adds rows without that
 * check. Writes, deleteAll and queryAll synchronize on one static lock shared by every instance.
 * query(String) and getCursorLoader take no lock.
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

public class DASignHelper extends AbstractDataHelper<DASignData> {

    /**
     * The lock is static, so helpers for different categories also wait for each other's writes.
     */
    private final static Object DBLock = new Object();

    /**
     * The attachment list is not among these values, so it is not stored in the table. lng, lat,
     * time and clockInType are put as numbers into TEXT columns, and fromCursor parses them back.
     */
    private ContentValues getContentValues(DASignData data) {
        ContentValues values = new ContentValues();
        values.put("id", data.id);
        values.put(SignDBInfo.CONFIG_ID, data.configId);
        values.put(SignDBInfo.SIGN_DATE, data.date);
        // The category tag is what the deleteAll and getCursorLoader selections filter on.
        values.put("category", mCategory);
        values.put(SignDBInfo.LONGITUDE, data.lng);
        values.put(SignDBInfo.LATITUDE, data.lat);
        values.put(SignDBInfo.SSID, data.ssid);
        values.put(SignDBInfo.BSSID, data.bssid);
        values.put(SignDBInfo.PHOTOIDS, data.photoIds);
        values.put(SignDBInfo.TOKEN, data.token);
        // configId is written to both config_id and configid. DASignData.fromCursor ends up taking
        // the configid value.
        values.put(SignDBInfo.CONFIGID, data.configId);
        values.put(SignDBInfo.FEATURE, data.feature);
        values.put(SignDBInfo.FEATUREDETAIL, data.featureDetail);
        values.put(SignDBInfo.REMARK, data.remark);
        values.put(SignDBInfo.RECORDID, data.recordId);
        values.put(SignDBInfo.TIME, data.time);
        values.put(SignDBInfo.CLOCKINTYPE, data.clockInType);
        values.put(SignDBInfo.POINTID, data.pointId);
        // Stored as a string, for example 3 becomes "3", and DASignData.fromCursor parses it back
        // with Integer.parseInt.
        values.put (SignDBInfo.POINTINDEX, String.valueOf(data.pointIndex));
        values.put(SignDBInfo.POINTTYPE, data.pointType);
        values.put(SignDBInfo.FACE_RECOGNITION, data.faceRecognition);
        return values;
    }

    public DASignHelper(Context context, String category) {
        super(context, category);
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.checkinSignUri;
    }

    @Override
    public int delelteItem(DASignData sign) {
        return 0;
    }

    @Override
    public int deleteAll() {
        synchronized (DBLock) {
            // Deletes only rows of this helper's category.
            int result = delete("category" + "=?", new String[]{
                    mCategory
            });
            // Logs how many rows the category delete removed.
            Logger.d("checkin", "删除全部打卡数据"
                    + " result=" + result);
            return result;
        }
    }

    @Override
    public int deleteMore(int num) {
        return 0;
    }

    /**
     * Null entries are skipped. Unlike insert, no update is tried first, so a record that is
     * already stored gets a second row.
     */
    @Override
    public void bulkInsert(List<DASignData> datas) {
        synchronized (DBLock) {
            List<ContentValues> values = new ArrayList<>();
            for (DASignData data : datas) {
                if (null != data) {
                    values.add(getContentValues(data));
                }
            }
            bulkInsert(values.toArray(new ContentValues[values.size()]));
            Logger.d("checkin", "批量写入签到数据.");
        }
    }

    /**
     * The selection passes no arguments of its own. One DASignData is returned per row, even if
     * its parsing failed partway, and an empty list comes back when there are no rows or the query
     * throws.
     */
    public List<DASignData> queryAll() {
        synchronized (DBLock) {
            List<DASignData> result = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = query(null, null, null, null);
                if ((null != cursor) && (cursor.getCount() > 0)) {
                    while (cursor.moveToNext()) {
                        result.add(DASignData.fromCursor(cursor));
                    }
                    // The cursor is closed here on success. The finally block closes it only if it
                    // is still open, which covers the exception path without closing twice.
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }
    }


    /**
     * No lock is taken. The loader runs the query later against the same URI, restricted to this
     * helper's category, with the provider's default sort order.
     */
    @Override
    public CursorLoader getCursorLoader() {
        // Selects rows of this helper's category.
        String selection = "category" + "=?";
        String[] selectionArgs = new String[]{
                mCategory
        };
        return new CursorLoader(getContext(), getContentUri(), null, selection,
                selectionArgs, null);
    }

    /**
     * Matches the id column and converts only the first matching row. The result is null when
     * nothing matches or the query throws.
     */
    @Override
    public DASignData query(String id) {
        Cursor cursor = null;
        DASignData result = null;
        try {
            cursor = query(null, "id" + "=?", new String[]{
                    id
            },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result = DASignData.fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Works as an upsert keyed on id and date. Saving the same object twice makes the second
     * call's update return 1, so no insert runs and the log shows a null uri.
     */
    public void insert(DASignData data) {
        synchronized (DBLock) {
            ContentValues values = getContentValues(data);
            Uri uri = null;
            // update runs under this lock. If date has changed since the first save, no row
            // matches, so a new row is inserted and the old one stays.
            int ret = update(data);
            if (ret == 0) {
                uri = insert(values);
            }
            Logger.f("checkin", "签到 本地缓存 插入数据库结果：" + String.valueOf(uri));
        }
    }

    /**
     * The argument is matched against the recordid column, not the id column, and the selection
     * has no category clause of its own.
     */
    public int delete(String id) {
        synchronized (DBLock) {
            int result = delete(SignDBInfo.RECORDID
                            + "=?",
                    new String[]{
                            id
                    });
            Logger.d("checkin", "删除指定打卡数据"
                    + " recordId =" + id
                    + ",result=" + result);
            return result;
        }

    }

    /**
     * Takes no lock itself; insert calls it while holding DBLock. String.valueOf turns a null date
     * into the text "null", which matches no row stored with a null date.
     */
    @Override
    public int update(DASignData data) {
        ContentValues values = getContentValues(data);
        // Rows match only when id equals data.id and sign_date equals data.date.
        return update(values, "id"
                + "=? AND "
                + SignDBInfo.SIGN_DATE
                + "=?", new String[]{
                data.id, String.valueOf(data.date)
        });
    }

    /**
     * Column names shared by DASignHelper, DASignData and DASignItem. TABLE declares every column
     * as TEXT but lists neither id nor category, which DASignItem's CREATE statement adds.
     */
    public static final class SignDBInfo implements TableSchema {
        public static final String TABLE_NAME = "checkinsigndb";
        public static final String SIGN_DATE = "sign_date";
        public static final String CONFIG_ID = "config_id";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String SSID = "ssid";
        public static final String BSSID = "bssid";
        public static final String PHOTOIDS = "photoids";
        public static final String TOKEN = "token";
        public static final String CONFIGID = "configid";
        public static final String FEATURE = "feature";
        public static final String FEATUREDETAIL = "featuredetail";
        public static final String REMARK = "remark";
        public static final String RECORDID = "recordid";
        public static final String TIME = "time";
        public static final String CLOCKINTYPE = "clockintype";
        public static final String POINTID = "pointId";
        public static final String POINTINDEX = "pointIndex";
        public static final String POINTTYPE = "pointType";
        public static final String FACE_RECOGNITION = "facerecognition";
        public static final TableDefinition TABLE = new TableBuilder(TABLE_NAME)
                .column(SIGN_DATE, Column.DataType.TEXT)
                .column(CONFIG_ID, Column.DataType.TEXT)
                .column(LONGITUDE, Column.DataType.TEXT)
                .column(LATITUDE, Column.DataType.TEXT)
                .column(SSID, Column.DataType.TEXT)
                .column(BSSID, Column.DataType.TEXT)
                .column(PHOTOIDS, Column.DataType.TEXT)
                .column(TOKEN, Column.DataType.TEXT)
                .column(CONFIGID, Column.DataType.TEXT)
                .column(FEATURE, Column.DataType.TEXT)
                .column(FEATUREDETAIL, Column.DataType.TEXT)
                .column(REMARK, Column.DataType.TEXT)
                .column(RECORDID, Column.DataType.TEXT)
                .column(TIME, Column.DataType.TEXT)
                .column(CLOCKINTYPE, Column.DataType.TEXT)
                .column(POINTID, Column.DataType.TEXT)
                .column(POINTINDEX, Column.DataType.TEXT)
                .column(POINTTYPE, Column.DataType.TEXT)
                .column(FACE_RECOGNITION, Column.DataType.TEXT);

        /**
         * A private constructor, so the class serves only as a holder of constants.
         */
        private SignDBInfo() {
        }
    }
}
