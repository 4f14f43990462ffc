/*
 * Keeps string values per app id and key in the "HybridStorage" table through AbstractDataHelper's
 * query, update, delete and bulkInsert methods. The public methods that take an appId (getValue,
 * putValue, removeValue, clearApp, getTotalSize) replace an empty appId with "LocalStorage". Those
 * that also take a key return null or false when the key is empty. putValue builds an entity and
 * records the value's length, and saveValue updates a matching row or inserts a new one, which
 * keeps one row per app and key. getTotalSize adds up the stored lengths for one app, and methods
 * that change rows notify observers of hybridStorageUri.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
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
import com.melvenix.android.domain.HybridStorageDBEntity;
import com.melvenix.android.util.StringUtils2;

import java.util.List;

public class HybridStorageDataHelper extends AbstractDataHelper{

    private ContentResolver mContentResolver;
    public static final class HybridStorageTable implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder("HybridStorage")
                .addColumn("appId", Column.DataType.TEXT)
                .addColumn("key",Column.DataType.TEXT)
                .addColumn("value",Column.DataType.TEXT)
                .addColumn("valueLength", Column.DataType.INTEGER);
    }

    public HybridStorageDataHelper(Context context){
        super(context);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Returns the value of the first row matching appId and key, or null when the key is empty or
     * no row matches. Example: getValue(null, "theme") looks up appId "LocalStorage" with key
     * "theme".
     */
    public String getValue(String appId,String key) {

        if (TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }
        if (TextUtils.isEmpty(key)) return null;
        String result = null;

        StringBuilder where = new StringBuilder();
        where.append("appId");
        where.append(" = ? ");
        where.append(" and ");
        where.append("key");
        where.append(" = ? ");

        Cursor cursor = super.query(null, where.toString(), new String[]{appId, key}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * valueLength is the Java string length in UTF-16 units, and 0 when the value is null.
     * Example: "abc" stores 3, and getTotalSize later counts those 3.
     */
    public boolean putValue(String appId,String key, String value) {

        if (TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }
        if (TextUtils.isEmpty(key)) return false;

        HybridStorageDBEntity entity = new HybridStorageDBEntity();
        entity.mAppId = appId;
        entity.mKey = key;
        entity.mValue = value;
        entity.mValueLength = value != null ? value.length() : 0;
        return saveValue(entity);
    }

    /**
     * Tries an update first and inserts only when no row matched, so a repeated save of the same
     * app and key replaces the value instead of adding a second row. The insert goes through the
     * base bulkInsert with a one-element array; this class's own bulkInsert(List) does nothing.
     */
    public boolean saveValue(HybridStorageDBEntity entry){

        // Insert only when no existing row was updated
        int i = updateValue(entry);
        if(i>0)
            return true;
        ContentValues[] cvs = new ContentValues[1];
        cvs[0] = toContentValues(entry);
        int count = super.bulkInsert(cvs);
        if(count>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }

        return count > 0;
    }


    /**
     * Only appId and key are set on the entity, because deleteEntry matches on those two fields
     * alone.
     */
    public boolean removeValue(String appId,String key){
        if (TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }
        if (TextUtils.isEmpty(key)) return false;

        HybridStorageDBEntity entity = new HybridStorageDBEntity();
        entity.mAppId = appId;
        entity.mKey = key;

        return deleteEntry(entity)>0;
    }

    /**
     * Rewrites all four columns of every row matching appId and key. The appId is used as given,
     * so the "LocalStorage" default applies only when the call comes through putValue.
     */
    public int updateValue(HybridStorageDBEntity object) {
        int count = 0;
        StringBuilder where = new StringBuilder();
        where.append("appId");
        where.append(" = ? ");
        where.append(" and ");
        where.append("key");
        where.append(" = ? ");

        count = super.update(toContentValues(object),
                where.toString(),
                new String[]{object.mAppId, object.mKey});
        if(count>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return count;
    }


    /**
     * Deletes every key stored for the app and notifies when at least one row went. It returns
     * true even when nothing was deleted.
     */
    public boolean clearApp(String appId){
        if (TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }
        StringBuilder where = new StringBuilder();
        where.append("appId");
        where.append(" = ? ");
        int result = super.delete(where.toString(), new String[]{appId});
        if(result>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return true;
    }

    /**
     * Example: if the app holds the values "ab" and "xyz", the stored lengths 2 and 3 give a size
     * of 5. The where clause is built before the appId default is applied, which is harmless
     * because appId is only bound as a selection argument.
     */
    public int getTotalSize(String appId)
    {
        Cursor cursor = null;
        int size = 0;
        StringBuilder where = new StringBuilder();
        where.append("appId");
        where.append(" = ? ");
        if(TextUtils.isEmpty(appId)) {
            appId = "LocalStorage";
        }

        // Sum of the stored value lengths for the app
        cursor = super.query(new String[]{"sum(valueLength) as 'size'"},where.toString(), new String[]{appId}, null);
        if (cursor != null)
        {
            if(cursor.moveToFirst())
                size = cursor.getInt(cursor.getColumnIndex("size"));
            cursor.close();
        }
        return size;

    }


    /**
     * The URI comes from XTMelvenixProvider, not from MelvenixProvider, whose registered paths do
     * not include this table.
     */
    @Override
    protected Uri getContentUri() {
        return XTMelvenixProvider.hybridStorageUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }
    /**
     * Does nothing for any list; rows are inserted only through saveValue.
     */
    @Override
    public void bulkInsert(List list) {

    }

    @Override
    public int delelteItem(Object o) {
        return deleteEntry((HybridStorageDBEntity)o);
    }


    /**
     * Text columns pass through StringUtils2.toSafeString, so a null value is stored as whatever
     * that method returns for null, while valueLength stays the count computed in putValue.
     */
    public ContentValues toContentValues(HybridStorageDBEntity object) {
        ContentValues cv = new ContentValues();
        cv.put("appId", StringUtils2.toSafeString(object.mAppId));
        cv.put("key", StringUtils2.toSafeString(object.mKey));
        cv.put("value",StringUtils2.toSafeString(object.mValue));
        cv.put("valueLength", object.mValueLength);
        return cv;
    }

    /**
     * Returns the number of rows removed for the app and key, and notifies only when that number
     * is above 0.
     */
    public int deleteEntry(HybridStorageDBEntity entity) {
        int count = 0;
        StringBuilder where = new StringBuilder();
        where.append("appId");
        where.append(" = ? ");
        where.append(" and ");
        where.append("key");
        where.append(" = ? ");
        count = super.delete(where.toString(),new String[]{entity.mAppId,entity.mKey});
        if(count>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return count;
    }

    /**
     * Returns 0 without deleting anything; use clearApp to remove an app's rows.
     */
    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int count) {
        return 0;
    }

    @Override
    public Object query(String s) {
        return findEntry(s);
    }

    public HybridStorageDBEntity findEntry(String id){
        return null;
    }


    @Override
    public int update(Object o) {
        return updateValue((HybridStorageDBEntity)o);
    }


}
