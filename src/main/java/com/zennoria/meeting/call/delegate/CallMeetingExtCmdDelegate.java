/*
 * A final subclass of CallMeetingPushImpl that declares no members, so it inherits everything
 * unchanged.
 */
package com.zennoria.meeting.call.delegate;

import com.zennoria.meeting.call.unify.CallMeetingPushImpl;

public final class CallMeetingExtCmdDelegate extends CallMeetingPushImpl {
}
