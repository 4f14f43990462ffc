/*
 * Reads adaptive-card data out of a text message's paramJson: the top-level isAI flag, then, from
 * the nested aiResult JSON string, a title, an id and the first entry of its cardListJson array.
 * The constructor parses after the TextMsgEntity setup, and parseParam repeats the card parse
 * after the base parse.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptiveCardMsgEntity extends TextMsgEntity {
    public boolean isAI;
    public String cardTitle;
    public String clickId;
    public String cardStr;

    public AdaptiveCardMsgEntity(RecMessageItem msgItem){
        super(msgItem);
        parseAdaptiveCardParams();
    }

    /**
     * Returns without touching any field when paramJson is empty or cannot be parsed, so earlier
     * values remain.
     */
    public void parseAdaptiveCardParams() {
        if(TextUtils.isEmpty(paramJson)){
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json == null){
            return;
        }

        isAI = json.optBoolean("isAI");
        // aiResult is a JSON string nested inside the JSON; when it is missing, the empty string
        // makes the JSONObject constructor throw and the card fields stay unchanged.
        String aiResStr = json.optString("aiResult");
        try{
            JSONObject aiResultJson = new JSONObject(aiResStr);
            cardTitle = aiResultJson.optString("title");
            clickId = aiResultJson.optString("id");
            String cardStr = aiResultJson.optString("cardListJson");
            JSONArray array = new JSONArray(cardStr);
            // Only the first card is kept, as its JSON text; an empty array leaves cardStr
            // unchanged.
            if(array.length() > 0){
                this.cardStr = array.get(0).toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void parseParam() {
        super.parseParam();
        parseAdaptiveCardParams();
    }
}
