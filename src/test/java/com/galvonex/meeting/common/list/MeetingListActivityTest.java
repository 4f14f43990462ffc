/*
 * Opens the meeting list against JobServer, a local server whose answers map gives the JSON body
 * for a request path. It checks that the room the server returns becomes the list's first row. A
 * server is started before each test and shut down after it.
 */
package com.galvonex.meeting.common.list;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeetingListActivityTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The list of running meetings shows the rooms the server reports for this user. */
    @Test
    public void listShowsTheRunningRoomsOfTheServer() throws Exception {
        // One room in the success envelope; its title is what the row's title view must show.
        server.answers.put("/openapi/client/v1/meeting/api/meeting/myRoomList.json", "{\"success\":true,\"data\":[{\"id\":\"r1\","
                + "\"title\":\"周会\",\"meetingType\":3,\"userCount\":4,\"creatorUserId\":\"u9\"}]}");
        // The activity starts with an empty list under RoomAdapter.MEETING_ITEM as its starting
        // items.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingListActivity.class)
                .putExtra(RoomAdapter.MEETING_ITEM, new ArrayList<>());
        MeetingListActivity activity = Robolectric.buildActivity(MeetingListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.meeting_act_list_rv);

        JobServer.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 480 by 800 creates the row views, so getChildAt(0) exists
        // for the title check.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("周会", ((TextView) list.getChildAt(0).findViewById(R.id.meeting_item_room_title)).getText().toString());
    }
}
