/*
 * Static helpers that decide which actions a chat message allows and convert raw messages into
 * typed entities. Most checks read the item's msgType, status and ftype. Some wrap the item in a
 * FileMsgEntity, VoiceMsgEntity, ImageMsgEntity or AppShareMsgEntity to read parsed fields such as
 * emojiType, ext, isEncrypted or recognizedText. Others depend on outside state: user and team
 * preferences, the person and group-robot caches, and the server clock from NetworkConfig.
 * transMsg calls parseParam on a RecMessageItem, then maps its msgType, and for files its ftype,
 * to an entity subclass. The class itself keeps no state.
 */
package com.dornemex.eas.eclite.model.helper;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.im.chat.entity.AdaptiveCardMsgEntity;
import com.galvonex.im.chat.entity.AppShareMsgEntity;
import com.galvonex.im.chat.entity.CharExprMsgEntity;
import com.galvonex.im.chat.entity.EventMsgEntity;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.im.chat.entity.ImageTextMsgEntity;
import com.galvonex.im.chat.entity.JrmfRpMsgEntity;
import com.galvonex.im.chat.entity.MergeMsgEntitiy;
import com.galvonex.im.chat.entity.MiniProgramMsgEntity;
import com.galvonex.im.chat.entity.MultiImageTextMsgEntitiy;
import com.galvonex.im.chat.entity.RedPacketMsgEntity;
import com.galvonex.im.chat.entity.SmartDocumentEntity;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.entity.TextLinkMsgEntity;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.im.chat.entity.TracelessMsgEntity;
import com.galvonex.im.chat.entity.UnKnowMsgEntitiy;
import com.galvonex.im.chat.entity.VideoMsgEntity;
import com.galvonex.im.chat.entity.YZJCallMsgEntity;
import com.galvonex.im.chat.entity.appShareMsg.BusinessCardMsgEntity;
import com.galvonex.im.chat.entity.replyMsg.ReplyImageMsgEntity;
import com.galvonex.im.chat.entity.replyMsg.ReplyLinkMsgEntity;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.utils.ExprUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageUtils {
    /**
     * 用于显示会话列表的内容
     * @param item
     * @return
     */
    public static String getMsgContentForShowing(RecMessageItem item){
        // Reply messages are shown as the ext_466 string resource, then the replied person's name,
        // " : " and the content. For example, name "A" and content "ok" give the resource text
        // followed by "A : ok". All other messages return their content unchanged.
        if(item.isReplyMsg()){
            StringBuilder replyMsgContent = new StringBuilder();
            // A missing reply name is written back into the item as "**". The item is changed, so
            // later reads of replyPersonName also see "**".
            if(item.replyPersonName == null){
                item.replyPersonName = "**";
            }
            if(item.replyPersonName != null){
                replyMsgContent.append(ResourceUtils.getString(R.string.ext_466));
                replyMsgContent.append(item.replyPersonName);
                replyMsgContent.append(" : ");
            }
            replyMsgContent.append(item.content);
            return replyMsgContent.toString();
        }
        return item.content;

    }

    /**
     * 是否支持标记
     *
     * @param item
     * @return
     */
    public static boolean ifCanMark(RecMessageItem item) {
        int msgType = item.msgType;
        // Only types 2, 23, 7 and 8 can be marked. Every other type is rejected before any entity
        // is built.
        if (msgType != 2 && msgType != 23 && msgType != 7 && msgType != 8) {
            return false;
        }
        if (msgType == 8) {
            // For type 8, an original-style emoji or a file with ftype 3 cannot be marked.
            FileMsgEntity fileEntity = new FileMsgEntity(item);
            if (TextUtils.equals("original", fileEntity.emojiType)) {
                return false;
            }
            if (fileEntity.ftype == 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否支持收藏
     *
     * @param item
     * @return
     */
    public static boolean isCanCollection(RecMessageItem item) {
        // Bot senders are rejected first, so no message type from a bot is collectable.
        if(IdCheckUtils.isBotId(item.fromUserId)){
            return false;
        }
        int msgType = item.msgType;
        // Status 5 blocks collection for every message type.
        if (item.status == 5) {
            return false;
        }
        if (msgType == 5 || msgType == 6 || msgType == 15 || msgType == 9 || msgType == 0) {
            return false;

        } else if (msgType == 8) {
            // 原表情不让收藏
            if (MessageUtils.isOriginalEmoji(item)) {
                return false;
            }
            FileMsgEntity fileEntity = new FileMsgEntity(item);
            // ftype 2 and 4 are excluded as well. Any other type 8 file falls through to true.
            if (fileEntity.ftype == 2 || fileEntity.ftype == 4) {
                return false;
            }
        } else if (msgType == 16) {
            //合并消息 可以收藏
            return true;
        } else if (msgType != 2) {
            return false;
        }
        return true;
    }



    /**
     * 是否是原表情
     *
     * @param item
     * @return
     */
    public static boolean isEmojiOriginal(RecMessageItem item) {
        // Narrower than isOriginalEmoji: this checks only emojiType "original" on type 8 and
        // ignores gif extensions and ftype.
        if (item.msgType == 8) {
            FileMsgEntity fileEntity = new FileMsgEntity(item);
            return TextUtils.equals("original", fileEntity.emojiType);
        }
        return false;
    }

    /**
     * 是否支持云文件转移
     *
     * @param item
     * @return
     */
    public static boolean isCanMoveFile(RecMessageItem item) {
        if (item.msgType == 8 || item.msgType == 15) {
            FileMsgEntity fileEntity = new FileMsgEntity(item);
            // The ftype check reads the item itself, while the extension comes from the parsed
            // FileMsgEntity. A type 8 or 15 item with ftype 0 and a non-image ext is movable; an
            // image ext returns false.
            if (item.ftype == 0) {
                if (!ImageUitls.isImageFileName(fileEntity.ext)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 判断撤回的消息是否支持重新编辑
     *
     * @param item
     * @return
     */
    public static boolean isMsgCanReEdit(RecMessageItem item) {
        int originMsgType = -1;
        String originContent = null;
        try {
            // paramJson must hold an originContent string. getString throws when it is absent, the
            // exception is caught, and originContent stays null, so the empty check below returns
            // false.
            JSONObject jsonObject = new JSONObject(item.paramJson);
            originMsgType = jsonObject.optInt("originMsgType");
            originContent = jsonObject.getString("originContent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (StringUtils2.isEmpty(originContent)) {
            return false;
        }
        // Content with an image placeholder marker can be re-edited only when the original message
        // was type 2.
        if ((originContent.contains("[\u56fe\u7247]") || originContent.contains("[image]")) && originMsgType != 2) {
            //含[图片]的内容不可重新编辑
            return false;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // sendTime is read as "yyyy-MM-dd HH:mm:ss" in GMT+8 and compared with server time,
            // not device time. A sendTime that fails to parse returns false.
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long pastTime = df.parse(item.sendTime).getTime();
            long timeNow = NetworkConfig.getInstance().getServerTime();
            long space = Math.abs(timeNow - pastTime);
            // Math.abs counts times before and after sendTime alike. The limit is
            // AppConfig.getReEditTimeLimit() minutes converted to milliseconds.
            if (space <= AppConfig.getReEditTimeLimit() * 60 * 1000) {
                return true;
            }
        } catch (ParseException e) {
        }
        return false;
    }

    /**
     * 消息是否允许撤回：发送时间距服务器时间不超过 timeLimit 分钟
     *
     * @param item
     * @return
     */
    public static boolean ifMsgCanWithdraw(RecMessageItem item, int timeLimit) {
        // Type 1 messages can never be withdrawn, whatever their age.
        if (item.msgType == 1) {
            return false;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            long pastTime = df.parse(item.sendTime).getTime();
            long timeNow = NetworkConfig.getInstance().getServerTime();
            long space = Math.abs(timeNow - pastTime);
            // The long literal keeps the product in long arithmetic. Example: timeLimit 2 gives
            // 120000 ms, so a message sent at 10:00:00 GMT+8 with server time 10:01:30 (space
            // 90000) can still be withdrawn.
            if (space <= timeLimit * 60 * 1000L) {
                return true;
            }
        } catch (ParseException e) {
        }
        return false;
    }

    public static boolean ifWithdrawMsg(RecMessageItem item) {
        // A withdrawn message is an event message (type 9) whose type field equals "withdrawMsg".
        return item.msgType == 9 && TextUtils.equals("withdrawMsg", item.type);
    }

    public static boolean isOriginalEmoji(RecMessageItem item) {
        if (item.msgType == 8) {
            FileMsgEntity fileMsgEntity = new FileMsgEntity(item);
            // Any one of three conditions makes a type 8 file an original emoji: a "gif" extension
            // in any case, ftype 2, or emojiType "original".
            return ("gif".equalsIgnoreCase(fileMsgEntity.ext) || 2 == fileMsgEntity.ftype || TextUtils.equals("original", fileMsgEntity.emojiType));
        }
        return false;
    }

    public static boolean ifCanRelay(RecMessageItem item) {
        // Type 16 returns true before the status checks, so merged messages are relayable even
        // with status 3 or 5. Types 1 and 13 are always refused.
        switch (item.msgType) {
            case 16://合并转发 中的 合并转发
                return true;
            case 1:
                return false;
            case 13:
                return false;
        }
        // Status 3 or 5, or voice, image and text-link types (3, 4, 5), cannot be relayed.
        if (item.status == 3 || item.status == 5
                || item.msgType == 3 || item.msgType == 4
                || item.msgType == 5) {
            return false;
        }
        if (item.msgType == 10) {// 原表情不支持转发
            // Type 10 is parsed as an image to read its emojiType. Type 15 is parsed as a file to
            // read isEncrypted.
            ImageMsgEntity imageMsgEntity = new ImageMsgEntity(item);
            if (TextUtils.equals(imageMsgEntity.emojiType, "original")) {
                return false;
            }
        } else if (item.msgType == 15) {// 加密文件不支持转发
            FileMsgEntity fileMsgEntity = new FileMsgEntity(item);
            if (fileMsgEntity.isEncrypted) {
                return false;
            }
        }
        return true;
    }

    public static boolean ifCanRelayOrShare(PersonDetail pDetail, String url) {
        // With no person detail there is nothing to restrict, so relay and share are allowed.
        if (pDetail == null) {
            return true;
        }
        if (pDetail.isPublicAccount()) {
            // Public accounts decide with an empty URL. Other accounts pass the URL only when it
            // is non-empty; an empty URL is always allowed.
            return pDetail.isCanShare("");
        } else {
            if (TextUtils.isEmpty(url)) {
                return true;
            } else {
                return pDetail.isCanShare(url);
            }
        }
    }

    public static boolean ifCanRelayOrShare(PersonDetail pDetail, RecMessageItem recMsgItem) {
        if (pDetail == null) {
            return true;
        }
        if (pDetail.isPublicAccount()) {
            return pDetail.isCanShare("");
        } else {
            String url = null;
            // Only app-share messages (type 7) supply a webpage URL. For any other type url stays
            // null, so a non-public sender always allows relay.
            if (recMsgItem.msgType == 7) {
                url = new AppShareMsgEntity(recMsgItem).webpageUrl;
            }
            return ifCanRelayOrShare(pDetail, url);
        }
    }

    /**
     * 个人空间不支持分享
     *
     * @return
     */
    public static boolean ifCanShare(RecMessageItem item) {
        // The personal-space preference blocks sharing before any message check.
        if (UserPrefs.isPersonalSpace()) {
            return false;
        }
        // Only types 10, 2 and 6 can be shared.
        if (item.msgType != 10 && item.msgType != 2
                && item.msgType != 6) {
            return false;
        }
        // The extra emoji and ftype checks run only when the item is itself a FileMsgEntity
        // instance. They reject an original emoji and ftype 3.
        if (item instanceof FileMsgEntity) {
            FileMsgEntity fme = new FileMsgEntity(item);
            if (TextUtils.equals(fme.emojiType, "original")) {
                return false;
            }
            if (fme.ftype == 3) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSupportQuickExpr(RecMessageItem item, int chatType) {
        // Quick expressions are offered only for chat types 1 and 2. Messages with status 3 or 5
        // are excluded.
        if (chatType != 1 && chatType != 2) {
            return false;
        }
        if (item.status == 3 || item.status == 5) {
            return false;
        }

        switch (item.msgType) {
            case 2:
            case 8:
            case 17:
            case 3:
            case 7:
            case 22:
            case 23:
            case 16:
                return true;
        }
        return false;
    }


    /**
     * 是否是语音消息转文字 且打开可转文字开关
     *
     * @param item
     * @return
     */
    public static boolean isVoiceCanCopy(RecMessageItem item) {
        if (item.msgType != 3) {
            return false;
        }
        VoiceMsgEntity voiceMsgEntity = new VoiceMsgEntity(item);
        // Copying a voice message needs both the team voice-transfer switch and a non-empty
        // recognized text.
        return TeamPrefs.isVoiceTransferEnabled() && !TextUtils.isEmpty(voiceMsgEntity.recognizedText);
    }

    public static boolean isShowVoiceTrans(RecMessageItem item){
        if(item.msgType != 3){
            return false;
        }
        VoiceMsgEntity voiceMsgEntity = new VoiceMsgEntity(item);
        boolean isShowVoiceTrans = true;
        // For voice messages this is the opposite of isVoiceCanCopy: the transcribe option shows
        // unless recognized text already exists and transfer is on. Non-voice messages return
        // false from both.
        if (!TextUtils.isEmpty(voiceMsgEntity.recognizedText) && TeamPrefs.isVoiceTransferEnabled()) {
            isShowVoiceTrans = false;
        }
        return isShowVoiceTrans;
    }

    /**
     * 是否显示转为工作计划
     */
    public static boolean isShowWorkPlan(RecMessageItem item) {
        // A copyable voice message qualifies first. After that, text (2) and app share (7)
        // qualify, and type 8 files qualify with ftype 0, -1 or 1.
        if (isVoiceCanCopy(item)) {
            return true;
        }
        return item.msgType == 2 || item.msgType == 7
                || (item.msgType == 8
                && (item.ftype == 0 || item.ftype == -1 || item.ftype == 1));
    }


    private static boolean isShowReply(Group group, RecMessageItem item) {
        // In a banned group only a member for whom isGroupManagerIsMe is true sees reply.
        if (group != null && group.isGroupBanned() && !group.isGroupManagerIsMe()) {
            return false;
        }

        // For another user whose id ends with AppConfig.USER_ID_SUFFIX, reply is hidden until the
        // person cache holds a detail with a name. This also covers a cache miss.
        if (null != item && !TextUtils.isEmpty(item.fromUserId) && item.fromUserId.endsWith(AppConfig.USER_ID_SUFFIX)
                && !Me.get().isCurrentMe(item.fromUserId)) {
            PersonDetail personDetail = Cache.getPersonDetail(item.fromUserId);
            if (personDetail == null || TextUtils.isEmpty(personDetail.name)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 消息回复，需根据消息类型支持
     *
     * @param item
     * @return
     */
    public static boolean isSupportReply(Activity activity, Group group,
                                         RecMessageItem item) {
        // Reply works only inside a ChatActivity whose chat is in its normal state. After that,
        // both the type rule and the group/sender rule must pass.
        if (!(activity instanceof ChatActivity)) {
            return false;
        }
        ChatActivity chatActivity = (ChatActivity) activity;
        if (!chatActivity.isChatNormal()) {
            return false;
        }
        if (isSupportReply(item) && isShowReply(group, item)) {
            return true;
        }
        return false;
    }

    private static boolean isSupportReply(RecMessageItem item) {
        // Bot messages of every type depend only on the robot's config in GroupRobotCache for this
        // group. A missing record means no reply; otherwise the robot must be undeleted (softDel
        // 0) and have reply set to 1.
        if(IdCheckUtils.isBotId(item.fromUserId)){
            RobotCtoModel robotCtoModel = GroupRobotCache.queryRobot(item.groupId, item.fromUserId);
            if(robotCtoModel == null){
                return false;
            }
            return robotCtoModel.softDel == 0 && robotCtoModel.reply == 1;
        }
        if (item.msgType == 2) {
            return true;
        }
        // Voice messages need the team transfer switch and recognized text. Without them they fall
        // through and return false.
        if (item.msgType == 3 && TeamPrefs.isVoiceTransferEnabled()) {
            VoiceMsgEntity voiceMsgEntity = new VoiceMsgEntity(item);
            if (!TextUtils.isEmpty(voiceMsgEntity.recognizedText)) {
                return true;
            }
        }
        if (item.msgType == 8 || item.msgType == 15) {
            FileMsgEntity fileMsgEntity = new FileMsgEntity(item);
            // Original emojis are checked before the ftype test, so a gif with ftype 1 is still
            // refused. Images found by extension are accepted unless ftype is 2.
            if (isOriginalEmoji(item)) {//原表情无法“回复”
                return false;
            } else if (item.ftype == 1 || item.ftype == 0 || item.ftype == -1 || (ImageUitls.isImageFileName(fileMsgEntity.ext) && item.ftype != 2)) {
                return true;
            }
        }
        // Types 7, 17, 22, 16 and 23 always support reply. Every type not listed in this method
        // returns false.
        if (item.msgType == 7) {
            return true;
        }
        if (item.msgType == 17) {
            return true;
        }
        if (item.msgType == 22) {
            return true;
        }
        if (item.msgType == 16) {
            return true;
        } else if (item.msgType == 23) {
            return true;
        }
        return false;
    }

    /**
     * 多选模式下是否显示勾选框
     * @param item
     * @return
     */
    public static boolean showCheckboxInMultiSelMode(RecMessageItem item){
        // The robot check here is applied to fromUserId; types 0 and 9 are
        // always excluded.
        return IdCheckUtils.isValidChatType(item.msgType) && !IdCheckUtils.isBotId(item.fromUserId)
                && item.msgType != 0 && item.msgType != 9
                && ifCanRelay(item);
    }

    /**
     * 转换一下Entity
     * @param msg
     * @return
     */
    public static RecMessageItem transMsg(RecMessageItem msg) {
        // A null input yields null instead of an entity.
        if (null == msg) {
            return null;
        }
        // parseParam runs before any entity is built, and isMiddle is reset. Only system,
        // text-link, image-text and event entities set it back to true below.
        msg.parseParam();
        msg.isMiddle = false;
        switch (msg.msgType) {
            case 0: {
                SystemMsgEntity systemMsgEntity = new SystemMsgEntity(msg);
                systemMsgEntity.isMiddle = true;
                return systemMsgEntity;
            }
            case 1:
                return new YZJCallMsgEntity(msg);
            case 2:
            case 23: {
                TextMsgEntity textMsgEntity = new TextMsgEntity(msg);
                // A text with a replyMsgId becomes a link or image reply for replyType 3 or 2.
                // Other reply types stay plain TextMsgEntity.
                if (!TextUtils.isEmpty(textMsgEntity.replyMsgId)) {
                    //回复链接消息
                    if (textMsgEntity.replyType == 3) {
                        return new ReplyLinkMsgEntity(textMsgEntity);
                    }
                    //回复图片消息
                    if (textMsgEntity.replyType == 2) {
                        return new ReplyImageMsgEntity(textMsgEntity);
                    }
                } else if (TextUtils.isEmpty(textMsgEntity.forwardPersonName) && !TextUtils.isEmpty(textMsgEntity.content)
                        && textMsgEntity.content.startsWith("[")
                        && textMsgEntity.content.endsWith("]")) {
                    // 内容可解析为表情时转为表情消息
                    SpannableString sps = new SpannableString(
                            textMsgEntity.content);
                    Context context = MelvenixApplication.getContext();
                    // The emoji size is 32 dp and a second 2 dp size is also passed to the
                    // expression replacement, both converted to pixels for the app context.
                    int emojiSize = DensityUtils.dip2px(context, 32.0F);
                    int expriSize = DensityUtils.dip2px(context, 2.0F);
                    boolean isChanged = ExprUtils.replaceExpressions(context, sps, null, emojiSize, expriSize);
                    // A CharExprMsgEntity is returned only when at least one expression was
                    // replaced, and it keeps the styled text. Otherwise, for example "[abc]" with
                    // no match, the plain text entity is returned.
                    if (isChanged) {
                        CharExprMsgEntity charExprMsgEntity = new CharExprMsgEntity(textMsgEntity);
                        charExprMsgEntity.spannableString = sps;
                        return charExprMsgEntity;
                    }
                }
                return textMsgEntity;
            }
            case 3:
                return new VoiceMsgEntity(msg);
            case 4:
                return new ImageMsgEntity(msg);
            case 5: {
                TextLinkMsgEntity textLinkMsgEntity = new TextLinkMsgEntity(msg);
                textLinkMsgEntity.isMiddle = true;
                return textLinkMsgEntity;
            }
            case 6: {
                ImageTextMsgEntity msgEntity = new ImageTextMsgEntity(msg);
                // Multi-item news becomes a MultiImageTextMsgEntitiy. Both branches are shown as
                // middle items.
                if (msgEntity.isTypeNewsMutil()) {
                    MultiImageTextMsgEntitiy multiImageTextMsgEntitiy = new MultiImageTextMsgEntitiy(msgEntity);
                    multiImageTextMsgEntitiy.isMiddle = true;
                    return multiImageTextMsgEntitiy;
                }
                msgEntity.isMiddle = true;
                return msgEntity;
            }
            case 7: {
                AppShareMsgEntity msgEntity = new AppShareMsgEntity(msg);
                // customStyle 3 builds the business card from the raw message, not from the parsed
                // share entity.
                if (msgEntity.customStyle == 3) {
                    return new BusinessCardMsgEntity(msg);
                }
                return msgEntity;
            }
            case 16://消息转发 组合消息
                return new MergeMsgEntitiy(msg);
            case 8:
            case 15: {
                FileMsgEntity fileMsgEntity = new FileMsgEntity(msg);
                // Files are dispatched by ftype: 1 or 2 to image, 3 to video, 4 to voice. ftype -1
                // with an image extension also becomes an image; everything else stays a
                // FileMsgEntity.
                if (fileMsgEntity.ftype == 1
                        || fileMsgEntity.ftype == 2) {
                    return new ImageMsgEntity(
                            fileMsgEntity);
                } else if (fileMsgEntity.ftype == 3) {
                    VideoMsgEntity videoMsg = new VideoMsgEntity(
                            fileMsgEntity);
                    return videoMsg;
                } else if (fileMsgEntity.ftype == 4) {
                    return new VoiceMsgEntity(
                            fileMsgEntity);
                }
                if (fileMsgEntity.ftype == -1 && ImageUitls.isImageFileName(fileMsgEntity.ext)) {
                    return new ImageMsgEntity(fileMsgEntity);
                }
                return fileMsgEntity;
            }
            case 10: {
                return new ImageMsgEntity(msg);
            }
            case 13: {
                return new RedPacketMsgEntity(msg);
            }
            case 9: {
                EventMsgEntity eventMsgEntity = new EventMsgEntity(msg);
                eventMsgEntity.isMiddle = true;
                return eventMsgEntity;
            }
            case 21: {//消息卡片
                return new AdaptiveCardMsgEntity(msg);
            }
            case 19: {
                return new JrmfRpMsgEntity(msg);
            }
            case 14: {
                return new TracelessMsgEntity(msg);
            }
            case 17:
                return new SmartDocumentEntity(msg);
            case 22: {
                return new MiniProgramMsgEntity(msg);
            }
            default:
                // Any msgType not handled above becomes UnKnowMsgEntitiy, so the result is never
                // null for a non-null input.
                return new UnKnowMsgEntitiy(msg);
        }
    }

    /**
     * 是否显示云盘入口
     * @param item
     * @return
     */
    public static boolean showCloudDisk(RecMessageItem item){

        // The cloud-disk entry shows only for type 8 messages with ftype 0, -1 or 1. Type 15 files
        // never get it.
        if(item.msgType != 8){
            return false;
        }
        boolean isPublicFile = item.ftype == 0;
        boolean isPublicPicFile = item.ftype == -1;
        boolean isSwitch = item.ftype == 1;
        return isPublicFile || isPublicPicFile || isSwitch;
    }
}
