/*
 * Moves a shared file to a given page in a channel. setParams stores the channel id and page
 * index, getPureJSON adds the device clock as updateTime, and parse discards the reply and yields
 * null.
 */
package com.galvonex.meeting.audio.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PPTSetPageRequest extends PureJSONRequest<Void> {
    private String channelId;
    private int currentPageIndex;

    public PPTSetPageRequest(Response.Listener<Void> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/meeting/api/shareFile/setCurrentPageIndex.json"),
                listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("channelId", channelId);
        json.put("currentPageIndex", currentPageIndex);
        // The timestamp is taken in milliseconds each time the body is built, not when setParams
        // runs, so it reflects the moment of sending rather than the moment of choosing the page.
        json.put("updateTime", System.currentTimeMillis());
        return json.toString();
    }

    @Override
    protected Void parse(String json) throws ParseException {
        return null;
    }

    public void setParams(String channelId,int currentPageIndex) {
        this.channelId = channelId;
        this.currentPageIndex = currentPageIndex;
    }
}
