/*
 * Stores per-user emoji records in the "Emotion" table through the inherited query, update, delete
 * and bulkInsert methods of AbstractDataHelper, which are addressed by
 * MelvenixProvider.EMOTION_URI. Reads filter on the current user from Me.get() plus a pack name.
 * Writes find a row by the entity's own userId, emojiId and emotionPack. Every write method except
 * deleteAll calls notifyChange on the content URI after it changes rows. insertEmotions holds
 * MelvenixDbBuilder.DBLock while it first tries an update for each item and then bulk-inserts the
 * items that matched no row.
 */
package com.melvenix.android.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.melvenix.android.data.database.Column;
import com.melvenix.android.data.database.TableBuilder;
import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;

import java.util.ArrayList;
import java.util.List;

public class EmotionDataHelper extends AbstractDataHelper
{

    public static final class EmotionTable implements TableSchema
    {
        /**
         * The column names here must stay identical to the string keys used in toContentValues and
         * in the cursor reads in queryEmotions, because neither refers back to this definition.
         */
        public static final TableDefinition TABLE = new TableBuilder("Emotion")
                .addColumn("emotionPack", Column.DataType.TEXT)
                .addColumn("userId", Column.DataType.TEXT)
                .addColumn("emotionType",Column.DataType.INTEGER)
                .addColumn("emojiId", Column.DataType.TEXT)
                .addColumn("lastTime", Column.DataType.TEXT)
                .addColumn("sThumbnailId",Column.DataType.TEXT)
                .addColumn("dThumbnailId", Column.DataType.TEXT);
    }

    /**
     * Used only to call notifyChange on getContentUri() after rows change.
     */
    private ContentResolver mContentResolver;

    /**
     * Deletes by the same three-column key that updateEmotion uses and returns the number of rows
     * removed. It does not notify observers, so deleteEmotion and deleteEmotions can send a single
     * notification after their own deletes.
     */
    private int deleteRow(EmotionDBEntity emotion){
        String where = "userId" +
                " = ? " + " and " +
                "emojiId" +
                " = ? " + " and " + "emotionPack" + " = ? ";
        return super.delete(where, new String[]{emotion.getUserId(), emotion.getEmotionId(), emotion.getEmotionPack()});
    }

    public EmotionDataHelper(Context context){
        super(context);
        mContentResolver = context.getContentResolver();
    }



    /**
     * Maps every row for the current user and the given pack into a new entity, one column at a
     * time. sortOrder is passed straight to the query. A null cursor yields an empty list, not
     * null.
     */
    public List<EmotionDBEntity> queryEmotions(String emotionPack, String sortOrder){

        Cursor cursor = null;
        List<EmotionDBEntity> list = new ArrayList<>();
        EmotionDBEntity item;

        String where = "userId" +
                " = ? " + " and " +
                "emotionPack" + " = ? ";
        // The user id comes from Me.get(), not from a parameter, so this method never returns rows
        // stored under another user's id.
        cursor = super.query(null, where, new String[]{Me.get().getUserId(), emotionPack}, sortOrder);
        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                item = new EmotionDBEntity();
                item.setEmotionPack(cursor.getString(cursor.getColumnIndex("emotionPack")));
                item.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                item.setType(cursor.getInt(cursor.getColumnIndex("emotionType")));
                item.setEmotionId(cursor.getString(cursor.getColumnIndex("emojiId")));
                item.setTime(cursor.getString(cursor.getColumnIndex("lastTime")));
                item.setStaticThumbnailId(cursor.getString(cursor.getColumnIndex("sThumbnailId")));
                item.setDynmicThumbnailId(cursor.getString(cursor.getColumnIndex("dThumbnailId")));
                list.add(item);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Returns true when at least one row matches the current user, pack and emoji id. A null
     * cursor or any exception during the query yields false.
     */
    public boolean existsEmotion(String emojiId, String emotionPack, String sortOrder) {

        Cursor cursor = null;
        List<EmotionDBEntity> list = new ArrayList<>();
        try {
            String where = "userId" +
                    " = ? " + " and " +
                    "emotionPack" + " = ? " + " and " +
                    "emojiId" + " = ? ";
            cursor = super.query(null, where, new String[]{Me.get().getUserId(), emotionPack, emojiId}, sortOrder);
            if(cursor!=null) {

                // The comparison is evaluated before the finally block closes the cursor, so
                // closing it cannot change the answer.
                return cursor.getCount() > 0;
            }
        } catch (Exception e) {
        }
        finally {
            try {
                if(cursor!=null)
                    cursor.close();
            } catch (Exception e) {}
        }

        return false;
    }

    /**
     * Returns the number of matching rows for the current user and pack. Any exception is
     * swallowed and the method returns 0, so 0 can also mean that the query failed.
     */
    public int countEmotions(String emotionPack, String sortOrder){

        Cursor cursor = null;
        List<EmotionDBEntity> list = new ArrayList<>();
        int count = 0;
        try
        {
            String where = "userId" +
                    " = ? " + " and " +
                    "emotionPack" + " = ? ";
            cursor = super.query(null, where, new String[]{Me.get().getUserId(), emotionPack}, sortOrder);
            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        catch (Exception e) {

        }
        finally {
            try {
                if(cursor!=null)
                    cursor.close();
            } catch (Exception e) {}
        }

        return count;
    }


    /**
     * The running count only decides whether observers are notified at the end; the method returns
     * 0 in every case. Example: with three items where one row already exists, the update adds 1
     * and the other two go to tempList, bulkInsert adds 2, count becomes 3, and notifyChange
     * fires.
     */
    public int insertEmotions(List<EmotionDBEntity> emotions){
        List<EmotionDBEntity> tempList = new ArrayList<>();
        int t;
        int count=0;
        // Existing rows are updated; the rest are inserted in bulk. The DB lock spans both, so two
        // syncs writing the same emotions at once cannot both miss a row and insert it twice.
        synchronized(MelvenixDbBuilder.DBLock) {
            for(EmotionDBEntity item : emotions){
                // updateEmotion matches on the item's own userId rather than on Me.get(). It also
                // sends its own notification for each item that updates a row.
                t=updateEmotion(item);
                if(t>0)
                    count+=t;
                else
                    tempList.add(item);
            }
            if(tempList.size()>0) {
                int i;
                ContentValues[] cvs;
                cvs = new ContentValues[tempList.size()];
                for (i = 0; i < tempList.size(); i++) {
                    cvs[i] = toContentValues(tempList.get(i));
                }
                count += super.bulkInsert(cvs);
            }
        }

        // The notification is sent after the lock is released, so observers that requery do not
        // wait on DBLock.
        if(count>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return 0;
    }

    /**
     * Sums the per-row delete counts and sends at most one notification, since deleteRow never
     * notifies. Unlike insertEmotions, this method does not hold DBLock.
     */
    public int deleteEmotions(List<EmotionDBEntity> emotions){

        int count = 0;
        for (int i = 0; i < emotions.size(); i++) {

            int t = deleteRow(emotions.get(i));
            count+=t;
        }

        if(count>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return count;
    }

    /**
     * Overwrites all seven columns with the entity's values, key columns included. It returns the
     * number of rows matched by userId, emojiId and emotionPack, which is 0 when the row does not
     * exist yet; insertEmotions relies on that 0.
     */
    public int updateEmotion(EmotionDBEntity emotion) {
        int count = 0;
        String where = "userId" +
                " = ? " + " and " +
                "emojiId" +
                " = ? " + " and " +
                "emotionPack" + " = ? ";
        count = super.update(toContentValues(emotion), where,
                new String[]{emotion.getUserId(), emotion.getEmotionId(), emotion.getEmotionPack()});
        if(count>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return count;
    }

    public int deleteEmotion(EmotionDBEntity emotion){
        int i = deleteRow(emotion);
        if(i>0)
        {
            mContentResolver.notifyChange(getContentUri(), null);
        }
        return i;
    }

    /**
     * MelvenixProvider registers this URI's path "Emotion" as code 23 and maps that code to the
     * "Emotion" table.
     */
    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.EMOTION_URI;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    /**
     * A null or empty list does nothing. Each element is cast to EmotionDBEntity, so any other
     * element type throws ClassCastException. Unlike insertEmotions, nothing checks for existing
     * rows first.
     */
    @Override
    public void bulkInsert(List list) {

        ContentValues[] cvs;
        int i,count=0;
        if(list!=null&&list.size()>0) {
            cvs = new ContentValues[list.size()];
            for (i = 0; i < list.size(); i++) {
                cvs[i] = toContentValues((EmotionDBEntity) list.get(i));
            }
            count = super.bulkInsert(cvs);
            if(count>0)
                mContentResolver.notifyChange(getContentUri(), null);
        }
    }

    @Override
    public int delelteItem(Object o) {
        return deleteEmotion((EmotionDBEntity)o);
    }

    /**
     * Every text column passes through StringUtils2.toSafeString, while emotionType is stored as
     * the int from getType().
     */
    public ContentValues toContentValues(EmotionDBEntity emotion) {
        ContentValues cv = new ContentValues();
        cv.put("emotionPack", StringUtils2.toSafeString(emotion.getEmotionPack()));
        cv.put("userId", StringUtils2.toSafeString(emotion.getUserId()));
        cv.put("emotionType", emotion.getType());
        cv.put("emojiId", StringUtils2.toSafeString(emotion.getEmotionId()));
        cv.put("lastTime", StringUtils2.toSafeString(emotion.getTime()));
        cv.put("sThumbnailId", StringUtils2.toSafeString(emotion.getStaticThumbnailId()));
        cv.put("dThumbnailId", StringUtils2.toSafeString(emotion.getDynmicThumbnailId()));
        return cv;
    }

    /**
     * Deletes the rows of every user by writing directly to MelvenixDbBuilder's database under
     * DBLock, bypassing the content URI. Because notifyChange is not called, observers of
     * EMOTION_URI are not told about the removal.
     */
    @Override
    public int deleteAll() {
        synchronized(MelvenixDbBuilder.DBLock) {
            SQLiteDatabase db=MelvenixDbBuilder.getHelper().getWritableDatabase();
            return db.delete("Emotion", null, null);
        }
    }

    @Override
    public int deleteMore(int count) {
        return 0;
    }

    /**
     * Delegates to findEmotion, which returns null for any id.
     */
    @Override
    public Object query(String s) {
        return findEmotion(s);
    }

    public EmotionDBEntity findEmotion(String id){
        return null;
    }



    @Override
    public int update(Object o) {
        return updateEmotion((EmotionDBEntity)o);
    }


}
