/*
 * Stores check-in reminder settings in the signremindNewinfos table through the shared WCDB
 * database from StoreManager, using a lazily created single instance. Every read, update and
 * delete is limited to rows whose network equals AppConfig2.getNetwork() and whose category is the
 * empty string, and getContentValues writes those same two values, so rows from other networks
 * stay out of view. The single-item bulkInsert calls query(id) first to choose between insert and
 * update. The two query overloads that take isRemind find reminders due later today or at an exact
 * time.
 */
package com.galvonex.checkin.data.database;

import android.content.ContentValues;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DASignRemindHelper {
    private static volatile DASignRemindHelper sInstance;

    private DASignRemindHelper() {
    }

    /**
     * Flattens a reminder into a row: the booleans become 1 or 0, the full object is also kept as
     * JSON in "json", and network and category come from the current config, not from the info.
     */
    private ContentValues getContentValues(SignRemindNewInfo info) {
        ContentValues keyValues = new ContentValues();
        keyValues.put("id", info.getId());
        keyValues.put("network", AppConfig2.getNetwork());
        keyValues.put("category", "");
        keyValues.put(SignRemindNewDbInfo.IS_REMIND, info.isRemind() ? 1 : 0);
        keyValues.put(SignRemindNewDbInfo.REMIND_DAYS, info.getRemindWeekDate());
        keyValues.put(SignRemindNewDbInfo.REMIND_TIME, info.getRemindTime());
        keyValues.put(SignRemindNewDbInfo.IS_SMART_WORK, info.isSmartWorkDay() ? 1 : 0);
        keyValues.put("json", info.toJson());
        return keyValues;
    }

    /**
     * 单例对象和类加锁，是线程安全的
     */
    public static DASignRemindHelper getInstance() {
        // Double-checked lazy creation; the volatile field makes the instance fully built before
        // other threads can see it as non-null.
        if (sInstance == null) {
            synchronized (PersonCacheHelper.class) {
                if (sInstance == null) {
                    sInstance = new DASignRemindHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Inserts every item in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped, so endTransaction rolls back the whole batch; the error is only printed and the
     * caller is not told.
     */
    public void bulkInsert(List<SignRemindNewInfo> results) {
        SQLiteDatabase db = StoreManager.getInstance().getWritableDatabase();
        try {
            db.beginTransaction();
            for (SignRemindNewInfo remindInfo : results) {
                ContentValues values = getContentValues(remindInfo);
                db.insert(SignRemindNewDbInfo.TABLE_NAME, null, values);
            }
            // Only reached when all inserts finished; without it endTransaction would discard
            // them.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upsert for one reminder: returns true when a new row was inserted and false when the
     * existing row with this id was updated.
     */
    public boolean bulkInsert(SignRemindNewInfo remindInfo) {
        String myInfoId = remindInfo.getId();
        ContentValues values = getContentValues(remindInfo);

        // If the lookup fails with an exception, query returns null and this path inserts.
        SignRemindNewInfo signRemindInfo = query(myInfoId);
        if (signRemindInfo == null) {
            StoreManager.getInstance().getWritableDatabase().insert(
                    SignRemindNewDbInfo.TABLE_NAME,
                    null,
                    values);
            return true;
        } else {
            StoreManager.getInstance().getWritableDatabase().update(
                    SignRemindNewDbInfo.TABLE_NAME,
                    values,
                    "network=? AND "
                            + "category=? AND "
                            + "id=?",
                    new String[]{AppConfig2.getNetwork(),
                            "", myInfoId});
            return false;
        }
    }

    /**
     * Removes only the current network's empty-category rows and returns how many were deleted.
     */
    public int deleteAll() {
        return StoreManager.getInstance()
                .getWritableDatabase().delete(SignRemindNewDbInfo.TABLE_NAME,
                        "network=? AND "
                                + "category=?",
                        new String[]{AppConfig2.getNetwork(),
                                ""});
    }

    /**
     * A null info is ignored; otherwise the row with its id under the current network is deleted.
     */
    public void deleteSignRemindInfo(SignRemindNewInfo info) {
        if (info == null)
            return;
        StoreManager.getInstance()
                .getWritableDatabase().delete(SignRemindNewDbInfo.TABLE_NAME,
                        "network=? AND "
                                + "category=? AND "
                                + "id=?",
                        new String[]{AppConfig2.getNetwork(),
                                "", info.getId()});
    }

    /**
     * Returns the first row matching this id under the current network and empty category, or null
     * when there is none or the query throws.
     */
    public SignRemindNewInfo query(String id) {
        Cursor cursor = null;
        SignRemindNewInfo signRemindInfo = null;

        try {
            cursor = StoreManager
                    .getInstance()
                    .getReadableDatabase()
                    .query(SignRemindNewDbInfo.TABLE_NAME,
                            null,
                            "network"
                                    + "=? AND "
                                    + "category"
                                    + "=? AND "
                                    + "id" + "=?",
                            new String[]{AppConfig2.getNetwork(),
                                    "", id}, null, null, null);
            if (cursor.moveToFirst()) {
                signRemindInfo = SignRemindNewInfo.fromCursor(cursor);
            }

        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return signRemindInfo;
    }

    /**
     * Finds the first reminder with the given isRemind flag whose day list contains remindDay and
     * whose time is still ahead of the current local time.
     */
    public SignRemindNewInfo query(boolean isRemind, String remindDay) {
        Cursor cursor = null;
        SignRemindNewInfo signRemindInfo = null;

        try {
            cursor = StoreManager
                    .getInstance()
                    .getReadableDatabase()
                    .query(SignRemindNewDbInfo.TABLE_NAME,
                            null,
                            "network=? AND "
                                    + "category=? AND "
                                    + SignRemindNewDbInfo.IS_REMIND + "=? AND "
                                    + SignRemindNewDbInfo.REMIND_DAYS + " like? "
                                    + " AND " + SignRemindNewDbInfo.REMIND_TIME + ">strftime('%H:%M','now','localtime')",
                            new String[]{StringUtils2.isEmpty(AppConfig2.getNetwork()) ? "" : AppConfig2.getNetwork(),
                                    "", isRemind ? "1" : "0", "%" + remindDay + "%"}, null, null, null);

            if (cursor.moveToFirst()) {
                signRemindInfo = SignRemindNewInfo.fromCursor(cursor);
            }

        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return signRemindInfo;
    }

    /**
     * Returns true when a reminder with this flag and this exact time also covers
     * currentDayOfWeek. The time is matched in SQL, and the day is checked in Java with
     * isContainDay because days are kept as text.
     */
    public boolean query(boolean isRemind, int currentDayOfWeek, String time) {
        Cursor cursor = null;
        SignRemindNewInfo signRemindInfo = null;

        try {
            cursor = StoreManager
                    .getInstance()
                    .getReadableDatabase()
                    .query(SignRemindNewDbInfo.TABLE_NAME,
                            null,
                            "network=? AND "
                                    + "category=? AND "
                                    + SignRemindNewDbInfo.IS_REMIND + "=? AND "
                                    + SignRemindNewDbInfo.REMIND_TIME + "=?",
                            new String[]{AppConfig2.getNetwork(),
                                    "", isRemind ? "1" : "0", time}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // signRemindInfo is kept on a match and cleared otherwise, so after the loop
                    // it is non-null only if some row covered the day.
                    signRemindInfo = SignRemindNewInfo.fromCursor(cursor);
                    if (signRemindInfo.isContainDay(currentDayOfWeek)) {
                        break;
                    }
                    signRemindInfo = null;
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return signRemindInfo != null;
    }

    /**
     * Returns all reminders for the current network and empty category; the list is empty, never
     * null, when there are none or the query fails.
     */
    public List<SignRemindNewInfo> queryAll() {
        Cursor cursor = null;
        List<SignRemindNewInfo> results = new ArrayList<>();
        try {
            cursor = StoreManager
                    .getInstance()
                    .getReadableDatabase()
                    .query(SignRemindNewDbInfo.TABLE_NAME,
                            null,
                            "network=? AND "
                                    + "category=?",
                            new String[]{AppConfig2.getNetwork(),
                                    ""}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SignRemindNewInfo info = SignRemindNewInfo.fromCursor(cursor);
                    results.add(info);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return results;
    }

    /**
     * 保存在数据分组中的相关提醒信息
     *
     * @see SignRemindNewInfo
     */
    public static final class SignRemindNewDbInfo implements TableSchema {

        /** 表名 */
        static final public String TABLE_NAME = "signremindNewinfos";
        /** 是否提醒 */
        public static final String IS_REMIND = "isremind";
        /** 提醒时间 */
        public static final String REMIND_TIME = "remindTime";
        /** 提醒日期 */
        public static final String REMIND_DAYS = "remindDays";
        /** 是否智能工作日 */
        public static final String IS_SMART_WORK = "isSmartWork";

        /**
         * Declares the reminder-specific columns with their SQL types; IS_REMIND and IS_SMART_WORK
         * hold 1 or 0 as written by getContentValues.
         */
        public static final TableDefinition TABLE = new TableBuilder(TABLE_NAME)
                .addColumn(IS_REMIND, Column.DataType.INTEGER)
                .addColumn(REMIND_TIME, Column.DataType.TEXT)
                .addColumn(REMIND_DAYS, Column.DataType.TEXT)
                .addColumn(IS_SMART_WORK, Column.DataType.INTEGER);
    }
}
