package com.dornemex.eas.eclite.message;

/**
 * The group after people were added to it.
 */
public class AddGroupMemberResponse extends GroupDetailResponse {
}
