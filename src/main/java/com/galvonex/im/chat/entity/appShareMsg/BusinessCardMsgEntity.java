/*
 * Reads the person's id from the share's param JSON, after the parent's own param parsing, so a
 * card share carries whom it shows.
 */
package com.galvonex.im.chat.entity.appShareMsg;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.entity.AppShareMsgEntity;

import org.json.JSONObject;

/**
 * App share of custom style 3: a person's card. The param names the person ("extUserId").
 */
public class BusinessCardMsgEntity extends AppShareMsgEntity {
    public String extUserId;

    public BusinessCardMsgEntity() {
        super();
    }

    public BusinessCardMsgEntity(RecMessageItem recMessageItem) {
        super(recMessageItem);
    }

    @Override
    public void parseParam() {
        super.parseParam();
        // An empty param or the literal text "null" skips parsing and leaves extUserId unchanged.
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            // A missing key gives an empty string; malformed JSON is caught and printed, keeping
            // the old value.
            extUserId = new JSONObject(paramJson).optString("extUserId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
