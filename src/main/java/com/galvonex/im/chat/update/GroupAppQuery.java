package com.galvonex.im.chat.update;

import com.dornemex.eas.eclite.model.Group;

/**
 * Which chat the app menu is asked for: the group (null before the chat exists), or the public
 * account or person it is with.
 */
public class GroupAppQuery {
    private Group group;
    private String publicId;
    private String userId;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
