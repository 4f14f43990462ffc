/*
 * Pairs a banner with its meeting items, or marks a failed load through createError(), whose
 * instance has a null banner, an empty list and error set.
 */
package com.galvonex.meeting.common.init;

import com.galvonex.meeting.common.banner.SingleMeetingBanner;
import com.galvonex.meeting.common.list.AbsMeetingItem;

import java.util.Collections;
import java.util.List;

public class MeetingBannerTip {
    SingleMeetingBanner banner;
    List<AbsMeetingItem> items;
    private boolean error;

    private MeetingBannerTip() {
        error = true;
        items = Collections.emptyList();
    }

    public MeetingBannerTip(SingleMeetingBanner banner, List<AbsMeetingItem> items) {
        this.banner = banner;
        // The list is stored as given, not copied, and error stays false here.
        this.items = items;
    }

    public static MeetingBannerTip createError() {
        return new MeetingBannerTip();
    }

    public SingleMeetingBanner getBanner() {
        return banner;
    }

    public List<AbsMeetingItem> getItems() {
        return items;
    }

    public boolean isEmpty() {
        // True for every error instance, since its banner is null, and for any tip whose list is
        // null or empty.
        return banner == null || items == null || items.isEmpty();
    }

    public boolean isError() {
        return error;
    }
}
