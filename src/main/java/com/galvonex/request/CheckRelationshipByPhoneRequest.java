/*
 * Looks up who a phone number belongs to and turns the reply into a PersonInfo, or into null. The
 * number set through setPhone is posted as JSON with the app-key and signature headers. parse
 * branches on the numeric type field. Type 1 yields a PersonInfo that holds only the personId,
 * type 2 builds a full PersonInfo from the first object in the extperson array, and any other type
 * yields null.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRelationshipByPhoneRequest extends PureJSONRequest<PersonInfo> {
    public CheckRelationshipByPhoneRequest(Response.ResponseCallback<PersonInfo> callback) {
        super(UrlUtils.buildApiUrl("openaccess/extcontact/checkRelationshipByPhone"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    private String phone;

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        return jsonObject.toString();
    }

    /**
     * These are final int fields initialized with constants, which makes them constant variables,
     * so Java accepts them as the switch case labels in parse.
     */
    final int ColleagueType = 1;
    final int ExtFriendType = 2;

    @Override
    protected PersonInfo parse(String originJson) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(originJson);
            // optInt returns 0 when type is missing or not numeric, which matches neither case, so
            // the result stays null.
            int type = jsonObject.optInt("type");
            PersonInfo groupMember = null;
            switch (type) {
                case ColleagueType:
                    String personId = jsonObject.optString("personId");
                    // A missing or empty personId gives null rather than a PersonInfo with a blank
                    // id.
                    if (!TextUtils.isEmpty(personId)) {
                        groupMember = new PersonInfo();
                        groupMember.id = personId;
                    }
                    break;
                case ExtFriendType:
                    groupMember = parsePersonInfo(jsonObject);
                    break;
            }
            return groupMember;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Returns null when extperson is absent or contains no JSON objects. Entries that are not
     * objects are skipped, and only the first PersonInfo built is returned. For example, [42, {A},
     * {B}] yields the PersonInfo built from {A}.
     */
    private PersonInfo parsePersonInfo(JSONObject jsonObject) {
        JSONArray extPersons = jsonObject.optJSONArray("extperson");
        if (extPersons == null) {
            return null;
        }
        List<PersonInfo> personInfoList = new ArrayList<>();
        JSONObject jsonObj;
        for (int i = 0; i < extPersons.length(); i++) {
            jsonObj = extPersons.optJSONObject(i);
            if (jsonObj != null) {
                personInfoList.add(new PersonInfo(jsonObj));
            }
        }
        if (personInfoList.isEmpty()) {
            return null;
        }
        return !personInfoList.isEmpty() ? personInfoList.get(0) : null;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
