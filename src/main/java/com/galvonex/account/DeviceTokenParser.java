/*
 * Parses the server's reply to device token registration. It logs the whole JSON body, then copies
 * recommend and receivedTokenType from the data object into fields.
 */
package com.galvonex.account;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.log.Logger;

import org.json.JSONObject;

public class DeviceTokenParser extends NetResponse  {
    private String recommend="";
    private String receivedTokenType = "";

    private void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        Logger.i("dalvikvm-T9",jsonObject.toString());
        // getJSONObject and getString throw if data or either key is missing, which fails
        // decodeBody.
        JSONObject data = jsonObject.getJSONObject("data");
        recommend = data.getString("recommend");
        receivedTokenType = data.getString("receivedTokenType");

        if(!StringUtils2.isBlank(recommend)){
            setRecommend(recommend);
        }
    }


}
