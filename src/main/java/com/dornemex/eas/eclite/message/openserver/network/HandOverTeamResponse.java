package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to handing a team over to another admin: only whether it worked.
 */
public class HandOverTeamResponse extends EmptyResponse {
}
