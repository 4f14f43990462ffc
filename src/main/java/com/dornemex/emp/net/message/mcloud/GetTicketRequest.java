package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Asks for a ticket that lets a light app check who I am.
 */
public class GetTicketRequest extends NetRequest {

    private String appid;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/app/getTicket");
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("appid", appid);
        return json;
    }
}
