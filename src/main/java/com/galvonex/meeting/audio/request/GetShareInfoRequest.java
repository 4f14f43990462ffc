/*
 * Loads the current state of a shared file in a channel, such as its page list, current page and
 * image info. After setParams fills the channel id and the showImageList flag, getPureJSON sends
 * both and parse maps the reply with Gson onto a PPTInfoBean for the listener.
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
 * Description :获取文件共享详情
 */
public class GetShareInfoRequest extends PureJSONRequest<PPTInfoBean> {
    private String channelId;

    /**
     * Sent as a plain number; it stays 0 if setParams is never called.
     */
    private int showImageList;

    public GetShareInfoRequest(Response.Listener<PPTInfoBean> listener) {
        super(UrlUtils.buildUrl("openapi/client/v1/meeting/api/shareFile/getFilePageAndIndex.json"),
                listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("channelId", channelId);
        json.put("showImageList", showImageList);
        return json.toString();
    }

    @Override
    protected PPTInfoBean parse(String json) throws ParseException {
        // Reply keys that have no matching field are ignored, and fields missing from the reply
        // keep their Java defaults.
        return GsonHolder.getDefaultGson().fromJson(json, PPTInfoBean.class);
    }

    public void setParams(String channelId,int showImageList) {
        this.channelId = channelId;
        this.showImageList = showImageList;
    }
}
