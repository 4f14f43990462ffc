/*
 * Holds one page of messages decoded from a JSON response: the count, the group id and the more
 * flag, plus each entry of list turned into a YunMessage.
 */
package com.galvonex.imsdk.request;

import com.galvonex.imsdk.entity.YunMessage;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgPage {

    public String groupId;
    public int count;
    public boolean hasMore;

    public List<YunMessage> msgs = new LinkedList<YunMessage>();

    public void parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Missing keys give 0, an empty string and false.
            count = object.optInt("count");
            groupId = object.optString("groupId");
            hasMore = object.optBoolean("more");
            // Without list, msgs keeps whatever it held; parse only appends, so a second call adds
            // to the messages from the first.
            if (!object.has("list")) return;
            JSONArray array = object.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                YunMessage msg = YunMessage.parse(array.getJSONObject(i));
                msgs.add(msg);
            }
        } catch (Exception e) {
            // A bad entry stops the loop here, and the messages parsed before it are kept.
            e.printStackTrace();
        }
    }
}
