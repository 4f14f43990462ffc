/*
 * Banner for one meeting. Its text and join action are built from the room id, creator and unit
 * resource that subclasses supply. Because join is final, subclasses only provide data.
 */
package com.galvonex.meeting.common.banner;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.join.IJoinMeeting;

public abstract class SingleMeetingBanner extends MeetingBanner {
	@Override
	public String getContent() {
		// When the current user is the creator, the format without a name is used. Otherwise the
		// creator's name is the first argument and the unit text the second.
		if (Me.get().isCurrentMe(getCreatorId())) {
			return ResourceUtils.getFormattedString(MeetingResources.String.meeting_banner_content_single_me, new Object[]{ResourceUtils.getString2(getUnitRes())});
		} else {
			return ResourceUtils.getFormattedString(MeetingResources.String.meeting_banner_format_content_single, new Object[]{getCreatorName(), ResourceUtils.getString2(getUnitRes())});
		}
	}

	public abstract String getRoomId();

	protected abstract String getCreatorName();

	protected abstract String getCreatorId();

	@Override
	public final void join(FragmentActivity activity) {
		getJoinMeeting().join(activity, getRoomId(), IJoinMeeting.FromType.BANNER, getCreatorName());
	}

	protected abstract int getUnitRes();

	protected abstract IJoinMeeting getJoinMeeting();
}
