/*
 * BasePrefs store that PrefsManager opens as "yzj_person_" followed by an id.
 */
package com.melvenix.android.data.prefs;

public class PersonPrefs extends BasePrefs {
    protected PersonPrefs(String id) {
        super(id);
    }
}
