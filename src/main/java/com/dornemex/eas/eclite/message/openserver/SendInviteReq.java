/*
 * Builds the signed JSON request that sends invitations to external contacts, by phone number, by
 * a list of external ids or into a group. Gson serializes the phones map to a JSON string. The ids
 * are joined into one comma-separated string. phones, extids and groupid are added only when they
 * hold a value.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendInviteReq extends SignedApiRequest {
    /**
     * 要邀请的手机号码
     */
    public Map<String, String> phones;

    /**
     * 注册渠道
     */
    public String regSource;

    /**
     * 从哪个应用调用注册接口
     */
    public String inviteFrom;

    /**
     * 要邀请的id
     */
    public List<String> extIds;

    public String inviteType;

    /**
     * 群组id
     */
    public String groupId;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/extcontact/sendinvite");

    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        if (phones != null && !phones.isEmpty()) {
            try {
                Gson gson = new Gson();
                // phones goes in as a string holding JSON text, not as a nested object.
                json.put("phones", gson.toJson(phones, new HashMap<String, String>().getClass()));
            } catch (Exception e) {

            }
        }

        json.put("regSource", regSource);
        if (extIds != null) {
            // Empty or null ids are skipped and the trailing comma is cut, so ["a", "", "b"]
            // becomes "a,b". If no id remains, extids is left out.
            StringBuilder sbIds = new StringBuilder();
            for (String id : extIds) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                sbIds.append(id);
                sbIds.append(",");
            }
            if (sbIds.length() > 0) {
                String ids = sbIds.substring(0, sbIds.length() - 1);
                json.put("extids", ids);
            }
        }
        // groupid is sent only when StringUtils2.isEmpty reports it non-empty.
        if (!StringUtils2.isEmpty(groupId)) {
            json.put("groupid", groupId);
        }
        json.put("invitetype", inviteType);
        json.put("inviteFrom", inviteFrom);
        return json;
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

}
