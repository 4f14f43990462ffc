/*
 * Screen listing meetings. It first shows the items passed in the Intent, then replaces them with
 * the list MeetingListViewModel loads, and with the meetings of any MultiMeetingBanner posted on
 * the event bus. Any other banner event closes the screen. The bus listener is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.galvonex.meeting.common.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BusProvider;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.meeting.common.R;
import com.galvonex.meeting.common.banner.MeetingBanner;
import com.galvonex.meeting.common.banner.MultiMeetingBanner;

import java.util.ArrayList;
import java.util.List;

public class MeetingListActivity extends SwipeBackActivity {
    private RoomAdapter adapter;
    private MeetingBannerListener bannerListener = new MeetingBannerListener();

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        getTitleBar().setTopTitle(R.string.meeting_invitee);
    }

    public static void start(Context context, List<AbsMeetingItem> items) {
        Intent starter = new Intent(context, MeetingListActivity.class);
        // The raw ArrayList cast requires callers to pass an ArrayList, since another List type
        // throws ClassCastException, and its elements must be Serializable for the extra to be
        // written.
        starter.putExtra(RoomAdapter.MEETING_ITEM, (ArrayList) items);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_act_list);
        initActionBar(this);


        final RecyclerView recyclerView = findViewById(R.id.meeting_act_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<AbsMeetingItem> items = (ArrayList) getIntent().getSerializableExtra(RoomAdapter.MEETING_ITEM);
        // The adapter is created before the observer and the bus listener are attached, so their
        // calls to replaceItems always find it.
        adapter = new RoomAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // Registers before the ViewModel starts loading; the unregister in onDestroy must match it
        // so the bus does not keep referencing a destroyed activity.
        BusProvider.getBus().register(bannerListener);

        MeetingListViewModel viewModel = MeetingListViewModel.obtain(this);
        viewModel.getMeetingItems().observe(this, new ThreadMutableLiveData.EntityObserver<List<AbsMeetingItem>>() {
            @Override
            protected void onNonNullChanged(List<AbsMeetingItem> value) {
                updateList(value);
            }

            protected void updateList(List<AbsMeetingItem> data) {
                adapter.replaceItems(data);
            }

        });

        viewModel.start();

    }


    private class MeetingBannerListener {
        @Subscribe
        public void onMeetingBannerEvent(MeetingBanner meetingBanner) {
            if (meetingBanner instanceof MultiMeetingBanner) {
                adapter.replaceItems(((MultiMeetingBanner) meetingBanner).getMeetings());
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.getBus().unregister(bannerListener);
        super.onDestroy();
    }
}
