/*
 * A Group is one conversation entry (single chat, group chat, public account and other types),
 * with server fields held as public members. Most yes/no flags are packed as bits in status and
 * notifyType and read by shift-and-mask helpers. The setTop methods change bit 2 and keep
 * stickFlag in step for invented groups. Manager checks accept managerIds either as a plain id or
 * as a JSON array and keep the parsed array in managerList. Avatar URLs get the host prefixed and
 * a size suffix chosen by groupType and tag.
 */
package com.dornemex.eas.eclite.model;

import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.util.BitmapUtil2;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.common.util.DateUtils;
import com.galvonex.app.context.AppConstants;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.im.forward.ForwardTarget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group implements ForwardTarget, Serializable, Cloneable {

    public static final String RELATION_GROUP_ID = "Relation_Group";
    public static final String PERSON_ID_MSG_TODO = "XT-10001";

    private static final long serialVersionUID = 1L;

    public static final int SINGLE_GROUP = 1;
    public static final int MULTI_GROUP = 2;
    public static final int PUBLIC_GROUP = 3;
    public static final int PUBLIC_MULTI_GROUP = 4;
    public static final int FILE_GROUP = 5;
    public static final int MESSAGE_NOTICE_GROUP = 6;
    public static final int NO_INTERACTION_GROUP = 7;
    /**
     * 待办消息群
     */
    public static final int TODO_MSG_GROUP_TYPE = 8;
    // 8-首页置顶订阅号、9-登录强制订阅号
    public static final int FORCE_PUB = 9;
    public static final int RELATION_COMPANY_TYPE = 100;//关系链群为固定类型100
    public static final int RELATION_GROUP_TYPE = 101;

    /**
     * Not final, so any code may change this limit at runtime.
     */
    public static int MAX_MANAGER_COUNT = 5;
    public static final String GROUP_CLASS_SALE_KEY = "sale";
    public static final String GROUP_CLASS_DEPT = "dept";
    public static final String GROUP_CLASS_ENTIRE = "entire";
    public static final String GROUP_CLASS_LINKSPACE = "space";
    public static final String GROUP_CLASS_BUSINESS = "business";
    public static final String GROUP_CLASS_CONSUMER = "customer";
    public static final String INVENTED_GROUP_ID = "Android_PublicAccount";
    public static final String INVENTED_EXTERNAL_GROUP_ID = "Android_ExternalGroups";
    public static final String INVENTED_DO_NOT_DISTURB_GROUP_ID = "Android_DoNotDisturb";
    public static final int STICK_LEVEL_FIRST = 10;//待办
    public static final int STICK_LEVEL_SECOND = 5;//虚拟群
    public static final int STICK_LEVEL_FINALLY = 1;//正常消息

    public String photoId;
    public String photoUrl;
    public String groupId;
    public String publicId;
    public String groupName;
    public int groupType; //	1-单聊消息，2-群聊消息，3-、4-公共号、应用号
    public int unreadCount; // 未读消息数
    public String lastMsgId;
    public String lastReadMsgId;
    public String lastMsgContent;
    public String headerUrl;
    public String notifyDesc;
    public int notifyType;
    /**
     * Only setStickFlag writes this, and only for invented groups, where it becomes
     * STICK_LEVEL_SECOND or 0.
     */
    public int stickFlag = 0;
    public String lastMsgSendTime;
    public String tag;
    public String subTag;
    public int fold = 0; //默认0、正常展示   1：折叠此人的消息
    public int manager = 0;
    public String menuStr;
    /**
     * The default 3 sets bits 0 and 1, so a new Group reports isEnable and isEnablePush as true
     * and every other status flag as false.
     */
    public int status = 3;
    public List<XtMenu> menu = new ArrayList<>();
    public List<PersonDetail> paticipant = new LinkedList<>();
    public List<String> paticipantIds = new LinkedList<>();
    /**
     * Transient, so it is null after Java deserialization, while clone shares the same reference.
     */
    public transient RecMessageItem lastMsg;
    public String lastMsgUserName;
    public int inputType = 0;
    public int delFlag = 0; // 0:正常 1:已删除
    public String groupClass; //群的类型
    public String appUpdateTime;
    public String extendUpdateTime;
    public int lastMsgType;
    public boolean isFake;
    public String updateFlag;
    public int mCallStatus = 0;
    public long mCallStartTime = 0;
    public String mCallOrganizer;
    public String channelId;
    public String managerIds;
    /**
     * isManager builds this from managerIds only while it is null. After managerIds changes, set
     * this to null so the next check parses again.
     */
    public ArrayList<String> managerList;
    public int lastUnReadCount = 0;
    public String classifyId; //群分类id
    public int preFetchStatus = 0;
    public String personName;
    public String participantsMD5; //群成员md5值
    public String params; //群额外信息
    public long robotUpdateTime;
    public String bigInputDraft;  //当前群最后的草稿内容
    public String smallDraftDescriptor;
    public String bigDraftDescriptor;
    public String lastDraftTime; //最近草稿更新时间
    public String draftMsg;
    public long msgChgUpdateTime;
    public HashMap<String, String> nicknames;

    public GroupParam param;
    public long syncedRobotUpdateTime;

    public String lastMsgFromUserId; //群最后一条消息发送者

    /**
     * Returns null for an empty input. A string without "[" becomes a one-element list kept as is,
     * quotes included. Otherwise each JSON array entry is turned into a string, so ["a",7] gives
     * [a, 7], and malformed JSON gives an empty list.
     */
    public ArrayList<String> getGroupManagerIds(String strGroupManagerInfo) {
        ArrayList<String> arrManagerIds = null;
        if (!StringUtils2.isEmpty(strGroupManagerInfo)) {
            arrManagerIds = new ArrayList<String>();
            if (strGroupManagerInfo.indexOf("[") < 0) {
                arrManagerIds.add(strGroupManagerInfo);
            } else {
                try {
                    JSONArray jsonArr = new JSONArray(strGroupManagerInfo);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        arrManagerIds.add(jsonArr.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arrManagerIds;
    }

    /**
     * Shallow copy: lists, maps, param and lastMsg are shared with the original. Group is
     * Cloneable, so super.clone does not throw and the result is not null.
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }

    /**
     * A headerUrl not starting with "http" (https included) is treated as relative and gets the
     * app host in front before the size rules apply.
     */
    public String getAdjustedAvatarUrl() {
        String url = headerUrl;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = AppContextHolder.getHost() + url;
        }
        return getAdjustedAvatarUrl(url, groupType, tag);
    }

    /**
     * Multi groups get "/2" appended unless the URL is a custom avatar, so ".../p/abc" becomes
     * ".../p/abc/2". Relation groups with tag "1" and single chats get appendSpec180. A relation
     * group with tag "2" follows the multi rule, and any other tag or type is returned unchanged.
     * An empty URL gives null.
     */
    public static String getAdjustedAvatarUrl(String url, int groupType, String tag) {
        if (TextUtils.isEmpty(url))
            return null;
        switch (groupType) {
            case MULTI_GROUP:
                if (isCustomAvatar(url)) {
                    return url;
                }
                return url + "/2";
            case RELATION_GROUP_TYPE:
                if ("1".equals(tag)) {
                    url = BitmapUtil2.appendSpec180(url);
                } else if ("2".equals(tag)) {
                    if (isCustomAvatar(url)) {
                        return url;
                    }
                    url = url + "/2";
                }
                return url;
            case SINGLE_GROUP:
                url = BitmapUtil2.appendSpec180(url);
                break;
            default:
                break;
        }

        return url;
    }

    /**
     * True when status bit 4 (16) is set or the id ends with the external suffix. For example,
     * status 19 (16+2+1) counts as external whatever the id is.
     */
    public boolean isExtGroup() {
        return ((status >> 4) & 1) == 1 || (!TextUtils.isEmpty(groupId) && groupId.endsWith(AppConstants.extSuffix));
    }

    // 群类型是否为空
    public boolean isGroupClassEmpty() {
        if (TextUtils.isEmpty(groupClass)) {
            return true;
        } else {
            return false;
        }
    }

    // 是否是群主/管理员
    public boolean isGroupManagerIsMe() {
        // External groups list members by their external id, so the check uses Me's ext id there
        // and the normal id elsewhere.
        if (!StringUtils2.isEmpty(managerIds)) {
            if (isExtGroup()) {
                if (isManager(Me.get().getExtId())) {
                    return true;
                }
            } else {
                if (isManager(Me.get().id)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 是否是群主/管理员
    public boolean isManager(String personId) {
        if (StringUtils2.isEmpty(personId) || StringUtils2.isEmpty(managerIds)) {
            return false;
        }
        if (managerIds.indexOf("[") < 0) {
            // GroupDeserializer keeps a plain id in its JSON form, with the quotes.
            boolean isResult = managerIds.equals(personId) || managerIds.equals("\"" + personId + "\"");
            return isResult;
        } else {
            // If the JSON is malformed, the constructor throws before managerList is assigned. The
            // field stays null, this call returns false, and the next call tries again.
            if (managerList == null) {
                try {
                    JSONArray jsonArr = new JSONArray(managerIds);
                    managerList = new ArrayList<String>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        managerList.add(jsonArr.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (managerList != null) {
                return managerList.contains(personId);
            }

        }
        return false;
    }

    //能否修改群名称
    public boolean isCanEditGroupName() {
        // Only multi groups can be renamed. When bit 9 is set, renaming is limited to managers and
        // external groups check against the ext id.
        if (groupType == MULTI_GROUP) {
            if (isOnlyManagerCanEditGroupName()) {
                return isGroupManagerIsMe();
            }
            return true;
        }
        return false;
    }

    /**
     * Status bit 8 (256) set means external members may not be added.
     */
    public boolean isCanAddExt() {
        return !(((status >> 8) & 1) == 1);
    }

    //	只有管理员可以@所有人
    public boolean isOnlyManagerCanAtAll() {
        // Unlike the other flags, a clear bit 11 (2048) means only managers can mention everyone.
        // With status 2048 set this returns false.
        return ((status >> 11) & 1) == 0;
    }

    //	只有管理员可以修改群名
    public boolean isOnlyManagerCanEditGroupName() {
        return ((status >> 9) & 1) == 1;
    }

    /**
     * Bit 6 (64); the misspelled method below reads the same bit and gives the same answer.
     */
    public boolean isOnlyManagerCanAddMember() {
        return ((status >> 6) & 1) == 1;
    }

    public boolean isOnylManagerCanAddMember() {
        return ((status >> 6) & 1) == 1;
    }

    public boolean isInventGroup() {
        return INVENTED_GROUP_ID.equals(groupId) ||
                INVENTED_DO_NOT_DISTURB_GROUP_ID.equals(groupId) ||
                INVENTED_EXTERNAL_GROUP_ID.equals(groupId);
    }

    public boolean isBusinessGroup() {
        return false;
    }

    public boolean isRelationGroup() {
        return this.groupType == RELATION_COMPANY_TYPE;
    }

    public boolean isRobotPublicGroup() {
        return groupId != null && groupType == PUBLIC_GROUP && groupId.contains("BOT-");
    }

    /**
     * Returns a two-element array. Both elements stay null when params is null or not valid JSON.
     * Otherwise [0] is the quick-reply message id (empty string if absent) and [1] is its send
     * time in milliseconds (0 if absent), formatted by DateUtils.
     */
    public String[] getParamFields() {
        String[] vals = new String[2];
        JSONObject extJson = null;
        try {
            if (params != null) {
                extJson = new JSONObject(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (extJson != null) {
            vals[0] = extJson.optString("lastQuickReplyMsgId");
            vals[1] = DateUtils.formatShanghaiMillis(extJson.optLong("lastQuickReplyMsgSendTime"));
        }

        return vals;

    }

    public boolean isEnable() {
        // Bit 0 is the enabled flag; a disabled group also disables the chat bottom bar below.
        return ((status) & 1) == 1;
    }

    public boolean isHasAnnouncement() {
        // notifyType uses bit 0 for mentions, bit 1 (2) for announcements and bit 3 (8) for quick
        // replies. For example, notifyType 10 has an announcement and quick reply but no mention.
        return ((notifyType >> 1) & 1) == 1;
    }

    /**
     * 判断群开启了快速回复服务
     */
    public boolean hasQuickExprReply() {
        return ((notifyType >> 3) & 1) == 1;
    }

    public boolean isExitGroupNotice() {
        return ((status >> 10) & 1) == 1;
    }

    public boolean isUnableChatBottom() {
        if (!isEnable() || groupType == TODO_MSG_GROUP_TYPE
                || groupType == FILE_GROUP
                || groupType == NO_INTERACTION_GROUP) {
            return true;
        }
        return false;
    }

    public boolean isTop() {
        return ((status >> 2) & 1) == 1;
    }

    /**
     * Toggles bit 2 by adding or subtracting 4, which leaves the other bits alone, so status 3
     * becomes 7 and then 3 again.
     */
    public void setTop() {
        if (((status >> 2) & 1) == 1) {
            status = status - 4;
            setStickFlag(false);
        } else {
            status = status + 4;
            setStickFlag(true);
        }
    }

    /**
     * Changes status only when bit 2 differs from the request, so calling setTop(true) twice does
     * not add 4 twice and carry into bit 3.
     */
    public void setTop(boolean isTop) {
        if (isTop) {
            if (((status >> 2) & 1) == 0) {
                status = status + 4;
                setStickFlag(true);
            }
        }
        if (!isTop) {
            if (((status >> 2) & 1) == 1) {
                status = status - 4;
                setStickFlag(false);
            }
        }

    }

    public boolean isCollected() {
        return ((status >> 3) & 1) == 1;
    }

    public boolean isEnablePush() {
        return ((status >> 1) & 1) == 1;
    }

    public boolean isFold() {
        return fold == 1;
    }

    public boolean isGroupBanned() {
        return ((status >> 7) & 1) == 1;
    }

    public boolean isHasMention() {
        return (notifyType & 1) == 1;
    }

    /**
     * 新人入群后 是否可查看历史消息
     */
    public boolean isNewMemberCanViewHistory() {
        return ((status >> 13) & 1) == 1;
    }

    /**
     * 群新成员加群审批
     *
     * @return true 新人需要群管理员审批 false 新人加群后可以自动成为群成员
     */
    public boolean isAddMemberNeedsManagerApprove() {
        return ((status >> 12) & 1) == 1;
    }

    /**
     * Groups that are not invented keep their stickFlag unchanged.
     */
    private void setStickFlag(boolean isTop) {
        if (isInventGroup()) {
            stickFlag = isTop ? Group.STICK_LEVEL_SECOND : 0;
        }
    }

    public boolean isStickFirst() {
        if (groupId == null) return false;
        return groupType == Group.TODO_MSG_GROUP_TYPE;
    }

    public boolean isStickSecond() {
        return isInventGroup();
    }

    public boolean isStickFinally() {
        return false;
    }

    public boolean isNetworkGroup() {
        return TextUtils.equals(GROUP_CLASS_ENTIRE, groupClass);
    }

    // 是否为普通的单聊+群聊
    public boolean isChatNormal() {
        return groupType == Group.SINGLE_GROUP || groupType == Group.MULTI_GROUP;
    }

    public boolean isSafeMode() {
        return true;
    }

    public boolean isSingleChat() {
        return groupType == 1;
    }

    // 是否为部门群
    public boolean isDepartGroup() {
        return TextUtils.equals(GROUP_CLASS_DEPT, groupClass);
    }

    public boolean isLinkSpaceGroup() {
        return TextUtils.equals(GROUP_CLASS_LINKSPACE, groupClass);
    }

    public boolean isSaleGroup() {
        return GROUP_CLASS_SALE_KEY.equalsIgnoreCase(groupClass);
    }

    public boolean isPublicAccount() {
        return isPublicAccount(this.groupType);
    }

    public static boolean isPublicAccount(int groupType) {
        return groupType >= 3 && groupType <= 8;
    }

    public static boolean isHasAnnouncement(int notifyType) {
        return ((notifyType >> 1) & 1) == 1;
    }

    @Override
    public String getPhotoUrl() {
        return headerUrl;
    }

    @Override
    public String getTargetId() {
        return groupId;
    }

    @Override
    public boolean isFake() {
        return false;
    }

    /**
     * A multi-line dump for logging. It leaves out paticipant, lastMsg, nicknames and param.
     */
    public String toString2() {
        return "Group{" +
                "\nphotoId='" + photoId + '\'' +
                ", \nphotoUrl='" + photoUrl + '\'' +
                ", \ngroupId='" + groupId + '\'' +
                ", \npublicId='" + publicId + '\'' +
                ", \ngroupName='" + groupName + '\'' +
                ", \ngroupType=" + groupType +
                ", \nunreadCount=" + unreadCount +
                ", \nlastMsgId='" + lastMsgId + '\'' +
                ", \nlastMsgContent='" + lastMsgContent + '\'' +
                ", \nheaderUrl='" + headerUrl + '\'' +
                ", \nnotifyDesc='" + notifyDesc + '\'' +
                ", \nnotifyType=" + notifyType +
                ", \nstickFlag=" + stickFlag +
                ", \nlastMsgSendTime='" + lastMsgSendTime + '\'' +
                ", \ntag='" + tag + '\'' +
                ", \nsubTag='" + subTag + '\'' +
                ", \nfold=" + fold +
                ", \nmanager=" + manager +
                ", \nmenuStr='" + menuStr + '\'' +
                ", \nstatus=" + status +
                ", \nmenu=" + menu +
                ", \npaticipantIds=" + paticipantIds +
                ", \nlastMsgUserName='" + lastMsgUserName + '\'' +
                ", \ninputType=" + inputType +
                ", \ndelFlag=" + delFlag +
                ", \ngroupClass='" + groupClass + '\'' +
                ", \nappUpdateTime='" + appUpdateTime + '\'' +
                ", \nextendUpdateTime='" + extendUpdateTime + '\'' +
                ", \nlastMsgType=" + lastMsgType +
                ", \nisFake=" + isFake +
                ", \nupdateFlag='" + updateFlag + '\'' +
                ", \nmCallStatus=" + mCallStatus +
                ", \nmCallStartTime=" + mCallStartTime +
                ", \nmCallOrganizer='" + mCallOrganizer + '\'' +
                ", \nchannelId='" + channelId + '\'' +
                ", \nmanagerIds='" + managerIds + '\'' +
                ", \nmanagerList=" + managerList +
                ", \nlastUnReadCount=" + lastUnReadCount +
                ", \nclassifyId='" + classifyId + '\'' +
                ", \npreFetchStatus=" + preFetchStatus +
                ", \npersonName='" + personName + '\'' +
                ", \nparticipantsMD5='" + participantsMD5 + '\'' +
                ", \nparams='" + params + '\'' +
                ", \nrobotUpdateTime=" + robotUpdateTime +
                ", \nsyncedRobotUpdateTime=" + syncedRobotUpdateTime +
                ", \nlastMsgFromUserId='" + lastMsgFromUserId + '\'' +
                ", \nbigInputDraft='" + bigInputDraft + '\'' +
                ", \nsmallDraftDescriptor='" + smallDraftDescriptor + '\'' +
                ", \nbigDraftDescriptor='" + bigDraftDescriptor + '\'' +
                ", \nlastReadMsgId='" + lastReadMsgId + '\'' +
                ", \nlastDraftTime='" + lastDraftTime + '\'' +
                ", \ndraftMsg='" + draftMsg + '\'' +
                ", \nmsgChgUpdateTime='" + msgChgUpdateTime + '\'' +
                "\n}";
    }

    /**
     * Both ends must match, so "XT-10000" alone qualifies, and an id that only starts with "XT-"
     * does not.
     */
    public static boolean isFromCLoundGroup(String groupId) {
        if (StringUtils2.isEmpty(groupId)) {
            return false;
        }
        return groupId.startsWith("XT-") && groupId.endsWith("XT-10000");
    }

    /**
     * Serializable so that the param field does not stop a Group from being serialized.
     */
    public static class GroupParam implements Serializable{
        public String spaceId;
        public String groupClass;
    }

    /**
     * True only when the query parameter is_custom_avatar equals "1", as in
     * ".../a.png?is_custom_avatar=1". A URI that is not hierarchical, such as "mailto:x", makes
     * getQueryParameter throw. The exception is caught, so such URLs count as not custom.
     */
    public static boolean isCustomAvatar(String url){
        boolean custom=false;
        if(url!=null){
            Uri uri;
            uri=Uri.parse(url);
            String v=null;
            try{
                v=uri.getQueryParameter("is_custom_avatar");
            }catch (Exception e){
                e.printStackTrace();
            }
            custom="1".equals(v);
        }
        return custom;
    }
}
