/*
 * Builds the signed request that saves the user's frequent contacts in one batch. Each
 * LoginContact is converted through its own JSON text, and the results are collected into one
 * array under "contact".
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.galvonex.account.login.LoginContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存我的常用联系人(可批量)
 */
public class SaveMyContactsReq extends SignedApiRequest {
    public String token;
    public List<LoginContact> contacts;
    public JSONArray contactArray;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/savemycontacts");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", token);//当前人的token
        // The array is rebuilt on each call and kept in contactArray, so building the body again
        // does not duplicate entries. Null or empty contacts send "contact": [].
        contactArray = new JSONArray();//常用联系人
        if (contacts != null && !contacts.isEmpty()) {
            JSONObject jsonCache = null;
            for (LoginContact mContact : contacts) {
                // toJson must give a JSON object string, or the JSONObject constructor throws and
                // building the body fails.
                jsonCache = new JSONObject(mContact.toJson());
                contactArray.put(jsonCache);
            }
        }
        json.put("contact", contactArray);
        return json;
    }

}
