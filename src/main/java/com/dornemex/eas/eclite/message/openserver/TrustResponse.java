package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to trusting this device: only whether it worked.
 */
public class TrustResponse extends EmptyResponse {
}
