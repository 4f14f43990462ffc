package com.zennoria.meeting.call.unify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.meeting.common.call.IMeetingCalling;
import com.galvonex.meeting.common.call.MeetingCallingActivity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CallMeetingPushTest {

    private final MockWebServer server = new MockWebServer();
    private final String host = AppConfig.host;

    @After
    public void tearDown() throws Exception {
        AppConfig.host = host;
        server.shutdown();
    }

    /** A "call" signal for a running room opens the calling screen with the caller, the app being in front. */
    @Test
    public void callSignalOpensTheCallingScreenOfTheCaller() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/roomStatus.json")) {
                    return new MockResponse().setBody("{\"success\":true,\"data\":{\"status\":1,\"meetingType\":3,"
                            + "\"creatorUserId\":\"u9\",\"id\":\"m7\"}}");
                }
                if (request.getPath().endsWith("/publicAccountsInfo.action")) {
                    return new MockResponse().setBody("{\"success\":true,\"data\":[{\"id\":\"u9\",\"name\":\"王五\"}]}");
                }
                return new MockResponse().setBody("{\"success\":false}");
            }
        });
        server.start();
        AppConfig.host = server.url("/").toString();
        NetRequestSender.setHostUrl(server.url("").toString().replaceAll("/$", ""));
        Robolectric.buildActivity(FragmentActivity.class).setup();

        assertTrue(DelegateHelper.INSTANCE.parseExtCmd("meetingSignalling", 1L,
                new JSONObject().put("event", "call").put("meetingId", "m7")));
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(MeetingCallingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("王五", ((IMeetingCalling) started.getSerializableExtra("MEETING_CALLING")).getName());

        // the calling screen shows the caller
        MeetingCallingActivity calling = Robolectric.buildActivity(MeetingCallingActivity.class, started).setup().get();
        assertEquals("王五", ((TextView) calling.findViewById(R.id.meeting_fra_phone_name)).getText().toString());
    }
}
