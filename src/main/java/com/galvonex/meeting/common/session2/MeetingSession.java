/*
 * Contract for a meeting session tied to a room id, an activity and a finish notification.
 */
package com.galvonex.meeting.common.session2;

import android.app.Activity;

public interface MeetingSession {
	void setFinishCallback(FinishCallback callback);

	void bindActivity(Activity activity);

	String getRoomId();

	interface FinishCallback {
		void onFinish();
	}

}
