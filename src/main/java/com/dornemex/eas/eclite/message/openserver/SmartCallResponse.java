package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to starting a call through the server: only whether it worked.
 */
public class SmartCallResponse extends EmptyResponse {
}
