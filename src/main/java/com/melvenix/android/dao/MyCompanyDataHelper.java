/*
 * Caches the user's company records in the MyCompany table and converts between CompanyContact
 * objects and rows. Writes are built by toContentValues and reads are rebuilt by cursorToContact,
 * so both must agree with the column list in MyCompanyTable. Rows are keyed by networkId:
 * saveContact updates the matching row and inserts only when nothing changed, while updateContact
 * and deleteContact match on the same column. Most reads and writes use the inherited query,
 * update, insert, delete and bulkInsert helpers, with query given MelvenixProvider.MY_COMPANY_URI
 * through getContentUri. getContactCount and deleteAll work on the database from MelvenixDbBuilder
 * directly. getCursorLoader gives UI loaders a filtered, sorted view of the same table.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.CompanyContactUser;
import com.melvenix.android.util.StringUtils2;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的企业的数据缓存
 */
public class MyCompanyDataHelper extends AbstractDataHelper {


    /**
     * 表结构创建
     */
    public static final class MyCompanyTable implements TableSchema {

        /**
         * Defines the 22 columns of the MyCompany table. Each key must match one written in
         * toContentValues and one read in cursorToContact, or that field is lost on the round
         * trip. TABLE_NAME and the column names are compile-time constant strings, so using them
         * here, before their declarations, still sees their values. MEMBERS_COUNT is TEXT and is
         * read back with getString into usercount.
         */
        public static final TableDefinition TABLE = new TableBuilder(MyCompanyTable.TABLE_NAME)
                .addColumn(MyCompanyTable.NETWORK_ID, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.EID, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.NETWORK_PHOTO_URL, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.NETWORK_NAME, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.MEMBERS_COUNT, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.APPLY_DATA, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.SENDMSGUSERIDS, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.HIT_COUNT, Column.DataType.INTEGER)
                .addColumn(MyCompanyTable.JOINABLE, Column.DataType.INTEGER)
                .addColumn(MyCompanyTable.USERS_JSON, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.MANAGERS_JSON, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.REGDATE, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.UNSTATUS, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.APPLY_EXTRA_CONTENT, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.SELETED, Column.DataType.INTEGER)
                .addColumn(MyCompanyTable.VERIFIED, Column.DataType.INTEGER)
                .addColumn(MyCompanyTable.VIPTYPE, Column.DataType.INTEGER)
                .addColumn(MyCompanyTable.CREATOR_ID, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.CREATOR_NAME, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.NETWORK_SUB_TYPE, Column.DataType.TEXT)
                .addColumn(MyCompanyTable.DEF_NETWORK, Column.DataType.INTEGER)
                .addColumn(MyCompanyTable.NETWORK_STATUS, Column.DataType.INTEGER);
        /**
         * The same name is spelled out in getContactCount's SQL, so renaming the table means
         * changing that string too.
         */
        private static final String TABLE_NAME = "MyCompany";

        //columnName
        private static final String NETWORK_ID = "networkId";
        private static final String EID = "eid";
        private static final String NETWORK_PHOTO_URL = "networkPhotoUrl";
        private static final String NETWORK_NAME = "networkName";
        private static final String MEMBERS_COUNT = "membersCount";
        private static final String APPLY_DATA = "applydata";
        private static final String SENDMSGUSERIDS = "sendmsguserids";
        private static final String HIT_COUNT = "hitcount";
        private static final String JOINABLE = "joinable";
        private static final String USERS_JSON = "usersJson";
        private static final String MANAGERS_JSON = "managersJson";
        private static final String REGDATE = "regdate";
        /**
         * getJoinedContacts matches this column against "JOINED", and getCursorLoader excludes
         * 'OTHER' and sorts on it descending.
         */
        private static final String UNSTATUS = "unstatus";
        private static final String APPLY_EXTRA_CONTENT = "applyExtraContent";
        /**
         * The column is named "selected"; getCursorLoader uses it as the second, descending sort
         * key.
         */
        private static final String SELETED = "selected";
        private static final String VERIFIED = "verified";
        private static final String VIPTYPE = "vipType";
        private static final String CREATOR_ID = "creatorId";
        private static final String CREATOR_NAME = "creatorName";
        /**
         * getCursorLoader hides rows whose value is 'SPACE', and findByNetworkSubType looks rows
         * up by it.
         */
        private static final String NETWORK_SUB_TYPE = "networkSubType";
        private static final String DEF_NETWORK = "defNetwork";
        private static final String NETWORK_STATUS = "networkStatus";

    }


    /**
     * 将网络对象数据内的信息封装到数据对象中
     */
    private ContentValues toContentValues(final CompanyContact dataItem) {
        ContentValues values = new ContentValues();
        values.put(MyCompanyTable.NETWORK_ID, dataItem.networkId);
        values.put(MyCompanyTable.EID, dataItem.eid);
        values.put(MyCompanyTable.NETWORK_PHOTO_URL, dataItem.networkPhotoUrl);
        values.put(MyCompanyTable.NETWORK_NAME, dataItem.networkName);
        // The usercount field is stored under the membersCount column, and cursorToContact reads
        // it back into usercount.
        values.put(MyCompanyTable.MEMBERS_COUNT, dataItem.usercount);
        values.put(MyCompanyTable.APPLY_DATA, dataItem.applydata);
        values.put(MyCompanyTable.SENDMSGUSERIDS, dataItem.sendmsguserids);
        values.put(MyCompanyTable.HIT_COUNT, dataItem.hitcount);
        values.put(MyCompanyTable.JOINABLE, dataItem.joinable);
        // The user and manager arrays are stored as their JSON text and left out when null. An
        // update then leaves the existing column as it was rather than clearing it.
        // cursorToContact parses this text back into users and managers.
        if (dataItem.usersJson != null) {
            values.put(MyCompanyTable.USERS_JSON, dataItem.usersJson.toString());
        }
        if (dataItem.managersJson != null) {
            values.put(MyCompanyTable.MANAGERS_JSON, dataItem.managersJson.toString());
        }
        values.put(MyCompanyTable.REGDATE, dataItem.regdate);
        values.put(MyCompanyTable.UNSTATUS, dataItem.unstatus);
        values.put(MyCompanyTable.APPLY_EXTRA_CONTENT, dataItem.applyExtraContent);
        values.put(MyCompanyTable.SELETED, dataItem.selected);
        values.put(MyCompanyTable.VERIFIED, dataItem.verified);
        values.put(MyCompanyTable.VIPTYPE, dataItem.vipType);
        values.put(MyCompanyTable.CREATOR_ID, dataItem.creatorId);
        values.put(MyCompanyTable.CREATOR_NAME, dataItem.creatorName);
        values.put(MyCompanyTable.DEF_NETWORK, dataItem.defNetwork);
        values.put(MyCompanyTable.NETWORK_SUB_TYPE, dataItem.networkSubType);
        values.put(MyCompanyTable.NETWORK_STATUS, dataItem.networkStatus);
        return values;
    }

    /**
     * 封装单条信息
     */
    public static CompanyContact cursorToContact(final Cursor cursor) {
        // Reads only the row the cursor already sits on and never moves it, so callers position it
        // first. A null cursor gives null instead of a contact.
        if (cursor == null) {
            return null;
        }
        CompanyContact contact = new CompanyContact();
        // Each column is found by name, so the cursor must carry every column; the callers here
        // pass a null projection for that reason.
        contact.networkId = cursor.getString(cursor.getColumnIndex(MyCompanyTable.NETWORK_ID));
        contact.eid = cursor.getString(cursor.getColumnIndex(MyCompanyTable.EID));
        contact.networkPhotoUrl = cursor.getString(cursor.getColumnIndex(MyCompanyTable.NETWORK_PHOTO_URL));
        contact.networkName = cursor.getString(cursor.getColumnIndex(MyCompanyTable.NETWORK_NAME));
        contact.networkSubType = cursor.getString(cursor.getColumnIndex(MyCompanyTable.NETWORK_SUB_TYPE));
        contact.usercount = cursor.getString(cursor.getColumnIndex(MyCompanyTable.MEMBERS_COUNT));
        contact.applydata = cursor.getString(cursor.getColumnIndex(MyCompanyTable.APPLY_DATA));
        contact.sendmsguserids = cursor.getString(cursor.getColumnIndex(MyCompanyTable.SENDMSGUSERIDS));
        contact.hitcount = cursor.getInt(cursor.getColumnIndex(MyCompanyTable.HIT_COUNT));
        // A stored 1 gives true; any other stored number gives false.
        contact.joinable = (cursor.getInt(cursor.getColumnIndex(MyCompanyTable.JOINABLE)) == 1 ? true : false);
        String userJson = cursor.getString(cursor.getColumnIndex(MyCompanyTable.USERS_JSON));
        // An empty or missing value leaves users unset. Malformed JSON is caught and also leaves
        // users unset, so one bad row does not stop the whole read.
        if (!TextUtils.isEmpty(userJson)) {
            try {
                contact.users = CompanyContactUser.getUsers(new JSONArray(userJson));
            } catch (JSONException e) {
            }
        }

        // Parsed the same way as users: an empty or unparsable value leaves managers unset.
        String managerJson = cursor.getString(cursor.getColumnIndex(MyCompanyTable.MANAGERS_JSON));
        if (!TextUtils.isEmpty(managerJson)) {
            try {
                contact.managers = CompanyContactUser.getUsers(new JSONArray(managerJson));
            } catch (JSONException e) {
            }
        }

        contact.regdate = cursor.getString(cursor.getColumnIndex(MyCompanyTable.REGDATE));
        contact.unstatus = cursor.getString(cursor.getColumnIndex(MyCompanyTable.UNSTATUS));

        contact.applyExtraContent = cursor.getString(cursor.getColumnIndex(MyCompanyTable.APPLY_EXTRA_CONTENT));
        contact.selected = cursor.getInt(cursor.getColumnIndex(MyCompanyTable.SELETED));
        contact.verified = cursor.getInt(cursor.getColumnIndex(MyCompanyTable.VERIFIED));
        contact.vipType = cursor.getInt(cursor.getColumnIndex(MyCompanyTable.VIPTYPE));
        contact.creatorId = cursor.getString(cursor.getColumnIndex(MyCompanyTable.CREATOR_ID));
        contact.creatorName = cursor.getString(cursor.getColumnIndex(MyCompanyTable.CREATOR_NAME));
        contact.defNetwork = cursor.getInt(cursor.getColumnIndex(MyCompanyTable.DEF_NETWORK));
        contact.networkStatus = cursor.getInt(cursor.getColumnIndex(MyCompanyTable.NETWORK_STATUS));
        return contact;
    }

    /**
     * 查询所有数据
     */
    public List<CompanyContact> queryAll() {
        // Always returns a list, empty when the cursor is null or has no rows; the null selection
        // returns every row.
        List<CompanyContact> list = new ArrayList<CompanyContact>();

        String where = null;
        Cursor cursor = query(getContentUri(), null, where, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursorToContact(cursor));
                }
            }
            // The contacts built above copy their values out of the cursor, so it can be closed
            // once the loop ends.
            cursor.close();
        }

        return list;
    }

    /**
     * 获取已加入的企业信息
     */
    public List<CompanyContact> getJoinedContacts() {
        List<CompanyContact> list = new ArrayList<CompanyContact>();

        // The status is bound as an argument, and SQLite's default = comparison is case-sensitive,
        // so only the exact text JOINED matches.
        String status = MyCompanyTable.UNSTATUS + "=?";
        Cursor cursor = query(getContentUri(), null, status, new String[]{"JOINED"}, null);

        // A null cursor gives an empty list, the same as no matches.
        if (cursor == null) {
            return list;
        }
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(cursorToContact(cursor));
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Counts rows with a compiled statement on the writable database, outside the provider.
     * COUNT(*) always yields one row, so an empty table gives 0 rather than an error. The
     * statement is closed in finally even if the query throws.
     */
    public int getContactCount() {
        String COUNT_SQL = "SELECT COUNT(*) FROM MyCompany";
        SQLiteDatabase db = MelvenixDbBuilder.getHelper().getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(COUNT_SQL);
        try {
            // The long result is narrowed to int.
            int count = (int) statement.simpleQueryForLong();
            return count;
        } finally {
            statement.close();
        }
    }

    /**
     * Overwrites every mapped field of the row whose networkId equals contact.networkId and
     * returns how many rows changed. It returns 0 when no row has that id and never inserts.
     */
    public int updateContact(final CompanyContact contact) {
        ContentValues values = toContentValues(contact);
        String selection = MyCompanyTable.NETWORK_ID + "=?";
        String[] selectionArgs = {contact.networkId};
        return update(values, selection, selectionArgs);
    }

    /**
     * 更新入库
     */
    public void saveContact(final CompanyContact contact) {
        ContentValues values = toContentValues(contact);
        String selection = MyCompanyTable.NETWORK_ID + "=?";
        String[] selectionArgs = {contact.networkId};
        // Upsert in two calls: update first, then insert only when no row changed. For example,
        // saving the same contact twice leaves one row, because the second call updates the row
        // the first one inserted.
        int result = update(values, selection, selectionArgs);
        if (result <= 0) {
            insert(values);
        }
    }

    @Override
    public void bulkInsert(List list) {
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        // The raw list is cast element by element, so a non-CompanyContact element fails with
        // ClassCastException inside the loop. The mapped array goes to the inherited
        // bulkInsert(ContentValues[]) overload, with no check for networkIds already stored.
        for (CompanyContact tmp : (List<CompanyContact>) list) {
            valuesList.add(toContentValues(tmp));
        }
        ContentValues[] values = new ContentValues[valuesList.size()];
        bulkInsert(valuesList.toArray(values));
    }

    /**
     * 删除单条
     */
    public int deleteContact(CompanyContact dataItem) {
        // Deletes every row with this networkId and returns the inherited delete's result.
        String where = MyCompanyTable.NETWORK_ID + "=?";
        String[] whereArgs = {dataItem.networkId};
        return delete(where, whereArgs);
    }

    @Override
    public int deleteMore(int maxCount) {
        return 0;
    }

    @Override
    protected Uri getContentUri() {
        // Every query(getContentUri(), ...) call in this class goes to this URI.
        return MelvenixProvider.MY_COMPANY_URI;
    }

    @Override
    public int delelteItem(Object item) {
        // Casts the generic item to CompanyContact and deletes it by networkId.
        return deleteContact((CompanyContact) item);
    }

    @Override
    public int deleteAll() {
        //同步 有可能是在任何一个线程中 需要用同步锁
        synchronized (MelvenixDbBuilder.DBLock) {
            // Runs on the writable database while holding MelvenixDbBuilder.DBLock, the lock
            // XTBaseProvider also takes. The null where clause removes all rows.
            return MelvenixDbBuilder.getHelper().getWritableDatabase().delete(MyCompanyTable.TABLE_NAME, null, null);
        }
    }

    public CompanyContact findById(String id) {
        return null;
    }

    @Override
    public int update(final Object item) {
        // Casts the generic item and applies updateContact's update-only rule by networkId.
        return updateContact((CompanyContact) item);
    }

    public MyCompanyDataHelper(Context context) {
        super(context);
    }

    @Override
    public Object query(String id) {
        return findById(id);
    }

    /**
     * 根据网络id查询信息
     */
    public CompanyContact findByNetworkId(String networkId) {
        // A null or empty id returns null without querying. Otherwise only the first matching row
        // is read, and null comes back when none match.
        if (StringUtils2.isNullOrEmpty(networkId)) {
            return null;
        }
        CompanyContact contact = null;
        Cursor c = query(getContentUri(), null, MyCompanyTable.NETWORK_ID + "=?", new String[]{networkId}, null);
        if (c.moveToFirst()) {
            contact = cursorToContact(c);
        }
        c.close();
        return contact;
    }

    /**
     * Several companies may share a sub-type. No sort order is given, so which matching row comes
     * first is not fixed. An empty or null value returns null without querying.
     */
    public CompanyContact findByNetworkSubType(String networkSubType) {
        if (StringUtils2.isNullOrEmpty(networkSubType)) {
            return null;
        }
        CompanyContact contact = null;
        Cursor c = query(getContentUri(), null, MyCompanyTable.NETWORK_SUB_TYPE + "=?", new String[]{networkSubType}, null);
        if (c.moveToFirst()) {
            contact = cursorToContact(c);
        }
        c.close();
        return contact;
    }

    @Override
    public CursorLoader getCursorLoader() {
        // The filter is literal SQL with no bound arguments. In SQL, <> against a NULL column is
        // not true, so rows with a NULL unstatus or networkSubType are left out along with 'SPACE'
        // and 'OTHER' rows. unstatus sorts as text, by its characters.
        String SEL_SUB = MyCompanyTable.NETWORK_SUB_TYPE + "<>'SPACE'";
        String SEL_OTHER = MyCompanyTable.UNSTATUS + "<>'OTHER'";
        // 按加入状态降序，是否选中降序
        return new CursorLoader(getContext(), getContentUri(), null, SEL_OTHER + " and " + SEL_SUB, null, MyCompanyTable.UNSTATUS + " DESC, " + MyCompanyTable.SELETED + " DESC");
    }
}
