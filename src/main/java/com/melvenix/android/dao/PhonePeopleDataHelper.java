/*
 * Keeps the phone's address-book entries in the PhonePeople table and tracks which have been
 * uploaded. saveAll upserts a batch in one transaction, keyed by p_id plus p_number, and new rows
 * get upload flag 0. getNotUploaded then reads back every row whose flag is not 1 as ContactPerson
 * objects carrying the fixed number, and markUploaded sets the flag to 1 for those people by name
 * and fixed number. updateInviteStatus uses the same name and fixed-number match. These methods
 * reach the database from MelvenixDbBuilder directly rather than through the provider URI.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.domain.ContactPerson;
import com.melvenix.android.domain.PhonePeople;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PhonePeopleDataHelper extends AbstractDataHelper {

    /**
     * 表结构创建
     */
    public static final class PhonePeopleTable implements TableSchema {

        /**
         * Defines seven columns. toContentValues never writes P_UPLOADFLAG, so only saveAll's
         * insert path (0) and markUploaded (1) set it.
         */
        public static final TableDefinition TABLE = new TableBuilder(PhonePeopleTable.TABLE_NAME)
                .addColumn(PhonePeopleTable.P_ID, Column.DataType.TEXT)
                .addColumn(PhonePeopleTable.P_NAME, Column.DataType.TEXT)
                .addColumn(PhonePeopleTable.P_NUMBER, Column.DataType.TEXT)
                .addColumn(PhonePeopleTable.P_SORTKEY, Column.DataType.TEXT)
                .addColumn(PhonePeopleTable.P_NUMBERFIXED, Column.DataType.TEXT)
                .addColumn(PhonePeopleTable.P_INVITESTAUTS, Column.DataType.TEXT)
                .addColumn(PhonePeopleTable.P_UPLOADFLAG, Column.DataType.INTEGER);
        private static final String TABLE_NAME = "PhonePeople";

        //columnName
        private static final String P_ID = "p_id";
        private static final String P_NAME = "p_name";
        private static final String P_NUMBER = "p_number";
        private static final String P_SORTKEY = "p_sort_key";
        private static final String P_NUMBERFIXED = "p_numberFixed";
        private static final String P_INVITESTAUTS = "p_inviteStauts";
        /**
         * Holds 0 after the first insert and 1 after markUploaded; getNotUploaded selects rows
         * where it is not 1.
         */
        private static final String P_UPLOADFLAG = "p_uploadFlag";

    }

    public PhonePeopleDataHelper(Context context) {
        super(context);
    }

    /**
     * 将网络对象内的信息封装到数据对象中
     */
    private ContentValues toContentValues(final PhonePeople people) {
        // Leaves the upload flag out, so when saveAll updates an existing row its uploaded state
        // stays as it was.
        ContentValues values = new ContentValues();
        values.put(PhonePeopleTable.P_ID, people.getId());
        values.put(PhonePeopleTable.P_NAME, people.getName());
        values.put(PhonePeopleTable.P_NUMBER, people.getNumber());
        values.put(PhonePeopleTable.P_SORTKEY, people.getSort_key());
        values.put(PhonePeopleTable.P_NUMBERFIXED, people.getNumberFixed());
        values.put(PhonePeopleTable.P_INVITESTAUTS, people.inviteStauts);
        return values;
    }

    /**
     * 取出未上传（保存）的手机通讯录
     */
    public List<ContactPerson> getNotUploaded() {
        // The result stays null only if the query gives a null cursor. Otherwise it is a list,
        // empty when nothing is pending.
        List<ContactPerson> contactPersons = null;
        SQLiteDatabase db = MelvenixDbBuilder.getHelper().getReadableDatabase();
        Cursor cursor = db.query(PhonePeopleTable.TABLE_NAME, null, PhonePeopleTable.P_UPLOADFLAG + " <> 1", null, null, null,
                null);
        if (cursor != null) {
            contactPersons = new ArrayList<ContactPerson>();
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContactPerson contactPerson = new ContactPerson();
                contactPerson.name = cursor.getString(cursor.getColumnIndex(PhonePeopleTable.P_NAME));
                String fixed = cursor.getString(cursor.getColumnIndex(PhonePeopleTable.P_NUMBERFIXED));
                List<String> numbers = new ArrayList<String>();
                // Only the fixed number is used. A row whose fixed number is null or empty is
                // skipped, so it never reaches markUploaded and stays pending. Each returned
                // person has exactly one phone, which markUploaded reads as phones[0].
                if (!TextUtils.isEmpty(fixed)) {
                    numbers.add(fixed);
                }
                if (!numbers.isEmpty()) {
                    contactPerson.phones = numbers.toArray(new String[numbers.size()]);
                    contactPersons.add(contactPerson);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return contactPersons;
    }

    /**
     * 保存手机信息入库
     */
    public void saveAll(List<PhonePeople> list) {
        SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
        // All rows go in one transaction. Any exception skips setTransactionSuccessful, and
        // endTransaction then rolls back the whole batch, including rows already written in this
        // call.
        db.beginTransaction();
        try {
            for (PhonePeople phonePeople : list) {
                int resultID = 0;
                ContentValues values = new ContentValues();
                values = toContentValues(phonePeople);

                String wherename = PhonePeopleTable.P_ID + "=? and " + PhonePeopleTable.P_NUMBER + "=?";
                resultID = db.update(PhonePeopleTable.TABLE_NAME, values, wherename, new String[]{phonePeople.getId(), phonePeople.getNumber()});
                // The update returns 0 when no row has this id and number pair; only then is the
                // row inserted, with flag 0. For example, id "7" saved with two numbers makes two
                // rows, and saving either pair again updates its row in place.
                if (resultID == 0) {
                    values.put(PhonePeopleTable.P_UPLOADFLAG, 0);
                    db.insert(PhonePeopleTable.TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            //存储异常  重要数据 不清除 已备下次操作
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 标记为已上传
     */
    public void markUploaded(List<ContactPerson> selectedList) {
        // A null or empty list returns before the database is opened.
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(PhonePeopleTable.P_UPLOADFLAG, 1);
            for (ContactPerson person : selectedList) {
                // Rows are matched by name and fixed number, not p_id, so one entry marks every
                // stored row sharing both values. An empty phones array throws inside the try, and
                // the whole batch is rolled back.
                String wherename = PhonePeopleTable.P_NAME + "=? and " + PhonePeopleTable.P_NUMBERFIXED + "=?";
                db.update(PhonePeopleTable.TABLE_NAME, values, wherename, new String[]{person.name, person.phones[0]});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes only the invite status, matching by name and fixed number. It runs as a single
     * statement with no explicit transaction, and exceptions are caught here, so the caller sees
     * no failure.
     */
    public void updateInviteStatus(PhonePeople people) {
        try {
            SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(PhonePeopleTable.P_INVITESTAUTS, people.inviteStauts);
            String wherename = PhonePeopleTable.P_NAME + "=? and " + PhonePeopleTable.P_NUMBERFIXED + "=?";
            db.update(PhonePeopleTable.TABLE_NAME, values, wherename, new String[]{people.getName(), people.getNumberFixed()});
        } catch (Exception e) {
        }
    }

    /**
     * 更新单条操作
     */
    @Override
    public int update(final Object dataItem) {
        return updatePeople((PhonePeople) dataItem);
    }

    @Override
    public void bulkInsert(List list) {
        // 手机通讯录使用saveAll 此处不做操作
    }

    @Override
    public int deleteMore(int maxCount) {
        return 0;
    }

    public int updatePeople(final PhonePeople people) {

        return 0;
    }

    /**
     * 删除单条操作
     */
    public int removePeople(PhonePeople dataItem) {

        return 0;
    }

    @Override
    protected Uri getContentUri() {
        // Unlike the MyCompany helper, none of the methods above use this URI; they query the
        // database directly.
        return MelvenixProvider.PHONE_PEOPLE_URI;
    }

    @Override
    public int delelteItem(Object item) {
        return removePeople((PhonePeople) item);
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    public PhonePeople findById(String id) {
        return null;
    }

    @Override
    public Object query(String id) {
        return findById(id);
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }
}
