/*
 * Holds one person's profile as parsed from a server JSON object and maps it onto a PersonDetail
 * for display and caching. The JSON constructor fills the scalar fields, splits contact entries
 * into login and "other" lists, and builds role, remark, leader, tag and org lists only when their
 * arrays are present. parserToPerson then copies a subset of these fields onto a cached or new
 * PersonDetail. equals matches two people by id, or by a shared wbUserId unless
 * StringUtils2.isPlaceholder holds for it.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.domain.AssignLeaderInfo;
import com.melvenix.android.domain.DefaultLeaderInfo;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.publicaccount.PersonOrgInfo;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.Md5Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员基础信息类
 *
 */
public class PersonInfo implements Serializable {
    //--------------------网络数据 json---------------------//
    public String birthday;//生日
    public boolean isLunar;
    public String phone;//电话
    public String fullPinyinCode;//全拼数字拼音
    public String lastUpdateTime;//最后更新时间
    public String eid;//公司Id
    public String phones;//电话
    public int gender;//性别
    public String friendRemarks;
    public String firstPinyin;
    public String officePhone2;//办公电话2
    public String officePhone1;//办公电话1
    public String orgInfoId;//组织id
    public String emails;//邮箱
    public String weights;//权重
    public String email;//邮箱
    public String activeTime;
    public int isAdmin;//是否管理员
    public String wbNetworkId;//网络id
    public String oId;//网络id
    public int orgUserType;//状态
    public String openId;
    public String id;//用户id
    public String name;//姓名
    public String userName;//用户名
    public String jobTitle;//职务
    public String jobNo;//职务编号
    public String department;//部门
    public String fulldepartment;//全部门
    public String photoId;//头像id
    public String photoUrl;//头像地址
    public String picId;
    public String defaultPhone;//默认电话
    public String fullPinyin;//全拼
    public int status;
    /**
     * Stays 0 for a default-constructed object; the JSON constructor overwrites it with
     * "extStatus", which also gives 0 when that key is absent.
     */
    public int extStatus = 0;
    public String orgId;//组织id
    public String eName;//网络名
    public int isHidePhone;// 是否隐藏电话号码
    public int isAdminRight;
    // 工作身份
    public String identityId;//身份id
    public String hireDate;//入职时间
    public String positiveDate;//转正时间
    public String hideType;
    /**
     * Filled only from "contact" entries whose type is not "O"; null when the JSON had no
     * "contact" array.
     */
    public List<LoginContact> mLoginContacts;//登录账号
    public List<ParttimeJob> mParttimeJobs;//兼职
    /**
     * Filled only from "contact" entries with type "O"; created together with mLoginContacts, so
     * both are null or both non-null.
     */
    public List<LoginContact> mOtherContacts;//其它
    public List<PersonOrgInfo> mPersonOrgInfo;//组织信息
    public RemarkBean remarkBean;//备注人信息
    public String remark;//备注
    /**
     * Holds the whole "company" JSON object as text, not just a name; set only when that key holds
     * an object.
     */
    public String company;//备注人所在公司
    public String company_name;//备注人所在公司
    public String wbUserId;//个人id
    public String contactName;
    public int permission;//权限
    public String crmType;
    public String crmCompany;
    public String customerId;
    public boolean verified = false;
    public boolean isContactFriend = false;// 是否是通讯录好友

    public boolean move;
    public List<String> extTags;

    public List<DefaultLeaderInfo> defaultLeaderList;//默认部门领导列表

    public List<AssignLeaderInfo> assignLeaderList;//指定部门领导列表
    //用户角色信息
    public List<String> roleInfo;
    /**
     * Role names from roleInfo joined by "、", so ["HR","Admin"] becomes "HR、Admin"; null when no
     * roles were sent.
     */
    public String roleInfoStr;//角色信息，用于显示
    public List<LoginContact> customRemarks;
    public String customRemarkStr;// 自定义备注原始json
    public String selectEid;

    /**
     * Joins entries in list order and puts "、" between neighbours but not after the last. It is
     * called only after roleInfo has at least one entry.
     */
    private String changeRoleInfoToStr(List<String> roleInfo) {
        StringBuilder str = new StringBuilder();
        if (roleInfo == null && roleInfo.size() <= 0) {
            return "";
        } else {
            for (int i = 0; i < roleInfo.size(); i++) {
                str.append(roleInfo.get(i));
                if (i != roleInfo.size() - 1) {
                    str.append("、");
                }
            }
            return str.toString();
        }
    }

    /**
     * Leaves every field at its default: lists and strings null, ints 0, booleans false.
     */
    public PersonInfo() {
    }

    /**
     * Reads with opt* calls, so a missing key never throws: strings become "", ints 0, booleans
     * their given default. List fields stay null when their array is absent (and, for most of
     * them, when it is empty).
     */
    public PersonInfo(JSONObject jsonObject) {
        birthday = jsonObject.optString("birthday");
        isLunar = jsonObject.optBoolean("isLunar", false);
        phone = jsonObject.optString("phone");
        fullPinyinCode = jsonObject.optString("fullPinyinCode");
        lastUpdateTime = jsonObject.optString("lastUpdateTime");
        eid = jsonObject.optString("eid");
        phones = jsonObject.optString("phones");
        gender = jsonObject.optInt("gender");
        // The "description" key feeds friendRemarks; there is no "friendRemarks" key read.
        friendRemarks = jsonObject.optString("description");
        firstPinyin = jsonObject.optString("firstPinyin");
        officePhone2 = jsonObject.optString("officePhone2");
        officePhone1 = jsonObject.optString("officePhone1");
        orgInfoId = jsonObject.optString("orgInfoId");
        emails = jsonObject.optString("emails");
        weights = jsonObject.optString("weights");
        email = jsonObject.optString("email");
        activeTime = jsonObject.optString("activeTime");
        isAdmin = jsonObject.optInt("isAdmin");
        wbNetworkId = jsonObject.optString("wbNetworkId");
        oId = jsonObject.optString("oId");
        // optString yields "" for a missing key, so the lower-case "oid" is tried whenever "oId"
        // is absent or empty.
        if (TextUtils.isEmpty(oId)) {
            oId = jsonObject.optString("oid");
        }
        orgUserType = jsonObject.optInt("orgUserType");
        openId = jsonObject.optString("openId");

        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        userName = jsonObject.optString("userName");
        jobTitle = jsonObject.optString("jobTitle");
        jobNo = jsonObject.optString("jobNo");
        department = jsonObject.optString("department");
        fulldepartment = jsonObject.optString("fulldepartment");
        photoId = jsonObject.optString("photoId");
        photoUrl = jsonObject.optString("photoUrl");
        picId = jsonObject.optString("picId");
        defaultPhone = jsonObject.optString("defaultPhone");
        fullPinyin = jsonObject.optString("fullPinyin");
        status = jsonObject.optInt("status");
        extStatus = jsonObject.optInt("extStatus");
        orgId = jsonObject.optString("orgId");
        eName = jsonObject.optString("eName");
        // Falls back to "companyName" when "eName" is missing or empty.
        if (TextUtils.isEmpty(eName)) {
            eName = jsonObject.optString("companyName");
        }
        isHidePhone = jsonObject.optInt("isHidePhone");
        isAdminRight = jsonObject.optInt("isAdminRight");
        identityId = jsonObject.optString("identityId");
        hireDate = jsonObject.optString("hireDate");
        positiveDate = jsonObject.optString("positiveDate");
        hideType = jsonObject.optString("hideType");
        JSONArray jsonArray = jsonObject.optJSONArray("contact");
        if (null != jsonArray) {
            mLoginContacts = new ArrayList<LoginContact>();
            mOtherContacts = new ArrayList<LoginContact>();
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject2 = jsonArray.optJSONObject(j);
                // Non-object items and entries LoginContact.parse returns null for are skipped
                // silently.
                if (null != jsonObject2) {
                    LoginContact loginContact = LoginContact.parse(jsonObject2);
                    if (null != loginContact) {
                        if ("O".equals(loginContact.type)) {
                            mOtherContacts.add(loginContact);
                        } else {
                            mLoginContacts.add(loginContact);
                        }
                    }
                }
            }

        }
        JSONArray contactArray = jsonObject.optJSONArray("parttimejob");
        if (null != contactArray) {
            mParttimeJobs = ParttimeJob.getParttimejobFromJson(contactArray);
        }
        // The same "remark" key is read twice: as an object into remarkBean, and below as a string
        // into remark, which then holds the object's JSON text.
        JSONObject remarkObj = jsonObject.optJSONObject("remark");
        if (remarkObj != null) {
            remarkBean = RemarkBean.parse(remarkObj);
        }
        remark = jsonObject.optString("remark");
        JSONObject companyObj = jsonObject.optJSONObject("company");
        if (companyObj != null) {
            company = companyObj.toString();
            // optString returns "" when the object has no "name", so company_name is non-null
            // whenever a "company" object was present.
            company_name = companyObj.optString("name");
        }
        JSONArray orgInfoArray = jsonObject.optJSONArray("orgInfo");
        if (null != orgInfoArray && orgInfoArray.length() > 0) {
            final int size = orgInfoArray.length();
            mPersonOrgInfo = new ArrayList<>(size);
            PersonOrgInfo orgInfo;
            for (int i = 0; i < size; i++) {
                try {
                    // getJSONObject throws for a non-object item; the catch logs it and moves on,
                    // so mPersonOrgInfo may end up shorter than the array.
                    if (orgInfoArray.getJSONObject(i) != null) {
                        orgInfo = PersonOrgInfo.parseFromJson(orgInfoArray.getJSONObject(i));
                        mPersonOrgInfo.add(orgInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        wbUserId = jsonObject.optString("wbUserId");
        JSONArray defaultparentArr = jsonObject.optJSONArray("defaultParentList");
        if (defaultparentArr != null && defaultparentArr.length() > 0) {
            // The list is created before parsing, so a non-empty array that parses to nothing
            // leaves an empty list rather than null.
            defaultLeaderList = new ArrayList<DefaultLeaderInfo>();
            List<DefaultLeaderInfo> defaultList = DefaultLeaderInfo.getDefaultLeaderList(defaultparentArr);
            if (defaultList != null && defaultList.size() > 0) {
                defaultLeaderList.addAll(defaultList);
            }
        }
        JSONArray assignParentArr = jsonObject.optJSONArray("assignParentList");
        if (assignParentArr != null && assignParentArr.length() > 0) {
            // Same pattern as the default leaders: a non-empty array always yields a non-null,
            // possibly empty, list.
            assignLeaderList = new ArrayList<AssignLeaderInfo>();
            List<AssignLeaderInfo> assignList = AssignLeaderInfo.getAssignLeaderList(assignParentArr);
            if (assignList != null && assignList.size() > 0) {
                assignLeaderList.addAll(assignList);
            }
        }
        //角色信息
        JSONArray roleInfoArr = jsonObject.optJSONArray("roleInfo");
        if (roleInfoArr != null && roleInfoArr.length() > 0) {
            roleInfo = new ArrayList<>();
            for (int i = 0; i < roleInfoArr.length(); i++) {
                // optString turns non-string items into their text form and gives "" for missing
                // ones, so every index adds an entry.
                roleInfo.add(roleInfoArr.optString(i));
            }
            roleInfoStr = changeRoleInfoToStr(roleInfo);
        }
        JSONArray customRemarkArray = jsonObject.optJSONArray("customRemark");
        if (customRemarkArray != null && customRemarkArray.length() > 0) {
            // The raw array text is kept alongside the parsed contacts; items LoginContact.parse
            // returns null for are dropped from customRemarks but stay in customRemarkStr.
            customRemarkStr = customRemarkArray.toString();
            customRemarks = new ArrayList<>();
            for (int i = 0; i < customRemarkArray.length(); i++) {
                JSONObject obj = customRemarkArray.optJSONObject(i);
                LoginContact contact = LoginContact.parse(obj);
                if (contact != null) {
                    customRemarks.add(contact);
                }

            }
        }

        JSONArray tagsArray = jsonObject.optJSONArray("tags");
        if (null != tagsArray && tagsArray.length() > 0) {
            extTags = new ArrayList<>();
            for (int i = 0; i < tagsArray.length(); i++) {
                // Each item is stored as its string form, so a number 5 is kept as "5".
                extTags.add(tagsArray.opt(i).toString());
            }
        }
        crmCompany = jsonObject.optString("crmCompany");
        crmType = jsonObject.optString("crmType");
        move = jsonObject.optBoolean("move", false);
        customerId = jsonObject.optString("customerId");

        // The server sends an int; only the value 1 counts as a contact friend, and any other
        // value or a missing key gives false.
        isContactFriend = jsonObject.optInt("isContactFriend", 0) == 1;
        contactName = jsonObject.optString("contactName");
        permission = jsonObject.optInt("permission", 0);
        verified = jsonObject.optBoolean("verified", false);
        selectEid = jsonObject.optString("selectEid", "");
    }

    @Override
    public boolean equals(Object obj) {
        // An id match is checked first and wins outright; a wbUserId match counts only when
        // StringUtils2.isPlaceholder does not hold for it. Anything else falls back to identity
        // comparison.
        if (obj instanceof PersonInfo) {
            PersonInfo o = (PersonInfo) obj;
            if (this.id != null && this.id.equals(o.id))
                return true;
            if (this.wbUserId != null && this.wbUserId.equals(o.wbUserId))
                return !StringUtils2.isPlaceholder(this.wbUserId);
        }
        return super.equals(obj);
    }


    /**
     * When both lists have entries, a new list of the login contacts followed by the "other"
     * contacts is returned, and mLoginContacts stays as it is. When login contacts are null or
     * empty, mOtherContacts is returned as is, which may be null.
     */
    public List<LoginContact> getAllContacts() {
        if (mLoginContacts == null || mLoginContacts.isEmpty()) return mOtherContacts;
        if (mOtherContacts != null && !mOtherContacts.isEmpty()) {
            List<LoginContact> all = new ArrayList<LoginContact>(mLoginContacts);
            all.addAll(mOtherContacts);
            return all;
        }
        return mLoginContacts;
    }

    /**
     * 是否是外部人
     */
    public boolean isExtPerson(String id) {
        // Tests the passed id, not this object's id field; returns false when StringUtils2.isEmpty
        // reports it empty, otherwise checks whether it ends with AppConfig.EXT_SUFFIX.
        if (StringUtils2.isEmpty(id)) {
            return false;
        }
        return id.endsWith(AppConfig.EXT_SUFFIX);
    }

    /**
     * PersonInfo 映射到 PersonDetail
     */
    public PersonDetail parserToPerson(PersonDetail oldPerson) {
        // Reuses the cached PersonDetail for this id when there is one, so fields not assigned
        // below keep their cached values.
        PersonDetail person = Cache.getPersonDetail(id);
        if (person == null) {
            person = new PersonDetail();
        }
        person.id = id;
        // Name, phone, department and job title are trimmed and turned into "" when null.
        person.name = name != null ? name.trim() : "";
        person.pinyin = fullPinyin;
        person.defaultPhone = defaultPhone != null ? defaultPhone.trim() : "";
        person.department = department != null ? department.trim() : "";
        person.jobTitle = jobTitle != null ? jobTitle.trim() : "";
        person.photoUrl = photoUrl;
        person.manager = isAdmin;
        person.gender = gender;
        person.friendRemarks = friendRemarks;
        person.wbUserId = wbUserId;
        // photoId is the MD5 string of photoUrl. After JSON parsing photoUrl is "" rather than
        // null when absent, so the hash of "" is stored then.
        if (photoUrl != null) {
            person.photoId = Md5Utils.encryptMD5ToString(photoUrl);
        }
        person.oid = oId;
        // Remark fields are copied only when a remark object was parsed; otherwise the cached
        // person's remark values are left in place.
        if (remarkBean != null) {
            person.remark = remark;
            person.remark_name = remarkBean.name;
            person.remark_companyname = remarkBean.companyName;
        }
        person.extstatus = extStatus;
        person.status = status;
        person.isHidePhone = isHidePhone;
        person.isAdminRight = isAdminRight;
        // eid prefers oldPerson's value and uses this object's eid only when that is empty. With
        // no oldPerson, eid and remindRegisterTime are not assigned and keep whatever the cached
        // object held.
        if (oldPerson != null) {
            person.eid = oldPerson.eid;
            if (TextUtils.isEmpty(person.eid))
                person.eid = eid;
            person.remindRegisterTime = oldPerson.remindRegisterTime;
        }
        // company_name is non-null only when the JSON held a "company" object, so both company
        // fields move together.
        if (company_name != null) {
            person.company_name = company_name;
            person.company = company;
        }
        person.roleInfo = roleInfo;
        person.roleInfoStr = roleInfoStr;
        person.picId = picId;
        person.isContactFriend = isContactFriend;
        person.contactName = contactName;
        person.hideType = hideType;
        return person;
    }
}
