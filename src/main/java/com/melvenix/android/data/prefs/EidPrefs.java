/*
 * BasePrefs store that PrefsManager opens as "yzj_eid_" plus the open eid.
 */
package com.melvenix.android.data.prefs;

public class EidPrefs extends BasePrefs {
    protected EidPrefs(String id) {
        super(id);
    }

}
