/*
 * Starts sharing a file in a channel and returns the resulting share state. setParams stores the
 * channel and file ids, getPureJSON puts them in the request body, and parse maps the reply with
 * Gson onto a PPTInfoBean, the same type GetShareInfoRequest returns.
 */
package com.galvonex.meeting.audio.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.meeting.audio.request.bean.PPTInfoBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :开始共享文件
 */
public class StartShareRequest extends PureJSONRequest<PPTInfoBean> {

    private String channelId;

    private String shareFileId;

    public StartShareRequest(Response.Listener<PPTInfoBean> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/meeting/api/shareFile/start.json"),
                listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("channelId", channelId);
        json.put("shareFileId", shareFileId);
        return json.toString();
    }

    @Override
    protected PPTInfoBean parse(String json) throws ParseException {
        // Gson fills only the fields whose names match reply keys; fields absent from the reply
        // keep their Java defaults (0 or null).
        return GsonHolder.getDefaultGson().fromJson(json, PPTInfoBean.class);
    }

    public void setParams(String channelId,String shareFileId) {
        this.channelId = channelId;
        this.shareFileId = shareFileId;
    }
}
