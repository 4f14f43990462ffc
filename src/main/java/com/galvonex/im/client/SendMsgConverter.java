/*
 * Converts between the IM SDK's message, group and result types and the app's model types.
 * Incoming data flows from raw JSON or SDK results through toRecMessageItem and toGroup into
 * RecMessageItem and Group objects; outgoing messages go from SendMessageItem to YunMessage and
 * back, and a SendResult becomes a SendAck. The converters keep no state; the null-checked ones
 * return null for null input, while toMessageResult and toMessageListResponse dereference their
 * argument directly.
 */
package com.galvonex.im.client;

import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.MsgPage;
import com.galvonex.imsdk.result.GroupListResult;
import com.galvonex.imsdk.result.MessageListResult;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.sync.push.PushMessageFetcher;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendMsgConverter {
    /**
     * Returns null when the JSON is null or YunMessage.parse throws; the exception is only
     * printed.
     */
    public static RecMessageItem parseRecMessage(JSONObject jsonObject) {
        RecMessageItem recItem = null;
        if (jsonObject != null) {
            YunMessage yunMessage = null;
            try {
                yunMessage = YunMessage.parse(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (yunMessage != null) {
                recItem = toRecMessageItem(yunMessage);
            }
        }
        return recItem;
    }

    /**
     * 根据IM服务器返回的字符串构建云之家的结果
     * @param result 结果
     * @param preFetch 是否预拉取的新消息
     */
    public static Response<com.galvonex.contact2.MessageListResult> buildResponse(String result, boolean preFetch) {
        // The raw server string is parsed into a MsgPage, wrapped as a successful Response for
        // PushMessageFetcher, and the resulting SDK list is mapped with the preFetch flag.
        MsgPage msgPage = new MsgPage();
        msgPage.parse(result);
        MessageListResult<YunMessage> listResult = PushMessageFetcher.toMessageListResult(Response.success(msgPage));
        return toMessageListResponse(listResult, preFetch);
    }

    /**
     * sendResult must be non-null. The sent message is converted in both branches, so a failed ack
     * still carries it.
     */
    public static SendAck toMessageResult(SendResult sendResult) {
        SendAck sendAck = new SendAck();
        sendAck.setSendMessageItem(toSendMessageItem(sendResult.getMsg()));
        // A failed ack carries the error text, code and group id but no message id, send time or
        // client message id.
        if (!sendResult.isSuccess()) {
            sendAck.success = false;
            sendAck.setError(sendResult.getErrorMsg());
            sendAck.setErrorCode(sendResult.getErrorCode());
            sendAck.setGroupId(sendResult.getGroupId());
            return sendAck;
        }
        sendAck.success = true;
        sendAck.setGroupId(sendResult.getGroupId());
        sendAck.setMsgId(sendResult.getMsgId());
        sendAck.setSendTime(sendResult.getSendTime());
        sendAck.setClientMsgId(sendResult.getClientMsgId());
        sendAck.setUnreadUserCount(sendResult.getStatus());
        return sendAck;
    }

    /**
     * 将SDK中的GroupListResult转换为GroupInfoResponse
     */
    protected static GroupInfoResponse toGroupListResult(boolean openRobotList, GroupListResult<GroupInfo> listResult) {
        // A null result yields null rather than a failed response, so callers must check for both.
        if (listResult == null) {
            return null;
        }

        GroupInfoResponse infoResponse = new GroupInfoResponse(openRobotList);
        // On failure no group list is set on the response.
        if (!listResult.isSuccess()) {
            infoResponse.success = false;
            infoResponse.setErrorCode(listResult.getErrorCode());
            infoResponse.setError(listResult.getErrorMsg());
            return infoResponse;
        }

        List<com.dornemex.eas.eclite.model.Group> groups = new ArrayList<>();
        // On success getData must be non-null; null entries are skipped, so the returned list can
        // be shorter than the server's.
        List<GroupInfo> groupInfos = listResult.getData();
        for (GroupInfo info : groupInfos) {
            com.dornemex.eas.eclite.model.Group group = toGroup(info);
            if (group == null) {
                continue;
            }
            groups.add(group);
        }

        infoResponse.success = true;
        infoResponse.setGroups(groups);
        // Paging values come straight from the result, with its offset stored as unreadTotal.
        infoResponse.setMore(listResult.isHasMore());
        infoResponse.setCount(listResult.getCount());
        infoResponse.setUnreadTotal(listResult.getOffset());
        infoResponse.setUpdateTime(listResult.getUpdateTime());
        return infoResponse;
    }

    /**
     * Copies fields one by one; lastMessage goes through toRecMessageItem, so a null last message
     * leaves lastMsg null. A new GroupInfo field is not carried over unless it is added here.
     */
    private static com.dornemex.eas.eclite.model.Group toGroup(GroupInfo info) {
        if (info == null) {
            return null;
        }
        com.dornemex.eas.eclite.model.Group group = new com.dornemex.eas.eclite.model.Group();
        group.appUpdateTime = info.appUpdateTime;
        group.extendUpdateTime = info.extendUpdateTime;
        group.fold = info.fold;
        group.groupId = info.groupId;
        group.groupName = info.groupName;
        group.groupType = info.groupType;
        group.headerUrl = info.headerUrl;
        group.lastMsg = toRecMessageItem(info.lastMessage);
        group.lastMsgId = info.lastMsgId;
        group.lastMsgSendTime = info.lastMsgSendTime;
        group.mCallStatus = info.mCallStatus;
        group.managerIds = info.managerIds;
        group.paticipantIds = info.paticipantIds;
        group.status = info.status;
        group.unreadCount = info.unreadCount;
        group.updateFlag = info.updateFlag;
        group.manager = info.manager;
        group.notifyDesc = info.notifyDesc;
        group.notifyType = info.notifyType;
        group.mCallStartTime = info.mCallStartTime;
        group.mCallOrganizer = info.mCallOrganizer;
        group.channelId = info.channelId;
        group.groupClass = info.groupClass;
        group.menuStr = info.menuStr;
        group.params = info.params;
        group.updateFlag = info.updateFlag;
        group.robotUpdateTime = info.robotUpdateTime;
        group.syncedRobotUpdateTime = info.syncedRobotUpdateTime;
        group.lastMsgFromUserId = info.lastMsgFromUserId;
        group.bigInputDraft = info.bigInputDraft;
        group.smallDraftDescriptor = info.smallDraftDescriptor;
        group.bigDraftDescriptor = info.bigDraftDescriptor;
        group.lastReadMsgId = info.lastReadMsgId;
        group.msgChgUpdateTime = info.msgChgUpdateTime;
        group.nicknames = info.nicknames;
        return group;
    }

    /**
     * Copies the SDK message's fields, mapping param to paramJson, and returns whatever
     * MessageUtils.transMsg makes of the item.
     */
    private static RecMessageItem toRecMessageItem(YunMessage message) {
        if (message == null) {
            return null;
        }
        RecMessageItem item = new RecMessageItem();
        item.msgId = message.msgId;
        item.clientMsgId = message.clientMsgId;
        item.fromUserId = message.fromUserId;
        item.nickname = message.nickname;
        item.sendTime = message.sendTime;
        item.content = message.content;
        item.msgLen = message.msgLen;
        item.msgType = message.msgType;
        item.status = message.status;
        item.direction = message.direction;
        item.sourceMsgId = message.sourceMsgId;
        item.fromClientId = message.fromClientId;
        item.paramJson = message.param;
        item.quickExprs = message.quickExprs;
        item.replyCount = message.replyCount;

        return MessageUtils.transMsg(item);
    }

    /**
     * 将IM server拉到的结果转换为云之家结果，并统一message格式
     */
    protected static Response<com.galvonex.contact2.MessageListResult> toMessageListResponse(MessageListResult<YunMessage> listResult, boolean preFetch) {
        com.galvonex.contact2.MessageListResult messageListResult = new com.galvonex.contact2.MessageListResult();
        // A failed SDK result becomes an error Response holding its code and message as a
        // ServerException.
        if (!listResult.isSuccess()) {
            return Response.error(new ServerException(listResult.getErrorCode(), listResult.getErrorMsg()));
        }

        messageListResult.groupId = listResult.groupId;
        messageListResult.count = listResult.count;
        messageListResult.hasMore = listResult.hasMore;
        // isAllEventMsg starts true and is cleared by the first item whose msgType is not 9, so an
        // empty list also reports true.
        messageListResult.isAllEventMsg = true;
        List<YunMessage> yunMessages = listResult.getData();
        for (YunMessage yunMessage : yunMessages) {
            RecMessageItem item = toRecMessageItem(yunMessage);
            // Each item gets the list's groupId after conversion, whatever the message carried.
            item.groupId = listResult.groupId;

            // 标记是否为预拉取来的消息
            if (preFetch) {
                // preFetchFlag is set to 1 on every item, type 9 or not, when preFetch is true.
                item.preFetchFlag = 1;
            }

            // Type 9 items go only into messageList; others go into both lists. Example: types 2,
            // 9, 3 give msgs two items, messageList three, and isAllEventMsg false.
            if (item.msgType != 9) {
                messageListResult.isAllEventMsg = false;
                messageListResult.msgs.add(item);
            }
            messageListResult.messageList.add(item);
        }
        return Response.success(messageListResult);
    }

    /**
     * Copies thirteen fields, mapping userId to toUserId; toYunMessage copies the same thirteen
     * back, so a round trip keeps them.
     */
    public static SendMessageItem toSendMessageItem(YunMessage yunMessage) {
        if (yunMessage == null) {
            return null;
        }
        SendMessageItem item = new SendMessageItem();
        item.content = yunMessage.content;
        item.msgId = yunMessage.msgId;
        item.msgType = yunMessage.msgType;
        item.msgLen = yunMessage.msgLen;
        item.param = yunMessage.param;
        item.sendTime = yunMessage.sendTime;
        item.important = yunMessage.important;
        item.groupId = yunMessage.groupId;
        item.toUserId = yunMessage.userId;
        item.publicId = yunMessage.publicId;
        item.traceless = yunMessage.traceless;
        item.localPath = yunMessage.localPath;
        item.filePath = yunMessage.filePath;
        return item;
    }

    public static YunMessage toYunMessage(SendMessageItem sendMessageItem) {
        if (sendMessageItem == null) {
            return null;
        }
        YunMessage yunMessage = new YunMessage();
        yunMessage.content = sendMessageItem.content;
        // Every converted outgoing message gets direction 0.
        yunMessage.direction = 0;
        yunMessage.msgId = sendMessageItem.msgId;
        yunMessage.msgLen = sendMessageItem.msgLen;
        yunMessage.msgType = sendMessageItem.msgType;
        yunMessage.param = sendMessageItem.param;
        yunMessage.sendTime = sendMessageItem.sendTime;
        yunMessage.important = sendMessageItem.important;
        yunMessage.groupId = sendMessageItem.groupId;
        yunMessage.userId = sendMessageItem.toUserId;
        yunMessage.publicId = sendMessageItem.publicId;
        yunMessage.traceless = sendMessageItem.traceless;
        yunMessage.localPath = sendMessageItem.localPath;
        yunMessage.filePath = sendMessageItem.filePath;
        return yunMessage;
    }
}
