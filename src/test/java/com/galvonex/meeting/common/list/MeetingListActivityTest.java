package com.galvonex.meeting.common.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MeetingListActivityTest {

    private final MockWebServer server = new MockWebServer();
    private final String host = AppConfig.host;

    @After
    public void tearDown() throws Exception {
        AppConfig.host = host;
        server.shutdown();
    }

    /** The list of running meetings shows the rooms the server reports for this user. */
    @Test
    public void listShowsTheRunningRoomsOfTheServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/myRoomList.json")) {
                    return new MockResponse().setBody("{\"success\":true,\"data\":[{\"id\":\"r1\",\"title\":\"周会\","
                            + "\"meetingType\":3,\"userCount\":4,\"creatorUserId\":\"u9\"}]}");
                }
                return new MockResponse().setBody("{\"success\":false}");
            }
        });
        server.start();
        AppConfig.host = server.url("/").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingListActivity.class)
                .putExtra(RoomAdapter.MEETING_ITEM, new ArrayList<>());
        MeetingListActivity activity = Robolectric.buildActivity(MeetingListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.meeting_act_list_rv);

        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("周会", ((TextView) list.getChildAt(0).findViewById(R.id.meeting_item_room_title)).getText().toString());
    }
}
