/*
 * Pairs an app update time, fixed at construction, with a Group that starts as null and is
 * attached later through setGroup.
 */
package com.galvonex.im.chat.update;

import com.dornemex.eas.eclite.model.Group;

public class GroupUpdate {
    private Group group;
    private String appUpdateTime;

    public GroupUpdate(String appUpdateTime) {
        this.appUpdateTime = appUpdateTime;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getAppUpdateTime() {
        return appUpdateTime;
    }
}
