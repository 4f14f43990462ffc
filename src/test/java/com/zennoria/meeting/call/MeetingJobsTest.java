package com.zennoria.meeting.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dornemex.emp.common.DesCrypto;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.domain.AppItem;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.galvonex.utils.AppListManager;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.SchemeRouter;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.helper.LocalDeviceHelper;
import com.zennoria.meeting.call.ui.MeetingActivity;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import com.zennoria.meeting.call.ui.attendee.NoLiveAttendeeActivity;
import com.zennoria.meeting.call.ui.social.RelateGroupResult;
import com.zennoria.meeting.call.ui.widget.MeetingTopControlLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Meetings against the stand-in server: from a chat's app panel and from a link to the meeting screen and its attendees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MeetingJobsTest extends StandInSession {

    private static final String MEETING = "/openapi/client/v1/meeting/api/meeting/";

    private ActivityController<MeetingActivity> meetingScreen;

    @After
    public void tearDown() throws Exception {
        // no meeting left running, and no call pending, for the tests that follow; its screen's model leaves the bus
        if (meetingScreen != null) {
            meetingScreen.pause().stop().destroy();
        }
        CallHelper.getInstance().destroy();
        RxJavaPlugins.setComputationSchedulerHandler(null);
        MeetingCreatorFactory.getInstance().clearCurrentMeeting();
        MeetingCreatorFactory.getInstance().clearPendingRoomId();
        TimeZone.setDefault(null);
    }

    /** Logs in, opens the chat with 李四 and taps the meeting app the server gives its "+" panel: the chat, its call sheet open. */
    private ActivityController<ChatActivity> openTheCallSheetInTheChatWithLiSi() throws Exception {
        // the home screen fetches the company's chat apps
        Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup();
        AppItem[] meeting = new AppItem[1];
        JobServer.waitUntil(() -> {
            List<AppItem> apps = AppListManager.getAppsByType("2", "1");
            for (int i = 0; apps != null && i < apps.size(); i++) {
                meeting[0] = "会议".equals(apps.get(i).getAppName()) ? apps.get(i) : meeting[0];
            }
            return meeting[0] != null;
        });
        // the chat resumed, not laid out
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "u2"))
                .create().start().resume();
        // what the panel's app tile does when tapped
        SchemeRouter.openAppUrl(meeting[0]);
        JobServer.waitUntil(() -> chat.get().getSupportFragmentManager().findFragmentByTag(CallDialogFragment.TAG) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** Logs in, opens the chat with 李四 and taps the meeting app the server gives its "+" panel, then the call type: the meeting screen it opens. */
    private MeetingActivity startFromTheChatWithLiSi(String callType) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ChatActivity chat = openTheCallSheetInTheChatWithLiSi().get();
        CallDialogFragment dialog = (CallDialogFragment) chat.getSupportFragmentManager().findFragmentByTag(CallDialogFragment.TAG);
        View type = text(dialog.getDialog().findViewById(R.id.meeting_dialog_call_rv), callType);
        while (!(type.getParent() instanceof RecyclerView)) {
            type = (View) type.getParent();
        }
        type.performClick();
        Intent opened = JobServer.nextStarted(chat, MeetingActivity.class);
        assertNotNull(opened);
        meetingScreen = Robolectric.buildActivity(MeetingActivity.class, opened).setup();
        return meetingScreen.get();
    }

    /** The shown text view with the text, laid out at a phone's width. */
    private static TextView text(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return find(root, text);
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theChatPanelsMeetingAppStartsAMeetingWithTheOtherPersonWhichItsHostControls() throws Exception {
        // on a phone set to India's time, half an hour off a whole hour, the meeting's clock starts at nothing
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MeetingActivity meeting = startFromTheChatWithLiSi("语音会议");
        JobServer.waitUntil(() -> text(meeting.getWindow().getDecorView(), "张三的会议") != null);
        TextView clock = meeting.findViewById(R.id.meeting_main_top_time);
        JobServer.waitUntil(() -> clock.length() > 0);
        assertTrue(clock.getText().toString(), clock.getText().toString().startsWith("00:"));

        // the host's attendees: 张三 in the meeting, 李四 called
        View attendeesButton = text(meeting.getWindow().getDecorView(), "参会人");
        while (!attendeesButton.isClickable()) {
            attendeesButton = (View) attendeesButton.getParent();
        }
        attendeesButton.performClick();
        Intent attendees = JobServer.nextStarted(meeting, NoLiveAttendeeActivity.class);
        NoLiveAttendeeActivity list = Robolectric.buildActivity(NoLiveAttendeeActivity.class, attendees).setup().get();
        JobServer.waitUntil(() -> text(list.getWindow().getDecorView(), "张三") != null);

        // the host mutes everyone, which the server allows its host only
        list.findViewById(R.id.meeting_fra_attendee_action).performClick();
        JobServer.waitUntil(() -> "已全员静音".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theChatPanelsVideoMeetingOpensWithItsAttendees() throws Exception {
        // each attendee's tile shows the picture the server gives the person, and the name
        MeetingActivity meeting = startFromTheChatWithLiSi("视频会议");
        JobServer.waitUntil(() -> text(meeting.getWindow().getDecorView(), "张三的会议") != null
                && text(meeting.getWindow().getDecorView(), "张三") != null && text(meeting.getWindow().getDecorView(), "李四") != null);
    }

    @Test
    public void theFullVideoViewsSwitchButtonSwitchesTheCameraRatherThanLeaveTheCall() throws Exception {
        MeetingActivity meeting = startFromTheChatWithLiSi("视频会议");
        JobServer.waitUntil(() -> text(meeting.getWindow().getDecorView(), "张三") != null);
        // the meeting's engine, each call it gets noted
        MeetingViewModel model = MeetingViewModel.obtain(meeting);
        Field field = MeetingViewModel.class.getDeclaredField("rtcEngine");
        field.setAccessible(true);
        Object engine = field.get(model);
        List<String> calls = new ArrayList<>();
        field.set(model, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MeetingDeviceControl.class}, (proxy, method, args) -> {
            calls.add(method.getName());
            return method.invoke(engine, args);
        }));

        meeting.findViewById(R.id.meeting_ly_full_video_switch).performClick();
        assertEquals(List.of("switchCamera"), calls);
    }

    @Test
    public void theGroupsRelatedResultStaysWhenTheScreenIsBuiltAgain() throws Exception {
        startFromTheChatWithLiSi("视频会议");
        // one group related, one failed: the result's dialog
        PersonDetail failed = new PersonDetail();
        failed.name = "研发部群";
        MeetingViewModel.obtain(meetingScreen.get()).create().getRelateGroupResultLiveData().setValue(new RelateGroupResult(1, List.of(failed)));
        shadowOf(Looper.getMainLooper()).idle();

        // the phone turns: the rebuilt dialog still tells the count and the failed group
        meetingScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment result = (DialogFragment) meetingScreen.get().getSupportFragmentManager().findFragmentByTag("LinkGroupErrorDialogFragment");
        assertNotNull(text(result.getDialog().getWindow().getDecorView(), "已关联1个群组，以下群组关联失败"));
        assertNotNull(text(result.getDialog().getWindow().getDecorView(), "研发部群"));
    }

    @Test
    public void theChatPanelsLiveAppStartsALiveBroadcast() throws Exception {
        // the heartbeat's interval runs on rx's computation clock, here the test's
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        MeetingActivity live = startFromTheChatWithLiSi("直播");
        // the broadcast the server made waits for its host to start it
        JobServer.waitUntil(() -> text(live.getWindow().getDecorView(), "张三的直播") != null);
        assertTrue(live.findViewById(R.id.meeting_fra_live_portrait_establish_title).isShown());

        // going live: the controls, laid out at a phone's size, offer one 更多 (the panel of a host whose camera and mike are
        // linked, or the other; no engine opens them here)
        live.findViewById(R.id.meeting_fra_live_portrait_establish_submit).performClick();
        JobServer.waitUntil(() -> text(live.getWindow().getDecorView(), "直播已开始，请文明发言") != null);
        assertEquals(1, shownCount(live.getWindow().getDecorView(), "更多"));
        assertTrue(text(live.getWindow().getDecorView(), "更多").getHeight() > 0);

        // in the live for several heartbeats: the first 2 s in, then one each period the server gave (5 s), each seen by it
        clock.advanceTimeBy(2000, TimeUnit.MILLISECONDS);
        for (int beat = 1; beat <= 3; beat++) {
            int beats = beat;
            JobServer.waitUntil(() -> JobServer.standInOutput().split("meeting/heartbeat.json").length - 1 == beats);
            clock.advanceTimeBy(4999, TimeUnit.MILLISECONDS);
            JobServer.answered();
            assertEquals(beats, JobServer.standInOutput().split("meeting/heartbeat.json").length - 1);
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void aHungUpMeetingsMikeTimerNoLongerRuns() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        MeetingActivity meeting = startFromTheChatWithLiSi("语音会议");
        JobServer.waitUntil(() -> text(meeting.getWindow().getDecorView(), "张三的会议") != null);

        // the mike is being opened when the meeting ends: its opening timer goes with the meeting
        LocalDeviceHelper device = CallHelper.getInstance().getDeviceHelper();
        List<LocalDeviceHelper.DeviceStatus> heard = new ArrayList<>();
        device.setDeviceChangedListener(new LocalDeviceHelper.DeviceChangedListener() {
            public void onStatusChanged(LocalDeviceHelper.DeviceStatus status) { heard.add(status); }
            public void showToast(String message) { }
        });
        device.openMike(new LocalDeviceHelper.OpenDeviceListener() {
            public void onOpenResult(boolean cameraOpen, boolean mikeOpen) { }
            public void onErrorCode(int httpCode) { }
            public void onCameraResult(boolean success) { }
            public void onApplyChange(boolean hasApply) { }
        });
        CallHelper.getInstance().release();
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard.toString(), heard.contains(LocalDeviceHelper.DeviceStatus.OPENING_SHOW));
    }

    @Test
    public void theCallSheetOpenWhileThePhoneTurnsClosesRatherThanCallNobody() throws Exception {
        ActivityController<ChatActivity> chat = openTheCallSheetInTheChatWithLiSi();

        // the phone turns: the rebuilt sheet has no chat to call, so it is gone rather than offering calls to nobody
        chat.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chat.get().getSupportFragmentManager().findFragmentByTag(CallDialogFragment.TAG));
    }

    /** How many shown text views under view have the text. */
    private static int shownCount(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shownCount(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    @Test
    public void aJoinedMeetingOpensItsScreenAndShowsItsAttendees() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the link of 李四's weekly meeting (stubs/server/company.json), opened on the home screen
        Intent link = job.logIn().setData(Uri.parse("cloudhub://callMeeting?type=1&id=r1"));
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, link).setup().get();
        Intent opened = JobServer.nextStarted(home, MeetingActivity.class);
        assertNotNull(opened);
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, opened).setup().get();
        meeting.findViewById(R.id.meeting_ly_bottom_mcf_user).performClick();

        Intent attendees = JobServer.nextStarted(meeting, NoLiveAttendeeActivity.class);
        assertNotNull(attendees);
        NoLiveAttendeeActivity list = Robolectric.buildActivity(NoLiveAttendeeActivity.class, attendees).setup().get();
        RecyclerView rows = list.findViewById(R.id.meeting_fra_attendee_rv);
        JobServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        // the host first, then the one who joined
        assertEquals("李四", ((TextView) rows.getChildAt(0).findViewById(R.id.meeting_item_online_name)).getText().toString());
        assertEquals("张三", ((TextView) rows.getChildAt(1).findViewById(R.id.meeting_item_online_name)).getText().toString());

        // 张三 leaves by the top bar's picture, once he confirms: out of the meeting for the server too
        MeetingTopControlLayout top = shown(meeting.getWindow().getDecorView(), MeetingTopControlLayout.class);
        assertTrue(HomeTabs.tapPicture(top, com.jgxxjs.yzj.R.drawable.meeting_horizontal_hand_off));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment leave = (DialogFragment) meeting.getSupportFragmentManager().findFragmentByTag(MeetingDialogFragment.TAG);
        assertTrue(HomeTabs.tapText(leave.getDialog().getWindow().getDecorView(), "确定"));
        JobServer.waitUntil(meeting::isFinishing);
        JobServer.waitUntil(() -> !asLiSi(MEETING + "onlineList.json", new JSONObject().put("meetingId", "r1"))
                .getJSONObject("data").getJSONArray("list").toString().contains("\"userId\":\"u1\""));
    }

    @Test
    public void anAttendeesActionSheetClosesWhenTheListIsBuiltAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent link = job.logIn().setData(Uri.parse("cloudhub://callMeeting?type=1&id=r1"));
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, link).setup().get();
        meetingScreen = Robolectric.buildActivity(MeetingActivity.class, JobServer.nextStarted(home, MeetingActivity.class)).setup();
        meetingScreen.get().findViewById(R.id.meeting_ly_bottom_mcf_user).performClick();
        Intent attendees = JobServer.nextStarted(meetingScreen.get(), NoLiveAttendeeActivity.class);
        ActivityController<NoLiveAttendeeActivity> list = Robolectric.buildActivity(NoLiveAttendeeActivity.class, attendees).setup();
        RecyclerView rows = list.get().findViewById(R.id.meeting_fra_attendee_rv);
        JobServer.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);

        // 张三 taps 李四's row: its action sheet; then the phone turns and the list is built again, the sheet without its attendee
        rows.getChildAt(0).findViewById(R.id.meeting_item_online_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(list.get().getSupportFragmentManager().findFragmentByTag("AttendeeActionDialogFragment"));
        list.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.get().getSupportFragmentManager().findFragmentByTag("AttendeeActionDialogFragment"));
    }

    /** The first shown view of the type under root, laid out at a phone's size. */
    private static <T extends View> T shown(View root, Class<T> type) {
        text(root, "");
        return find(root, type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What 李四's phone sends the server: his sign-in, then the request given (a JSON body), answered as the server's data. */
    private static JSONObject asLiSi(String path, JSONObject body) throws Exception {
        JSONObject login = new JSONObject().put("userName", "13800000001").put("password", DesCrypto.encryptDes("13800000001", "secret2"));
        String token = post("/openaccess/user/login", login, null).getJSONObject("data").getString("token");
        return post(path, body, token);
    }

    private static JSONObject post(String path, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.host + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("openToken", token);
        }
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** 李四 calls 张三, whose app is closed; 张三 opens it: the call's screen, showing its caller (and the meeting's id). */
    private MeetingActivity calledByLiSi(String[] room) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 李四 calls 张三 from his phone while 张三's app is closed
        room[0] = asLiSi("/openapi/client/v1/meeting/api/meeting/create.json",
                new JSONObject().put("meetingType", 4).put("inviteeIds", new JSONArray().put("u1"))).getJSONObject("data").getString("id");

        // 张三 opens the app: the home screen asks for a call waiting for him, and the call's screen shows its caller
        Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup();
        Intent calling = null;
        for (int i = 0; i < 200 && calling == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            calling = next != null && MeetingActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        assertNotNull(calling);
        meetingScreen = Robolectric.buildActivity(MeetingActivity.class, calling).setup();
        MeetingActivity screen = meetingScreen.get();
        JobServer.waitUntil(() -> text(screen.getWindow().getDecorView(), "李四") != null);
        return screen;
    }

    @Test
    public void aCallFromAColleagueRingsAtTheStartAndIsAnswered() throws Exception {
        String[] room = new String[1];
        MeetingActivity screen = calledByLiSi(room);

        // answered by its 接听: 张三 joins the call, in it for the server too
        assertTrue(HomeTabs.tapText(screen.getWindow().getDecorView(), "接听"));
        JobServer.waitUntil(() -> asLiSi("/openapi/client/v1/meeting/api/meeting/onlineList.json", new JSONObject().put("meetingId", room[0]))
                .getJSONObject("data").getJSONArray("list").toString().contains("\"userId\":\"u1\""));
    }

    @Test
    public void aCallFromAColleagueIsDeclined() throws Exception {
        MeetingActivity screen = calledByLiSi(new String[1]);

        // declined by its 拒绝: the server no longer calls 张三
        assertTrue(!ImJobs.as("13800000000", "secret1", MEETING + "myRoomStatus.json", new JSONObject()).isNull("data"));
        assertTrue(HomeTabs.tapText(screen.getWindow().getDecorView(), "拒绝"));
        JobServer.waitUntil(() -> ImJobs.as("13800000000", "secret1", MEETING + "myRoomStatus.json", new JSONObject()).isNull("data"));
    }

    @Test
    public void aRingingCallsScreenRecreatedStillOffersItsAnswer() throws Exception {
        calledByLiSi(new String[1]);

        // the system re-creates the ringing screen (a changed setting): still the call, with its 接听
        meetingScreen.recreate();
        assertTrue(meetingScreen.get().findViewById(R.id.meeting_fra_phone_accept).isShown());
    }
}
