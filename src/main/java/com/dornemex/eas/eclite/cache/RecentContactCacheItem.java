/*
 * Keeps recent contacts as a personId with its lastUseTime, at most one row per person because of
 * a unique index. Reads take the 50 newest rows and resolve each id through PersonCacheHelper,
 * dropping any id it cannot find. Writes upsert each row by trying an update first and inserting
 * when nothing changed. getRecentContactPersons fills the table once from Cache.loadRecentPersons,
 * then sets a UserPrefs flag so later calls read the table directly.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.log.Logger;
import com.galvonex.utils.PersonDetailLoader;

import java.util.ArrayList;
import java.util.List;

public class RecentContactCacheItem extends Store {

    public static final RecentContactCacheItem DUMY = new RecentContactCacheItem();


    public static List<PersonDetail> getAllRecentContactPersons(boolean isOnlyInCache) {
        // Rows whose lastUseTime is null are never returned.
        final String sql = "lastUseTime is not null";

        List<PersonDetail> persons = null;
        Cursor c = null;
        try {
            // The limit is added to the order clause. lastUseTime is a VARCHAR, so DESC compares
            // the values as text.
            c = StoreManager.getWritableDb().query("RecentContactCacheItem", null, sql, null, null, null, "lastUseTime DESC limit " + String.valueOf(50));
            // When no rows match, persons stays null, so callers receive null rather than an empty
            // list.
            if (c != null && c.moveToFirst()) {
                final int len = c.getCount();
                List<String> personIds = new ArrayList<>();
                persons = new ArrayList<>();

                for (int i = 0; i < len; i++) {
                    personIds.add(c.getString(c.getColumnIndex("personId")));
                    c.moveToNext();
                }

                if (!personIds.isEmpty()) {
                    for (int i = 0; i < personIds.size(); i++) {
                        PersonDetail personDetail;
                        // Cache-only mode keeps any id the cache resolves, external ones included.
                        // The other mode also drops empty ids and ids ending in
                        // EXTERNAL_PERSON_SUFFIX before the lookup.
                        if (isOnlyInCache) {
                            personDetail = PersonCacheHelper.getInstance().getPersonDetail(personIds.get(i));
                            if (personDetail == null) {
                                continue;
                            }
                        } else {
                            String personId = personIds.get(i);
                            //外部人员在最近联系人中不显示
                            if (TextUtils.isEmpty(personId) || personId.endsWith(AppConfig.EXTERNAL_PERSON_SUFFIX)) {
                                continue;
                            }
                            personDetail = PersonCacheHelper.getInstance().getPersonDetail(personId);
                            if (personDetail == null) {
                                continue;
                            }
                        }
                        persons.add(personDetail);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            ResourceUtils.closeQuietly(c);
        }

        return persons;
    }

    public static List<PersonDetail> getRecentContactPersons(boolean isOnlyInCache) {
        if (UserPrefs.isUseNewRecentContactTable()) {
            return getAllRecentContactPersons(isOnlyInCache);
        } else {
            // One-time migration: write the old recent persons into the table, read them back
            // through the normal path, then set the flag. An exception before
            // setUseNewRecentContactTable leaves the flag unset, so the migration runs again on
            // the next call.
            List<PersonDetail> details = PersonDetailLoader.loadDetails(Cache.loadRecentPersons(true));
            insertOrUpdateByPersons(details);
            List<PersonDetail> persons = getAllRecentContactPersons(isOnlyInCache);
            UserPrefs.setUseNewRecentContactTable(true);
            return persons;
        }
    }

    /**
     * Each row is updated by personId and inserted only when the update changed zero rows. The
     * whole batch runs in one transaction, committed only if the loop finishes.
     */
    public static void insertOrUpdate(SQLiteDatabase db, List<ContentValues> personInfos) {
        if (personInfos == null || personInfos.size() == 0) {
            return;
        }
        try {
            db.beginTransaction();
            for (ContentValues cv : personInfos) {
                int result = db.update("RecentContactCacheItem", cv, "personId=?", new String[]{cv.getAsString("personId")});
                if (result == 0) {
                    db.insert("RecentContactCacheItem", null, cv);
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("yzj-im", "RecentContactCacheItem insertOrUpdate, db exception 1");
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.warn("yzj-im", "RecentContactCacheItem insertOrUpdate, db exception 2");
            }
        }
    }

    /**
     * Same upsert, using the shared writable database from StoreManager.
     */
    public static void insertOrUpdate(List<ContentValues> personInfos) {
        if (personInfos == null || personInfos.size() == 0) {
            return;
        }

        insertOrUpdate(StoreManager.getWritableDb(), personInfos);
    }

    public static void insertOrUpdateByPersons(List<PersonDetail> persons) {
        if (persons == null || persons.isEmpty()) {
            return;
        }

        List<ContentValues> cvList = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            PersonDetail p = persons.get(i);
            // Null entries are skipped. personId and lastUseTime are copied as they are, so the
            // upsert overwrites the stored time with this value.
            if (p != null) {
                ContentValues cv = new ContentValues();
                cv.put("personId", p.id);
                cv.put("lastUseTime", p.lastUseTime);
                cvList.add(cv);
            }
        }

        insertOrUpdate(cvList);
    }


    /* 从单聊群组中筛选人员，更新最近联系人表 */
    public static void updateByGroups(SQLiteDatabase db, List<Group> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }

        List<ContentValues> cvList = new ArrayList<>();
        for (Group g : groups) {
            // Only one-to-one groups are used. The contact comes from the first entry of
            // paticipantIds, otherwise from the first cached participant; groups where neither
            // gives an id are skipped.
            if (g.groupType == Group.SINGLE_GROUP) { // 一对一聊天只有一个人
                String personId;
                if (g.paticipantIds != null && !g.paticipantIds.isEmpty()) {
                    personId = g.paticipantIds.get(0);
                } else {
                    if (TextUtils.isEmpty(g.groupId)) {
                        continue;
                    }
                    List<PersonDetail> members = GroupCacheItem.loadPaticipant(g.groupId);
                    if (members != null && !members.isEmpty()) {
                        PersonDetail p = members.get(0);
                        if (p != null && !TextUtils.isEmpty(p.id)) {
                            personId = p.id;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                ContentValues cv = new ContentValues();
                cv.put("personId", personId);
                // The group's last message send time becomes the contact's lastUseTime.
                cv.put("lastUseTime", g.lastMsgSendTime);
                cvList.add(cv);
            }
        }

        insertOrUpdate(db, cvList);
    }

    /**
     * 建表sql
     */
    @Override
    public String getCreateSQL() {
        return "CREATE TABLE RecentContactCacheItem("
                + "personId VARCHAR "// person id
                + ",lastUseTime VARCHAR " //最后使用时间
                + ")";
    }

    @Override
    public String getPostCreatSQL() {
        // The unique personId index ensures that an update returning zero means no row exists yet,
        // so the insert cannot add a second row for the same person.
        return "CREATE UNIQUE INDEX if not exists RecentContactCacheItem_PID ON RecentContactCacheItem(personId);";
    }

}
