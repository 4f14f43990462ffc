package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to setting my job title: only whether it worked.
 */
public class UpdateJobTitleResponse extends EmptyResponse {
}
