package com.zennoria.meeting.call.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.config.AppConfig;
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

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A meeting link creates or joins a meeting on the server and opens the meeting screen with its answer. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSchemeTest {

    private MockWebServer server;
    private String host;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        host = AppConfig.host;
        AppConfig.host = server.url("/").toString();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.host = host;
        server.shutdown();
    }

    private Intent openLink(String link, int meetingType) throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"meetingType\":" + meetingType
                + ",\"sdk\":{\"providerType\":1}}}"));
        SchemeRouter.handleScheme(activity, link, null);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no meeting screen opened");
    }

    @Test
    public void voiceMeetingLinkCreatesTheMeetingWithItsInvitee() throws Exception {
        Intent started = openLink("cloudhub://createvoicemeeting?userIds=u2", 3);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().endsWith("/create.json"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(3, body.getInt("meetingType"));
        assertEquals("u2", body.getJSONArray("inviteeIds").getString(0));
        assertEquals(MeetingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("Create", false));
        assertEquals(3, ((MeetingCtoModel) started.getSerializableExtra("Model")).getMeetingType());
    }

    @Test
    public void callMeetingLinkJoinsTheMeetingById() throws Exception {
        Intent started = openLink("cloudhub://callMeeting?type=1&id=m1", 1);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().endsWith("/join.json"));
        assertEquals("m1", new JSONObject(request.getBody().readUtf8()).getString("meetingId"));
        assertFalse(started.getBooleanExtra("Create", true));
    }
}
