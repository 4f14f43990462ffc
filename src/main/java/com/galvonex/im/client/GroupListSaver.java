/*
 * Writes synced group lists to local storage and tracks when each list was last fetched.
 * saveGroupList picks the store by useExt: external groups go to two data helpers, other groups to
 * the current identity's database only if it still matches the given eid. saveLastFetchTime
 * records a time only when none is stored, while updateLastFetchTime only moves a stored time
 * forward.
 */
package com.galvonex.im.client;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccount;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.galvonex.log.Logger;

import java.util.List;

/**
 * 保存增量同步得到的群列表及其拉取时间
 */
public class GroupListSaver {

    /**
     * Both helpers are built once per saver from the application context and differ only in their
     * int argument.
     */
    private XTMessageDataHelper primaryDataHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
    private XTMessageDataHelper secondaryDataHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null);

    private void saveGroups(List<Group> groups) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        // External groups are updated in both helpers, then also saved through the second one; a
        // null or empty list writes nothing.
        primaryDataHelper.bulkUpdate(groups);
        secondaryDataHelper.bulkUpdate(groups);
        secondaryDataHelper.bulkSaveGroups(groups, true);
    }

    private void saveGroupsForEid(List<Group> groups, String eid) {
        if (groups == null || groups.size() == 0) {
            return;
        }

        SQLiteDatabase db = null;

        // 仅当当前身份仍是该eid时才写入其数据库
        synchronized (StoreManager.lock) {
            if (TextUtils.equals(Me.get().open_eid, eid)) {
                db = StoreManager.getInstance().getWritableDatabase();
            }
        }

        if (db != null) {
            primaryDataHelper.directBulkUpsert(db, groups);
            primaryDataHelper.bulkSaveGroupsInDb(db, groups, true);
        }
    }

    /**
     * @param useExt 是否使用外部群列表
     */
    protected void saveLastFetchTime(boolean useExt, final String time, boolean isAllEid) {
        if (!useExt) {
            // The time is stored only on a first fetch, when none exists for the account, and also
            // seeds the exit-group time if that is empty; the init flag is set whenever isAllEid
            // is false, even with an empty time.
            if (TextUtils.isEmpty(Cache.getGroupLastFetchTime(EmpAccount.getInstance().getCust3gNo())) && !TextUtils.isEmpty(time)) {
                Logger.d("remoteGetGroupList", "saveGroupLastFetchTime = " + time);
                Cache.updateGroupFetchTime(time);
                if (TextUtils.isEmpty(UserPrefs.getExitGroupsLastUpdateTime()))
                    UserPrefs.saveExitGroupsLastUpdateTime(time);
            }
            if (!isAllEid)
                UserPrefs.setInitGroup(true);
        } else {
            // Same first-fetch rule for external groups, using the UserPrefs external times and
            // init flag.
            if (TextUtils.isEmpty(UserPrefs.getExtGroupLastUpdateTime()) && !TextUtils.isEmpty(time)) {
                UserPrefs.saveExtGroupLastUpdateTime(time);
                if (TextUtils.isEmpty(UserPrefs.getExitExtGroupsLastUpdateTime()))
                    UserPrefs.saveExitExtGroupsLastUpdateTime(time);
            }
            if (!isAllEid)
                UserPrefs.setInitExtGroup(true);
        }
    }

    /**
     * 根据是否外部群选择保存方式
     *
     * @param groups 群列表
     * @param useExt
     */
    protected void saveGroupList(boolean useExt, List<Group> groups, String eid) {
        if (useExt) {
            saveGroups(groups);
        } else {
            saveGroupsForEid(groups, eid);
        }
    }

    protected void updateLastFetchTime(boolean useExt, final String time) {
        if (TextUtils.isEmpty(time)) {
            return;
        }
        if (!useExt) {
            String lastFetchTime = Cache.getGroupLastFetchTime(EmpAccount.getInstance().getCust3gNo());
            // Keeps the stored time from going back in string order: with "15" stored, "14" is
            // ignored and "16" replaces it; a null stored value is always replaced.
            if (lastFetchTime == null || time.compareTo(lastFetchTime) > 0) {
                Cache.updateGroupFetchTime(time);
            }
        } else {
            String extGroupLastUpdateTime = UserPrefs.getExtGroupLastUpdateTime();
            if (extGroupLastUpdateTime == null || time.compareTo(extGroupLastUpdateTime) > 0) {
                UserPrefs.saveExtGroupLastUpdateTime(time);
            }
        }
    }
}
