/*
 * Top bar of the meeting screen, holding the title, host name, meeting time and four image
 * buttons. Construction inflates the layout, sets its background and looks up all the views.
 * bindViewModel then connects the buttons and text to a MeetingViewModel: camera switch, leaving
 * the meeting, an overlay-permission request, and a long press on the title that toggles debug. It
 * also adds observers for camera-switch visibility, host name and meeting time. landView gets no
 * handler here; getIvLand and getTLTextView expose it and the title so callers can wire them.
 */
package com.zennoria.meeting.app.ui.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.util.StringResUtils;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.MeetingViewModel;

/**
 * 会议页面头部控制区域
 */
public class MeetingTopControlLayout extends RelativeLayout {
    private ImageView landView;
    private ImageView susView;
    private ImageView exitView;
    private ImageView switchView;
    private TextView titleView;
    private TextView hostView;
    private TextView timeView;

    public MeetingTopControlLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MeetingTopControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeetingTopControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MeetingTopControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.meeting_ly_top_control, this);
        setBackgroundResource(R.color.fc24);
        landView = findViewById(R.id.meeting_ly_top_control_land);
        susView = findViewById(R.id.meeting_ly_top_control_sus);
        exitView = findViewById(R.id.meeting_ly_top_control_exit);
        switchView = findViewById(R.id.meeting_ly_top_control_switch);
        titleView = findViewById(R.id.meeting_ly_top_control_title);
        hostView = findViewById(R.id.meeting_main_top_host);
        timeView = findViewById(R.id.meeting_main_top_time);
        // Makes the bar clickable so taps on its blank area do not fall through to views
        // underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hook消费
            }
        });
    }

    /**
     * Call this once after construction; every call registers another set of observers on the
     * owner.
     */
    public void bindViewModel(final MeetingViewModel meetingViewModel, LifecycleOwner owner) {
        ViewClickBinder.bindThrottledClick(switchView, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                meetingViewModel.switchCamera();
            }
        });
        ViewClickBinder.bindThrottledClick(exitView, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                meetingViewModel.leaveMeeting();
            }
        });

        ViewClickBinder.bindThrottledClick(susView, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // The cast requires the bar to sit in a FragmentActivity context.
                meetingViewModel.requestOverlayPermission((FragmentActivity) getContext());
            }
        });

        titleView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                meetingViewModel.toggleDebug();
                // Returning true marks the long press as handled, so no ordinary click fires after
                // it.
                return true;
            }
        });

        meetingViewModel.getViewStates().getSwitchCameraVisibleLiveData().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visibility) {
                // GONE is used rather than INVISIBLE, so the hidden button takes no space in the
                // layout.
                switchView.setVisibility(visibility ? VISIBLE : GONE);
            }
        });

        meetingViewModel.getViewStates().getHostNameLiveData().observe(owner, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String host) {
                setHostText(host);
            }

            public void setHostText(@Nullable String host) {
                // The host name, which may be null, is placed into the meeting_format_host string
                // resource.
                hostView.setText(StringResUtils.formatString(R.string.meeting_format_host, host));
            }
        });

        meetingViewModel.getViewStates().getMeetingTimeLiveData().observe(owner, new Observer<String>() {
            @Override
            public void onChanged(String time) {
                setTimeText(time);
            }

            public void setTimeText(String time) {
                // The time arrives already as text and is only wrapped in the meeting_format_time
                // resource.
                timeView.setText(StringResUtils.formatString(R.string.meeting_format_time, time));
            }
        });
    }

    /**
     * Hands out the land button so callers can attach their own handler.
     */
    public ImageView getIvLand() {
        return landView;
    }

    /**
     * Exposes the title view; after bindViewModel, its long press already toggles debug.
     */
    public TextView getTLTextView() {
        return titleView;
    }
}
