/*
 * Static helpers that each build a URL with UrlUtils.buildUrl, fill a request body and send it
 * through ObjectJsonRequest. Manager and invite calls use newEmptyRequest with a
 * ShareFileErrorCallback, while member add, member removal and group creation use newRequest with
 * a model class, so the callback receives a parsed UpdateGroupMemberCtoModel or
 * CreateGroupCtoModel. createGroup takes a CreateGroupResponseHandler, which stores the new group
 * locally; giving it the same ids keeps its participant fallback in line with what was sent.
 */
package com.galvonex.group.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.group.request.info.RequestGroupMemberInfo;
import com.galvonex.group.request.info.SendInviteGroupMsgInfo;
import com.galvonex.group.request.model.CreateGroupCtoModel;
import com.galvonex.group.request.model.UpdateGroupMemberCtoModel;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.networksdk.network.Response;

import java.util.Collection;
import java.util.List;

public class GroupMemberRequests {

    /**
     * 取消管理员
     */
    public static void deleteManager(String groupId, String personId, ShareFileErrorCallback callback) {
        // The single person is wrapped as a one-element managerId collection, the same field
        // addManagers fills with many.
        String url = UrlUtils.buildUrl("xuntong/ecLite/convers/deleteManager");
        RequestGroupMemberInfo info = RequestGroupMemberInfo.newDeleteManagerInfo(groupId, personId);
        ObjectJsonRequest.newEmptyRequest(url, callback, info).send();
    }

    /**
     * 增加多个管理员
     */
    public static void addManagers(String groupId, Collection<String> selectedList, ShareFileErrorCallback callback) {
        String url = UrlUtils.buildUrl("xuntong/ecLite/convers/addManager");
        RequestGroupMemberInfo info = RequestGroupMemberInfo.newAddManagerInfo(groupId, selectedList);
        ObjectJsonRequest.newEmptyRequest(url, callback, info).send();
    }

    /**
     * 向现有的群添加多个成员
     */
    public static void addMembers(String groupId, Collection<String> personIdList, Response.ResponseCallback<UpdateGroupMemberCtoModel> callback) {
        // Adding sends the ids in userIds; removal uses the userId field instead, so the factory
        // choice decides which field the server sees.
        String url = UrlUtils.buildUrl("xuntong/ecLite/convers/v2/addGroupUser.action");
        RequestGroupMemberInfo info = RequestGroupMemberInfo.newAddMemberInfo(groupId, personIdList);

        ObjectJsonRequest.newRequest(url, callback, UpdateGroupMemberCtoModel.class, info).send();
    }

    /**
     * 发送邀请消息
     */
    public static void sendInviteMessage(String groupId, List<String> notRegMobiles, ShareFileErrorCallback callback) {
        SendInviteGroupMsgInfo msgInfo = new SendInviteGroupMsgInfo();
        msgInfo.setGroupId(groupId);
        msgInfo.setExtIds(notRegMobiles);
        String url = UrlUtils.buildUrl("openaccess/extcontact/sendinvite");
        // The only request here that sets setUseSign(true); its body is a SendInviteGroupMsgInfo,
        // not a RequestGroupMemberInfo.
        ObjectJsonRequest.newEmptyRequest(url, callback, msgInfo).setUseSign(true).send();
    }

    /**
     * 创建群
     */
    public static void createGroup(Collection<String> personIdList, CreateGroupResponseHandler callback) {
        String url = UrlUtils.buildUrl("xuntong/ecLite/convers/v2/createGroup.action");
        // No group id is sent, and groupName goes out as an empty string.
        RequestGroupMemberInfo info = RequestGroupMemberInfo.newCreateGroupInfo(personIdList);
        ObjectJsonRequest.newRequest(url, callback, CreateGroupCtoModel.class, info).send();
    }

    /**
     * 移除群成员
     */
    public static void removeMembers(String groupId, Collection<String> removeList, Response.ResponseCallback<UpdateGroupMemberCtoModel> callback) {
        String url = UrlUtils.buildUrl("xuntong/ecLite/convers/v2/delGroupUser.action");
        RequestGroupMemberInfo info = RequestGroupMemberInfo.newRemoveMemberInfo(groupId, removeList);
        ObjectJsonRequest.newRequest(url, callback, UpdateGroupMemberCtoModel.class, info).send();
    }
}
