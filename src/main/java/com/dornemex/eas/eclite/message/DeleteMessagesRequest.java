/*
 * Builds a request that deletes either one message or a list of messages in a conversation, sent
 * as a JSON body rather than as form parameters. Setting a non-empty publicId switches the path to
 * the public-account variant, and the body carries only the ids that are non-empty.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteMessagesRequest extends NetRequest {
    private String groupId;
    private String msgId;
    public List<String> msgIds;
    private String publicId;

    public DeleteMessagesRequest() {
        this.groupId = "";
        this.msgId = "";
        this.publicId = "";
        this.msgIds = new LinkedList();
        setMode(2);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
        // An empty or null publicId selects the ordinary delete path, so calling this with an
        // empty string undoes an earlier switch to the public path.
        if (StringUtils2.isEmpty(publicId)) {
            setPath("ecLite/convers/delMessage.action");
        } else {
            setPath("ecLite/convers/public/delMessage.action");
        }
    }

    @Override
    public void initRequest() {
        setTypeAndPath(1, "ecLite/convers/delMessage.action");
    }

    @Override
    public NameValuePair[] getParams() {
        // Returns null because every value goes into getJsonBody instead.
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        Map<String, Object> map = new HashMap();
        // A non-empty msgId wins over msgIds: with msgId "m1" the body holds "m1"; otherwise
        // msgIds ["a","b"] becomes the array ["a","b"] under the same key, or [] when the list is
        // empty.
        if (!TextUtils.isEmpty(this.msgId)) {
            map.put("msgId", this.msgId);
        } else {
            map.put("msgId", new JSONArray(this.msgIds));
        }
        if (!TextUtils.isEmpty(this.groupId)) {
            map.put("groupId", this.groupId);
        }
        if (!TextUtils.isEmpty(this.publicId)) {
            map.put("publicId", this.publicId);
        }
        return new JSONObject(map);
    }
}
