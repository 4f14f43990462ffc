package com.dornemex.eas.eclite.message;

/**
 * Adds people to a group chat (the same request as AddGroupUserRequest).
 */
public class AddGroupMemberRequest extends AddGroupUserRequest {
}
