/*
 * Feeds a meetingSignalling command through DelegateHelper.parseExtCmd and follows it to the
 * calling screen. The JobServer answers roomStatus with a running meeting created by u9, and
 * publicAccountsInfo with u9's name. The test polls for the started activity and checks the
 * serialized IMeetingCalling in its extras. It then builds MeetingCallingActivity from that same
 * Intent to check the name the screen shows.
 */
package com.zennoria.meeting.call.unify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.delegate.DelegateHelper;
import com.galvonex.meeting.common.call.IMeetingCalling;
import com.galvonex.meeting.common.call.MeetingCallingActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallMeetingPushTest {

    private JobServer server;

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A "call" signal for a running room opens the calling screen with the caller, the app being in front. */
    @Test
    public void callSignalOpensTheCallingScreenOfTheCaller() throws Exception {
        // Status 1 with creatorUserId u9 describes the room the signal points at; its id m7
        // matches the meetingId sent in the signal below.
        server.answers.put("/openapi/client/v1/meeting/api/meeting/roomStatus.json", "{\"success\":true,\"data\":{\"status\":1,"
                + "\"meetingType\":3,\"creatorUserId\":\"u9\",\"id\":\"m7\"}}");
        server.answers.put("/xuntong/ecLite/convers/pubacct/publicAccountsInfo.action", "{\"success\":true,\"data\":[{\"id\":\"u9\",\"name\":\"王五\"}]}");
        // The built activity is not kept: only its being set up before the signal matters to this
        // test.
        Robolectric.buildActivity(FragmentActivity.class).setup();

        assertTrue(DelegateHelper.INSTANCE.parseExtCmd("meetingSignalling", 1L,
                new JSONObject().put("event", "call").put("meetingId", "m7")));
        Intent started = null;
        // Polls up to 500 times at 10 ms, about five seconds, idling the main Looper so posted
        // work runs, and stops at the first started Intent. If none arrives, started stays null
        // and the next line throws a NullPointerException.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(MeetingCallingActivity.class.getName(), started.getComponent().getClassName());
        // The name comes from the publicAccountsInfo answer, not from the signal, which carries
        // only the event and the meetingId.
        assertEquals("王五", ((IMeetingCalling) started.getSerializableExtra("MEETING_CALLING")).getName());

        // the calling screen shows the caller
        MeetingCallingActivity calling = Robolectric.buildActivity(MeetingCallingActivity.class, started).setup().get();
        assertEquals("王五", ((TextView) calling.findViewById(R.id.meeting_fra_phone_name)).getText().toString());
    }
}
