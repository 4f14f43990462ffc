/*
 * Banner that stands for several meetings at once. Its text puts the list size into a count
 * string, and joining opens the meeting list screen with the whole list.
 */
package com.galvonex.meeting.common.banner;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.list.AbsMeetingItem;
import com.galvonex.meeting.common.list.MeetingListActivity;

import java.util.List;

public class MultiMeetingBanner extends MeetingBanner {
	private List<AbsMeetingItem> meetings;

	public MultiMeetingBanner(List<AbsMeetingItem> meetings) {
		this.meetings = meetings;
	}

	public List<AbsMeetingItem> getMeetings() {
		return meetings;
	}

	@Override
	public int getIcon() {
		return MeetingResources.Drawable.vector_drawable_meeting_multi_message_tip;
	}

	@Override
	public String getContent() {
		// Example: a three-item list passes 3 as the only format argument.
		return ResourceUtils.getFormattedString(MeetingResources.String.meeting_banner_content_multi, new Object[]{meetings.size()});
	}

	@Override
	public void join(FragmentActivity activity) {
		MeetingListActivity.start(activity, meetings);
	}
}
