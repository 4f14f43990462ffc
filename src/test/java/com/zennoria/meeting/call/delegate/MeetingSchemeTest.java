/*
 * Drives meeting deep links through SchemeRouter against a local JobServer, then checks both the
 * request body the app posted and the Intent it started. Before each test, setUp starts the server
 * and a FragmentActivity; after it, tearDown shuts the server down. openLink primes one canned
 * answer for both create.json and join.json, so either path gets a success envelope with the given
 * meetingType and providerType 1. Each test then reads back what the app sent and which screen it
 * opened.
 */
package com.zennoria.meeting.call.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.util.SchemeRouter;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.ui.MeetingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A meeting link creates or joins a meeting on the server and opens the meeting screen with its answer. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSchemeTest {

    /**
     * Path prefix shared by the create and join endpoints. openLink and the assertions append the
     * file name to it, so changing it moves both the primed answers and the recorded bodies read
     * back.
     */
    private static final String MEETING = "/openapi/client/v1/meeting/api/meeting/";

    private JobServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent openLink(String link, int meetingType) throws Exception {
        // One answer serves both endpoints: success, with data.meetingType taken from the argument
        // and sdk.providerType fixed at 1. For example, meetingType 3 yields
        // {"success":true,"data":{"meetingType":3,"sdk":{"providerType":1}}}.
        String answer = "{\"success\":true,\"data\":{\"meetingType\":" + meetingType + ",\"sdk\":{\"providerType\":1}}}";
        server.answers.put(MEETING + "create.json", answer);
        server.answers.put(MEETING + "join.json", answer);
        SchemeRouter.handleScheme(activity, link, null);
        // The started Intent is read only after handleScheme returns. A null here means the link
        // opened no screen, and the assertion below reports that with its message instead of a
        // later NullPointerException.
        Intent started = JobServer.nextStarted(activity, null);
        assertNotNull("no meeting screen opened", started);
        return started;
    }

    @Test
    public void voiceMeetingLinkCreatesTheMeetingWithItsInvitee() throws Exception {
        Intent started = openLink("cloudhub://createvoicemeeting?userIds=u2", 3);

        // The body recorded for create.json must carry the link's userIds as inviteeIds. The Model
        // extra holds the parsed server answer, so its meetingType 3 comes from the primed
        // response, not from the link.
        JSONObject body = new JSONObject(server.bodyOf(MEETING + "create.json"));
        assertEquals(3, body.getInt("meetingType"));
        assertEquals("u2", body.getJSONArray("inviteeIds").getString(0));
        assertEquals(MeetingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("Create", false));
        assertEquals(3, ((MeetingCtoModel) started.getSerializableExtra("Model")).getMeetingType());
    }

    @Test
    public void callMeetingLinkJoinsTheMeetingById() throws Exception {
        Intent started = openLink("cloudhub://callMeeting?type=1&id=m1", 1);

        assertEquals("m1", new JSONObject(server.bodyOf(MEETING + "join.json")).getString("meetingId"));
        // The default passed is true, so this only passes if the extra is present and false: a
        // joined meeting must be marked as not created.
        assertFalse(started.getBooleanExtra("Create", true));
    }
}
