/*
 * Null-object banner: it has no icon resource (0) and no content text, and joining does nothing.
 */
package com.galvonex.meeting.common.banner;

import androidx.fragment.app.FragmentActivity;

public class EmptyMeetingBanner extends MeetingBanner {

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public void join(FragmentActivity activity) {

	}
}
