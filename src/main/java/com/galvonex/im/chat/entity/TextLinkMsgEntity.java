/*
 * Wraps a received message whose paramJson carries name/value attachment rows. The constructor
 * copies the source item's fields, forces isMiddle to true, and parses paramJson when it is
 * non-null. parseParam fills msgAttaches from the attach array and reads attachCount, billId and
 * appid, and MsgAttach holds one row.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextLinkMsgEntity extends RecMessageItem {
    public List<MsgAttach> msgAttaches;
    public int attachCount;
    public String billId;
    public String appid;

    public TextLinkMsgEntity(RecMessageItem msgItem) {
        super(msgItem);
        this.content = msgItem.content;
        this.direction = msgItem.direction;
        this.fromClientId = msgItem.fromClientId;
        this.fromUserId = msgItem.fromUserId;
        this.msgId = msgItem.msgId;
        this.msgLen = msgItem.msgLen;
        this.msgType = msgItem.msgType;
        this.nickname = msgItem.nickname;
        this.sendTime = msgItem.sendTime;
        this.sourceMsgId = msgItem.sourceMsgId;
        this.status = msgItem.status;
        this.paramJson = msgItem.paramJson;
        this.ftype = msgItem.ftype;
        this.notifyDesc = msgItem.notifyDesc;
        this.notifyType = msgItem.notifyType;
        this.notifyStatus = msgItem.notifyStatus;
        this.important = msgItem.important;
        this.unReadUserCount = msgItem.unReadUserCount;
        this.clientMsgId = msgItem.clientMsgId;
        this.groupId = msgItem.groupId;
        this.isImg = msgItem.isImg;
        this.isGif = msgItem.isGif;
        this.syncFlag = msgItem.syncFlag;
        this.isMiddle = true;
        this.localPath = msgItem.localPath;
        if (paramJson != null) {
            parseParam();
        }
    }

    @Override
    public void parseParam() {
        if (!TextUtils.isEmpty(this.paramJson) && !TextUtils.equals("null", this.paramJson)) {
            // A fresh list is made on every parse of usable JSON, so repeated calls do not append
            // duplicates; when paramJson is empty or "null", msgAttaches is left untouched.
            msgAttaches = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(this.paramJson);
                // A missing or JSON-null attach key skips the loop; a non-array value makes
                // getJSONArray throw, and the catch then skips attachCount, billId and appid as
                // well.
                if (obj.has("attach") && !obj.isNull("attach")) {
                    JSONArray jsonArray = obj.getJSONArray("attach");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.optString("name");
                        String value = jsonObject.optString("value");
                        String appid = jsonObject.optString("appid");
                        // A row is kept when either name or value is non-empty; for example
                        // [{"name":"","value":""},{"name":"Total","value":"5"}] yields one
                        // MsgAttach.
                        if (!StringUtils2.isEmpty(name) || !StringUtils2.isEmpty(value)) {
                            MsgAttach msgAttach = new MsgAttach();
                            msgAttach.name = name;
                            msgAttach.value = value;
                            msgAttach.appid = appid;
                            msgAttaches.add(msgAttach);
                        }
                    }
                }
                // attachCount is taken as sent, 0 if absent, and is not derived from the size of
                // msgAttaches.
                attachCount = obj.optInt("attachCount");
                billId = obj.optString("billId");
                // The top-level appid is stored apart from each row's own appid.
                appid = obj.optString("appid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class MsgAttach implements Serializable {
        public String name;
        public String value;
        public String appid;
    }
}
