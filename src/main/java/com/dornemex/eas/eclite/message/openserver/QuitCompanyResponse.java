package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to leaving a company: only whether it worked.
 */
public class QuitCompanyResponse extends EmptyResponse {
}
