package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The ticket a light app checks who I am with.
 */
public class GetTicketResponse extends NetResponse {

    private String ticket;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        // Without data, getTicket returns null; a data object without ticket gives an empty string
        // instead.
        if (data == null) {
            return;
        }
        ticket = data.optString("ticket");
    }

    public String getTicket() {
        return ticket;
    }
}
