/*
 * A FrameLayout that shows a single line of meeting text with an icon, driven by MeetingBanner
 * events from the shared Otto bus. register() subscribes the view to the bus and binds a throttled
 * click, and unregister() removes only the bus subscription. Each event is stored and then either
 * hides the view, for an EmptyMeetingBanner, or shows its content and icon. A click calls join on
 * the most recently received banner, using the view's context as the FragmentActivity.
 */
package com.galvonex.meeting.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.melvenix.android.util.BusProvider;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.banner.EmptyMeetingBanner;
import com.galvonex.meeting.common.banner.MeetingBanner;
import com.galvonex.utils.ViewClickBinder;

/**
 * 描述：直播，会议消息顶部提示
 */

public class MeetingBannerView extends FrameLayout {

    /**
     * Found once in init, after the layout is inflated into this view, and reused for every event.
     */
    private TextView contentView;
    /**
     * Most recent banner from the bus. It is null until the first event, and in that state a click
     * does nothing.
     */
    private MeetingBanner banner;

    public MeetingBannerView(Context context) {
        super(context);
        init(null);
    }

    public MeetingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MeetingBannerView(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The layout is attached to this FrameLayout (third argument true), so findViewById on this
     * view finds the content TextView inside it.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(MeetingResources.layout.meeting_msg_banner, this, true);
        contentView = findViewById(MeetingResources.id.meeting_msg_banner_content);
    }

    /**
     * Otto delivers every posted MeetingBanner here once register() has run. The banner is stored
     * even when it is empty, but the view is then GONE.
     */
    @Subscribe
    public void onMeetingBannerEvent(MeetingBanner banner) {
        this.banner = banner;
        if (banner instanceof EmptyMeetingBanner) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            contentView.setText(banner.getContent());
            // Only the left drawable is set, from the banner's icon resource id. Zero clears the
            // other three sides.
            contentView.setCompoundDrawablesWithIntrinsicBounds(banner.getIcon(), 0, 0, 0);
            // The dimension is read in pixels and truncated to int by the cast, so a value of
            // 15.75px becomes 15px.
            contentView.setCompoundDrawablePadding((int) getResources().getDimension(MeetingResources.dimen.meeting_dp_6));
        }
    }

    /**
     * Call before any banner is expected. Events posted before registration do not reach this
     * view.
     */
    public void register() {
        BusProvider.getBus().register(this);
        ViewClickBinder.bindThrottledClick(this, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                if (banner != null) {
                    // The view must be created with a FragmentActivity as its context, otherwise
                    // this cast throws ClassCastException.
                    banner.join((FragmentActivity) MeetingBannerView.this.getContext());
                }
            }
        });
    }

    /**
     * Removes only the bus subscription. The click binding from register() stays on the view.
     */
    public void unregister() {
        BusProvider.getBus().unregister(this);
    }
}
