/*
 * Holds one conversation record for the IM layer and moves it between processes as a Parcelable.
 * The Parcel constructor and writeToParcel handle the same fields in the same order, with
 * lastMessage nested as a YunMessage parcelable, so the two must always be changed together.
 * toString goes through toLoggableString, which prints ids and counts but reduces the last message
 * body to a masked form through maskContent.
 */
package com.galvonex.imsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GroupInfo implements Parcelable {

    /**
     * Android rebuilds instances through this field; createFromParcel and newArray only delegate
     * to the two helper methods beside them.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        public GroupInfo readGroupInfo(Parcel source) {
            return new GroupInfo(source);
        }
        
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return readGroupInfo(source);
        }
        
        @Override
        public GroupInfo[] newArray(int size) {
            return newGroupInfoArray(size);
        }
        
        public GroupInfo[] newGroupInfoArray(int size) {
            return new GroupInfo[size];
        }
    };
    public String groupClass;
    public int mCallStatus = 0;
    public long mCallStartTime;
    public String mCallOrganizer;
    public int manager = 0;
    public int notifyType;
    public String notifyDesc;
    public String channelId;
    public String smallDraftDescriptor;//草稿数据 小
    public String bigDraftDescriptor;//草稿数据 大
    public String bigInputDraft;//在消息输入框输入的草稿
    public String groupId;
    public String groupName;
    public String lastMsgId;
    public String lastMsgSendTime;
    public String lastMsgFromUserId;
    public String lastReadMsgId;
    public String headerUrl;
    public String groupDesc;
    public String managerIds;
    /**
     * Starts as an empty LinkedList, and the Parcel constructor fills this same list in place
     * rather than replacing it.
     */
    public List<String> paticipantIds = new LinkedList<String>();
    
    public int groupType;
    public YunMessage lastMessage;
    public HashMap<String, String> nicknames;
    public int unreadCount;
    public int status;
    public String updateFlag;
    public String params;
    public String appUpdateTime;
    public String extendUpdateTime;
    public long msgChgUpdateTime;
    public long robotUpdateTime;
    public long syncedRobotUpdateTime;
    public int fold;//是否折叠
    public String menuStr;
    public GroupInfo() {
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change of order or type on
     * one side shifts every later value. The three draft strings, lastReadMsgId,
     * lastMsgFromUserId, nicknames, params and the msgChg and robot update times are not in the
     * parcel and keep their defaults.
     */
    public GroupInfo(Parcel in) {
        this.appUpdateTime = in.readString();
        this.extendUpdateTime = in.readString();
        this.fold = in.readInt();
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.groupType = in.readInt();
        this.headerUrl = in.readString();
        this.groupDesc = in.readString();
        // The YunMessage class loader lets the nested parcelable be found; a null lastMessage that
        // was written reads back as null.
        this.lastMessage = in.readParcelable(YunMessage.class.getClassLoader());
        this.lastMsgId = in.readString();
        this.lastMsgSendTime = in.readString();
        this.managerIds = in.readString();
        if (this.paticipantIds == null) {
            this.paticipantIds = new ArrayList<>();
        }
        // readStringList needs a non-null target list and adds the parceled strings to it.
        in.readStringList(this.paticipantIds);
        this.status = in.readInt();
        this.unreadCount = in.readInt();
        this.updateFlag = in.readString();
        this.manager = in.readInt();
        this.notifyDesc = in.readString();
        this.notifyType = in.readInt();
        this.mCallStatus = in.readInt();
        this.mCallStartTime = in.readLong();
        this.mCallOrganizer = in.readString();
        //渠道id
        this.channelId = in.readString();
        //群分类
        this.groupClass = in.readString();
        this.menuStr = in.readString();
    }
    
    /**
     * Meant for logs: the participant ids are reduced to a count, with a null list counted as 0,
     * and the last message content is masked.
     */
    private String toLoggableString() {
        return "Group{" + "groupId='" + groupId + '\'' + ", unreadCount=" + unreadCount
                + ", lastMsgId='"
                + lastMsgId
                + '\''
                + ", lastMsgSendTime='"
                + lastMsgSendTime
                + '\''
                + ", lastMsg.content='"
                + (lastMessage == null ? "null" : maskContent(lastMessage.content)) + '\''
                + ", status=" + status + ", paticipantIds.size="
                + (paticipantIds == null ? 0 : paticipantIds.size()) + ", updateFlag='"
                + updateFlag + '\'' + ", lastReadMsgId='" + lastReadMsgId + '\''
                + ", msgChgUpdateTime=" + msgChgUpdateTime + ", params='" + params + '\'' + '}';
    }
    
    /**
     * 把内容变成这个格式表述: H**d (10)
     */
    private static String maskContent(String c) {
        // Null or empty content yields an empty string, which also keeps the charAt calls below
        // from failing.
        if (TextUtils.isEmpty(c)) return "";
        
        // Example: "Hello world" gives "H**d (11)", and the one-character string "A" gives "A**A
        // (1)" because its first and last char are the same.
        StringBuilder sb = new StringBuilder();
        sb.append(c.charAt(0));
        sb.append("**");
        sb.append(c.charAt(c.length() - 1));
        sb.append(" (");
        sb.append(c.length());
        sb.append(")");
        return sb.toString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        return toLoggableString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appUpdateTime);
        dest.writeString(this.extendUpdateTime);
        dest.writeInt(this.fold);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeInt(this.groupType);
        dest.writeString(this.headerUrl);
        dest.writeString(this.groupDesc);
        // writeParcelable records the class name before the data, which lets readParcelable on the
        // other side rebuild a YunMessage.
        dest.writeParcelable(this.lastMessage, flags);
        dest.writeString(this.lastMsgId);
        dest.writeString(this.lastMsgSendTime);
        dest.writeString(this.managerIds);
        dest.writeStringList(this.paticipantIds);
        dest.writeInt(this.status);
        dest.writeInt(this.unreadCount);
        dest.writeString(this.updateFlag);
        dest.writeInt(this.manager);
        dest.writeString(this.notifyDesc);
        dest.writeInt(this.notifyType);
        dest.writeInt(this.mCallStatus);
        dest.writeLong(this.mCallStartTime);
        dest.writeString(this.mCallOrganizer);
        // 渠道id
        dest.writeString(this.channelId);
        // 群分类
        dest.writeString(this.groupClass);
        dest.writeString(this.menuStr);
    }
}
