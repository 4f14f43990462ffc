package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.json2.JsonUtils;
import com.galvonex.app.context.IdCheckUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecMessageItem implements Serializable {

    /**
     * A fixed id keeps serialized items readable across builds as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -8729135065071879174L;

    public static final int NOTIFY_TYPE_MENTION = 1;
    public static final int NOTIFY_TYPE_TASK = 2;
    public static final int NOTIFY_TYPE_APP = 3;

    public static final String CLIENT_IOS = "10200";
    public static final String CLIENT_ANDROID = "10201";
    public static final String CLIENT_DESKTOP = "10204";
    public static final String CLIENT_WEB = "10203";
    public static final String CLIENT_WEIXIN = "10205";//微信工作台端

    // 消息限制字数
    public static final int MSG_SINGLE_MAX_LEN = 500;
    // 未开始翻译
    public static final int NOT_TRANSLATED = 0;
    // 翻译中
    public static final int TRANSLATING = 1;
    // 翻译成功
    public static final int TRANSLATE_SUCCESS = 2;
    // 翻译失败
    public static final int TRANSLATE_FAIL = 3;
    // 翻译已撤回
    public static final int TRANSLATE_REVERTED = 4;

    /**
     * parse starts from this empty item and relies on the field defaults below for anything the
     * JSON omits.
     */
    public RecMessageItem() {
    }

    /**
     * Makes a field-by-field copy. Reference fields are shared rather than cloned, so mutating
     * mTodoStatusItem or quickExprs on the copy also changes the source.
     */
    public RecMessageItem(RecMessageItem item) {
        this.type = item.type;
        this.groupId = item.groupId;
        this.msgId = item.msgId;
        this.clientMsgId = item.clientMsgId;
        this.fromUserId = item.fromUserId;
        this.nickname = item.nickname;
        this.sendTime = item.sendTime;
        this.msgLen = item.msgLen;
        this.msgType = item.msgType;
        this.content = item.content;
        this.status = item.status;
        this.direction = item.direction;
        this.paramJson = item.paramJson;
        this.isGif = item.isGif;
        this.isVideo = item.isVideo;
        this.bgType = item.bgType;
        this.fromClientId = item.fromClientId;
        this.notifyDesc = item.notifyDesc;
        this.notifyType = item.notifyType;
        this.notifyStatus = item.notifyStatus;
        this.important = item.important;

        this.replyMsgId = item.replyMsgId;
        this.replySummary = item.replySummary;
        this.replyPersonName = item.replyPersonName;
        this.replyPersonId = item.replyPersonId;

        this.replyType = item.replyType;
        this.replyTitle = item.replyTitle;
        this.replyImgUrl = item.replyImgUrl;
        this.replyURI = item.replyURI;
        this.replyRootMsgId = item.replyRootMsgId;
        this.unReadUserCount = item.unReadUserCount;
        this.sourceMsgId = item.sourceMsgId;
        this.isImg = item.isImg;
        this.percent = item.percent;
        this.mCompressPercent = item.mCompressPercent;
        this.bCompressing = item.bCompressing;
        this.curPositionTime = item.curPositionTime;
        this.durationTime = item.durationTime;
        this.preFetchFlag = item.preFetchFlag;
        this.mTodoStatusItem = item.mTodoStatusItem;
        this.syncFlag = item.syncFlag;
        this.isMiddle = item.isMiddle;
        this.localPath = item.localPath;
        this.ftype = item.ftype;
        this.effectiveDuration = item.effectiveDuration;
        this.translationState = item.translationState;
        this.translation = item.translation;
        this.translationExtra = item.translationExtra;
        this.sendFailErrorMsg = item.sendFailErrorMsg;
        this.forceShowSendTime = item.forceShowSendTime;
        this.quickExprs = item.quickExprs;
        this.replyCount = item.replyCount;
    }

    public String type;
    public String groupId;
    public String msgId;
    public String clientMsgId;
    public String fromUserId;
    public String nickname;
    /**
     * Starts as an empty string rather than null. copy keeps the current value whenever the
     * incoming sendTime is null or empty.
     */
    public String sendTime = "";
    public int msgLen;
    public int msgType;
    public String content;

    //1 待发送（最近发送成功的时间）;
    // 2已发送，对方未读; 3对方已读; '4发送失败,重发可恢复正常;
    // 5服务器拒绝（服务器返回的reason错误，不需重发）;
    // 6已过期
    public int status;
    public int direction;    //消息方向：0：消息起源于对方，1：消息起源于自己
    public String paramJson;
    public int isGif;
    public boolean isVideo;
    public String bgType = "0";//0:无背景图，1： 背景图
    public String fromClientId;
    public String notifyDesc;
    public int notifyType;
    public int notifyStatus = 1; //0：未跟进，1：未处理，2：已忽略，3：已处理
    public boolean important = false;  //重要消息
    public String replyMsgId;  //回复消息标示Id
    public String replySummary;
    public String replyPersonName;
    public String replyPersonId;
    public int replyType;
    public String replyTitle;
    public String replyImgUrl;
    public String replyURI;
    public String replyRootMsgId;
    public int unReadUserCount = 0;  //已读用户个数
    public String sourceMsgId;
    public boolean isImg = false;

    public int percent;
    public int mCompressPercent;
    public boolean bCompressing = false;

    public long curPositionTime;
    public long durationTime;
    public int preFetchFlag;

    //是否live消息
    public boolean isMiddle;

    /**
     * Created eagerly so parse can write msgId and msgFrom into it without a null check.
     */
    public RecMessageTodoItem mTodoStatusItem = new RecMessageTodoItem();
    /**
     * 消息同步标识。0:无效。1：有效
     */
    public int syncFlag = 1;
    public String localPath;
    /**
     * 视频消息子类型 :1、代表视频通话 2、代表会议邀请卡片 3、普通视频
     */
    public int ftype;
    /**
     * 语音消息有效时长
     */
    public int effectiveDuration;

    /**
     * 翻译结果状态
     * {@link #NOT_TRANSLATED} not translated
     * {@link #TRANSLATING} translating
     * {@link #TRANSLATE_SUCCESS} success
     * {@link #TRANSLATE_FAIL} fail
     */
    public int translationState;
    /**
     * 译文
     */
    public String translation;
    /**
     * 译文相关信息 例如误差之类的
     */
    public String translationExtra;

    /**
     * 发送失败状态的错误信息
     */
    public String sendFailErrorMsg;

    /**
     * 是否强制显示发送时间
     */
    public boolean forceShowSendTime;

    /**
     * 快捷表情
     */
    public List<MsgQuickExpr> quickExprs;

    /** 回复次数 */
    public int replyCount;

    /**
     * Reads the top-level message fields first, then the optional param object. groupId, ftype and
     * the progress and translation fields are not read here and keep their defaults.
     */
    public static RecMessageItem parse(JSONObject obj) throws Exception {
        RecMessageItem item = new RecMessageItem();
        item.msgId = JsonUtils.getString(obj, "msgId");
        item.clientMsgId = JsonUtils.getString(obj, "clientMsgId");
        item.fromUserId = JsonUtils.getString(obj, "fromUserId");
        item.nickname = JsonUtils.getString(obj, "nickname");
        item.sendTime = JsonUtils.getString(obj, "sendTime");
        item.content = JsonUtils.getString(obj, "content");
        item.msgLen = JsonUtils.getInt(obj, "msgLen");
        item.msgType = JsonUtils.getInt(obj, "msgType");
        item.status = JsonUtils.getInt(obj, "status");
        item.direction = JsonUtils.getInt(obj, "direction");
        item.sourceMsgId = obj.optString("sourceMsgId");
        item.fromClientId = obj.optString("fromClientId");
        // 有来源消息id的视为服务号消息
        if (!StringUtils2.isBlank(item.sourceMsgId)) {
            item.mTodoStatusItem.msgId = item.sourceMsgId;
            item.mTodoStatusItem.msgFrom = RecMessageTodoItem.FROM_PUBACC;
        } else {
            item.mTodoStatusItem.msgId = item.msgId;
            item.mTodoStatusItem.msgFrom = RecMessageTodoItem.FROM_OTHER;
        }
        // When param is absent or JSON null, every param-derived field, including bgType, keeps
        // its default.
        if (obj.has("param") && !obj.isNull("param")) {
            JSONObject param = obj.optJSONObject("param");
            // paramJson keeps the whole param object as text so parseParam and toString can
            // re-read it later.
            item.paramJson = param.toString();
            item.notifyDesc = param.optString("notifyDesc");
            item.notifyType = param.optInt("notifyType");
            item.important = param.optBoolean("important", false);
            item.replyMsgId = param.optString("replyMsgId");
            item.replySummary = param.optString("replySummary");
            item.replyPersonName = param.optString("replyPersonName");
            item.replyPersonId = param.optString("replyPersonId");
            item.replyType = param.optInt("replyType");
            item.replyTitle = param.optString("replyTitle");
            item.replyImgUrl = param.optString("replyImgUrl");
            item.replyURI = param.optString("replyURI");
            item.replyRootMsgId = param.optString("replyRootMsgId");
            item.type = param.optString("type");
            // bgType is read from the top-level object, not from param, and falls back to "0" when
            // absent or null.
            item.bgType = obj.has("bgType") && !obj.isNull("bgType") ? obj.getString("bgType") : "0";
        }
        return item;
    }

    public boolean isSmartDoc() {
        if (msgType == 17) {
            return true;
        }

        return false;
    }

    public boolean isImg() {
        return isImg;
    }

    public void setIsImg(boolean isImg) {
        this.isImg = isImg;
    }

    public boolean isOriginalEmoji() {
        return false;
    }

    public boolean isFileMsg() {
        // Types 8 and 15 are also checked by isVideoMsg, so a single message can count as both a
        // file and a video.
        if (msgType == 4
                || msgType == 8
                || msgType == 15) {
            return true;
        }
        return false;
    }

    /**
     * 是否为语音消息
     */
    public boolean isVoiceMsg() {
        if (msgType == 3) {
            return true;
        }
        return false;
    }

    /**
     * 是否为普通视频消息
     */
    public boolean isVideoMsg() {
        boolean isVideo = false;
        if (msgType == 8 ||
                msgType == 15) {
            // parse leaves ftype at 0. For msgType 8, this stays false until parseParam has read
            // ftype 3 from paramJson, or until the field is set directly.
            if (this.ftype == 3) {
                isVideo = true;
            }
        }
        return isVideo;
    }

    public String getMsgReplyForShowing() {
        return null;
    }

    /**
     * 发送的消息。回复条的说明字段
     */
    public String getSendReplySummary() {
        return content;
    }

    /**
     * 收到的消息显示在左边
     */
    public boolean isLeftShow() {
        if (direction == 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否是回复消息
     *
     * @return
     */
    public boolean isReplyMsg() {
        // A missing replyMsgId arrives from parse as an empty string, and isEmpty treats that the
        // same as null, so the result is false in both cases.
        return !TextUtils.isEmpty(replyMsgId);
    }

    /**
     * 检测消息是否可以设置为重要
     *
     * @return
     */
    public boolean ifCanMark() {
        if (msgType == 2 || msgType == 23) {
            return true;
        }
        return false;
    }

    /**
     * 是否为收藏迁移的消息(msgtype9)
     *
     * @return
     */
    public boolean ifFavoriteMsg() {
        if (msgType != 9) {
            return false;
        }
        // type is filled from param.type in parse, so a msgType 9 message without a param object
        // is never reported as a favorite.
        if (TextUtils.equals("favorite", type)) {
            return true;
        }
        return false;
    }


    /**
     * Only msgType 8 is handled. For example, paramJson {"ftype":3} sets ftype to 3, which makes
     * isVideoMsg return true.
     */
    public void parseParam() {
        if (this.msgType == 8) {// 音视频
            if (TextUtils.isEmpty(this.paramJson)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(this.paramJson);
                // A missing key yields -1, not 0, so it never matches the ftype 3 test in
                // isVideoMsg.
                this.ftype = object.optInt("ftype", -1);
            } catch (JSONException e) {
                // Malformed paramJson leaves ftype at its previous value instead of throwing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges server-side fields into this existing item. clientMsgId, nickname, type, the reply
     * fields and all progress and translation state are left as they are.
     */
    public void copy(RecMessageItem msg) {
        msgId = msg.msgId;
        groupId = msg.groupId;
        fromUserId = msg.fromUserId;
        // Keeps the existing sendTime when the incoming value is null or empty.
        if (!StringUtils2.isNullOrEmpty(msg.sendTime))
            sendTime = msg.sendTime;
        msgLen = msg.msgLen;
        msgType = msg.msgType;
        content = msg.content;
        status = msg.status;
        direction = msg.direction;
        important = msg.important;
        syncFlag = msg.syncFlag;
        paramJson = msg.paramJson;
        // Keeps a local file path that is already known when the incoming item has none.
        if (!TextUtils.isEmpty(msg.localPath)) {
            localPath = msg.localPath;
        }
    }

    /**
     * Two items match when any server/client id pairing matches, so a locally sent message can be
     * matched with its server echo. Two null or empty msgIds do not count as equal. A non-RecMessageItem
     * argument throws ClassCastException. hashCode is not overridden to agree with this.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        RecMessageItem item = (RecMessageItem) o;
        return (!TextUtils.isEmpty(msgId) && TextUtils.equals(msgId, item.msgId))
                || TextUtils.equals(msgId, item.clientMsgId)
                || TextUtils.equals(clientMsgId, item.msgId)
                || (!TextUtils.isEmpty(clientMsgId) && TextUtils.equals(clientMsgId, item.clientMsgId));
    }


    @Override
    public String toString() {
        // Stays null unless paramJson parses, in which case the output falls back to the raw
        // paramJson string.
        String paramJsonFormat = null;
        try {
            JSONObject paramObj;
            if (!TextUtils.isEmpty(paramJson)) {
                paramObj = new JSONObject(paramJson);
                // Indents by four spaces so the nested param fields print one per line in logs.
                paramJsonFormat = paramObj.toString(4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String toString = "RecMessageItem{" +
                "type='" + type + '\'' +
                "\ngroupId='" + groupId + '\'' +
                "\nmsgId='" + msgId + '\'' +
                "\nclientMsgId='" + clientMsgId + '\'' +
                "\nfromUserId='" + fromUserId + '\'' +
                "\nnickname='" + nickname + '\'' +
                "\nsendTime='" + sendTime + '\'' +
                "\nmsgLen=" + msgLen +
                "\nmsgType=" + msgType +
                "\ncontent='" + content + '\'' +
                "\nstatus=" + status +
                "\ndirection=" + direction +
                "\nparamJson='" + (paramJsonFormat == null ? paramJson : "\n" + paramJsonFormat) + '\'' +
                "\nisGif=" + isGif +
                "\nisVideo=" + isVideo +
                "\nbgType='" + bgType + '\'' +
                "\nfromClientId='" + fromClientId + '\'' +
                "\nnotifyDesc='" + notifyDesc + '\'' +
                "\nnotifyType=" + notifyType +
                "\nnotifyStatus=" + notifyStatus +
                "\nimportant=" + important +
                "\nreplyMsgId='" + replyMsgId + '\'' +
                "\nreplyRootMsgId='" + replyRootMsgId + '\'' +
                "\nreplySummary='" + replySummary + '\'' +
                "\nreplyPersonId='" + replyPersonId + '\'' +
                "\nreplyPersonName='" + replyPersonName + '\'' +
                "\nreplyType=" + replyType +
                "\nreplyTitle='" + replyTitle + '\'' +
                "\nreplyImgUrl='" + replyImgUrl + '\'' +
                "\nreplyURI='" + replyURI + '\'' +
                "\nunReadUserCount=" + unReadUserCount +
                "\nsourceMsgId='" + sourceMsgId + '\'' +
                "\nisImg=" + isImg +
                "\npercent=" + percent +
                "\nmCompressPercent=" + mCompressPercent +
                "\nbCompressing=" + bCompressing +
                "\ncurPositionTime=" + curPositionTime +
                "\ndurationTime=" + durationTime +
                "\npreFetchFlag=" + preFetchFlag +
                "\nmTodoStatusItem=" + mTodoStatusItem +
                "\nsyncFlag=" + syncFlag +
                "\nisMiddle=" + isMiddle +
                "\nlocalPath='" + localPath + '\'' +
                "\nftype=" + ftype +
                "\neffectiveDuration=" + effectiveDuration +
                "\ntranslationState=" + translationState +
                "\ntranslation='" + translation + '\'' +
                "\ntranslationExtra='" + translationExtra + '\'' +
                "\nsendFailErrorMsg='" + sendFailErrorMsg + '\'' +
                "\nforceShowSendTime='" + forceShowSendTime + '\'' +
                "\nquickExpr='" + (quickExprs == null ? "null" : Arrays.toString(quickExprs.toArray())) + '\'' +
                "\nreplyCount='" + replyCount + '\'' +
                '}';

        return toString;
    }

    /**
     * 消息是否可以聚合
     *
     * @param session_status
     * @return true 聚合  false  堆叠
     */
    public boolean isCanMerge(int session_status) {
        // The constant is matched with contains, not equals, so any groupId that includes it
        // qualifies.
        String not_merger_groups = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586"; // 一个群，id写死
        // Three conditions must all hold: msgType is neither 1 nor 17, the sender is not an Xt id,
        // and either the group matches the constant or session_status is 1 or 2. For example,
        // msgType 2 from a non-Xt sender with session_status 1 gives true (merge), while msgType 1
        // always gives false (stack).
        return (msgType != 1 && msgType != 17)
                && (!IdCheckUtils.isXtId(fromUserId) && ((!TextUtils.isEmpty(groupId) && groupId.contains(not_merger_groups)) || session_status == 1 || session_status == 2));
    }
}
