package com.dornemex.eas.eclite.message;

/**
 * The reply to reminding the readers who have not read a message: only whether it worked.
 */
public class UnreadNotifyResponse extends EmptyResponse {
}
