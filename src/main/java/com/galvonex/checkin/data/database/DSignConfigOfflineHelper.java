/*
 * Keeps the offline check-in configuration (a saved data string, an id and a latitude and
 * longitude) in the signconfigoffline table through AbstractDataHelper, whose content URI is
 * XTMelvenixProvider.checkinConfigUri. Writes go through update first, and a row is inserted only
 * when update changed nothing, so each category normally holds a single config row. queryAll and
 * deleteAll synchronize on the static DBLock.
 */
package com.galvonex.checkin.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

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
 * 签到配置离线信息Helper
 */
public class DSignConfigOfflineHelper extends AbstractDataHelper<DASignConfigDBData> {

    /**
     * Static, so the lock is shared by every instance of this helper.
     */
    private final static Object DBLock = new Object();

    public DSignConfigOfflineHelper(Context context, String dbName) {
        super(context, dbName);
    }

    /**
     * 签到配置离线表结构
     */
    public static final class SignConfigOfflineDBInfo implements TableSchema {
        static final String TABLE_NAME = "signconfigoffline";
        static final String SAVE_DATE = "savedate";
        static final String CONFIG_ID = "configid";
        static final String CONFIG_LAT = "configlat";
        static final String CONFIG_LON = "configlon";

        /**
         * All four columns are NOT NULL, so the info fields written into them need values.
         */
        public static final TableDefinition TABLE = new TableBuilder(TABLE_NAME)
                .addColumn(SAVE_DATE, Column.DataType.TEXT, "NOT NULL")
                .addColumn(CONFIG_ID, Column.DataType.TEXT, "NOT NULL")
                .addColumn(CONFIG_LAT, Column.DataType.TEXT, "NOT NULL")
                .addColumn(CONFIG_LON, Column.DataType.TEXT, "NOT NULL");

        private SignConfigOfflineDBInfo() {
        }
    }

    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.checkinConfigUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        // The loader filters on the literal empty category, not on mCategory.
        return new CursorLoader(getContext(), getContentUri(),
                null, "category" + "=?",
                new String[] { "" }, null);
    }

    /**
     * configData is written to the SAVE_DATE column; category comes from the helper's own
     * mCategory, not from the info.
     */
    private ContentValues getContentValues(DASignConfigDBData info) {
        ContentValues keyValues = new ContentValues();
        keyValues.put(SignConfigOfflineDBInfo.SAVE_DATE, info.configData);
        keyValues.put(SignConfigOfflineDBInfo.CONFIG_ID, info.configId);
        keyValues.put(SignConfigOfflineDBInfo.CONFIG_LAT, info.configLat);
        keyValues.put(SignConfigOfflineDBInfo.CONFIG_LON, info.configLon);
        keyValues.put("category", mCategory);
        return keyValues;
    }

    /**
     * Saves one config. When update changed at least one row, the array is empty and the logged
     * insert count is 0.
     */
    public void bulkInsert(DASignConfigDBData result) {
        ArrayList<ContentValues> values = new ArrayList<>();
        ContentValues contentValues = getContentValues(result);
        if (update(result) == 0) {
            values.add(contentValues);
        }
        int insertCount = bulkInsert(values.toArray(new ContentValues[values
                .size()]));
        Logger.f("checkin", "签到配置 插入数据库结果：" + insertCount);
    }

    @Override
    public void bulkInsert(List<DASignConfigDBData> results) {
        ArrayList<ContentValues> values = new ArrayList<>();
        for (DASignConfigDBData wpresult : results) {
            ContentValues contentValues = getContentValues(wpresult);
            if (update(wpresult) == 0) {
                values.add(contentValues);
            }
        }
        bulkInsert(values.toArray(new ContentValues[values.size()]));
    }

    @Override
    public DASignConfigDBData query(String id) {
        DASignConfigDBData result = null;
        Cursor cursor = null;
        try {
            cursor = query(null,
                    "category" + "=?",
                    new String[] { mCategory },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result = DASignConfigDBData.fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 查询离线签到配置
     *
     * @return 第一条配置，配置内容为空时返回 null
     */
    public DASignConfigDBData queryAll() {
        synchronized (DBLock) {
            Cursor cursor = null;
            DASignConfigDBData result = null;
            try {
                cursor = query(null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = DASignConfigDBData.fromCursor(cursor);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            if (result != null
                    && !TextUtils.isEmpty(result.configData)) {
                return result;
            } else {
                return null;
            }
        }
    }

    @Override
    public int delelteItem(DASignConfigDBData information) {
        return 0;
    }

    @Override
    public int update(DASignConfigDBData information) {
        // Overwrites every row in mCategory with this info and returns how many rows changed;
        // bulkInsert relies on a 0 here to decide whether to insert.
        return update(getContentValues(information),
                "category" + "=?",
                new String[] { mCategory });
    }

    @Override
    public int deleteMore(int maxRows) {
        return 0;
    }

    @Override
    public int deleteAll() {
        synchronized (DBLock) {
            // Deletes the rows whose category is the empty string, not those of mCategory.
            return delete("category" + "=?", new String[] { "" });
        }
    }

}
