/*
 * Request body for the group member calls; the private constructor leaves the static factories as
 * the only way to build one. Each factory fills only the fields its request uses and leaves the
 * rest null, so, for example, a removal body has groupId and userId but no userIds.
 */
package com.galvonex.group.request.info;

import com.galvonex.request.IProguardKeeper;

import java.util.Collection;
import java.util.Collections;

/**
 * Description：请求成员信息
 */
public class RequestGroupMemberInfo implements IProguardKeeper {
    private String groupId;
    /**
     * Holds one id for deleting a manager or many for adding managers.
     */
    private Collection<String> managerId;
    /**
     * Used only for removal; userIds below serves adding and creating.
     */
    private Collection<String> userId;
    private String groupName;
    private Collection<String> userIds;

    private RequestGroupMemberInfo() {
    }

    public static RequestGroupMemberInfo newGroupInfo(String groupId) {
        RequestGroupMemberInfo info = new RequestGroupMemberInfo();
        info.groupId = groupId;
        return info;
    }

    public static RequestGroupMemberInfo newDeleteManagerInfo(String groupId, String personId) {
        RequestGroupMemberInfo info = new RequestGroupMemberInfo();
        info.groupId = groupId;
        // Collections.singleton gives an immutable one-element set.
        info.managerId = Collections.singleton(personId);
        return info;
    }

    public static RequestGroupMemberInfo newAddManagerInfo(String groupId, Collection<String> selectedList) {
        RequestGroupMemberInfo info = new RequestGroupMemberInfo();
        info.groupId = groupId;
        // The caller's collection is stored by reference, so later changes to it show up in the
        // body.
        info.managerId = selectedList;
        return info;
    }

    public static RequestGroupMemberInfo newAddMemberInfo(String groupId, Collection<String> personIdList) {
        RequestGroupMemberInfo info = new RequestGroupMemberInfo();
        info.groupId = groupId;
        info.userIds = personIdList;
        return info;
    }

    public static RequestGroupMemberInfo newCreateGroupInfo(Collection<String> personIdList) {
        RequestGroupMemberInfo info = new RequestGroupMemberInfo();
        info.userIds = personIdList;
        info.groupName = "";
        return info;
    }

    public static RequestGroupMemberInfo newRemoveMemberInfo(String groupId, Collection<String> removeList) {
        RequestGroupMemberInfo info = new RequestGroupMemberInfo();
        info.groupId = groupId;
        info.userId = removeList;
        return info;
    }
}
