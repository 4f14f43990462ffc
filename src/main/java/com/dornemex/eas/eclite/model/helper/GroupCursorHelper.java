/*
 * Turns a stored conversation row into a Group and builds the preview text shown for its last
 * message. fromCursor fills every field from the cursor and renames public-account groups through
 * filterSpecialName. getGroupContent and getLastMsgContent return the stored lastMsgContent, or
 * rebuild it in wrapLastMsgContent when it is empty. wrapLastMsgContent loads the last message on
 * demand, prefixes a sender name (which fillLastMsgUserName resolves through several caches), adds
 * the text or a type placeholder, and writes both lastMsgContent and lastMsgUserName back onto the
 * Group. Those writes are what later calls reuse.
 */
package com.dornemex.eas.eclite.model.helper;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.utils.SystemNameTranslator;

public final class GroupCursorHelper {
    /**
     * 从数据表cursor中构造Group对象
     */
    public static Group fromCursor(final Cursor cursor) {
        // If any read below throws, the exception is printed and this partly filled Group is still
        // returned. Fields read before the failure keep their values and the rest keep Group's
        // defaults.
        Group group = new Group();
        try {
            group.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
            group.groupType = cursor.getInt(cursor.getColumnIndex("groupType"));
            group.groupName = cursor.getString(cursor.getColumnIndex("groupName"));
            // Only groupId, groupType and the raw name are set at this point, so anything else
            // isPublicAccount reads is still at its default.
            group.groupName = filterSpecialName(group.groupName, group);
            group.status = cursor.getInt(cursor.getColumnIndex("status"));
            group.unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
            group.lastMsgSendTime = cursor.getString(cursor.getColumnIndex("lastMsgSendTime"));
            group.draftMsg = cursor.getString(cursor.getColumnIndex("draftContent"));
            group.lastDraftTime = cursor.getString(cursor.getColumnIndex("lastChangedTime"));
            group.notifyDesc = cursor.getString(cursor.getColumnIndex("notifyDesc"));
            group.notifyType = cursor.getInt(cursor.getColumnIndex("notifyType"));
            group.stickFlag = cursor.getInt(cursor.getColumnIndex("stickFlag"));

            // An empty draft time, null or "", falls back to the last message send time.
            if (TextUtils.isEmpty(group.lastDraftTime)) {
                group.lastDraftTime = group.lastMsgSendTime;
            }
            group.lastMsgId = cursor.getString(cursor.getColumnIndex("lastMsgId"));
            group.lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent"));
            group.tag = cursor.getString(cursor.getColumnIndex("tag"));
            group.subTag = cursor.getString(cursor.getColumnIndex("subTag"));
            group.fold = cursor.getInt(cursor.getColumnIndex("fold"));
            group.manager = cursor.getInt(cursor.getColumnIndex("manager"));
            group.headerUrl = cursor.getString(cursor.getColumnIndex("headerUrl"));
            group.inputType = cursor.getInt(cursor.getColumnIndex("inputType"));
            group.delFlag = cursor.getInt(cursor.getColumnIndex("delFlag"));

            group.mCallStatus = cursor.getInt(cursor.getColumnIndex("mCallStatus"));
            group.mCallStartTime = cursor.getLong(cursor.getColumnIndex("mCallStartTime"));
            group.mCallOrganizer = cursor.getString(cursor.getColumnIndex("mCallOrganizer"));

            group.channelId = cursor.getString(cursor.getColumnIndex("channelId"));
            group.managerIds = cursor.getString(cursor.getColumnIndex("managerIds"));
            group.groupClass = cursor.getString(cursor.getColumnIndex("groupClass"));
            // Must come after managerIds is read, since the list is derived from that string.
            group.managerList = group.getGroupManagerIds(group.managerIds);
            group.appUpdateTime = cursor.getString(cursor.getColumnIndex("appUpdateTime"));
            group.extendUpdateTime = cursor.getString(cursor.getColumnIndex("extendUpdateTime"));
            group.lastMsgType = cursor.getInt(cursor.getColumnIndex("lastMsgType"));
            group.lastUnReadCount = cursor.getInt(cursor.getColumnIndex("lastUnReadCount"));
            group.classifyId = cursor.getString(cursor.getColumnIndex("classifyId"));
            group.preFetchStatus = cursor.getInt(cursor.getColumnIndex("preFetchStatus"));
            group.participantsMD5 = cursor.getString(cursor.getColumnIndex("participantsMD5"));
            group.params = cursor.getString(cursor.getColumnIndex("param"));
            group.updateFlag = cursor.getString(cursor.getColumnIndex("updateFlag"));
            group.robotUpdateTime = cursor.getLong(cursor.getColumnIndex("robotUpdateTime"));
            group.syncedRobotUpdateTime= cursor.getLong(cursor.getColumnIndex("syncedRobotUpdateTime"));
            group.lastMsgFromUserId = cursor.getString(cursor.getColumnIndex("lastMsgFromUserId"));
            group.bigInputDraft = cursor.getString(cursor.getColumnIndex("bigInputDraft"));
            group.smallDraftDescriptor = cursor.getString(cursor.getColumnIndex("smallDraftDescriptor"));
            group.bigDraftDescriptor = cursor.getString(cursor.getColumnIndex("bigDraftDescriptor"));
            group.lastReadMsgId = cursor.getString(cursor.getColumnIndex("lastReadMsgId"));
         }catch (Exception ex){
            ex.printStackTrace();
        }
        return  group;
    }

    /* 公众号群组的名称需要经过转换 */
    private static String filterSpecialName(String text, Group group) {
        if (group.isPublicAccount()) {
            return SystemNameTranslator.translate(text);
        }
        return text;
    }

    /**
     * 获取最后一条消息记录
     */
    public static String getGroupContent(Group group, boolean isShowLast) {
        // Relation-type groups always show the stored content as is, even when it is empty, and
        // never go through the rebuild path.
        if (group.groupType == Group.RELATION_COMPANY_TYPE || group.groupType == Group.RELATION_GROUP_TYPE) {
            return group.lastMsgContent;
        } else {
            return getLastMsgContent(group, isShowLast);
        }
    }

    /**
     * 最后一条消息的内容，如果lastMsgContent为空则拼接
     */
    public static String getLastMsgContent(Group group, boolean isShowLast) {
        // A null group gives ""; a group with non-empty stored content returns it without
        // rebuilding.
        if (null != group) {
            if (TextUtils.isEmpty(group.lastMsgContent)) {
                return wrapLastMsgContent(group, isShowLast);
            } else {
                return group.lastMsgContent;
            }
        }
        return "";
    }

    /**
     * Resolves the sender name for the last message and stores it in lastMsgUserName. Bots use the
     * robot name from GroupRobotCache. Other senders with an id use, in order, the group nickname,
     * the message's own nickname, then the cached person's name. A message with no sender id uses
     * only its nickname. When a lookup finds nothing, the method returns early and leaves
     * lastMsgUserName unchanged.
     */
    private static void fillLastMsgUserName(Group group) {
        // Loads the message lazily and caches it on the group, so later callers skip the load.
        if (group.lastMsg == null) {
            group.lastMsg = MsgCacheItem.loadMsg(group.groupId, group.lastMsgId);
        }
        if (group.lastMsg != null) {
            String res = "";
            if (IdCheckUtils.isBotId(group.lastMsg.fromUserId)) {
                RobotCtoModel robot = GroupRobotCache.queryRobot(group.groupId,
                        group.lastMsg.fromUserId);
                if (robot != null && !TextUtils.isEmpty(robot.robotName)) {
                    res = robot.robotName;
                } else {
                    // 如果机器人查询不到或为null
                    return;
                }
            } else if (group.lastMsg.fromUserId != null) {
                res = GroupNicknameStore.getNicknameByGroupIdPersonId(group.groupId,
                        group.lastMsg.fromUserId);
                if (TextUtils.isEmpty(res)) {
                    if (TextUtils.isEmpty(group.lastMsg.nickname)) {
                        PersonDetail person = PersonCacheHelper.getInstance().getPersonDetail(
                                group.lastMsg.fromUserId);
                        if (person != null) {
                            res = person.name;
                        } else {
                            // 如果找不到用户防止报错
                            return;
                        }
                    } else {
                        res = group.lastMsg.nickname;
                    }
                }
            } else {
                if (TextUtils.isEmpty(group.lastMsg.nickname)) {
                    // 防止报错
                    return;
                } else {
                    res = group.lastMsg.nickname;
                }
            }
            group.lastMsgUserName = res;
        }
    }

    /**
     * Only single chats yield a result; every other group type, or a chat whose only participant
     * is the current user, gives null.
     */
    public static PersonDetail getSinglePerson(Group group) {
        if (group.groupType == Group.SINGLE_GROUP) {
            if (group.paticipantIds == null || group.paticipantIds.isEmpty()) {
                // Participant ids are loaded once and kept on the group; an empty list also
                // triggers the load.
                group.paticipantIds = XTMessageDataHelper.getParticipantIds(group.groupId);
            }
            if (group.paticipantIds != null && !group.paticipantIds.isEmpty()) {
                // Returns the first participant that is not the current user, looked up in the
                // person cache.
                for (String pid : group.paticipantIds) {
                    if (!Me.get().isCurrentMe(pid)) {
                        return PersonCacheHelper.getInstance().getPersonDetail(pid);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Rebuilds the preview only when no sender name is set yet and the last message can be loaded.
     * Otherwise it returns the current lastMsgContent, which may still be empty. Setting
     * lastMsgUserName below is what stops the next call from rebuilding.
     */
    private static String wrapLastMsgContent(Group group, boolean isShowLast) {
        if (group.lastMsg == null) {
            group.lastMsg = MsgCacheItem.loadMsg(group.groupId, group.lastMsgId);
        }
        if (TextUtils.isEmpty(group.lastMsgUserName) && null != group.lastMsg) {
            // A message with status 5 records lastMsgType as -1 instead of its own type.
            if (group.lastMsg.status == 5) {
                group.lastMsgType = -1;
            } else {
                group.lastMsgType = group.lastMsg.msgType;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // With isShowLast, the group name is the prefix and is also recorded as the user name.
            if (isShowLast) {
                builder.append(group.groupName + ": ");
                group.lastMsgUserName = group.groupName;
            } else if (group.groupType == Group.MULTI_GROUP && (group.lastMsg.msgType != 0 &&
                    group.lastMsg.msgType != 9)) {
                // Direction 1 uses the fixed ext_227 string as both prefix and user name instead
                // of a looked-up name.
                if (group.lastMsg.direction != 1) {
                    fillLastMsgUserName(group);
                    // If name resolution found nothing, no prefix is added and the name stays
                    // empty, so the next call rebuilds again.
                    if (!StringUtils2.isEmpty(group.lastMsgUserName)) {
                        builder.append(group.lastMsgUserName + ": ");
                    }
                } else {
                    builder.append(ResourceUtils.getString(R.string.ext_227));
                    group.lastMsgUserName = ResourceUtils.getString(R.string.ext_227);
                }
            }
            /* lastMsg.content就是最后一条消息的内容 */
            if (TextUtils.isEmpty(group.lastMsg.content)) { //空内容就拼
                String content = "";
                VoiceMsgEntity voiceEntity;
                switch (group.lastMsg.msgType) {
                    case 4:
                        content = SendMessageItem.IMAGE_NORMAL_CONTENT;
                        builder.append(content);
                        break;
                    case 8:
                    case 10:
                        // Types 8 and 10 show the image placeholder when the message is an image
                        // and the file placeholder otherwise.
                        if (!group.lastMsg.isImg()) {
                            content = SendMessageItem.FILE_NORMAL_CONTENT;
                        } else {
                            content = SendMessageItem.IMAGE_NORMAL_CONTENT;
                        }
                        builder.append(content);
                        break;
                    case 15:
                        content = SendMessageItem.FILE_SEC_NORMAL_CONTENT;
                        builder.append(content);
                        break;
                    case 3:
                        content = SendMessageItem.VOICE_NORMAL_CONTENT;
                        /**语音转文字**/
                        builder.append(content);
                        // The recognized voice text is appended straight after the placeholder,
                        // only when voice transfer is enabled and recognition produced text.
                        if (group.lastMsg.msgType == 3 && TeamPrefs.isVoiceTransferEnabled()) {
                            voiceEntity = new VoiceMsgEntity(group.lastMsg);
                            if (!TextUtils.isEmpty(voiceEntity.recognizedText)) {
                                builder.append(voiceEntity.recognizedText);
                            }
                        }
                        break;
                    default:
                        builder.append(content);
                }
            } else { //直接拼接
                // The same voice-text rule applies when the message already has content.
                builder.append(group.lastMsg.content);
                /**语音转文字**/
                if (group.lastMsg.msgType == 3 && TeamPrefs.isVoiceTransferEnabled()) {
                    VoiceMsgEntity voiceEntity = new VoiceMsgEntity(group.lastMsg);
                    if (!TextUtils.isEmpty(voiceEntity.recognizedText)) {
                        builder.append(voiceEntity.recognizedText);
                    }
                }
            }
            // The built text is cached on the group, so getLastMsgContent returns it directly on
            // later calls.
            group.lastMsgContent = builder.toString();
        }
        return group.lastMsgContent;
    }
}
