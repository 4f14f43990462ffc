/*
 * Base session that keeps a room id. Setting a finish callback clears MeetingCreatorFactory's
 * current meeting, and binding an activity is left to subclasses.
 */
package com.galvonex.meeting.common.session2;

import com.galvonex.meeting.common.session.MeetingCreatorFactory;

public abstract class AbstractMeetingSession implements MeetingSession {
	private String roomId;

	public AbstractMeetingSession(String roomId){
		this.roomId = roomId;
	}

	@Override
	public void setFinishCallback(FinishCallback callback) {
		MeetingCreatorFactory.getInstance().clearCurrentMeeting();
	}

	@Override
	public String getRoomId(){
		return roomId;
	}

}
