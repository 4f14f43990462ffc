/*
 * Builds PersonDetail objects from server JSON and derives a person's avatar URL and ext id.
 * json2PersonDetail either reuses the cached person for an id-only object or fills a new one field
 * by field. Several fields are converted along the way, such as inverted or boolean-to-int flags
 * and hasOpened recomputed from status. getPersonAvatar then reads the third bit of hasOpened to
 * choose between the raw and the sized photo URL.
 */
package com.dornemex.eas.eclite.model.helper;

import android.text.TextUtils;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.model.json2.JsonUtils;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.app.context.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PersonDetailHelper {
    /**
     * 获取人员头像地址，hasOpened的第3位不为1时使用拼接尺寸参数后的地址
     */
    public static String getPersonAvatar(PersonDetail user) {
        if (user == null) {
            return null;
        }
        String photoUrl = user.photoUrl;
        // Bit 2 of hasOpened picks the raw URL. Example: 4 has the bit, so photoUrl is returned
        // unchanged; 3 gives 0 and -1 fails the sign check, so both get the size-180 URL.
        boolean hasOpendApp = (user.hasOpened >= 0) && (((user.hasOpened >> 2) & 1) == 1);
        String sizedPhotoUrl = ImageLoaderUtils.appendSpecParam(photoUrl, 180);
        return hasOpendApp ? photoUrl : sizedPhotoUrl;
    }

    /**
     * 根据人员Id获取人员ExtId，若在人员缓存中不存在则返回null
     */
    public static String getPersonExtIdById(String id) {
        String extId = "";
        // A null or "" id is returned as is, and an id that already ends with the ext suffix is
        // treated as an ext id already.
        if (TextUtils.isEmpty(id)) {
            return id;
        } else if (id.endsWith(AppConstants.EXT_ID_SUFFIX)) {
            return id;
        }
        PersonDetail person = Cache.getPersonDetail(id);
        // A person missing from the cache gives null rather than the "" initial value.
        if (person != null) {
            extId = person.getPersonExtId(person);
        } else {
            return null;
        }
        return extId;
    }

    public static PersonDetail json2PersonDetail(JSONObject json) throws Exception {
        // 只有id没有name时从缓存中取人员
        if (json.has("id") && !json.has("name")) {
            PersonDetail person = Cache.getPersonDetail(JsonUtils.getString(json, "id"));
            if (person != null) {
                person.pinyin = "";
            }
            return person;
        } else {
            PersonDetail person = new PersonDetail();
            person.eName = JsonUtils.getString(json, "eName");
            // share defaults to 1 when the key is absent.
            person.share = json.optBoolean("share", true) ? 1 : 0;
            person.id = JsonUtils.getString(json, "id");
            person.name = JsonUtils.getString(json, "name");
            person.userName = JsonUtils.getString(json, "userName");
            person.pinyin = JsonUtils.getString(json, "fullPinyin");
            person.defaultPhone = JsonUtils.getString(json, "defaultPhone");
            person.department = JsonUtils.getString(json, "department");
            person.jobTitle = JsonUtils.getString(json, "jobTitle");
            person.photoUrl = JsonUtils.getString(json, "photoUrl");
            person.photoId = JsonUtils.getString(json, "photoId");
            // The photoId read just above is always overwritten: it becomes the MD5 of photoUrl,
            // or "" when the URL is blank.
            person.photoId = !StringUtils2.isBlank(person.photoUrl) ? Md5Utils.encryptMD5ToString(person.photoUrl) : "";
            person.hasOpened = JsonUtils.getBoolean(json, "hasOpened") ? 1 : 0;
            /** 手机可见设置**/
            person.isHidePhone = JsonUtils.getInt(json, "isHidePhone");
            //有status字段时按status重新计算hasOpened
            if (json.has("status")) {
                int statusTemp = JsonUtils.getInt(json, "status");
                // When status is present it replaces the hasOpened from the boolean: 0 becomes -1,
                // otherwise status is shifted right by one. Example: status 9 gives 4, which sets
                // the bit getPersonAvatar checks.
                person.hasOpened = statusTemp == 0 ? -1 : statusTemp >> 1;
            }
            person.status = JsonUtils.getInt(json, "status");

            if (json.has("activeTime"))
                person.activeTime = JsonUtils.getString(json, "activeTime");
            person.greeted = JsonUtils.getInt(json, "greeted");
            person.clientId = JsonUtils.getString(json, "clientId");

            person.menuStr = JsonUtils.getString(json, "menu");
            // menuStr keeps the raw value; a present, non-null menu must be a JSON array, or
            // getJSONArray throws out of this method.
            if (json.has("menu") && !json.isNull("menu")) {
                JSONArray arr = json.getJSONArray("menu");
                for (int i = 0; i < arr.length(); i++) {
                    person.menu.add(XtMenu.parse(arr.getJSONObject(i)));
                }

            }

            if (json.has("subscribe")) {
                // subscribe is stored inverted: true becomes 0 and false becomes 1.
                person.subscribe = JsonUtils.getBoolean(json, "subscribe") ? 0 : 1;
            }

            if (json.has("fold")) {
                person.fold = JsonUtils.getBoolean(json, "fold") ? 1 : 0;
            }

            if (json.has("manager")) {
                person.manager = JsonUtils.getBoolean(json, "manager") ? 1 : 0;
            }
            // For non-public accounts isAdmin overrides the manager flag set above, defaulting to
            // 0; the order of these two steps decides which value wins.
            if (json.has("isAdmin") && !person.isPublicAccount()) {
                person.manager = json.optInt("isAdmin", 0);
            }
            person.reply = JsonUtils.getBoolean(json, "reply") ? 1 : 0;
            person.canUnsubscribe = JsonUtils.getBoolean(json, "canUnsubscribe") ? 1 : 0;
            person.note = JsonUtils.getString(json, "note");
            person.wbUserId = JsonUtils.getString(json, "wbUserId");
            // optString gives "" and optInt gives 0 when a key is missing, so these fields are
            // never null.
            person.eid = json.optString("eid");

            person.oid = json.optString("oid");

            person.gender = json.optInt("gender");
            person.friendRemarks = json.optString("remark");
            person.extstatus = json.optInt("extStatus");
            person.reject = JsonUtils.getBoolean(json, "reject");
            person.canRejectMsg = json.optBoolean("canRejectMsg", false);
            return person;
        }
    }
}
