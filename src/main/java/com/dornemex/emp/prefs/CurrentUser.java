/*
 * Reads and writes the signed-in person's settings in a SharedPreferences file named by that
 * person's id. Most keys are suffixed by the latest company number from EmpAccountManager. Every
 * access reopens the file and rebuilds the key, so a change of person or of latest company takes
 * effect on the next call without re-creating the singleton. Setters commit synchronously, one
 * value at a time. The prefixed accessors write prefix+key with no company suffix, and
 * clearUserData removes one company's copies of a fixed key list.
 */
package com.dornemex.emp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.app.context.AppContextHolder;

public class CurrentUser {
  /**
   * Base names that clearUserData removes for one company. The watermark, update-time, eid,
   * empIdentifier, appSubTime, accountType, companyName and tenant keys are not listed, so they
   * survive it.
   */
  private static final String[] userKeys = new String[]{
      "security", "cust3gNo", "customerName", "userName", "password",
      "curInstanceName", "curResolvedUserName", "autoLogin", "invitation", "contactStyle", "isInviteApprove", "isIntergrationMode"
  };


  /**
   * Taken from the application, not an activity, when the singleton is first built.
   */
  private Context context = AppContextHolder.getApplication().getApplicationContext();

  /**
   * Created lazily by getInstance with no locking.
   */
  public static CurrentUser instance = null;

  private CurrentUser() {
  }

  private String getPrefsName() {
    // Me.get().id picks the file, e.g. id "42" gives "EMP_SHELL_SP_KEY_42", so each person's
    // settings are kept apart.
    return "EMP_SHELL_SP_KEY_" + Me.get().id;
  }

  private String getCurrentCust3gNo() {
    // Called on every key build; EmpAccountManager caches the value and reloads it from its prefs
    // only while the cache is empty. With latest company "100", getAutoLoginKey gives
    // "autoLogin100".
    return EmpAccountManager.getInstance().getLatestCust3gNo();
  }

  private String getAutoLoginKey() {
    return "autoLogin" + getCurrentCust3gNo();
  }

  private String getInvitationKey() {
    return "invitation" + getCurrentCust3gNo();
  }

  private String getInviteApproveKey() {
    return "isInviteApprove" + getCurrentCust3gNo();
  }

  private String getIntegrationModeKey() {
    return "isIntergrationMode" + getCurrentCust3gNo();
  }

  private String getSecurityKey() {
    return "security" + getCurrentCust3gNo();
  }

  private String getCustomerNameKey() {
    return "customerName" + getCurrentCust3gNo();
  }

  private String getUserNameKey() {
    return "userName" + getCurrentCust3gNo();
  }

  private String getPasswordKey() {
    return "password" + getCurrentCust3gNo();
  }

  private String getInstanceNameKey() {
    return "curInstanceName" + getCurrentCust3gNo();
  }

  private String getResolvedUserNameKey() {
    return "curResolvedUserName" + getCurrentCust3gNo();
  }

  private String getContactStyleKey() {
    return "contactStyle" + getCurrentCust3gNo();
  }

  private String getNewAppLastUpdateTimeKey() {
    return "newAppLastUpdateTime" + getCurrentCust3gNo();
  }

  private String getMsgUnreadLastUpdateTimeKey() {
    return "msgUnreadLastUpdateTime" + getCurrentCust3gNo();
  }

  private String getWaterMarkEnableKey() {
    return "waterMarkEnable" + getCurrentCust3gNo();
  }

  private SharedPreferences.Editor getEditor() {
    return getPrefs().edit();
  }

  /**
   * Looks up SharedPreferences again on each call, so reads and writes use the file of whoever Me
   * is at that moment.
   */
  private SharedPreferences getPrefs() {
    return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
  }


  public static CurrentUser getInstance() {
    if (instance == null) {
      instance = new CurrentUser();
    }
    return instance;
  }

  public String getNewAppLastUpdateTime() {
    return getPrefs().getString(getNewAppLastUpdateTimeKey(), "");
  }

  public String getMsgUnreadLastUpdateTime() {
    return getPrefs().getString(getMsgUnreadLastUpdateTimeKey(), "");
  }

  public String getCust3gNoKey() {
    // The company number itself is stored under a key built from the latest company number: with
    // latest "100", the key read is "cust3gNo100".
    return "cust3gNo" + getCurrentCust3gNo();
  }

  public boolean isWaterMarkEnabled() {
    // Stored as text; only "1" counts as enabled, and a missing value defaults to "0" (off).
    return getPrefs().getString(getWaterMarkEnableKey(), "0").equals("1");
  }

  public String getGroupClassifyId() {
    // This key has no company suffix, so one value is shared by all of this person's companies;
    // the default is "0".
    return getPrefs().getString("groupClassifyId", "0");
  }

  public String getResolvedUserName() {
    return getPrefs().getString(getResolvedUserNameKey(), "");
  }

  public String getInstanceName() {
    return getPrefs().getString(getInstanceNameKey(), "");
  }

  public String getContactStyle() {
    // Missing values fall back to fixed defaults: contact style "A", security 0, integration mode
    // "0", auto-login true, invitation "0" and invite approval "1".
    return getPrefs().getString(getContactStyleKey(), "A");
  }

  public int getSecurity() {
    return getPrefs().getInt(getSecurityKey(), 0);
  }

  public String getIntegrationMode() {
    return getPrefs().getString(getIntegrationModeKey(), "0");
  }

  public boolean isAutoLogin() {
    return getPrefs().getBoolean(getAutoLoginKey(), true);
  }

  public String getCust3gNo() {
    return getPrefs().getString(getCust3gNoKey(), "");
  }

  public String getInvitation() {
    return getPrefs().getString(getInvitationKey(), "0");
  }

  public String getInviteApprove() {
    return getPrefs().getString(getInviteApproveKey(), "1");
  }

  public String getPrefixedString(String key, String prefix) {
    // The prefixed accessors join prefix then key with no company suffix: key "x" with prefix "p"
    // reads "px".
    return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
        .getString(prefix + key, "");
  }

  public void clear() {
    // Empties this person's whole file, every company included, not just the current one.
    getEditor().clear().commit();
  }

  public String getPassword() {
    return getPrefs().getString(getPasswordKey(), "");
  }

  public String getUserName() {
    return getPrefs().getString(getUserNameKey(), "");
  }

  public boolean getPrefixedBoolean(String key, String prefix, boolean def) {
    return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
        .getBoolean(prefix + key, def);
  }

  public boolean putPrefixedString(String key, String prefix, String val) {
    // Returns commit()'s result, which is true only when the write reached storage.
    if (getEditor().putString(prefix + key, val).commit()) {
      return true;
    }
    return false;
  }

  public void setSecurity(int security) {
    getEditor().putInt(getSecurityKey(), security).commit();
  }

  public boolean getBoolean3(String key, boolean def) {
    // Passes "" as the key and the argument as the prefix, so it reads the argument unchanged as
    // the key, e.g. "flag" reads "flag".
    return getPrefixedBoolean("", key, def);
  }

  public boolean putPrefixedBoolean(String key, String prefix, boolean val) {
    if (getEditor().putBoolean(prefix + key, val).commit()) {
      return true;
    }
    return false;
  }

  public boolean putPrefixedInt(String key, String prefix, int val) {
    if (getEditor().putInt(prefix + key, val).commit()) {
      return true;
    }
    return false;
  }

  public void clearUserData(String cust3gNo) {
    // Builds keys from the cust3gNo argument rather than the latest company, so any company's
    // entries can be cleared. For example, "100" removes "password100", "userName100" and the rest
    // of userKeys in one commit.
    SharedPreferences prefs = context.getSharedPreferences(getPrefsName(),
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    for (String key : userKeys) {
      editor.remove(key + cust3gNo);
    }
    editor.commit();
  }

  public long getPrefixedLong(String key, String prefix) {
    return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE)
        .getLong(prefix + key, 0L);
  }

  public boolean putPrefixedLong(String key, String prefix, long val) {
    if (getEditor().putLong(prefix + key, val).commit()) {
      return true;
    }
    return false;
  }

  public void setCustomerName(String customerName) {
    getEditor().putString(getCustomerNameKey(), customerName).commit();
  }

  public void setCust3gNo(String cust3gNo) {
    getEditor().putString(getCust3gNoKey(), cust3gNo).commit();
  }

  public void setInviteApprove(String isInviteAppr) {
    getEditor().putString(getInviteApproveKey(), isInviteAppr).commit();

  }

  public void setInstanceName(String instanceName) {
    getEditor().putString(getInstanceNameKey(), instanceName).commit();
  }

  public void setNewAppLastUpdateTime(String time) {
    getEditor().putString(getNewAppLastUpdateTimeKey(), time).commit();
  }

  public void setMsgUnreadLastUpdateTime(String time) {
    getEditor().putString(getMsgUnreadLastUpdateTimeKey(), time).commit();
  }


  public void setResolvedUserName(String resolvedUserName) {
    getEditor().putString(getResolvedUserNameKey(), resolvedUserName).commit();
  }

  public void removeKey(String key) {
    getEditor().remove(key).commit();
  }

  public void setWaterMarkEnabled(String state) {
    getEditor().putString(getWaterMarkEnableKey(), state).commit();
  }

  public void setGroupClassifyId(String groupClassifyId) {
    // Empty or null ids are ignored, so this setter can't reset the stored value to empty.
    if (!TextUtils.isEmpty(groupClassifyId)) {
      getEditor().putString("groupClassifyId", groupClassifyId).commit();
    }
  }

  public void setContactStyle(String contactStyle) {
    getEditor().putString(getContactStyleKey(), contactStyle).commit();
  }

  public void setInvitation(String invitation) {
    getEditor().putString(getInvitationKey(), invitation).commit();
  }

  public void setIntegrationMode(String integrationMode) {
    getEditor().putString(getIntegrationModeKey(), integrationMode).commit();
  }

  public void setPassword(String password) {//设置密码

    getEditor().putString(getPasswordKey(), password).commit();
  }

  public void setUserName(String userName) {
    getEditor().putString(getUserNameKey(), userName).commit();
  }

  // The company the user signed in to, saved with the login result; kept per account like the
  // keys above.
  public void setEid(String eid) {
    getEditor().putString("eid" + getCurrentCust3gNo(), eid).commit();
  }

  // The message-list group filter the user picked ("0" = all groups), kept per account.
  public String getEmpIdentifier() {
    return getPrefs().getString("empIdentifier" + getCurrentCust3gNo(), "0");
  }

  public void setEmpIdentifier(String identifier) {
    getEditor().putString("empIdentifier" + getCurrentCust3gNo(), identifier).commit();
  }

  // Time of the service (app) list last synced for the account; empty before the first sync.
  public String getAppSubTime() {
    return getPrefs().getString("appSubTime" + getCurrentCust3gNo(), "");
  }

  public void setAppSubTime(String time) {
    getEditor().putString("appSubTime" + getCurrentCust3gNo(), time).commit();
  }

  public void setAccountType(String accountType) {
    getEditor().putString("accountType" + getCurrentCust3gNo(), accountType).commit();
  }

  public void setCompanyName(String companyName) {
    getEditor().putString("companyName" + getCurrentCust3gNo(), companyName).commit();
  }

  public void setTenantId(String tenantId) {
    getEditor().putString("tenantId" + getCurrentCust3gNo(), tenantId).commit();
  }

  public void setTenantName(String tenantName) {
    getEditor().putString("tenantName" + getCurrentCust3gNo(), tenantName).commit();
  }

  // The names most callers use for the prefixed accessors above: (key, prefix, ...).
  public String getString(String key, String prefix) {
    return getPrefixedString(key, prefix);
  }

  public boolean putString(String key, String prefix, String val) {
    return putPrefixedString(key, prefix, val);
  }

  public boolean getBoolean(String key, String prefix, boolean def) {
    return getPrefixedBoolean(key, prefix, def);
  }

  public boolean putBoolean(String key, String prefix, boolean val) {
    return putPrefixedBoolean(key, prefix, val);
  }

  public boolean putInt(String key, String prefix, int val) {
    return putPrefixedInt(key, prefix, val);
  }
}
