package com.dornemex.eas.eclite.message;

/**
 * The reply to deleting messages: only whether it worked.
 */
public class DeleteMessageResponse extends EmptyResponse {
}
