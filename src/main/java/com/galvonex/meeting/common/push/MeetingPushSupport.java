/*
 * Lets a subclass state which push modes and command group ids the meeting push handler accepts.
 */
package com.galvonex.meeting.common.push;

public interface MeetingPushSupport {

    boolean isSupportPush(int mode);

    boolean isSupportCmd(String yzjGroupId);
}
