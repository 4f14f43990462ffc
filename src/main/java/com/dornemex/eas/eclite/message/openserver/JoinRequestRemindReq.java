/*
 * Builds the signed request that reminds administrators about a join request. It pairs the current
 * user's id from Me with the target networkId.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * 请求加入公司的管理员确认提醒
 */
public class JoinRequestRemindReq extends SignedApiRequest {

    public String networkId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/joinRequestRemind");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // The keys sent are all lower case, userid and networkid, unlike the camel-case field
        // names.
        json.put("userid", Me.get().getUserId());
        json.put("networkid", networkId);
        return json;
    }

}
