/*
 * Hands out three per-account stores whose MMKV id joins a fixed prefix with an account value,
 * e.g. "yzj_user_" plus the open id. Each load method recomputes the id on every call and builds a
 * new store only when none is cached or the cached one has a different id. An account switch
 * therefore moves to another store, while repeated calls reuse one object. The account values come
 * from Me.get() fields and fall back to EmpAccountManager's saved strings when Me.get() is null or
 * the field is empty.
 */
package com.melvenix.android.data.prefs;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;

public class PrefsManager {
    private static final Object lock = new Object();
    private static volatile PrefsManager instance;

    private EidPrefs eidPrefs;
    private TeamPrefsStore userPrefs;
    private PersonPrefs personPrefs;

    public static EidPrefs getEidPrefs() {
        return getInstance().loadEidPrefs();
    }

    public static TeamPrefsStore getUserPrefs() {
        return getInstance().loadUserPrefs();
    }

    public static PersonPrefs getPersonPrefs() {
        return getInstance().loadPersonPrefs();
    }

    protected PrefsManager() {
    }

    /**
     * Private; callers go through the static getters, which delegate to the load methods.
     */
    private static PrefsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PrefsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Me.get() is checked first; EmpAccountManager's "open_eid" is used when it is null or the
     * field is empty, and if both give null the store id becomes "yzj_eid_null".
     */
    private String getOpenEid() {
        Me me = Me.get();
        String open_eid = me != null ? me.open_eid : null;
        return TextUtils.isEmpty(open_eid) ? EmpAccountManager.getInstance().getString("open_eid") : open_eid;
    }

    private String getOpenId() {
        Me me = Me.get();
        String openId = me != null ? me.openId : null;
        return TextUtils.isEmpty(openId) ? EmpAccountManager.getInstance().getString("xt_openId") : openId;

    }

    private String getUserId() {
        Me me = Me.get();
        String id = me != null ? me.id : null;
        return TextUtils.isEmpty(id) ? EmpAccountManager.getInstance().getString("xt_me_id") : id;

    }

    public EidPrefs loadEidPrefs() {
        String id = "yzj_eid_" + getOpenEid();
        if (eidPrefs == null || !TextUtils.equals(eidPrefs.getId(), id)) {
            eidPrefs = new EidPrefs(id);
        }
        return eidPrefs;
    }

    public TeamPrefsStore loadUserPrefs() {
        String id = "yzj_user_" + getOpenId();
        if (userPrefs == null || !TextUtils.equals(userPrefs.getId(), id)) {
            userPrefs = new TeamPrefsStore(id);
        }
        return userPrefs;
    }

    public PersonPrefs loadPersonPrefs() {
        String id = "yzj_person_" + getUserId();
        if (personPrefs == null || !TextUtils.equals(personPrefs.getId(), id)) {
            personPrefs = new PersonPrefs(id);
        }
        return personPrefs;
    }
}
