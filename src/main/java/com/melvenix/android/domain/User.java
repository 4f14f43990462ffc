/*
 * Models a user account, filled either from a server JSON object or from an EmpAccount together
 * with app settings. Most public string fields default to empty so reads need no null check, but
 * networkId and defaultNetworkType have no default. Identity is the id alone, because equals and
 * hashCode compare only that field.
 */
package com.melvenix.android.domain;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable, IProguardKeeper {
    public String id = "";
    public String name = "";
    public String screenName = "";// 用户姓名
    public String userName = "";// 用户登录名
    public String location = "";
    public String description = "";
    public String profileImageUrl = "";// 用户头像地址
    public String userDomain = "";
    public String job_title = "";
    public String department = "";
    public String companyName = "";
    public String email = "";
    public String networkId;
    private String defaultNetworkType;

    /**
     * 是否是公用号
     */
    private boolean publicUser;

    /**
     * @return the publicUser
     */
    public boolean getPublicUser() {
        return publicUser;
    }

    /**
     * @param publicUser
     *            the publicUser to set
     */
    public void setPublicUser(boolean publicUser) {
        this.publicUser = publicUser;
    }

    private static final long serialVersionUID = -6345893237975349030L;

    public User() {
    }

    public User(JSONObject json) {
        init(json);
    }

    /**
     * Takes the current network id from AppConfig2 for userDomain, and because networkId has no
     * initializer it copies that value into networkId too. email comes from UserPrefs, and
     * defaultNetworkType is fixed to COMPANY. A null account leaves every field at its default.
     */
    public User(EmpAccount mEmpAccount) {
        if (mEmpAccount != null) {
            screenName = mEmpAccount.getName();
            companyName = mEmpAccount.getOpenCompanyName();
            userDomain = AppConfig2.getCurrentNetworkId();
            if (networkId == null) {
                networkId = userDomain;
            }
            id = mEmpAccount.getWbUserId();
            profileImageUrl=mEmpAccount.getOpenPhotoUrl();
            email = UserPrefs.getBindEmail();
            department=mEmpAccount.department;
            defaultNetworkType="COMPANY";
        }
    }

    /**
     * The JSON keys differ from the field names: screen_name, user_name and profile_image_url are
     * used, companyId feeds networkId and domain feeds userDomain. optString returns empty text
     * for a missing key, so id never becomes null on this path.
     */
    private void init(JSONObject json) {
        if (json == null)
            return;

        try {
            id = json.optString("id");
            name = json.optString("name");
            screenName = json.optString("screen_name");
            userName = json.optString("user_name");
            profileImageUrl = json.optString("profile_image_url");
            defaultNetworkType = json.optString("defaultNetworkType");
            networkId = json.optString("companyId");
            userDomain = json.optString("domain");
            job_title = json.optString("job_title");
            department=json.optString("department");
            companyName = json.optString("companyName");
            publicUser = json.optBoolean("publicUser");
            email = json.optString("email");
        } catch (Exception e) {

        }
    }

    public String getId() {
        return id;
    }

    public String getDefaultNetworkType() {
        return defaultNetworkType;
    }

    public void setDefaultNetworkType(String defaultNetworkType) {
        this.defaultNetworkType = defaultNetworkType;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getDepartment() {
        return department;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public int hashCode() {
        // The hash uses only id, matching equals, and it requires id to be non-null.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (this == object)
            return true;
        // Two users are equal when their ids match, whatever their other fields hold, and subclass
        // instances also pass the instanceof test.
        return object instanceof User && ((User) object).id.equals(id);
    }
}
