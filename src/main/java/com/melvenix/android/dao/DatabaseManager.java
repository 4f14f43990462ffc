/*
 * Keeps phone-contact people in one table of the main database and reads them back in alphabetical
 * sections. Writes go through bulkInsert, either directly or via save for a single person.
 * bulkInsert first derives pinyin and the two sort columns with fillSortColumns. Reads return
 * everyone, the section letters or the count, and reset empties the table. All access uses the
 * helper's writable database directly rather than BaseProvider, so these writes neither take
 * DBLock nor notify any content URI.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.log.Logger;
import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone-contact people who use the app (the "extra persons" file the contact loader
 * downloads, plus people saved from the contact list), kept in the XTContactExtPersonCacheItem table of the
 * main database ({@link MelvenixDbBuilder}). Rows are keyed by personId.
 */
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";
    /**
     * volatile makes the double-checked creation in getInstance hand a fully built instance to
     * other threads.
     */
    private static volatile DatabaseManager instance;

    DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /** Column layout of XTContactExtPersonCacheItem (the provider's contact_person path). */
    public static final class ManagerTable implements TableSchema {
        public static final String NAME = "XTContactExtPersonCacheItem";
        /**
         * updateTime and sortLetterSort are stored, but toPerson does not read them back.
         * sortLetterSort is used here only in ORDER BY clauses.
         */
        public static final TableDefinition TABLE = new TableBuilder(NAME)
                .addColumn("personId", Column.DataType.TEXT, "NOT NULL")
                .addColumn("wbUserId", Column.DataType.TEXT)
                .addColumn("name", Column.DataType.TEXT)
                .addColumn("pinyin", Column.DataType.TEXT)
                .addColumn("defaultPhone", Column.DataType.TEXT)
                .addColumn("department", Column.DataType.TEXT)
                .addColumn("jobTitle", Column.DataType.TEXT)
                .addColumn("photoUrl", Column.DataType.TEXT)
                .addColumn("updateTime", Column.DataType.TEXT)
                .addColumn("status", Column.DataType.INTEGER)
                .addColumn("extstatus", Column.DataType.INTEGER)
                .addColumn("gender", Column.DataType.INTEGER)
                .addColumn("oid", Column.DataType.TEXT)
                .addColumn("eid", Column.DataType.TEXT)
                .addColumn("contactName", Column.DataType.TEXT)
                .addColumn("sortLetter", Column.DataType.TEXT)
                .addColumn("sortLetterSort", Column.DataType.TEXT);
    }

    /**
     * The database is fetched on every call rather than kept, so each method uses whatever
     * database the helper holds at that moment.
     */
    protected SQLiteDatabase getDb() {
        return MelvenixDbBuilder.getHelper().getWritableDatabase();
    }

    /**
     * Inserts a batch of rows in one transaction. With {@code replaceExisting} (an update on
     * top of rows already stored) a row first removes the stored row with the same personId;
     * without it (first load into an empty table) rows are simply added. Rows without personId
     * are skipped. A failure rolls the whole batch back.
     */
    public void bulkInsert(List<ContentValues> rows, boolean replaceExisting) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                if (row == null) {
                    continue;
                }
                String personId = row.getAsString("personId");
                // This check comes before fillSortColumns, so rows without a key are neither
                // altered nor written.
                if (TextUtils.isEmpty(personId)) {
                    continue;
                }
                // Modifies the caller's ContentValues in place, adding pinyin and sort columns
                // where they are missing.
                fillSortColumns(row);
                if (replaceExisting) {
                    // Deleting and then inserting inside the transaction acts as an upsert by
                    // personId. Without replaceExisting, a personId that is already stored would
                    // be added again, since nothing here removes the earlier row first.
                    db.delete(ManagerTable.NAME, "personId = ?", new String[]{personId});
                }
                db.insert(ManagerTable.NAME, null, row);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is swallowed after logging, so callers cannot tell a rolled-back batch
            // from a stored one.
            Logger.e(TAG, "bulkInsert failed: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /** Stores (or replaces) one person. A person without id is ignored. */
    public void save(PersonDetail person) {
        if (person == null || TextUtils.isEmpty(person.id)) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("personId", person.id);
        row.put("wbUserId", person.wbUserId);
        row.put("name", person.name);
        row.put("pinyin", person.pinyin);
        row.put("defaultPhone", person.defaultPhone);
        row.put("department", person.department);
        row.put("jobTitle", person.jobTitle);
        row.put("photoUrl", person.photoUrl);
        // status, extstatus and gender are stored as ints. contactName and updateTime are not set,
        // so a replaced row loses any earlier values of them.
        row.put("status", person.status);
        row.put("extstatus", person.extstatus);
        row.put("gender", person.gender);
        row.put("oid", person.oid);
        row.put("eid", person.eid);
        List<ContentValues> rows = new ArrayList<ContentValues>(1);
        rows.add(row);
        // Goes through the batch path with replaceExisting, so any stored row with this personId
        // is removed first and the sort columns are derived.
        bulkInsert(rows, true);
    }

    /** pinyin, sortLetter ("A".."Z" or "#") and sortLetterSort ("#" sorts after "Z"). */
    static void fillSortColumns(ContentValues row) {
        String pinyin = row.getAsString("pinyin");
        if (TextUtils.isEmpty(pinyin)) {
            pinyin = PinyinUtils.getPinyin(row.getAsString("name"));
            row.put("pinyin", pinyin);
        }
        String letter = row.getAsString("sortLetter");
        if (TextUtils.isEmpty(letter)) {
            // Example: pinyin "wang" gives first "W", which is a letter, so sortLetter is "W".
            // Pinyin "2b" gives "2", which is not A..Z, so sortLetter is "#".
            String first = pinyin.substring(0, 1).toUpperCase();
            letter = first.matches("[A-Z]") ? first : "#";
            row.put("sortLetter", letter);
        }
        if (!row.containsKey("sortLetterSort") || TextUtils.isEmpty(row.getAsString("sortLetterSort"))) {
            // For "#" the sort key is "ZZ", which compares greater than any single letter
            // "A".."Z", so the # section orders last; letters use themselves as the key. A
            // sortLetter or sortLetterSort supplied by the caller is kept.
            row.put("sortLetterSort", "#".equals(letter) ? "ZZ" : letter);
        }
    }

    /** Everyone stored, in letter order then pinyin order. */
    public List<PersonDetail> queryPhoneContacts() {
        List<PersonDetail> list = new ArrayList<PersonDetail>();
        Cursor cursor = null;
        try {
            cursor = getDb().query(ManagerTable.NAME, null, null, null, null, null,
                    "sortLetterSort ASC, pinyin ASC");
            while (cursor != null && cursor.moveToNext()) {
                list.add(toPerson(cursor));
            }
        } catch (Exception e) {
            Logger.e(TAG, "queryPhoneContacts failed: " + e.getMessage());
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
        return list;
    }

    private static PersonDetail toPerson(Cursor c) {
        PersonDetail p = new PersonDetail();
        p.id = string(c, "personId");
        p.wbUserId = string(c, "wbUserId");
        p.name = string(c, "name");
        p.pinyin = string(c, "pinyin");
        p.defaultPhone = string(c, "defaultPhone");
        p.department = string(c, "department");
        p.jobTitle = string(c, "jobTitle");
        p.photoUrl = string(c, "photoUrl");
        // These three int columns are read with getColumnIndex without the missing-column check
        // that string() makes. This works because queryPhoneContacts, the only caller, asks for
        // every column.
        p.status = c.getInt(c.getColumnIndex("status"));
        p.extstatus = c.getInt(c.getColumnIndex("extstatus"));
        p.gender = c.getInt(c.getColumnIndex("gender"));
        p.oid = string(c, "oid");
        p.eid = string(c, "eid");
        p.contactName = string(c, "contactName");
        p.sortLetter = string(c, "sortLetter");
        return p;
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // A column missing from the cursor yields null instead of an exception.
        return index < 0 ? null : c.getString(index);
    }

    /** The distinct sort letters in list order, joined ("ABZ#"); "" when empty or on error. */
    public String getSortLetters() {
        StringBuilder builder = new StringBuilder();
        Cursor cursor = null;
        try {
            // group by returns one row per distinct sortLetter, and ordering by sortLetterSort
            // puts "#" after the letters. For example, stored letters W, # and A give "AW#".
            cursor = getDb().rawQuery("select sortLetter from " + ManagerTable.NAME
                    + " group by sortLetter order by sortLetterSort asc", null);
            while (cursor != null && cursor.moveToNext()) {
                String letter = cursor.getString(0);
                // Null or empty letters are dropped, so the string holds only section keys.
                if (!TextUtils.isEmpty(letter)) {
                    builder.append(letter);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSortLetters failed: " + e.getMessage());
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
        return builder.toString();
    }

    /** Number of stored people, 0 on error. */
    public int getCount() {
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("SELECT count(*) FROM " + ManagerTable.NAME, null);
            // A result with no row counts as 0. The finally block still closes the cursor after
            // the return value is computed.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Logger.e(TAG, "getCount failed: " + e.getMessage());
            return 0;
        } finally {
            ResourceUtils.closeQuietly(cursor);
        }
    }

    public int queryCount() {
        return getCount();
    }

    /** Removes everyone (on logout / account switch). */
    public void reset() {
        try {
            // Errors are logged and swallowed, so the table may still hold rows after a failed
            // reset.
            ManagerTable.TABLE.clear(getDb());
        } catch (Exception e) {
            Logger.e(TAG, "reset failed: " + e.getMessage());
        }
    }
}
