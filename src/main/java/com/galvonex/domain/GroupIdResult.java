package com.galvonex.domain;

import java.util.List;

/**
 * Group chats of a department: the ids of its admins' groups.
 */
public class GroupIdResult {
    private List<String> adminIds;

    public List<String> getAdminIds() {
        return adminIds;
    }
}
