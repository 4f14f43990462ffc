package com.galvonex.domain;

/**
 * A member's own settings within one group: the name shown in that group and the work status.
 */
public class GroupMemberInfo {
    public String teamName;
    public String workStatus;
}
