package com.dornemex.eas.eclite.message;

/**
 * The reply to deleting a group: only whether it worked.
 */
public class DeleteGroupResponse extends EmptyResponse {
}
