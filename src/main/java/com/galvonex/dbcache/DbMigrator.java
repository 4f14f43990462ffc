/*
 * Rebuilds the person cache table while keeping its data. The old table is renamed with a _tmp
 * suffix, a fresh one is created from the schema, the columns both tables share are found, their
 * values are copied across, and the temp table is dropped. fillColumnInfo and collectCommonColumns
 * pass their results through instance fields, so they must run in that order after the rename, and
 * each migration needs a fresh instance. upgrade also computes a sort letter for each person into
 * a side table and joins it in during the copy.
 */
package com.galvonex.dbcache;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteException;
import com.galvonex.log.Logger;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 数据库升级帮助类
 */
public final class DbMigrator {

    private static final String TAG = "DB_Operate_Utils";

    private static final String PERSON_TABLE = "PersonCacheItem";
    private static final String TEMP_TABLE_SUFFIX = "_tmp";
    private static final String PERSON_SORT_LETTER_TABLE = "PersonSortLetterCacheItem";

    /** ***表名包含的列名********* */
    StringBuilder columnList = null;
    /**
     * Lower-cased column names of the new table, used to match the temp table's columns without
     * regard to case.
     */
    Set<String> lowerColumnNames = null;

    /** ***两个表共有的列名********* */
    StringBuilder commonColumns = null;
    /**
     * The shared columns prefixed with the temp table name, such as PersonCacheItem_tmp.personid,
     * for the join in upgrade.
     */
    StringBuilder commonSelectColumns = null;

    /**
     * 获取表中的所有列名
     */
    @SuppressWarnings("resource")
    private void fillColumnInfo(SQLiteDatabase db, String tableName) {
        // Both fields are reset before querying, so a failed query leaves them empty rather than
        // holding an earlier table's columns.
        columnList = new StringBuilder();
        lowerColumnNames = new HashSet<String>();
        Cursor cursor = null;
        try {
            // Column names come from cursor metadata, so they are available even when the table
            // has no rows.
            final String query = "select * from " + tableName + " limit 1";
            cursor = db.rawQuery(query, new String[] {});
            cursor.moveToFirst();
            for (final String name : cursor.getColumnNames()) {
                lowerColumnNames.add(name.toLowerCase(Locale.US));
                if (columnList.length() > 0) {
                    columnList.append(",");
                }
                columnList.append(name);
            }
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @SuppressWarnings("resource")
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        // Looks the column name up among the table's actual column names.
        boolean result = false;
        Cursor cursor = null;
        try {
            // limit 0 fetches no rows but still yields the column list; any query error, such as a
            // missing table, yields false.
            cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
            if (null != cursor && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (final Exception e) {
            Logger.i(TAG, "checkColumnExists2..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static boolean isIntelDevice() {
        return "intel".equals(Build.BRAND) && "V891_DUAL_OS".equals(Build.MODEL);
    }

    /**
     * 找到表1与表2相同的列
     */
    @SuppressWarnings("resource")
    private void collectCommonColumns(SQLiteDatabase db, String tableName) {
        commonSelectColumns = new StringBuilder();
        commonColumns = new StringBuilder();
        Cursor cursor = null;
        try {
            final String query = "select * from " + tableName + TEMP_TABLE_SUFFIX + " limit 1";
            cursor = db.rawQuery(query, new String[] {});
            cursor.moveToFirst();
            for (final String name : cursor.getColumnNames()) {
                final String lowerName = name.toLowerCase(Locale.US);
                // Example: new-table columns _id, personId and name, with temp columns _id,
                // PersonId and pinyin, give commonColumns "_id,personid". commonSelectColumns
                // holds the same names prefixed by PersonCacheItem_tmp.
                if (lowerColumnNames.contains(lowerName)) {
                    if (commonColumns.length() > 0) {
                        commonColumns.append(",");
                    }
                    commonColumns.append(lowerName);

                    if (commonSelectColumns.length() > 0) {
                        commonSelectColumns.append(",");
                    }
                    commonSelectColumns.append(tableName + TEMP_TABLE_SUFFIX + "." + lowerName);
                }
            }
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private boolean renameTableToTmp(SQLiteDatabase db) {
        boolean isMoved = false;
        try {
            final String backTable = PERSON_TABLE;
            // Renaming keeps the old rows for copying. If it throws, any table under the original
            // name is dropped and false is returned, so callers skip the copy.
            db.execSQL("ALTER TABLE " + PERSON_TABLE + " RENAME TO " + backTable + TEMP_TABLE_SUFFIX);
            Logger.i(TAG, "move " + PERSON_TABLE + " to tmptable");
            isMoved = true;
        } catch (Exception e) {
            Logger.i(TAG, "DROP TABLE IF EXISTS " + PERSON_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE);
        }
        // The fresh table is created in both cases, so the person table exists whenever this
        // method returns normally.
        String sql = PersonCacheHelper.PersonTableSchema.TABLE.getSQL();
        Logger.i(TAG, sql);
        db.execSQL(sql); // 创建新的表
        return isMoved;
    }

    private void createSortLetterTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS PersonSortLetterCacheItem(_id INTEGER PRIMARY KEY AUTOINCREMENT , personId VARCHAR NOT NULL , sortLetterSort VARCHAR ,sortLetter VARCHAR )");
    }

    public void migrateFromTmp(SQLiteDatabase db) {
        // After a failed rename the column fields keep their earlier values, which are null on a
        // fresh instance, so the guarded copy below is skipped.
        if (renameTableToTmp(db)) {
            fillColumnInfo(db, PERSON_TABLE);
            collectCommonColumns(db, PERSON_TABLE);
        }

        // 有共同列时才从临时表导数据
        if ((commonColumns != null) && (commonColumns.length() > 0)) {
            // Columns are matched by name, so columns found only in the old table are lost and
            // columns found only in the new table take their defaults.
            String sql = "insert into " + PERSON_TABLE + " (" + commonColumns + ") select " + commonColumns + " from "
                    + PERSON_TABLE + TEMP_TABLE_SUFFIX;
            db.execSQL(sql);
        }

        // 升级完成后，删除临时表
        db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE + TEMP_TABLE_SUFFIX);
        Logger.i(TAG, "整个流程结束更新时间");
    }

    /**
     * 升级数据库
     */
    public boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion, boolean isEnc) throws SQLiteException {
        // Returns true on both paths; when the rename fails, the new empty table is all that
        // remains.
        boolean isUpdate;
        Logger.i(TAG, "db update  oldversion:" + oldVersion + "   newversion:" + newVersion);
        if (renameTableToTmp(db)) {// 创建新的表成功
            fillColumnInfo(db, PERSON_TABLE);
            collectCommonColumns(db, PERSON_TABLE);

            long start = System.currentTimeMillis();
            // 如果是加密数据库起点为148,如果是非加密数据库起点为2
            if ((isEnc && oldVersion < 148) || (!isEnc && oldVersion < 2)) {
                // Below the cutoff the sort-letter side table is built from the temp table first,
                // because the copy below joins against it.
                Logger.i(TAG, "开始创建sortLetter表=" + DateUtil.currentDateTime());
                createSortLetterTable(db);
                fillSortLetters(db);
            }

            if (commonColumns.length() > 0) {
                String sql;
                if ((isEnc && oldVersion < 148) || (!isEnc && oldVersion < 2)) {
                    // Inner join on personId. The select list is the shared columns followed by
                    // sortLetter and sortLetterSort, and it is inserted into every column of the
                    // new table. The new table's columns must therefore match that list in count
                    // and order. Temp rows without a matching sort-letter row are not copied.
                    sql = "insert into " + PERSON_TABLE + " (" + columnList.toString() + ") select "
                            + commonSelectColumns.toString() + ", " + PERSON_SORT_LETTER_TABLE + ".sortLetter, "
                            + PERSON_SORT_LETTER_TABLE + ".sortLetterSort from " + PERSON_TABLE + TEMP_TABLE_SUFFIX
                            + "," + PERSON_SORT_LETTER_TABLE + " where " + PERSON_TABLE + TEMP_TABLE_SUFFIX
                            + ".personId = " + PERSON_SORT_LETTER_TABLE + ".personId";
                } else {
                    sql = "insert into " + PERSON_TABLE + " (" + commonColumns + ") select " + commonColumns + " from "
                            + PERSON_TABLE + TEMP_TABLE_SUFFIX;
                }
                db.execSQL(sql);
            }

            // 升级完成后，删除临时表
            db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE + TEMP_TABLE_SUFFIX);
            db.execSQL("DROP TABLE IF EXISTS " + PERSON_SORT_LETTER_TABLE);
            Logger.i(TAG, "整个流程结束更新时间==" + ((System.currentTimeMillis() - start) / 1000.0) + "秒");
            isUpdate = true;
        } else {
            isUpdate = true;
        }
        return isUpdate;
    }

    /**
     * 根据拼音或姓名生成排序字母，写入PersonSortLetterCacheItem表
     */
    private void fillSortLetters(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            Logger.i(TAG, "开始升级更新数据库......");
            long startTime = System.currentTimeMillis();
            // Reads from the renamed table, so this must run after renameTableToTmp has succeeded.
            cursor = db.rawQuery("select name, personId, pinyin from PersonCacheItem_tmp", null);
            cursor.moveToFirst();
            // Loops by row count and calls moveToNext at the end of each pass; with zero rows the
            // loop never runs and nothing is inserted.
            int numRow = cursor.getCount();
            Logger.i(TAG, "需要更新的表行数：numRow == " + numRow);
            for (int i = 0; i < numRow; i++) {
                String personId = cursor.getString(cursor.getColumnIndex("personId"));
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                String name = cursor.getString(cursor.getColumnIndex("name"));

                String sortLetter = "#";
                // Defaults for a person with no usable letter: "#" for display and "Z#" for
                // sorting, which sorts after "Z" so such people come last.
                String sortLetterSort = "Z#";
                // Stored pinyin takes priority, and the name is converted only when the pinyin is
                // empty. Examples: pinyin "zhang" gives Z and Z, pinyin "1abc" keeps # and Z#, and
                // a blank name with no pinyin also keeps the defaults.
                if (!TextUtils.isEmpty(pinyin)) {
                    String firstLetter = pinyin.substring(0, 1).toUpperCase();
                    if (firstLetter.matches("[A-Z]")) {
                        sortLetter = firstLetter;
                        sortLetterSort = sortLetter;
                    }
                } else {
                    if (!StringUtils2.isBlank(name)) {
                        String fsPinyin = PinyinUtils.getPinyin(name);
                        String firstLetter = fsPinyin.substring(0, 1).toUpperCase();
                        if (firstLetter.matches("[A-Z]")) {
                            sortLetter = firstLetter;
                            sortLetterSort = sortLetter;
                        }
                    }
                }

                ContentValues cv = new ContentValues();
                cv.put("sortLetter", sortLetter);
                cv.put("sortLetterSort", sortLetterSort);
                cv.put("personId", personId);
                db.insertWithOnConflict(PERSON_SORT_LETTER_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                cursor.moveToNext();
            }
            long endTime = System.currentTimeMillis();
            Logger.i(TAG, "更新" + PERSON_SORT_LETTER_TABLE + "结束总时间......" + ((endTime - startTime) / 1000.0) + "秒");
        } catch (Exception e) {
            Logger.i(TAG, "更新数据库出现异常......" + e.getMessage());
            // Any failure is logged and rethrown unchecked, which aborts the upgrade instead of
            // copying without sort letters.
            throw new RuntimeException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
