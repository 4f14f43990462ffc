package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.message.EmptyResponse;

/**
 * The reply to leaving a team: only whether it worked.
 */
public class QuitTeamResponse extends EmptyResponse {
}
