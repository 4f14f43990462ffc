/*
 * Returns true when the selected TeamPrefs id is any fixed id from "0" through "7", including "3".
 * Any custom id, or null, gives false.
 */
package com.galvonex.im.group.filter;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.TeamPrefs;

public class GroupClassifyValidator {
    public static boolean isKnownClassify() {
        return TextUtils.equals(TeamPrefs.getEmpIdentifier(), "0")
                || TextUtils.equals(TeamPrefs.getEmpIdentifier(), "2")
                || TextUtils.equals(TeamPrefs.getEmpIdentifier(), "1")
                || TextUtils.equals(TeamPrefs.getEmpIdentifier(), "3")
                || TextUtils.equals(TeamPrefs.getEmpIdentifier(), "4")
                || TextUtils.equals(TeamPrefs.getEmpIdentifier(), "5")
                || TextUtils.equals(TeamPrefs.getEmpIdentifier(), "6")
                || TextUtils.equals(TeamPrefs.getEmpIdentifier(), "7");

    }
}
