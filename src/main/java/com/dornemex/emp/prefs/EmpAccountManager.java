/*
 * Wraps one SharedPreferences file, "EMP_SHELL_SP_KEY", holding the latest company number, the
 * open token and eid, and version codes by type, among other keys. The latest company number is
 * cached in memory and feeds CurrentUser's key suffixes, so it decides which company's settings
 * CurrentUser reads. Typed getters return 0, 0L, "" or the given default for missing keys. Each
 * put method commits synchronously and returns the commit result.
 */
package com.dornemex.emp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.galvonex.app.context.AppContextHolder;

public class EmpAccountManager {
	private Context context = AppContextHolder.getApplication().getApplicationContext();
    public static EmpAccountManager instance;
    /**
     * Cache of "latestCust3gNo"; an empty or null value means it is reloaded from prefs.
     */
    private String latestCust3gNo;

    private EmpAccountManager() {
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("EMP_SHELL_SP_KEY", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public boolean putBoolean(String key, boolean val) {
    	return getEditor().putBoolean(key, val).commit();
    }
    public boolean putInt2(String key, int val) {
    	return getEditor().putInt(key, val).commit();
    }
    public boolean putString2(String key, String val) {
    	return getEditor().putString(key, val).commit();
    }
    public void saveVersionCode(String versionType, String versionCode) {
        // An empty or null type becomes "release": saveVersionCode(null, "12") writes
        // "versionCode_release" = "12", and getVersionCode reads it back with the same rule.
        versionType = TextUtils.isEmpty(versionType) ? "release"
                : versionType;
        EmpAccountManager.getInstance()
                .putString("versionCode_" + versionType, versionCode);
    }

    public void saveDownloadVersionCode(String versionType, String versionCode) {
        versionType = TextUtils.isEmpty(versionType) ? "release" : versionType;
        EmpAccountManager.getInstance().putString(
                "hasdownloadversionCode_" + versionType, versionCode);
    }
    
    public String getLatestCust3gNo() {
    	// An empty stored value leaves the cache empty, so until a company is set each call
    	// rereads the file.
    	if (!StringUtils2.isEmpty(latestCust3gNo)){
    		return latestCust3gNo;
    	}
    	
    	loadLatestCust3gNo();
    	
    	return latestCust3gNo;
    }
    
    public void clear() {
        getEditor().clear().commit();
    }

    public static EmpAccountManager getInstance() {
        if (instance == null) {
            instance = new EmpAccountManager();
        }
        return instance;
    }

    public String getOpenToken() {
        return getString("openToken");
    }

    public boolean getBooleanOrFalse(String key) {
        return getBoolean(key, false);
    }

    public int getInt2(String key) {
        return getPrefs().getInt(key, 0);
    }

    public long getLong2(String key) {
        return getPrefs().getLong(key, 0L);
    }

    public String getString3(String key) {
        return getPrefs().getString(key, "");
    }

    public void setLatestCust3gNo(String latestCust3gNo) {
        // The cache follows the new value only when commit succeeds; a failed write leaves the
        // cached number unchanged.
        boolean result = getEditor().putString("latestCust3gNo", latestCust3gNo).commit();
        if (result) {
            this.latestCust3gNo = latestCust3gNo;
        }
    }

    public String getVersionCode(String versionType) {
        versionType = TextUtils.isEmpty(versionType) ? "release"
                : versionType;
        return EmpAccountManager.getInstance()
                .getString("versionCode_" + versionType);
    }

    public String getDownloadVersionCode(String versionType) {
        versionType = TextUtils.isEmpty(versionType) ? "release"
                : versionType;
        return EmpAccountManager.getInstance().getString(
                "hasdownloadversionCode_" + versionType);
    }

    public boolean putLong2(String key, long val) {
    	return getEditor().putLong(key, val).commit();
    }

    //清除指定的key
    public void remove(String key) {
        getEditor().remove(key).commit();
    }
    
    public void setOpenToken(String token) {
        // Stored under "openToken" and read back by getOpenToken; EmpAccount.setToken writes
        // through here.
        putString("openToken", token);
    }
    
    /**
     * The company the token was issued for, under the key the login screens read ("open_eid").
     */
    public void setEid(String eid) {
        putString("open_eid", eid);
    }

    public void loadLatestCust3gNo() {
        // Unlike getLatestCust3gNo, this overwrites the cache unconditionally with the stored
        // value, or "" when there is none.
        latestCust3gNo = getPrefs().getString("latestCust3gNo", "");
    }

    // The names most callers use for the typed accessors above.
    public String getString(String key) {
        return getString3(key);
    }

    public boolean putString(String key, String val) {
        return putString2(key, val);
    }

    public boolean put(String key, String val) {
        return putString2(key, val);
    }

    public int getInt(String key) {
        return getInt2(key);
    }

    public boolean putInt(String key, int val) {
        return putInt2(key, val);
    }

    public long getLong(String key) {
        return getLong2(key);
    }

    public boolean putLong(String key, long val) {
        return putLong2(key, val);
    }

    /**
     * The signed-in person's id, saved with the rest of Me under "xt_me_id".
     */
    public String getPersonId() {
        return getString("xt_me_id");
    }
}
