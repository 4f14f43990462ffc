package com.galvonex.meeting.common.session2;

/**
 * 接口标记类
 */
public interface MeetingActivity2 {
	
}
