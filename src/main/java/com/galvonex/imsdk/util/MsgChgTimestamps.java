/*
 * Stores per-group local and remote message-change timestamps and a set of pending group ids in
 * SharedPreferences, alongside unrelated small preferences such as keyboard height, emoji count
 * and followed ids. A group id ending in "_ext" uses a separate external-groups preferences file;
 * every other id uses the user preferences. Writes for "_ext" groups happen only while AppPrefs
 * reports a login, while other groups are always written. getRecentGroupIds reads back the remote
 * timestamps from both stores and compares them with the threshold saved by setLastTimestamp.
 */
package com.galvonex.imsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.PrefsManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地 + 远程消息变化时间戳的工具类。
 */
public class MsgChgTimestamps {

    public static int getGuessSoftKBHeight() {
        return AppPrefs.getInstance().getIntValue("guessSoftKBHeight", 0);
    }

    public static long getLocalMsgChgTs(Context context, String gid) {
        // The gid is appended to a fixed prefix, so each group has its own key. For example, "g1"
        // gives "local_msg_chg_ts_g1", and a group never written reads as 0.
        String key = "local_msg_chg_ts_" + gid;
        return getGroupPrefs(context, gid).getLong(key, 0);
    }

    public static long getRemoteMsgChgTs(Context context, String gid) {
        String key = "remote_msg_chg_ts_" + gid;
        return getGroupPrefs(context, gid).getLong(key, 0);
    }

    /**
     * Returns null, not an empty set, when no pending set has been stored in the chosen store.
     */
    public static Set<String> getPendingMsgChgGroups(Context context, boolean onlyWorkExt) {
        return selectPrefs(context, onlyWorkExt).getStringSet("pending_msg_chg_groups", null);
    }

    public static int getRecentEmojisCount() {
        return PrefsManager.getUserPrefs().getInt("recentEmojisCount", 0);
    }


    public static Set<String> getConcernPersonIds() {
        return PrefsManager.getPersonPrefs().getStringSet("concernPersonIds");
    }


    public static Set<String> getConcernGroupIds() {
        return PrefsManager.getPersonPrefs().getStringSet("concernGroupIds");
    }

    public static Set<String> getConcernExtIds() {
        return PrefsManager.getUserPrefs().getStringSet("concernExtIds");
    }

    public static long getConcernRuleUpdateTime() {
        return PrefsManager.getPersonPrefs().getLong("concernRuleUpdateTime");
    }

    /**
     * 设置猜测的键盘高度
     */
    public static void setGuessSoftKBHeight(int h) {
        AppPrefs.getInstance().putInt("guessSoftKBHeight", h);
    }

    public static void setRecentEmojisCount(int recentEmojisCount) {
        PrefsManager.getUserPrefs().putInt("recentEmojisCount", recentEmojisCount);
    }

    /**
     * 设置本地的消息变化时间戳。
     */
    public static void setLocalMsgChgTs(Context context, String gid, long msgChgTs) {
        String key = "local_msg_chg_ts_" + gid;
        // For an "_ext" group while logged out, the call is silently dropped, so a later read
        // still returns the old value or 0.
        if (canSyncGroup(gid)) {
            getGroupPrefs(context, gid).edit()
                    .putLong(key, msgChgTs)
                    .apply();
        }
    }

    /**
     * 设置远程的消息变化时间戳。
     */
    public static void setRemoteMsgChgTs(Context context, String gid, long msgChgTs) {
        String key = "remote_msg_chg_ts_" + gid;
        if (canSyncGroup(gid)) {
            getGroupPrefs(context, gid).edit()
                    .putLong(key, msgChgTs)
                    .apply();
        }
    }


    public static void setConcernRuleUpdateTime(long time) {
        PrefsManager.getPersonPrefs().putLong("concernRuleUpdateTime", time);
    }


    public static void clearExtLocalUpdateTimes(Context context) {
        // Clearing the whole external file removes every "_ext" group's local and remote
        // timestamps and the external pending set, not only local update times.
        getExtPrefs(context).edit().clear().apply();
    }


    private static SharedPreferences getExtPrefs(Context context) {
        return context.getSharedPreferences("yzj_im_ext_local_update_times", Context.MODE_PRIVATE);
    }

    // 以 _ext 结尾的群使用外部群的存储
    private static SharedPreferences getGroupPrefs(Context context, String gid) {
        // For example, "g1_ext" maps to the external file and "g1" to the user preferences. The
        // gid must be non-null, since endsWith is called on it.
        return selectPrefs(context, gid.endsWith("_ext"));
    }

    private static SharedPreferences selectPrefs(Context context, boolean onlyWorkExt) {
        if (onlyWorkExt) {
            return getExtPrefs(context);
        }
        return PrefsManager.getUserPrefs().getPreferences();
    }

    public static void setConcernPersonIds(Set<String> personIds) {
        PrefsManager.getPersonPrefs().putStringSet("concernPersonIds", personIds);
    }

    public static void setConcernGroupIds(Set<String> groupIds) {
        PrefsManager.getPersonPrefs().putStringSet("concernGroupIds", groupIds);
    }

    public static void setConcernExtIds(Set<String> extIds) {
        PrefsManager.getUserPrefs().putStringSet("concernExtIds", extIds);
    }


    private static boolean isSyncAllowed(boolean onlyWorkExt) {
        // Non-external stores are always writable; the external store is writable only when
        // AppPrefs.isLogin() is true.
        return AppPrefs.isLogin() || !onlyWorkExt;
    }

    private static boolean canSyncGroup(String gid) {
        return isSyncAllowed(gid.endsWith("_ext"));
    }


    /**
     * This lock serializes the read-copy-write of the pending set across the two methods below, so
     * concurrent adds and removes do not overwrite each other's changes.
     */
    private static final Object PENDING_LOCK = new Object();

    public static void addPendingChgGroup(Context context, String gid) {
        SharedPreferences prefs = getGroupPrefs(context, gid);

        synchronized (PENDING_LOCK) {
            // The stored set is copied into a new HashSet before editing, because
            // SharedPreferences does not allow changes to the instance returned by getStringSet.
            Set<String> gidsSet = new HashSet<>(prefs.getStringSet("pending_msg_chg_groups", new HashSet<String>()));
            // The set is written back only when the gid was actually new and the group's store may
            // be written. For example, adding "g1_ext" while logged out changes nothing.
            if (gidsSet.add(gid) && canSyncGroup(gid)) {
                prefs.edit().putStringSet("pending_msg_chg_groups", gidsSet).apply();
            }
        }
    }

    public static void removePendingChgGroup(Context context, String gid) {
        SharedPreferences prefs = getGroupPrefs(context, gid);

        synchronized (PENDING_LOCK) {
            Set<String> gidsSet = new HashSet<>(prefs.getStringSet("pending_msg_chg_groups", new HashSet<String>()));
            // Removal likewise writes only when the gid was present and the store is writable.
            if (gidsSet.remove(gid) && canSyncGroup(gid)) {
                prefs.edit().putStringSet("pending_msg_chg_groups", gidsSet).apply();
            }
        }
    }


    /**
     * The time from which message changes count as recent; 0 counts every stored change.
     */
    public static void setLastTimestamp(long timestamp) {
        AppPrefs.getInstance().putLong("msg_chg_last_timestamp", timestamp);
    }

    /**
     * The groups whose remote message-change time is after the time set by setLastTimestamp, from
     * the user's and the external groups' stores.
     */
    public static Set<String> getRecentGroupIds() {
        // A threshold of 0 is used when none has been set, so any positive remote timestamp counts
        // as recent.
        long last = AppPrefs.getInstance().getLong("msg_chg_last_timestamp", 0);
        Set<String> ids = new HashSet<>();
        Context context = com.melvenix.android.config.MelvenixApplication.getContext();
        // Both stores are scanned, the user preferences first and then the external file, and the
        // results are merged into one set.
        for (boolean ext : new boolean[]{false, true}) {
            for (java.util.Map.Entry<String, ?> entry : selectPrefs(context, ext).getAll().entrySet()) {
                String key = entry.getKey();
                // Only keys with the remote prefix that hold a Long greater than the threshold
                // count. For example, "remote_msg_chg_ts_g1_ext" = 500 with a threshold of 300
                // adds "g1_ext".
                if (key.startsWith("remote_msg_chg_ts_") && entry.getValue() instanceof Long
                        && (Long) entry.getValue() > last) {
                    ids.add(key.substring("remote_msg_chg_ts_".length()));
                }
            }
        }
        return ids;
    }
}
