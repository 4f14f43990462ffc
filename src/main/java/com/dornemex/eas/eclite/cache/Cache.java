/*
 * Static entry points for reading and writing locally cached contacts, groups, messages and
 * per-user preference values. Person lists come from raw SQL on the PersonCacheItem table: a
 * cursor walks the rows, duplicates are dropped by primary key and each row becomes a
 * PersonDetail. Query errors are printed, and an empty or partial list is returned. Message writes
 * all go through cacheMessageRecord, and cacheMessages wraps a batch and its slice record in one
 * database transaction. Preference accessors mostly key CurrentUser values by the current user id,
 * and a static LRU map holds PersonDetail objects.
 */
package com.dornemex.eas.eclite.cache;

import android.database.Cursor;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.MsgSliceDao;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.dbcache.SwitchableDatabase;
import com.galvonex.log.Logger;
import com.galvonex.im.msgslice.MsgSlice;
import com.galvonex.im.chat.entity.TextMsgEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class Cache {
    /**
     * Shared by getCachedPersonDetail and updatePersonCache with string keys and room for 2000
     * entries; both methods rebuild it with room for only 20 if it is ever null.
     */
    private static LruCache<String, PersonDetail> personCache = new LruCache(2000);
    /**
     * Captured once at class initialization; each preference accessor below asks it for the
     * current user id at call time to key its value.
     */
    private static EmpAccount accountInfo = EmpAccount.getInstance();

    public static List<PersonDetail> loadContactPersons(String scene) {
        return queryContactPersons(scene, true);
    }

    /**
     * Because AND binds tighter than OR in the SQL, the XT-10000 row is returned whatever its
     * status or sync flag, while every other row needs status bit 0 set, sychFlag 1 and an id not
     * starting with EXT_ or XT_. Rows come back sorted by sort letter, then pinyin, and the list
     * keeps that order.
     */
    public static List<PersonDetail> queryContactPersons(String scene, boolean loadXiaoIceRobot) {
        List<PersonDetail> list = new LinkedList();
        Set<Integer> personIds = new HashSet();
        Cursor cursor = null;
        try {
            cursor = SwitchableDatabase.getInstance().rawQuery2("SELECT * FROM PersonCacheItem where personId = 'XT-10000' or ((status)&1)==1 and sychFlag=1 and personId not like 'EXT_%' and personId not like 'XT_%' ORDER BY sortLetterSort ASC,pinyin ASC", null);
            // Column index of the table's primary key, used only to drop repeated rows.
            int id = cursor.getColumnIndex(SwitchableDatabase.getInstance().getPrimaryKeyName());
            while (cursor.moveToNext()) {
                int personid = cursor.getInt(id);
                String converid = cursor.getString(cursor.getColumnIndex("personId"));
                // When the boolean flag is false, the row whose personId equals the current user's
                // id is skipped.
                if (!personIds.contains(Integer.valueOf(personid)) && (loadXiaoIceRobot || !Me.get().id.equals(converid))) {
                    // Scene decides the filter: contact_main keeps every row, contact_select drops
                    // XT-10000, and any other scene yields an empty list.
                    if ("contact_main".equals(scene) || ("contact_select".equals(scene) && !"XT-10000".equals(converid))) {
                        PersonDetail person = PersonCacheHelper.getInstance().cursorToDetail(cursor);
                        personIds.add(Integer.valueOf(personid));
                        list.add(person);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns null when groupId is empty or the group or its participant list is missing;
     * otherwise a new list holding the group's own non-null participant objects, which are
     * modified in place.
     */
    public static List<PersonDetail> getGroupParticipants(String groupId) {
        PersonDetail p;
        if (!StringUtils2.isNullOrEmpty(groupId)) {
            Group group = loadGroup(groupId);
            if (group != null && group.paticipant != null) {
                List<PersonDetail> paticipant = new ArrayList();
                for (int i = 0; i < group.paticipant.size(); i++) {
                    p = group.paticipant.get(i);
                    if (p != null) {
                        String id = p.id;
                        // For an external person who is not an external friend and has no
                        // wbUserId, the wbUserId is taken as the id up to the last separator. For
                        // example, with separator "#", id "abc#xyz" gives "abc". The id must
                        // contain the separator, or substring(0, -1) throws.
                        if (p.isExtPerson() && !p.isExtFriend() && TextUtils.isEmpty(p.wbUserId)) {
                            p.wbUserId = id.substring(0, id.lastIndexOf(AppConfig.K3_STR_SEPARATOR));
                        }
                        p.isShowInSelectViewBottm = false;
                        paticipant.add(p);
                    }
                }
                return paticipant;
            }
        }
        return null;
    }

    public static List<PersonDetail> getGroupPersons(String groupId) {
        return getGroupParticipants(groupId);
    }

    public static boolean hasTypedPersons() {
        // Returns the helper's needsRefresh answer for type 2 and reads nothing else.
        return PersonCacheHelper.getInstance().needsRefresh(2);
    }

    public static List<PersonDetail> loadSynchedPersons() {
        List<PersonDetail> list = new LinkedList();
        Set<Integer> personIds = new HashSet();
        Cursor cursor = null;
        try {
            // Needs both bit 0 and bit 2 of status: status 5 (binary 101) passes, while status 1
            // or 4 fails. It also needs sychFlag 1 and an id outside the EXT_ and XT_ prefixes,
            // and rows are sorted by name.
            cursor = SwitchableDatabase.getInstance().rawQuery2("SELECT p.* FROM PersonCacheItem p where p.personId not like 'EXT_%' and p.personId not like 'XT_%' and ((p.status)&1)==1 and ((p.status>>2)&1)==1 and p.sychFlag=1 ORDER BY p.name", null);
            int id = cursor.getColumnIndex(SwitchableDatabase.getInstance().getPrimaryKeyName());
            while (cursor.moveToNext()) {
                int personid = cursor.getInt(id);
                String converid = cursor.getString(cursor.getColumnIndex("personId"));
                // XT-10000 and the current user are excluded, and repeated primary keys are
                // skipped.
                if (!"XT-10000".equals(converid) && !converid.equals(Me.get().id) && !personIds.contains(Integer.valueOf(personid))) {
                    PersonDetail person = PersonCacheHelper.getInstance().cursorToDetail(cursor);
                    // Every row returned here is tagged with identity_postion "2" and stort "*".
                    person.identity_postion = "2";
                    person.stort = "*";
                    personIds.add(Integer.valueOf(personid));
                    list.add(person);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /** True when no colleague of the organization is synced (the person picker then hides its organization entry). */
    public static boolean isOrgEmpty() {
        // Runs the full synced-person query and converts every row just to test whether any exist.
        return loadSynchedPersons().isEmpty();
    }

    public static PersonDetail findPersonById(String wuserId) {
        return PersonCacheHelper.getInstance().getXtByWbUserId(wuserId);
    }

    public static PersonDetail getPersonDetail(String personId) {
        return PersonCacheHelper.getInstance().getPersonDetail(personId);
    }

    /**
     * Keeps all of list1 in order, then appends list2 entries whose wbUserId is not blank and not
     * already held by an entry of list1. For example, list1 [A(w1), B(blank)] and list2 [C(w1),
     * D(w2), E(blank)] give [A, B, D]. list2 entries are not checked against each other, so two
     * with the same new wbUserId are both added.
     */
    public static List<PersonDetail> mergePersonLists(List<PersonDetail> list1, List<PersonDetail> list2) {
        List<PersonDetail> list = new ArrayList();
        list.addAll(list1);
        boolean add = true;
        for (PersonDetail p2 : list2) {
            if (!StringUtils2.isBlank(p2.wbUserId)) {
                add = true;
                for (PersonDetail p1 : list1) {
                    if (!StringUtils2.isBlank(p1.wbUserId) && p2.wbUserId.equals(p1.wbUserId)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    list.add(p2);
                }
            }
        }
        return list;
    }

    /**
     * Does nothing when tag is empty or rec is null. The message row is always written. Only the
     * msg_list and reply_msg_list scenes also replace the message's quick expressions and store
     * its reply count as a string. Those two scenes also save a reply record, but only for a text
     * message with a replyMsgId and only when a database is supplied.
     */
    private static void cacheMessageRecord(SQLiteDatabase db, String tag, RecMessageItem rec, boolean saveReplyCntAndAct, String scene) {
        if (!TextUtils.isEmpty(tag)) {
            if (rec != null) {
                MsgCacheItem.insertOrUpdate(db, tag, rec, saveReplyCntAndAct);
                if ("msg_list".equals(scene) || "reply_msg_list".equals(scene)) {
                    QuickExprStore.swapAllByMsgId(db, tag, rec.msgId, rec.quickExprs);
                    GeneralMsgChgStore.upsert(db, tag, rec.msgId, "replyCount", rec.replyCount + "");
                    if (db != null && (rec instanceof TextMsgEntity) && !TextUtils.isEmpty(rec.replyMsgId)) {
                        ReplyMsgStore.saveOneReplyMsg(db, rec, "reply_msg_list".equals(scene));
                    }
                }
            }
        }
    }

    public static void cacheMessageDefault(String encodeId, RecMessageItem mi, String scene) {
        // Passes no database, so the reply-record step inside cacheMessageRecord is always skipped
        // on this path.
        cacheMessageRecord(null, encodeId, mi, true, scene);
    }

    public static void cacheMessageWithFlag(String encodeId, RecMessageItem mi, boolean saveReplyCntAndAct, String scene) {
        cacheMessageRecord(null, encodeId, mi, saveReplyCntAndAct, scene);
    }

    /**
     * Group type 3 is used when fromThreadId is given and 0 otherwise; both null mi and empty
     * encodeId make this a no-op.
     */
    public static void cacheMessageByThread(String fromThreadId, String encodeId, RecMessageItem mi) {
        if (mi != null && !TextUtils.isEmpty(encodeId)) {
            int gType = 0;
            if (!TextUtils.isEmpty(fromThreadId)) {
                gType = 3;
            }
            new XTMessageDataHelper(MelvenixApplication.getContext(), gType, fromThreadId).updateGroupLastMsg(encodeId, mi);
        }
    }

    /**
     * With a null list nothing is written, and only the start line is logged.
     */
    public static void cacheMessages(String encodeId, String fetchType, String refCreateTime, List<RecMessageItem> msgItems, String scene) {
        Logger.debug("yzj-im", "Cache cacheMessages start, thread name = " + Thread.currentThread().getName() + ", groupId = " + encodeId + ", fetchType = " + fetchType + ", scene = " + scene + ", anchorMsgId = " + refCreateTime + ", msg count = " + (msgItems == null ? 0 : msgItems.size()));
        if (msgItems != null) {
            SQLiteDatabase db = MelvenixDbBuilder.getAccountDatabase(encodeId, true);
            // Every message and the slice record share this one transaction. If any step throws,
            // setTransactionSuccessful is never reached, so endTransaction rolls the whole batch
            // back instead of leaving some messages without their slice.
            db.beginTransaction();
            try {
                for (RecMessageItem mi : msgItems) {
                    cacheMessage(db, encodeId, mi, scene);
                }
                // fetchType picks the slice boundary. new and newest pass refCreateTime as the
                // first bound, middle passes neither, and old passes it as the second bound only
                // when it is non-empty. Any other value stores messages without a slice.
                if ("new".equals(fetchType) || "newest".equals(fetchType)) {
                    MsgSliceDao.saveSlice(db, new MsgSlice(msgItems, encodeId), refCreateTime, null);
                } else if ("middle".equals(fetchType)) {
                    MsgSliceDao.saveSlice(db, new MsgSlice(msgItems, encodeId), null, null);
                } else if ("old".equals(fetchType) && !TextUtils.isEmpty(refCreateTime)) {
                    MsgSliceDao.saveSlice(db, new MsgSlice(msgItems, encodeId), null, refCreateTime);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("yzj-im", "Cache cacheMessages, db write exception: " + e.getMessage());
            } finally {
                db.endTransaction();
            }
            Logger.debug("yzj-im", "Cache cacheMessages end");
        }
    }

    public static void cacheMessage(SQLiteDatabase db, String encodeId, RecMessageItem mi, String scene) {
        cacheMessageRecord(db, encodeId, mi, true, scene);
    }

    public static void deleteMessage(String encodeId, RecMessageItem mi) {
        Logger.debug("yzj-im", "Cache deleteMessage start, thread name = " + Thread.currentThread().getName());
        MsgCacheItem.delete(encodeId, mi);
        Logger.debug("yzj-im", "Cache deleteMessage end");
    }

    /**
     * Delegates with the boolean flag set to true, so the current user is kept in the result.
     */
    public static List<PersonDetail> loadRecentPersons(boolean loadExtFriends) {
        return queryRecentPersons(loadExtFriends, true);
    }

    public static void setAllowNotAdminInvited(boolean value) {
        // Stored per current user; the getter defaults to false.
        CurrentUser.getInstance().putBoolean(accountInfo.getCurrentUserId(), "enable_allow_not_admin_invited", value);
    }

    public static boolean isAllowNotAdminInvited() {
        return CurrentUser.getInstance().getBoolean(accountInfo.getCurrentUserId(), "enable_allow_not_admin_invited", false);
    }

    public static void setJoinDeptEnabled(boolean value) {
        CurrentUser.getInstance().putBoolean(accountInfo.getCurrentUserId(), "enable_join_dept", value);
    }

    public static boolean isJoinDeptEnabled() {
        // Unlike the other flags here, this one defaults to true when never set.
        return CurrentUser.getInstance().getBoolean(accountInfo.getCurrentUserId(), "enable_join_dept", true);
    }

    public static boolean isShowNavorgPersonCount() {
        return CurrentUser.getInstance().getBoolean(accountInfo.getCurrentUserId(), "isShowNavorgPersonCount", false);
    }

    public static boolean isUseHeadphone() {
        return CurrentUser.getInstance().getBoolean(accountInfo.getCurrentUserId(), "use_headphone", false);
    }

    public static void setShowNavorgPersonCount(boolean visible) {
        CurrentUser.getInstance().putBoolean(accountInfo.getCurrentUserId(), "isShowNavorgPersonCount", visible);
    }

    /**
     * Keyed by the given id rather than the current user id.
     */
    public static void saveGroupLastFetchTime(String encodeId, String time) {
        CurrentUser.getInstance().putString(encodeId, "group_last_fetch_time", time);
    }

    public static void saveLastUpdatePersonInfoTime(long lastupdatetime) {
        // The long is stored as a decimal string.
        CurrentUser.getInstance().putString(accountInfo.getCurrentUserId(), "last_update_person_info_time", lastupdatetime + "");
    }

    public static void updateGroupFetchTime(String time) {
        // Stores the time under the current user id, the same slot clearGroupLastFetchTime resets
        // to an empty string.
        saveGroupLastFetchTime(EmpAccount.getInstance().getCurrentUserId(), time);
        TextUtils.isEmpty(UserPrefs.getExitGroupsLastUpdateTime());
    }

    public static void clearGroupLastFetchTime() {
        CurrentUser.getInstance().putString(EmpAccount.getInstance().getCurrentUserId(), "group_last_fetch_time", "");
    }

    public static List<PersonDetail> queryRecentPersons(boolean loadExtFriends, boolean loadXiaoIceRobot) {
        List<PersonDetail> list = new ArrayList();
        List<PersonDetail> finalExtFriends = new ArrayList();
        Set<Integer> personIds = new HashSet();
        Cursor cursor = null;
        try {
            // At most 50 rows, newest lastUseTime first; rows with a null lastUseTime, XT_ ids, an
            // unset status bit 0 or sychFlag other than 1 are excluded.
            cursor = SwitchableDatabase.getInstance().rawQuery2("SELECT DISTINCT p.* FROM PersonCacheItem p where p.personId not like 'XT_%' and ((p.status)&1)==1 and p.sychFlag=1 and p.lastUseTime is not null ORDER BY p.lastUseTime DESC limit 50", null);
            int id = cursor.getColumnIndex(SwitchableDatabase.getInstance().getPrimaryKeyName());
            while (cursor.moveToNext()) {
                int personid = cursor.getInt(id);
                String converid = cursor.getString(cursor.getColumnIndex("personId"));
                if (!personIds.contains(Integer.valueOf(personid)) && (loadXiaoIceRobot || !TextUtils.equals(Me.get().id, converid))) {
                    // XT-10000 is always dropped here, whatever the flags say.
                    if (!"XT-10000".equals(converid)) {
                        PersonDetail person = PersonCacheHelper.getInstance().cursorToDetail(cursor);
                        personIds.add(Integer.valueOf(personid));
                        list.add(person);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }
        // External friends are added only when requested and an application context exists; a null
        // result from the helper adds nothing.
        if (loadExtFriends && MelvenixApplication.getContext() != null) {
            List<PersonDetail> extFriends = PersonCacheHelper.getInstance().getRecentExtFriends(50);
            if (extFriends != null) {
                finalExtFriends.addAll(extFriends);
            }
        }
        // External friends whose wbUserId is blank or already held by a cached person are dropped
        // by the merge.
        List<PersonDetail> finalRas = mergePersonLists(list, finalExtFriends);
        if (finalRas != null && finalRas.size() > 0) {
            // most recently used first
            Collections.sort(finalRas, new Comparator<PersonDetail>() {
                public int compare(PersonDetail lhs, PersonDetail rhs) {
                    return rhs.lastUseTime.compareTo(lhs.lastUseTime);
                }
            });
        }
        return finalRas;
    }

    public static List<PersonDetail> loadSubscribedAccounts(int subscribed) {
        List<PersonDetail> list = new LinkedList();
        Set<Integer> personIds = new HashSet();
        Cursor cursor = null;
        try {
            String[] sql = new String[1];
            // subscribed == 1 selects rows with subscribe = 1 that can be unsubscribed. Any other
            // value, for example 0, selects rows with subscribe = 0 plus every XT- account that
            // cannot be unsubscribed, whatever its subscribe value. Results are ordered by name.
            String str = "SELECT * FROM PersonCacheItem where personId like 'XT-%' and (subscribe = ? " + (subscribed == 1 ? " and canUnsubscribe = 1 " : " or canUnsubscribe = 0 ") + ") ORDER BY name";
            sql[0] = subscribed + "";
            cursor = SwitchableDatabase.getInstance().rawQuery2(str, sql);
            int id = cursor.getColumnIndex(SwitchableDatabase.getInstance().getPrimaryKeyName());
            while (cursor.moveToNext()) {
                int personid = cursor.getInt(id);
                String converid = cursor.getString(cursor.getColumnIndex("personId"));
                if (!converid.equals(Me.get().id) && !personIds.contains(Integer.valueOf(personid))) {
                    // Only these columns are copied by hand instead of using cursorToDetail, so
                    // other PersonDetail fields keep their defaults.
                    PersonDetail person = new PersonDetail();
                    person.id = cursor.getString(cursor.getColumnIndex("personId"));
                    person.name = cursor.getString(cursor.getColumnIndex("name"));
                    person.photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
                    person.photoId = cursor.getString(cursor.getColumnIndex("photoId"));
                    person.hasOpened = cursor.getInt(cursor.getColumnIndex("hasOpened"));
                    person.subscribe = cursor.getInt(cursor.getColumnIndex("subscribe"));
                    person.reply = cursor.getInt(cursor.getColumnIndex("reply"));
                    person.manager = cursor.getInt(cursor.getColumnIndex("manager"));
                    person.i18nNames = cursor.getString(cursor.getColumnIndex("i18nNames"));
                    person.canUnsubscribe = cursor.getInt(cursor.getColumnIndex("canUnsubscribe"));
                    person.note = cursor.getString(cursor.getColumnIndex("note"));
                    person.menuStr = cursor.getString(cursor.getColumnIndex("menu"));
                    try {
                        // A menu that fails to parse is ignored. Items parsed before the failure
                        // stay in person.menu, and the account is still listed.
                        if (!(person.menuStr == null || "".equals(person.menuStr))) {
                            JSONArray arr = new JSONArray(person.menuStr);
                            for (int i = 0; i < arr.length(); i++) {
                                person.menu.add(XtMenu.parse(arr.getJSONObject(i)));
                            }
                        }
                    } catch (Exception e) {
                    }
                    personIds.add(Integer.valueOf(personid));
                    list.add(person);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public static PersonDetail findPersonForId(String id) {
        PersonDetail p = null;
        // An id ending with the separator is looked up by wbUserId with every separator occurrence
        // removed. For example, with separator "#", "abc#" is looked up as "abc". The original id
        // is used for the personId fallback. id must not be null.
        if (id.endsWith(AppConfig.K3_STR_SEPARATOR)) {
            String newid = id.replace(AppConfig.K3_STR_SEPARATOR, "");
            p = findPersonById(newid);
        } else {
            p = findPersonById(id);
        }
        return p == null ? getPersonDetail(id) : p;
    }

    public static String loadSingleGroupId(String oid) {
        return GroupCacheItem.getSingleGroupId(oid);
    }

    public static Group loadGroupByGroupId(String groupId) {
        // Lookup by group id; the other key is passed as an empty string.
        return GroupCacheItem.loadGroup("", groupId);
    }

    public static Group loadGroup(String oid) {
        // Lookup by the other id; the group id is passed as an empty string.
        return GroupCacheItem.loadGroup(oid, "");
    }

    public static PersonDetail getCachedPersonDetail(int personPositionId) {
        if (personCache == null) {
            personCache = new LruCache(20);
        }
        // Lookup key is the position id as a string, while a newly loaded person is stored under
        // its own id.
        String key = personPositionId + "";
        PersonDetail p = personCache.get(key);
        if (p == null) {
            p = PersonCacheHelper.getInstance().getByPositionId(personPositionId);
            if (p != null) {
                personCache.put(p.id, p);
            }
        }
        // Normalizes pinyin fields on every returned person: a null pinyin becomes "", and pinyins
        // is split on single spaces. For example, "zhang san" gives ["zhang", "san"], and "" gives
        // one empty element.
        if (p != null) {
            if (p.pinyin == null) {
                p.pinyin = "";
            }
            if (p.pinyins == null) {
                p.pinyins = p.pinyin.split(" ");
            }
        }
        return p;
    }

    public static void updatePersonCache(PersonDetail p) {
        if (p != null) {
            if (personCache == null) {
                personCache = new LruCache(20);
            }
            // Drops the cached copy before writing the change through the helper, so a later
            // lookup under that id reloads from the database.
            personCache.remove(p.id);
            PersonCacheHelper.getInstance().updateDetail(p, false);
        }
    }

    public static void setLastCameraImgFileName(String imgFileName) {
        CurrentUser.getInstance().putString(accountInfo.getCurrentUserId(), "last_camera_imgfilename", imgFileName);
    }

    public static String getLastCameraImgFileName() {
        return CurrentUser.getInstance().getString(accountInfo.getCurrentUserId(), "last_camera_imgfilename");
    }

    public static void saveLastLoginUserName(String userName) {
        // Stored account-wide in EmpAccountManager rather than per user, so the value is shared
        // across users.
        EmpAccountManager.getInstance().putString("last_login_user_name", userName);
    }

    public static String getQuickSendImg() {
        return CurrentUser.getInstance().getString(accountInfo.getCurrentUserId(), "quick_send_img");
    }

    public static String getLastLoginUserName() {
        return EmpAccountManager.getInstance().getString("last_login_user_name");
    }

    public static String getLastUpdatePersonInfoUpdateTime() {
        return CurrentUser.getInstance().getString(accountInfo.getCurrentUserId(), "last_update_person_info_updatetime");
    }

    public static void saveLastUpdatePersonInfoUpdateTime(String updatetime) {
        CurrentUser.getInstance().putString(accountInfo.getCurrentUserId(), "last_update_person_info_updatetime", updatetime);
    }

    public static String getGroupLastFetchTime(String encodeId) {
        // Read with the same key that saveGroupLastFetchTime writes under the given id.
        return CurrentUser.getInstance().getString(encodeId, "group_last_fetch_time");
    }

    public static void setT9DataVersion(int currentDataVersion) {
        CurrentUser.getInstance().putInt(accountInfo.getCurrentUserId(), "cache_t9_data_version", currentDataVersion);
    }
}
