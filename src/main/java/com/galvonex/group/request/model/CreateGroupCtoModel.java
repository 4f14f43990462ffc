package com.galvonex.group.request.model;

import java.io.Serializable;
import java.util.List;

/**
 * The server's reply to creating a group (parsed by Gson, so the field names are the reply's
 * keys): the new group's id, type, name and status bits, its param block and its members.
 */
public class CreateGroupCtoModel implements Serializable {
    private String groupId;
    private int groupType;
    private String groupName;
    private int status;
    private Param param;
    private List<String> participantIds;

    public String getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getStatus() {
        return status;
    }

    public Param getParam() {
        return param;
    }

    public List<String> getParticipantIds() {
        return participantIds;
    }

    public static class Param implements Serializable {
        private String groupClass;

        public String getGroupClass() {
            return groupClass;
        }
    }
}
