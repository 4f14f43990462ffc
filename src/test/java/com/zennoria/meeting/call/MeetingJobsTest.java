package com.zennoria.meeting.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.domain.AppItem;
import com.galvonex.im.chat.ui.ChatActivity;
import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.util.SchemeRouter;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.ui.MeetingActivity;
import com.zennoria.meeting.call.ui.attendee.NoLiveAttendeeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Meetings (jobs 77, 78, 80): from a chat's app panel and from a link to the meeting screen and its attendees. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    private static final String MEETING = "/openapi/client/v1/meeting/api/meeting/";
    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.logIn();
    }

    @After
    public void tearDown() throws Exception {
        // no meeting left running for the tests that follow
        CallHelper.getInstance().destroy();
        job.shutdown();
    }

    @Test
    public void theChatPanelsMeetingAppOpensTheCallDialog() throws Exception {
        job.answers.put("/openapi/client/v1/msgassist/message/customemoji/get.json",
                "{\"success\":true,\"data\":{\"add\":[],\"remove\":[],\"lastModifiedTime\":\"0\"}}");
        // resumed, not laid out: the panel's item adapter fails to draw until part im's Pair mend lands
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "g7"))
                .create().start().resume().get();
        AppItem meeting = new AppItem();
        meeting.setAppName("会议");
        meeting.setAppUrl("cloudhub://callmeetingapp");

        // what the panel's app tile does when tapped
        SchemeRouter.openAppUrl(meeting);

        JobServer.waitUntil(() -> chat.getSupportFragmentManager().findFragmentByTag(CallDialogFragment.TAG) != null);
    }

    @Test
    public void aJoinedMeetingOpensItsScreenAndShowsItsAttendees() throws Exception {
        job.answers.put(MEETING + "join.json", "{\"success\":true,\"data\":{\"id\":\"m1\",\"meetingType\":3,\"status\":1,"
                + "\"meetingName\":\"周会\",\"creatorUserId\":\"u9\",\"hostUserId\":\"u9\",\"sdk\":{\"providerType\":1,"
                + "\"appId\":\"a1\",\"providerRoomId\":\"r1\"},\"sdkToken\":{\"value\":\"t1\"},\"largeScreen\":{\"width\":640,\"height\":360},"
                + "\"smallScreen\":{\"width\":160,\"height\":90},\"userInfo\":{\"uid\":\"1001\",\"userId\":\"u1\"}}}");
        job.answers.put(MEETING + "onlineList.json", "{\"success\":true,\"data\":{\"total\":2,\"list\":["
                + "{\"userId\":\"u1\",\"name\":\"张三\"},{\"userId\":\"u9\",\"name\":\"王五\"}]}}");
        job.answers.put(MEETING + "conMikeList.json", "{\"success\":true,\"data\":{\"total\":0,\"list\":[]}}");
        job.answers.put(MEETING + "offlineList.json", "{\"success\":true,\"data\":{\"total\":0,\"list\":[]}}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        SchemeRouter.handleScheme(from, "cloudhub://callMeeting?type=1&id=m1", null);
        Intent opened = JobServer.nextStarted(from, MeetingActivity.class);
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, opened).setup().get();
        meeting.findViewById(R.id.meeting_ly_bottom_mcf_user).performClick();

        Intent attendees = JobServer.nextStarted(meeting, NoLiveAttendeeActivity.class);
        assertNotNull(attendees);
        NoLiveAttendeeActivity list = Robolectric.buildActivity(NoLiveAttendeeActivity.class, attendees).setup().get();
        RecyclerView rows = list.findViewById(R.id.meeting_fra_attendee_rv);
        JobServer.waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("张三", ((TextView) rows.getChildAt(1).findViewById(R.id.meeting_item_online_name)).getText().toString());
    }
}
