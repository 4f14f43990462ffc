/*
 * Names a BasePrefs store and exposes its id as getMmkvId.
 */
package com.melvenix.android.data.prefs;

public class TeamPrefsStore extends BasePrefs{

    protected TeamPrefsStore(String name) {
        super(name);
    }

    public String getMmkvId() {
        return getId();
    }
}
