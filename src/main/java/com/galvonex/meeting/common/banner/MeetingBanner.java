/*
 * Contract for a meeting banner: an icon resource, display text and a join action.
 */
package com.galvonex.meeting.common.banner;

import androidx.fragment.app.FragmentActivity;

public abstract class MeetingBanner {
	public abstract int getIcon();

	public abstract String getContent();

	public abstract void join(FragmentActivity activity);

}
