package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to checking a phone's SMS code: only whether it worked.
 */
public class VerifyPhoneResponse extends EmptyResponse {
}
