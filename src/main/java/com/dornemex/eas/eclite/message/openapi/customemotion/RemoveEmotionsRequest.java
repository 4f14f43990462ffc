/*
 * Builds the JSON request that removes several custom emoji at once. Callers add ids to the list
 * that getEmotionIds returns, and getJsonBody copies them in order into an "emojiIds" array.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 移除自定义表情
 */
public class RemoveEmotionsRequest extends NetRequest {
    /**
     * getEmotionIds hands out this same list rather than a copy, so ids added through it end up in
     * the body.
     */
    protected List<String> mEmotionIds = new ArrayList<>();

    @Override
    public NameValuePair[] getParams() {
        return new NameValuePair[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // An empty list still sends an empty "emojiIds" array.
        for (String id : mEmotionIds) {
            jsonArray.put(id);
        }
        jsonObject.put("emojiIds", jsonArray);
        return jsonObject;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/message/customemoji/removeAll.json");
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    public List<String> getEmotionIds() {
        return mEmotionIds;
    }

    /**
     * Lets a subclass decline equality; equals checks it on the other object so the result stays
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof RemoveEmotionsRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RemoveEmotionsRequest)) {
            return false;
        }
        RemoveEmotionsRequest other = (RemoveEmotionsRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        List<String> ids = getEmotionIds();
        List<String> otherIds = other.getEmotionIds();
        // List equality is element by element in order, so the same ids in a different order are
        // not equal.
        if (ids == null ? otherIds != null : !ids.equals(otherIds)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<String> ids = getEmotionIds();
        // An empty ArrayList hashes to 1, so a new request gives 59+1 = 60; a null list would give
        // 59+43 = 102.
        return 59 + (ids == null ? 43 : ids.hashCode());
    }

    @Override
    public String toString() {
        return "RemoveEmotionsReq(mEmotionIds=" + getEmotionIds() + ")";
    }

}
