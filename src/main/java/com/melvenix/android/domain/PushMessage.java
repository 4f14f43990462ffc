/*
 * Holds one push notification and converts it between several forms. parseMessage reads the raw
 * payload from the push channel, which may carry content at the top level, an aps block with
 * userinfo, or neither, and it derives the type and a room id from the mode. toJSONString and
 * fromJSON write and read a flat JSON form that uses the field names as keys. helpPutIntentExtra
 * stores the message on an Intent either as that string or as the Serializable object, and
 * isXTMessage reads the type set during parsing.
 */
package com.melvenix.android.domain;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Serializable {

    private static final long serialVersionUID = -1910538696085376894L;
    public String date;
    public String id;
    public String content;
    public String eid;
    public String networkId;
    public String type;
    public String groupId;
    public String groupName;
    public String action;
    public int mode;
    //
    public String publicId;
    public boolean muteRing;// this is call的时候无铃声
    public String yzjRoomId;// 语音、直播、视频、音频群组id
    public int badge;
    public int todoType;
    public String t;


    /**
     * These are the modes that carry muteRing and a room id in parseMessage; each mode reads the
     * room id from a different key.
     */
    private static final int MODE_AUDIO = 3;
    private static final int MODE_LIVE = 5;
    private static final int MODE_VIDEO = 6;
    private static final int MODE_CALL = 8;


    public static final String NOTIFICATION_BAIDU_PUSH_MESSAGE = "NOTIFICATION_BAIDU_PUSH_MESSAGE";
    public static final String NOTIFICATION_BAIDU_PUSH_MESSAGE_AS_JSONSTR = "NOTIFICATION_BAIDU_PUSH_MESSAGE_AS_JSONSTR";

    /**
     * Reverses toJSONString: missing string keys become null rather than empty, numbers become 0
     * and muteRing becomes false. Returns null, after printing the error, when the text is not
     * valid JSON.
     */
    public static PushMessage fromJSON(String jsonStr) {

        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return null;
        }

        PushMessage msg = new PushMessage();
        msg.id = json.optString("id", null);
        msg.content = json.optString("content", null);
        msg.eid = json.optString("eid", null);
        msg.networkId = json.optString("networkId", null);
        msg.type = json.optString("type", null);
        msg.groupId = json.optString("groupId", null);
        msg.groupName = json.optString("groupName", null);
        msg.action = json.optString("action", null);
        msg.mode = json.optInt("mode");
        msg.date = json.optString("date", null);
        msg.publicId = json.optString("publicId", null);
        msg.yzjRoomId = json.optString("yzjRoomId", null);
        msg.muteRing = json.optBoolean("muteRing");
        msg.badge = json.optInt("badge");
        msg.todoType = json.optInt("todoType");
        msg.t = json.optString("t", null);
        return msg;
    }

    /**
     * 放置pushMessage到intent Extra中
     *
     * @param intent
     * @param pushMessage
     */
    public static void helpPutIntentExtra(Intent intent, PushMessage pushMessage) {

        if (intent == null) {
            return;
        }

        // On devices whose manufacturer is samsung, the message travels as a JSON string under its
        // own key; on other devices the object itself is stored as Serializable. Readers therefore
        // have to check both keys, and a null message puts a null extra either way.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            String pushJsonStr = (pushMessage == null) ? null : pushMessage.toJSONString();
            intent.putExtra(PushMessage.NOTIFICATION_BAIDU_PUSH_MESSAGE_AS_JSONSTR, pushJsonStr);
        } else {
            intent.putExtra(PushMessage.NOTIFICATION_BAIDU_PUSH_MESSAGE, pushMessage);
        }

    }


    public static PushMessage parseMessage(String string) throws JSONException {
        // Same as the two-argument form, with an empty id.
        return parseMessage(string, "");
    }

    public static PushMessage parseMessage(String string, String id) throws JSONException {
        PushMessage pm = new PushMessage();
        pm.id = id;
        parseMessage(pm, string);
        return pm;
    }

    private static void parseMessage(PushMessage pm, String string) throws JSONException {
        // Throws JSONException for text that is not a JSON object, so non-JSON payloads never
        // reach the plain-content branch below.
        JSONObject obj = new JSONObject(string);

        if (obj.has("content")) {
            pm.content = obj.getString("content");
            // For a flat payload, both an empty or missing t and a t of 0 become type -1, while
            // the t field keeps the raw value. So {content:hi,t:0} gives type -1 and t 0, and
            // isXTMessage returns true.
            pm.type = TextUtils.isEmpty(obj.optString("t")) ? "-1" : obj.optString("t");
            // 0 标识透传消息 当t = 0 判定为云之家消息
            if (pm.type.equalsIgnoreCase("0")) {
                pm.type = "-1";
            }
            pm.t = obj.optString("t");
        } else if (obj.has("aps")) {
            JSONObject aps = obj.getJSONObject("aps");
            if (aps.has("alert")) {
                pm.content = aps.getString("alert");
            }
            if (obj.has("userinfo")) {
                JSONObject userinfo = obj.getJSONObject("userinfo");
                // userinfo must hold both t and n, or getString throws.
                pm.type = userinfo.getString("t");
                pm.networkId = userinfo.getString("n");
            }
        } else {
            // A JSON object with neither key keeps the whole text as content, and type stays null.
            pm.content = string;
        }

        // Unlike fromJSON, missing strings here become empty rather than null.
        pm.mode = obj.optInt("mode");
        pm.groupId = obj.optString("groupId");
        pm.publicId = obj.optString("publicId");
        if (MODE_AUDIO == pm.mode || MODE_VIDEO == pm.mode || MODE_LIVE == pm.mode || MODE_CALL == pm.mode) {
            pm.muteRing = obj.optBoolean("muteRing");

            // Call mode reads meetingId, audio reads channelId, and live and video read yzjRoomId.
            // Other modes leave yzjRoomId and muteRing unset.
            if (MODE_CALL == pm.mode) {
                // 会议的id是 meetingId
                pm.yzjRoomId = obj.optString("meetingId");
            } else if (MODE_AUDIO == pm.mode) {
                // 音频的id是 channelId
                pm.yzjRoomId = obj.optString("channelId");
            } else {
                pm.yzjRoomId = obj.optString("yzjRoomId");
            }
        }
        pm.badge = obj.optInt("badge");
        pm.action = obj.optString("action");
        pm.todoType = obj.optInt("todoType");
    }


    /**
     * 是否是云之家的XT消息
     *
     * @return
     */
    public boolean isXTMessage() {
        String typeStr = this.type;
        // True only for the -1 type, which parseMessage assigns to flat payloads whose t is empty
        // or 0, or which comes directly from userinfo t on the aps path.
        return "-1".equals(typeStr);
    }


    /**
     * 编码为json格式的字符串
     *
     * @return
     */
    public String toJSONString() {
        // org.json drops a key when put receives null, so null fields are left out of the string
        // and fromJSON later reads them back as null.
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("content", content);
            json.put("eid", eid);
            json.put("networkId", networkId);
            json.put("type", type);
            json.put("groupId", groupId);
            json.put("groupName", groupName);
            json.put("action", action);
            json.put("mode", mode);
            json.put("date", date);
            json.put("publicId", publicId);
            json.put("yzjRoomId", yzjRoomId);
            json.put("muteRing", muteRing);
            json.put("badge", badge);
            json.put("todoType", todoType);
            json.put("t", t);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    @Override
    public String toString() {
        return "PushMessage{" +
                "id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", eid='" + eid + '\'' +
                ", networkId='" + networkId + '\'' +
                ", type='" + type + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", action='" + action + '\'' +
                ", mode=" + mode +
                ", date='" + date + '\'' +
                ", publicId='" + publicId + '\'' +
                ", yzjRoomId='" + yzjRoomId + '\'' +
                ", muteRing=" + muteRing +
                ", badge=" + badge +
                ", todoType=" + todoType +
                ", t='" + t + '\'' +
                '}';
    }
}
