/*
 * Builds contact records and serializes a list of them into a JSONArray of objects keyed name,
 * value, permission, publicid, type and uri.
 */
package com.galvonex.utils;

import com.galvonex.account.login.LoginContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json的处理工具类
 *
 */

public class ContactJsonUtils {

    /**
     * 根据传入的参数生成一个联系人对象
     *
     * @param name 联系人的名称
     * @param value 联系人的值，一般是填联系方式
     * @param type 联系人的type
     * @return 构建出来的联系人对象
     */
    public static LoginContact createContact(String name, String value, String type) {
        LoginContact contact = new LoginContact();
        contact.name = name;
        contact.value = value;
        contact.value = value;
        contact.type = type;
        // Contacts built here get permission "W"; name, value and type are stored as passed.
        contact.permission = "W";
        return contact;
    }

    /**
     * 将传入的联系人List转成JSONArray数据
     *
     * @param contactList 被转化的联系人List
     * @return JSONArray，List为空时返回null
     */
    public static JSONArray contactsToJson(List<LoginContact> contactList) {
        // A null or empty list gives null, not an empty array; null entries are skipped, so a list
        // holding only nulls yields an empty array.
        if (contactList == null || contactList.size() <= 0) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < contactList.size(); ++i) {
            LoginContact item = contactList.get(i);
            if (item == null) {
                continue;
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", item.name);
                obj.put("value", item.value);
                obj.put("permission", item.permission);
                obj.put("publicid", item.publicid);
                obj.put("type", item.type);
                obj.put("uri", item.uri);
                // The object is added only after every put succeeds, and an item whose put throws
                // is silently left out. JSONObject.put with a null value removes the key, so null
                // fields are absent rather than JSON null.
                array.put(obj);
            } catch (Exception e) {
            }
        }
        return array;
    }
}
