/*
 * Tells the server to end file sharing in one channel. setParams supplies the channel id that
 * getPureJSON writes into the body, and parse ignores the reply text and yields null, so a
 * successful result carries no data.
 */
package com.galvonex.meeting.audio.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :结束文件共享
 */
public class EndShareRequest extends PureJSONRequest<Void> {
    private String channelId;

    public EndShareRequest(Response.Listener<Void> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/meeting/api/shareFile/end.json"),
                listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // If setParams was never called, channelId is null and org.json leaves the key out.
        json.put("channelId", channelId);
        return json.toString();
    }

    @Override
    protected Void parse(String json) throws ParseException {
        return null;
    }

    public void setParams(String channelId) {
        this.channelId = channelId;
    }
}
