/*
 * Represents one phone contact in an invite flow, combining local contact data (name, id, number,
 * sort key) with server-side fields such as registration status and photo. number and numberFixed
 * are kept in step: every path that sets a number, through setNumber or the JSON constructor, also
 * stores the normalized form. The static helpers compare and export contacts by that normalized
 * form. Other static methods convert server users and JSON arrays into lists, join numbers for
 * invite requests and test whether strings look like phone numbers. inviteStauts and unstatus
 * together decide whether an entry still needs an invite.
 */
package com.melvenix.android.domain;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonePeople implements Serializable {
    /**
     * These are the values of inviteStauts; no constant is defined for 4.
     */
    public static final int INVITE_STATUS_NORMAL = 0;
    public static final int INVITE_STATUS_SENDING = 1;
    public static final int INVITE_STATUS_SENT = 2;
    public static final int INVITE_STATUS_FAILED = 3;
    public static final int INVITE_STATUS_NO_CONFIRM = 5;

    private String name = "";
    private String id = "";
    private String number = "";
    private String sort_key = "";
    private boolean isChecked = false;
    public boolean isInvited = false;
    public boolean isKdUser = false;
    public int inviteStauts = INVITE_STATUS_NORMAL;// 0, 1, 2, 3-------[ 未邀请, 邀请中, 已邀请, 邀请失败]
    public int uploadFlag = 0;// 是否上传通讯录的标志
    public boolean isCloudHudPhoneStatus = false;
    public String activedStatus;
    // ------ 个人关联信息-----
    public String unstatus = null;
    public String photourl = null;
    public String rreason;
    public String userId = null;
    public int hitcount;
    /**
     * Normalized copy of number produced by getFixedNumber. It stays null until a number is
     * assigned through setNumber or the JSON constructor, even though number itself defaults to
     * empty.
     */
    private String numberFixed;

    public static final String RTYPE_HOTTEST = "HOTTEST";
    public static final String RTYPE_LOCAL = "LOCAL";

    public PhonePeople() {
        super();
    }

    /**
     * Builds an entry for a number that has already been invited. isInvited is set, and only
     * number, numberFixed and activedStatus come from the object, leaving name and id empty. obj
     * must not be null because it is read directly.
     */
    public PhonePeople(JSONObject obj) {
        isInvited = true;
        number = obj.optString("mobile");
        numberFixed = getFixedNumber(number);
        activedStatus = obj.optString("status");
    }

    public static boolean ifSameNumber(String num1, String num2) {
        // Returns false if either number is null, so two nulls do not count as the same number.
        if ((null == num1) || (null == num2)) {
            return false;
        }
        return num1.equals(num2);
    }

    public static String getFixedNumber(String phone) {
        if (null == phone) {
            return null;
        }

        // Removes every space, every hyphen and every occurrence of +86 wherever it appears, so
        // +86 138-0013-8000 becomes 13800138000.
        return phone.replaceAll(" ", "").replaceAll("-", "").replace("+86", "");
    }

    public static String getRecommendsNames(
            List<CompanyContactUser> recommends) {
        // Returns only the first recommended user's name, or null for a null or empty list.
        if ((null == recommends) || recommends.isEmpty()) {
            return null;
        }
        CompanyContactUser dude = recommends.get(0);
        return dude.name;
    }

    public static List<PhonePeople> getHottestPeoples(
            List<CompanyContactUser> recommends) {
        if ((recommends == null) || recommends.isEmpty()) {
            return null;
        }
        List<PhonePeople> people = new ArrayList<PhonePeople>();
        for (CompanyContactUser user : recommends) {
            PhonePeople p = new PhonePeople();
            p.initFromServerUser(user);
            people.add(p);
            // The size check runs after each add, so the list stops at 11 entries, not 10.
            if (people.size() > 10) {
                break;
            }
        }
        return people;
    }

    /**
     * The result holds at most one phone/name object. It is empty when the entry's numberFixed is
     * null, and it is null only when people is null.
     */
    public static JSONArray getInvitedMobilesArray(PhonePeople people) {
        if (people == null) {
            return null;
        }
        JSONArray inviteArray = new JSONArray();
        if (people != null) {
            String nb = people.getNumberFixed();
            String name = people.getName();
            if (nb != null) {
                JSONObject inviteObj = new JSONObject();
                try {
                    inviteObj.put("phone", nb);
                    inviteObj.put("name", name);
                    inviteArray.put(inviteObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return inviteArray;
    }

    /**
     * Joins the numberFixed of each non-null entry that has one, separated by commas; numbers 138
     * and 139 give 138,139. Returns null when the list is null or empty or when no entry had a
     * number.
     */
    public static String getAllInvitedMobiles(List<PhonePeople> invitees) {
        if (invitees == null || invitees.size() == 0) {
            return null;
        }
        StringBuffer ret = new StringBuffer();
        for (Iterator iterator = invitees.iterator(); iterator.hasNext(); ) {
            PhonePeople people = (PhonePeople) iterator.next();
            if (people != null) {
                String nb = people.getNumberFixed();
                if (nb != null) {
                    ret.append(nb);
                    ret.append(",");
                }
            }
        }
        // Drops the trailing comma left by the loop.
        if (ret.length() > 0) {
            return ret.substring(0, ret.length() - 1);
        }

        return null;
    }

    /**
     * Checks only the length and the leading 1, not that the remaining characters are digits, so
     * 1abcdefghij counts as a mobile number and returns false.
     */
    public static boolean isNotMobileNo(String phoneNO) {
        if (phoneNO == null) {
            return true;
        }
        if ((phoneNO.length() == 11) && (phoneNO.startsWith("1"))) {
            return false;
        }
        return true;
    }

    /**
     * First accepts the same 11-character numbers starting with 1. Otherwise it falls back to a
     * landline pattern: 0 plus two or three digits, an optional hyphen or space, a local part of 7
     * or 8 digits starting with 2 to 9, and an optional hyphen extension of up to four digits. So
     * 010-88888888 matches and 12345 does not.
     */
    public static boolean isMobileNumber(String phoneNO) {
        if (StringUtils2.isBlankString(phoneNO)) {
            return false;
        }
        if ((phoneNO.length() == 11) && (phoneNO.startsWith("1"))) {
            return true;
        }
        String regularExpression = "^(0[0-9]{2,3}(\\-|\\s)?)([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$";
        Pattern p = Pattern.compile(regularExpression);
        Matcher m = p.matcher(phoneNO);

        return m.matches();
    }

    /**
     * numberFixed and name must both match and must be non-null on the first entry, so entries
     * with the same number but different names count as different people.
     */
    public static boolean isSamePeople(PhonePeople p1, PhonePeople p2) {
        if ((null == p1) || (null == p2)) {
            return false;
        }

        String nb1 = p1.getNumberFixed();
        String name1 = p1.getName();
        String nb2 = p2.getNumberFixed();
        String name2 = p2.getName();

        if ((nb1 != null) && nb1.equals(nb2) && (name1 != null)
                && name1.equals(name2)) {
            return true;
        }
        return false;
    }

    /**
     * jsons must not be null, and each element must be a JSON object, because optJSONObject gives
     * null for anything else and the constructor reads its argument directly.
     */
    public static List<PhonePeople> listPhonePeoples(JSONArray jsons) {
        int size = jsons.length();
        List<PhonePeople> list = new ArrayList<PhonePeople>(size);
        for (int i = 0; i < size; i++) {
            list.add(new PhonePeople(jsons.optJSONObject(i)));
        }
        return list;
    }

    public String getId() {
        return id;
    }

    /**
     * Built from id and the raw number, so id 7 and number 138 give 7_138. With the default empty
     * id the key starts with an underscore.
     */
    public String getMapKey() {
        return id + "_" + number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberFixed() {
        return numberFixed;
    }

    public String getSort_key() {
        return sort_key;
    }

    /**
     * Server fields are always overwritten, but name and number are filled only when empty, so
     * values from the local contact take precedence. The number goes through setNumber so that
     * numberFixed follows it.
     */
    public void initFromServerUser(CompanyContactUser user) {
        if (null == user) {
            return;
        }
        this.unstatus = user.unstatus;
        this.photourl = user.photoUrl;
        this.userId = user.userId;
        this.hitcount = user.hitcount;
        this.rreason = user.rreason;
        if (TextUtils.isEmpty(this.name)) {
            this.name = user.name;
        }
        if (TextUtils.isEmpty(this.number)) {
            this.setNumber(user.phone);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isNeedAddExtF() {
        // True for entries that were never invited or whose invite failed.
        return inviteStauts == INVITE_STATUS_FAILED
                || inviteStauts == INVITE_STATUS_NORMAL;
    }

    public boolean isNotConfirm() {
        return inviteStauts == INVITE_STATUS_NO_CONFIRM;
    }

    /**
     * 本条目是否不需要发起邀请请求操作
     *
     * @return
     */
    public boolean isNotNeedInvite() {
        // Entries whose invite is in progress or already sent, or whose unstatus is JOINED or
        // APPLYED, skip the invite request. NO_CONFIRM and FAILED entries without such an unstatus
        // still need one.
        if (inviteStauts == INVITE_STATUS_SENDING
                || inviteStauts == INVITE_STATUS_SENT
                || "JOINED".equals(unstatus)
                || "APPLYED".equals(unstatus)) {
            return true;
        }
        return false;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is the setter that keeps numberFixed in sync; assigning number any other way would
     * leave the two fields out of step.
     */
    public void setNumber(String number) {
        this.number = number;
        this.numberFixed = getFixedNumber(this.number);
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

}
