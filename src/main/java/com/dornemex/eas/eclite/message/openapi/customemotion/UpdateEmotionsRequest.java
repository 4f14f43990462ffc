/*
 * Posts a batch of emoji ids as a raw JSON string through the network SDK's PureJSONRequest, with
 * a callback supplied at construction. The reply body is never parsed, because the result type is
 * Void.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量修改表情
 */

public class UpdateEmotionsRequest extends PureJSONRequest<Void> {

    protected List<String> mEmotionIds = new ArrayList<>();

    public UpdateEmotionsRequest(Response.ResponseCallback<Void> callback) {
        // The relative endpoint path is turned into a full URL once, when the request is
        // constructed.
        super(UrlUtils.buildUrl("openapi/client/v1/msgassist/message/customemoji/updateEmojiByIdList.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // setEmotionIds must not be given null, since this loop walks the stored list directly.
        for (String id : mEmotionIds) {
            array.put(id);
        }
        json.put("emojiIds", array);
        return json.toString();
    }

    @Override
    protected Void parse(String body) throws ParseException {
        // Every reply yields null because the request carries no result value.
        return null;
    }

    public void setEmotionIds(List<String> ids) {
        // The caller's list is kept as is rather than copied, so later changes to it show up in
        // the body.
        this.mEmotionIds = ids;
    }
}
