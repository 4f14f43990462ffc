/*
 * Represents one chat message and builds it in two ways. parse reads it from a server JSON object,
 * including quick expressions and a reply count taken from an extFields array. The Parcel
 * constructor and writeToParcel move it across processes in one fixed field order. quickExprs and
 * replyCount are filled by parse but are not in the parcel, so a message read from a Parcel has
 * them at null and 0.
 */
package com.galvonex.imsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.MsgQuickExpr;
import com.galvonex.log.Logger;
import com.galvonex.imsdk.util.IMExecutors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YunMessage implements Parcelable, Serializable, Cloneable {

    public String content;
    public int direction;
    public String fromClientId;
    public String fromUserId;
    public String msgId;
    public int msgLen;
    public int msgType;
    public String nickname;
    public String param;
    public String sendTime;
    public String sourceMsgId;
    public int status;
    public String clientMsgId;
    public String groupId;
    public String userId;
    public String publicId;
    public String localPath;
    public String notifyDesc;
    public int notifyType;
    /**
     * Defaults to 1 for messages built with the no-arg constructor; the parcel carries the
     * sender's value instead.
     */
    public int notifyStatus = 1;
    public boolean important = false;
    public boolean traceless;
    public List<MsgQuickExpr> quickExprs;
    public List<String> filePath;
    public int replyCount; // 会话的回复数
    
    public YunMessage() {
    }
    
    /**
     * Reads in the order writeToParcel writes; booleans travel as ints, and any non-zero value
     * reads as true.
     */
    private YunMessage(Parcel in) {
        this.content = in.readString();
        this.direction = in.readInt();
        this.fromClientId = in.readString();
        this.fromUserId = in.readString();
        this.msgId = in.readString();
        this.msgLen = in.readInt();
        this.msgType = in.readInt();
        this.nickname = in.readString();
        this.param = in.readString();
        this.sendTime = in.readString();
        this.sourceMsgId = in.readString();
        this.status = in.readInt();
        this.clientMsgId = in.readString();
        this.notifyDesc = in.readString();
        this.notifyType = in.readInt();
        this.notifyStatus = in.readInt();
        this.important = in.readInt() == 0 ? false : true;
        this.groupId = in.readString();
        this.userId = in.readString();
        this.publicId = in.readString();
        this.localPath = in.readString();
        this.traceless = in.readInt() == 0 ? false : true;
        // filePath has no initializer, so a new list is made here before readStringList adds into
        // it.
        if (this.filePath == null) {
            this.filePath = new ArrayList<String>();
        }
        in.readStringList(this.filePath);
    }
    
    @Override
    public Object clone() {
        YunMessage o = null;
        try {
            o = (YunMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

    /**
     * readParcelable in GroupInfo reaches this creator when it rebuilds the nested lastMessage.
     */
    public static final Parcelable.Creator<YunMessage> CREATOR = new Parcelable.Creator<YunMessage>() {
        public YunMessage readMessage(Parcel source) {
            return new YunMessage(source);
        }
        
        @Override
        public YunMessage createFromParcel(Parcel source) {
            return readMessage(source);
        }
        
        @Override
        public YunMessage[] newArray(int size) {
            return newMessageArray(size);
        }
        
        public YunMessage[] newMessageArray(int size) {
            return new YunMessage[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The write order here must stay the read order of the private constructor; true is written as
     * 1 and false as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeInt(this.direction);
        dest.writeString(this.fromClientId);
        dest.writeString(this.fromUserId);
        dest.writeString(this.msgId);
        dest.writeInt(this.msgLen);
        dest.writeInt(this.msgType);
        dest.writeString(this.nickname);
        dest.writeString(this.param);
        dest.writeString(this.sendTime);
        dest.writeString(this.sourceMsgId);
        dest.writeInt(this.status);
        dest.writeString(this.clientMsgId);
        dest.writeString(this.notifyDesc);
        dest.writeInt(this.notifyType);
        dest.writeInt(this.notifyStatus);
        dest.writeInt(this.important ? 1 : 0);
        dest.writeString(this.groupId);
        dest.writeString(this.userId);
        dest.writeString(this.publicId);
        dest.writeString(this.localPath);
        dest.writeInt(this.traceless ? 1 : 0);
        dest.writeStringList(this.filePath);
    }
    
    /**
     * The first ten fields are read through the IMExecutors helpers, and sourceMsgId, fromClientId
     * and param through optString, which gives an empty string when a key is absent. The method
     * declares Exception, so callers must handle a failed parse.
     */
    public static YunMessage parse(JSONObject msgJson) throws Exception {
        YunMessage msg = new YunMessage();
        msg.msgId = IMExecutors.getString(msgJson, "msgId");
        msg.clientMsgId = IMExecutors.getString(msgJson, "clientMsgId");
        msg.fromUserId = IMExecutors.getString(msgJson, "fromUserId");
        msg.nickname = IMExecutors.getString(msgJson, "nickname");
        msg.sendTime = IMExecutors.getString(msgJson, "sendTime");
        msg.content = IMExecutors.getString(msgJson, "content");
        msg.msgLen = IMExecutors.getInt(msgJson, "msgLen");
        msg.msgType = IMExecutors.getInt(msgJson, "msgType");
        msg.status = IMExecutors.getInt(msgJson, "status");
        msg.direction = IMExecutors.getInt(msgJson, "direction");
        
        msg.sourceMsgId = msgJson.optString("sourceMsgId");
        msg.fromClientId = msgJson.optString("fromClientId");
        msg.param = msgJson.optString("param");
        
        //快捷表达 和 回复数
        JSONArray extFieldsArray = msgJson.optJSONArray("extFields");
        // Each extFields entry is handled by its dataKey; entries with other keys are skipped, and
        // a later replyCount entry overwrites an earlier one.
        if (extFieldsArray != null) {
            for (int i = 0; i < extFieldsArray.length(); i++) {
                JSONObject extObj = extFieldsArray.optJSONObject(i);
                if (extObj != null) {
                    String dataKey = extObj.optString("dataKey");
                    if ("quickExpr".equals(dataKey)) {
                        JSONArray dataArray = extObj.optJSONArray("data");
                        if (dataArray != null) {
                            for (int j = 0; j < dataArray.length(); j++) {
                                JSONObject dataObj = dataArray.optJSONObject(j);
                                if (null != dataObj) {
                                    String expr = dataObj.optString("expr");
                                    String personId = dataObj.optString("personId");
                                    // A quick expression is kept only when both expr and personId
                                    // are non-empty, and quickExprs stays null until the first
                                    // kept entry. Example: data
                                    // [{expr:"like",personId:"p1"},{expr:"",personId:"p2"}] adds
                                    // one MsgQuickExpr.
                                    if (!TextUtils.isEmpty(expr) && !TextUtils.isEmpty(personId)) {
                                        if (msg.quickExprs == null) {
                                            msg.quickExprs = new ArrayList<>();
                                        }
                                        msg.quickExprs.add(new MsgQuickExpr(expr, personId));
                                    }
                                }
                            }
                        }
                    } else if ("replyCount".equals(dataKey)) {
                        // optInt yields 0 when data is missing or not numeric.
                        int replyCount = extObj.optInt("data");
                        Logger.debug("yzj-im", "SOURCE of replyCount chg: msglist, rc=" + replyCount);
                        msg.replyCount = replyCount;
                    }
                }
            }
        }
        return msg;
    }
}
