package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to binding a WeChat account: only whether it worked.
 */
public class BindThirdPartyResponse extends EmptyResponse {
}
