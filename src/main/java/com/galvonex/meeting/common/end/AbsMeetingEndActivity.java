/*
 * A base screen for a finished meeting that shows the creator's avatar and name, a chat button, a
 * title, an image, the start time and an optional extra section. Subclasses supply the data
 * through abstract getters. onCreate sets the layout and action bar, calls initData, then
 * bindEndViews, so initData must prepare everything the getters return. Creator details arrive
 * asynchronously through MeetingEndViewModel and fill the avatar, name and chat button.
 */
package com.galvonex.meeting.common.end;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringResUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.TimeFormatUtils;
import com.galvonex.meeting.common.R;
import com.galvonex.meeting.common.service.ContactManager;
import com.galvonex.utils.ViewClickBinder;

public abstract class AbsMeetingEndActivity extends SwipeBackActivity {

    private void bindEndViews() {
        final RoundTextView endChatView = findViewById(R.id.meeting_act_end_chat);
        MeetingEndViewModel viewModel = MeetingEndViewModel.forActivity(this);
        // The observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel.getDetailLiveData().observe(this, new Observer<PersonDetail>() {
            @Override
            public void onChanged(@Nullable final PersonDetail detail) {
                ImageView imageView = findViewById(R.id.meeting_act_end_avatar);
                ImageLoader.displayImage(AbsMeetingEndActivity.this,
                        ImageLoader.getThumbnailUrl(detail.getPhotoUrl(), 180),
                        imageView, R.drawable.common_img_people);
                TextView nameView = findViewById(R.id.meeting_act_end_name);
                nameView.setText(detail.name);
                // Creators viewing their own meeting get no chat button, and INVISIBLE keeps its
                // layout space.
                if (Me.get().isCurrentMe(getCreatorUid())) {
                    endChatView.setVisibility(View.INVISIBLE);
                } else {
                    // The subclass colour is applied to both stroke and text, so the button
                    // matches the screen's theme.
                    endChatView.getDelegate().setStrokeColor(ContextCompat.getColor(getApplicationContext(), getStrokeColorRes()));
                    endChatView.setTextColor(ContextCompat.getColor(getApplicationContext(), getStrokeColorRes()));
                    endChatView.setVisibility(View.VISIBLE);
                    ViewClickBinder.bindThrottledClick(endChatView, new ViewClickBinder.ClickAction() {
                        @Override
                        public void onClick() {
                            ContactManager.getInstance().getChatHelper().startChat(AbsMeetingEndActivity.this, detail);
                        }
                    });
                }
            }
        });
        // This starts the lookup whose result the observer above renders.
        viewModel.loadCreatorDetail(getCreatorUid());
        ImageView imageView = findViewById(R.id.meeting_act_end_image);
        imageView.setImageResource(getImageResId());
        final TextView titleView = findViewById(R.id.meeting_act_end_title);
        titleView.setText(getEndTitle());
        TextView startView = findViewById(R.id.meeting_act_end_start);
        startView.setText(TimeFormatUtils.formatDateTime(getCreateTime()));
        setupExtraView((ViewStub) findViewById(R.id.meeting_act_end_vs));
    }

    @Override
    protected void configActionBar() {
        super.configActionBar();
        titleBar.setTitleBgColorAndStyle(android.R.color.white, true, true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_close_v8, "");

    }

    /**
     * This receives the layout's ViewStub, and a subclass may inflate it for extra content or
     * leave it empty.
     */
    abstract protected void setupExtraView(ViewStub stub);

    abstract protected void initData();

    @DrawableRes
    abstract protected int getImageResId();

    @ColorRes
    abstract protected int getStrokeColorRes();

    abstract protected String getEndTitle();

    /**
     * Milliseconds are rounded up to whole seconds, then to whole minutes. For example, 1500 ms
     * gives 2 seconds and 61000 ms gives 61 s, which becomes 2 minutes. 3600001 ms gives 3601 s,
     * then 61 minutes, formatted with 1 and 1.
     */
    protected String formatDuration(long duration) {
        int seconds = (int) Math.ceil(duration / (double) 1000);
        // A zero or negative duration still shows 1 second, never 0.
        if (seconds <= 0) {
            return StringResUtils.format(R.string.meeting_end_format_second, 1);
        }
        if (seconds < 60) {
            return StringResUtils.format(R.string.meeting_end_format_second, seconds);
        }
        // Minutes round up, so 60 s gives 1 minute and 61 s gives 2.
        int minute = (int) Math.ceil(seconds / (double) 60);
        if (minute < 60) {
            return StringResUtils.format(R.string.meeting_end_format_minute, minute);
        } else {
            return StringResUtils.format(R.string.meeting_end_format_minute_hour, minute / 60, minute % 60);
        }
    }

    /**
     * This value is passed to TimeFormatUtils.formatDateTime for the start line.
     */
    abstract protected long getCreateTime();

    abstract protected String getCreatorUid();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_act_end);
        initActionBar(this);
        initData();
        bindEndViews();
    }
}
