package com.melvenix.android.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A company (team network) as the networks API and the local my-company table describe it.
 * Field names follow the server keys.
 */
public class CompanyContact implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Separator used when managers or members are listed in one line of text. */
    public static final String SPLIT_STRING = "、";

    public String networkId;
    public String eid;
    public String networkPhotoUrl;
    public String networkName;
    public String networkSubType;
    /** Member count as the server sends it (text). */
    public String usercount;
    public String applydata;
    public String sendmsguserids;
    public int hitcount;
    public boolean joinable;
    public List<CompanyContactUser> users;
    public List<CompanyContactUser> managers;
    public JSONArray usersJson;
    public JSONArray managersJson;
    public String regdate;
    /** "JOINED", "APPLYED" or another server state. */
    public String unstatus;
    public String applyExtraContent;
    public int selected;
    public int verified;
    public int vipType;
    public int defNetwork;
    public int networkStatus;
    public String creatorId;
    public String creatorName;
    public boolean hasBind;
    public boolean allowMemberCount = true;
    /** Server network status meaning the company is frozen. */
    public static final int NETWORK_STATUS_FROZEN = 2;

    public CompanyContact() {
    }

    public CompanyContact(JSONObject json) {
        if (json == null) {
            return;
        }
        networkId = CompanyContactUser.optString(json, "networkId", CompanyContactUser.optString(json, "id", null));
        eid = CompanyContactUser.optString(json, "eid", null);
        networkPhotoUrl = CompanyContactUser.optString(json, "networkPhotoUrl", null);
        networkName = CompanyContactUser.optString(json, "networkName", CompanyContactUser.optString(json, "name", null));
        networkSubType = CompanyContactUser.optString(json, "networkSubType", null);
        usercount = CompanyContactUser.optString(json, "usercount", CompanyContactUser.optString(json, "userCount", null));
        applydata = CompanyContactUser.optString(json, "applydata", null);
        sendmsguserids = CompanyContactUser.optString(json, "sendmsguserids", null);
        hitcount = json.optInt("hitcount", 0);
        joinable = json.optBoolean("joinable", false);
        usersJson = json.optJSONArray("users");
        managersJson = json.optJSONArray("managers");
        users = CompanyContactUser.getUsers(usersJson);
        managers = CompanyContactUser.getUsers(managersJson);
        regdate = CompanyContactUser.optString(json, "regdate", null);
        unstatus = CompanyContactUser.optString(json, "unstatus", null);
        applyExtraContent = CompanyContactUser.optString(json, "applyExtraContent", null);
        selected = json.optInt("selected", 0);
        verified = json.optInt("verified", 0);
        vipType = json.optInt("vipType", 0);
        defNetwork = json.optInt("defNetwork", 0);
        networkStatus = json.optInt("networkStatus", 0);
        creatorId = CompanyContactUser.optString(json, "creatorId", null);
        creatorName = CompanyContactUser.optString(json, "creatorName", null);
        hasBind = json.optBoolean("hasBind", false);
        allowMemberCount = json.optBoolean("allowMemberCount", true);
    }

    public String getEid() {
        return eid;
    }

    public boolean isFrozenCompany() {
        return networkStatus == NETWORK_STATUS_FROZEN;
    }

    /** Every object of the array as a company; null gives an empty list. */
    public static List<CompanyContact> getCompanyContacts(JSONArray array) {
        List<CompanyContact> list = new ArrayList<CompanyContact>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new CompanyContact(item));
            }
        }
        return list;
    }

    /**
     * The names of the given people joined by {@code separator}; people without a name are
     * skipped. Null or empty list gives "".
     */
    public static String getManagersOrUsersStrs(List<CompanyContactUser> users, String separator) {
        if (users == null || users.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (CompanyContactUser user : users) {
            if (user == null || user.name == null || user.name.length() == 0) {
                continue;
            }
            if (sb.length() > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(user.name);
        }
        return sb.toString();
    }

    /**
     * Statistics source for a company page opened from {@code fromType}: 1 = contact
     * recommendation, 2 = search, anything else = other.
     */
    public static String getStatisticsSourceByFromType(int fromType) {
        switch (fromType) {
            case 1:
                return "通讯录推荐";
            case 2:
                return "搜索";
            default:
                return "其他";
        }
    }
}
