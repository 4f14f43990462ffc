/*
 * Reads url, desc and the two weixin fields from data, leaving every field null when data is
 * absent.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class ShareInfoResponse extends NetResponse {
    public String desc;
    public String url;
    public String weixinDesc;
    public String weixinTitle;

    @Override
    protected void decodeBody(JSONObject retJO) {
        JSONObject data = retJO.optJSONObject("data");
        if (data != null) {
            this.url = data.optString("url");
            this.desc = data.optString("desc");
            try {
                this.weixinTitle = data.optString("weixinTitle");
                // getString throws when weixinDesc is missing; the catch prints the trace and
                // leaves weixinDesc null while the fields read before it are kept.
                this.weixinDesc = data.getString("weixinDesc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
