/*
 * Maintains the group-to-person membership table ParticipantCacheItem, which holds one row per
 * groupId and personId pair. Two static methods read the distinct group ids for a set of people
 * and delete chosen people from one group; both build an IN list from TextUtil.joinQuoted.
 * bulkUpdate replaces the member rows of each given Group inside one transaction on a database the
 * caller passes in. getContentUri reports one of two provider URIs depending on useMelvenixUri.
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
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.log.Logger;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.List;

public class XTParticipantDataHelper extends AbstractDataHelper {

    /**
     * Off by default; setUseMelvenixUri switches to the outer provider URI.
     */
    private boolean useMelvenixUri = false;

    /**
     * There is no key or NOT NULL constraint, so duplicate pairs can exist unless writers delete
     * first, as bulkUpdate does per group.
     */
    public static final class ParticipantCacheSchema implements TableSchema {
        public static final TableDefinition TABLE = new TableBuilder(
                "ParticipantCacheItem"
        ).addColumn("groupId", Column.DataType.TEXT
        ).addColumn("personId", Column.DataType.TEXT
        );
    }

    public XTParticipantDataHelper(Context context) {
        super(context);
    }

    public void setUseMelvenixUri(boolean useMelvenixUri) {
        this.useMelvenixUri = useMelvenixUri;
    }

    @Override
    public void bulkInsert(List list) {

    }

    @Override
    public Object query(String id) {
        // Forwards to findParticipant, which returns null here.
        return findParticipant(id);
    }

    /**
     * 根据联系人personId获取群聊ids
     */
    public static List<String> queryGroupIdsByPersonIds(List<String> personIds) {
        // Returns null, not an empty list, for null or empty input and also when no row matches,
        // so callers must null-check.
        if (personIds == null || personIds.isEmpty()) {
            return null;
        }
        // joinQuoted's output is placed directly into the IN clause. An empty result stops here
        // before any SQL is built.
        String ids = TextUtil.joinQuoted(personIds);
        if (TextUtils.isEmpty(ids)) {
            return null;
        }


        // GROUP BY makes each group appear once even when several of the given people belong to
        // it. For example, persons a and b both in g1 give [g1].
        String where = " personId in (" + ids + ") group by groupId";

        String where_sql = "SELECT groupId FROM ParticipantCacheItem WHERE " + where;
        Logger.i("XTParticipantDataHelper", "queryGroupIdByPersonIds-> " + where_sql);
        // Reads from StoreManager's writable database, which is a different call from the account
        // database that deleteParticipants uses.
        Cursor cursor = StoreManager.getWritableDb().rawQuery(where_sql, null);

        List<String> groupIds = null;
        // The list is created only when at least one row exists, and null group ids are not added.
        if (cursor != null && cursor.moveToFirst()) {
            groupIds = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                if (cursor.getString(0) != null) {
                    groupIds.add(cursor.getString(0));
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return groupIds;
    }

    /**
     * 根据groupId和personId批量删除参与人
     */
    public static void deleteParticipants(List<String> personIds, String groupId) {
        // No-op for null or empty input.
        if (personIds == null || personIds.isEmpty()) {
            return;
        }
        String ids = TextUtil.joinQuoted(personIds);
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        String where = " personId in (" + ids + ")";

        // groupId both chooses the account database and is bound as the selection argument, so the
        // same people stay in every other group.
        MelvenixDbBuilder.getAccountDatabase(groupId, true).delete("ParticipantCacheItem",
                "groupId=? and " + where, new String[]{groupId});
    }

    public PersonDetail findParticipant(String id) {
        return null;
    }

    @Override
    public int delelteItem(Object obj) {
        // The cast throws ClassCastException unless obj is a PersonDetail.
        PersonDetail p = (PersonDetail) obj;
        return deleteParticipant(p);
    }

    public int deleteParticipant(PersonDetail p) {
        return 0;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public int deleteMore(int limit) {
        return 0;
    }

    @Override
    public int update(Object obj) {
        PersonDetail p = (PersonDetail) obj;
        return updateParticipant(p);
    }

    public int updateParticipant(PersonDetail p) {
        return 0;
    }

    @Override
    protected Uri getContentUri() {
        // true selects MelvenixProvider.OUT_PARTICIPANT_URI; false selects
        // XTMelvenixProvider.participantUri.
        if (useMelvenixUri)
            return MelvenixProvider.OUT_PARTICIPANT_URI;
        else
            return XTMelvenixProvider.participantUri;
    }

    @Override
    public CursorLoader getCursorLoader() {
        return null;
    }

    /**
     * Writes through the db passed in rather than through getContentUri, and sends no content
     * notification itself.
     */
    public void bulkUpdate(SQLiteDatabase db, List<Group> groups) {
        Logger.trace("morgan", "XTParticipantDH, ->bulkUpdate");
        try {
            // One transaction covers all groups. endTransaction in the finally rolls everything
            // back if any step throws before setTransactionSuccessful.
            db.beginTransaction();

            try {
                for (Group group : groups) {
                    // Only a non-null empty list is skipped. A null list falls through, so the
                    // group's rows are deleted and none are inserted.
                    if (null != group.paticipantIds && group.paticipantIds.size() == 0) {
                        // 参与人为空时本地不覆盖
                        continue;
                    }
                    // Delete-then-insert replaces the whole member set. For example, stored a, b,
                    // c with new a, d leaves exactly (g, a) and (g, d).
                    db.delete("ParticipantCacheItem", "groupId=?",
                            new String[]{group.groupId});
                    if (group.paticipantIds != null) {
                        //参与人
                        for (String id : group.paticipantIds) {
                            ContentValues values = new ContentValues();
                            values.put("groupId", group.groupId);
                            values.put("personId", id);

                            // For an external group, ids that are not external are dropped, so the
                            // stored set can be smaller than paticipantIds.
                            if (ChatIdUtils.isExternalId(group.groupId) && !ChatIdUtils.isExternalId(id)) {
                                Logger.e("ParticipantCacheItem", "Helper外部组参与人不插入内部人员");
                                continue;
                            }

                            db.insert("ParticipantCacheItem", null, values);
                        }
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.fileLog("yzj-im", "XTParticipantDataHelper bulkUpdate, db exception");
        }

        Logger.trace("morgan", "XTParticipantDH, <-bulkUpdate");
    }
}
