package com.galvonex.group.request.model;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply to adding or removing group members: the group and the ids it now holds.
 * Callers only look at success; the body is kept as sent.
 */
public class UpdateGroupMemberCtoModel implements Serializable {
    private String groupId;
    private List<String> participantIds;

    public String getGroupId() {
        return groupId;
    }

    public List<String> getParticipantIds() {
        return participantIds;
    }
}
