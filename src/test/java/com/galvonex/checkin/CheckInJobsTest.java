/*
 * Runs check-in, reminders, attendance groups, location picking and face enrolment end to end
 * against the session server that StandInSession provides. openCheckIn logs in, taps the check-in
 * app on the Apps tab and builds the check-in home. openCheckInOnTheOfficeWifi first connects the
 * phone to the company's Wi-Fi and waits until the home offers the inside check-in. Later screens
 * are built by hand from intents read with nextStarted or nextStartedForResult, results are fed
 * back with receiveResult, and the server's state is read directly through ImJobs.as. tearDown
 * clears the check-ins and reminders kept on the phone, so tests don't see each other's records.
 */
package com.galvonex.checkin;

import static com.jgxxjs.yzj.JobServer.nextStarted;
import static com.jgxxjs.yzj.JobServer.nextStartedForResult;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.checkin.activity.CheckinGroupManageActivity;
import com.galvonex.checkin.activity.CheckinGroupAddAndModifyActivity;
import com.galvonex.checkin.activity.CheckinSelectLocationActivity;
import com.galvonex.checkin.activity.CheckinGroupSetupActivity;
import com.galvonex.checkin.activity.DAttendSettingActivity;
import com.galvonex.checkin.activity.MoBileSignSetCheckPointActivity;
import com.galvonex.checkin.activity.MobileCheckInFeedbackActivity;
import com.galvonex.checkin.activity.MobileSignReminderActivity;
import com.galvonex.checkin.data.database.DASignHelper;
import com.galvonex.checkin.data.database.DASignRemindHelper;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.homepage.DailyAttendRescueActivity;
import com.galvonex.checkin.homepage.RescueAlarmHolder;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsCallJava;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.galvonex.face.ui.FaceEnrollActivity;
import com.galvonex.contact.HomeTabs;
import com.galvonex.im.ImJobs;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.face.widget.dialog.FaceEnrollTipDialog;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.ui.activity.SearchLocationActivityV2;
import com.galvonex.ui.activity.SelectLocationActivityV2;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;
import com.melvenix.android.ui.view.TitleBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** Check-in and location against the stand-in server, from the login, the home and the Apps tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CheckInJobsTest extends StandInSession {

    /** The company's Wi-Fi of stubs/server/company.json. */
    private static final String OFFICE_BSSID = "0a:1b:2c:3d:4e:5f";

    @After
    public void tearDown() throws Exception {
        // the check-ins and reminders kept on the phone are not the next test's
        new DASignHelper(RuntimeEnvironment.getApplication(), "").deleteAll();
        // Reminder records are cleared through the shared helper instance, the same one the
        // reminder tests query and clear.
        DASignRemindHelper.getInstance().deleteAll();
    }

    /** The phone is on the office's Wi-Fi, its location on and allowed to the app. */
    private static void onOfficeWifi() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The BSSID is OFFICE_BSSID, the Wi-Fi the company's data names, so the check-in home can
        // count the phone as in the office.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(OFFICE_BSSID);
        // The SSID is quoted, as WifiInfo reports the names of UTF-8 networks; Example-Office is
        // the name the check-in rows later show.
        shadowOf(info).setSSID("\"Example-Office\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is also set as active on ConnectivityManager, so WifiManager
        // and ConnectivityManager describe the same connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Measures at exactly 1080 px wide and at most 4000 px tall, then lays out at the measured
     * height; 1080 is the w360dp screen at xxhdpi, 360 times 3.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * Depth-first search for the first TextView whose text contains the string, so part of a
     * longer label is enough; returns null when nothing matches.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in, taps the check-in app on the Apps tab and shows the check-in home it opens. */
    private DailyAttendHomePageActivity openCheckIn() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        RecyclerView tabs = home.findViewById(R.id.footer_grid_menu);
        layOut(tabs);
        // The Apps tab is found by its menu type rather than by a fixed position, after the grid
        // is laid out so its view holders exist.
        tabs.findViewHolderForAdapterPosition(((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(MenuType.APPLICATION))
                .itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(com.galvonex.appcenter.R.id.rv_app_category);
        // A one-element array lets the lambda store the found view, since captured locals must be
        // effectively final.
        View[] app = new View[1];
        waitUntil(() -> {
            layOut(list);
            return (app[0] = text(list, "签到")) != null;
        });
        // Climbs from the label up to the direct child of the RecyclerView, which is the app's
        // tile.
        while (!(app[0].getParent() instanceof RecyclerView)) {
            app[0] = (View) app[0].getParent();
        }
        // The tap is dispatched as DOWN then UP, 50 ms apart, at the tile's centre in the list's
        // coordinates and through the list itself, so it goes through the list's own touch
        // handling rather than performClick.
        long now = SystemClock.uptimeMillis();
        float x = (app[0].getLeft() + app[0].getRight()) / 2f, y = (app[0].getTop() + app[0].getBottom()) / 2f;
        ((View) app[0].getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) app[0].getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent checkIn = nextStarted(home, DailyAttendHomePageActivity.class);
        assertNotNull(checkIn);
        return Robolectric.buildActivity(DailyAttendHomePageActivity.class, checkIn).setup().get();
    }

    /** On the company's Wi-Fi, the check-in home once it offers a check-in inside. */
    private DailyAttendHomePageActivity openCheckInOnTheOfficeWifi() throws Exception {
        // The Wi-Fi is set before the home is built, so the home reads the office connection from
        // its start.
        onOfficeWifi();
        DailyAttendHomePageActivity checkIn = openCheckIn();
        TextView state = checkIn.findViewById(R.id.tv_checkin_state);
        waitUntil(() -> "内勤签到".contentEquals(state.getText()));
        return checkIn;
    }

    /** The list's rows show the text, within the wait. */
    private static void waitForRow(View list, String shown) throws Exception {
        waitUntil(() -> {
            layOut(list);
            return text(list, shown) != null;
        });
    }

    @Test
    public void aCheckInOnTheOfficeWifiIsKeptAndTheNextWaitsTheCompanysInterval() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckInOnTheOfficeWifi();

        // The first check-in; its row appears in the list once the check-in has been recorded.
        checkIn.findViewById(R.id.rl_checkin).performClick();
        waitForRow(checkIn.findViewById(R.id.listView), "Example-Office");

        // the company's interval is a minute: a second check-in now is refused on the phone
        checkIn.findViewById(R.id.rl_checkin).performClick();
        // The toast text doubles as the assertion message, so a failure shows what the toast said
        // instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("距上次签到不足"));

        // the server keeps the check-in: the home shows it when opened again
        DailyAttendHomePageActivity again = Robolectric.buildActivity(DailyAttendHomePageActivity.class, checkIn.getIntent()).setup().get();
        waitForRow(again.findViewById(R.id.listView), "Example-Office");
    }

    @Test
    public void aCheckInWhoseSendingFailedIsKeptWithAClockTokenAndSentAgain() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckInOnTheOfficeWifi();

        // the check-in's request is lost on the way (nothing answers where it goes); the network is back for what follows
        String host = AppConfig.host;
        // Port 1 on localhost has nothing listening, so the request fails; AppConfig.host is
        // swapped only around the click and the saved value is restored right after.
        AppConfig.host = "http://localhost:1";
        checkIn.findViewById(R.id.rl_checkin).performClick();
        AppConfig.host = host;
        // The failed check-in lands in the rescue store for the current week; the poll waits until
        // a record is there.
        waitUntil(() -> !RescueAlarmHolder.getModelInstance().queryCurrentWeekRecords().isEmpty());

        // opened again, the home offers to send it; the rescue page sends it with its clock token
        DailyAttendHomePageActivity again = Robolectric.buildActivity(DailyAttendHomePageActivity.class, checkIn.getIntent()).setup().get();
        // The rescue tips bar is visible because a record is waiting to be sent.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_rescue_tips).getVisibility());
        again.findViewById(R.id.tv_upload_all).performClick();
        Intent opened = nextStarted(again, DailyAttendRescueActivity.class);
        DailyAttendRescueActivity rescue = Robolectric.buildActivity(DailyAttendRescueActivity.class, opened).setup().get();
        rescue.findViewById(R.id.tv_upload_all).performClick();
        // ll_upload_finish showing marks the end of the upload; the store is then empty, and a
        // fresh home lists the check-in from the server.
        waitUntil(() -> rescue.findViewById(R.id.ll_upload_finish).getVisibility() == View.VISIBLE);
        assertTrue(RescueAlarmHolder.getModelInstance().queryCurrentWeekRecords().isEmpty());
        DailyAttendHomePageActivity after = Robolectric.buildActivity(DailyAttendHomePageActivity.class, checkIn.getIntent()).setup().get();
        waitForRow(after.findViewById(R.id.listView), "Example-Office");
    }

    /** What a web app's feedback on a check-in opens: the feedback screen, its reason written and sent. */
    private static MobileCheckInFeedbackActivity sendFeedback(Activity host, String signId) throws Exception {
        // Drains the starts queued earlier, so the read below sees the start this call caused.
        while (shadowOf(host).getNextStartedActivityForResult() != null) {
            // the screens the host opened before
        }
        // The startSignFeedback command and its URL-encoded JSON with signId and feedbackType go
        // in one string, which processCall dispatches against a JobServer.Page.
        JsCallJava.processCall(host, new JobServer.Page(), "xuntong:startSignFeedback:1:"
                + Uri.encode("{\"signId\":\"" + signId + "\",\"feedbackType\":\"1\"}"), new OperationListener(), null);
        Intent opened = nextStartedForResult(host, MobileCheckInFeedbackActivity.class).intent;
        MobileCheckInFeedbackActivity feedback = Robolectric.buildActivity(MobileCheckInFeedbackActivity.class, opened).setup().get();
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("忘记带工牌");
        ((TitleBar) feedback.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        // Returns right after submitting; whether the screen finishes depends on the server's
        // answer, which callers wait for.
        return feedback;
    }

    @Test
    public void aFeedbackOnACheckInIsKeptAndOneOnAnUnknownCheckInRefused() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckInOnTheOfficeWifi();
        checkIn.findViewById(R.id.rl_checkin).performClick();
        waitForRow(checkIn.findViewById(R.id.listView), "Example-Office");

        // the server knows no check-in of that id: the feedback is refused and its screen stays
        MobileCheckInFeedbackActivity unknown = sendFeedback(checkIn, "s0");
        waitUntil(() -> "提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
        // on the check-in just made, it is kept (a second start within 900 ms would be dropped)
        Thread.sleep(1000);
        // recordId of the first check-in kept on the phone, the one just made, so the server knows
        // this id.
        MobileCheckInFeedbackActivity kept = sendFeedback(checkIn, new DASignHelper(checkIn, "").queryAll().get(0).recordId);
        waitUntil(kept::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** The check-in settings, opened from the check-in home's title bar. */
    private static DAttendSettingActivity openSettings(DailyAttendHomePageActivity checkIn) throws Exception {
        ((TitleBar) checkIn.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        Intent opened = nextStarted(checkIn, DAttendSettingActivity.class);
        return Robolectric.buildActivity(DAttendSettingActivity.class, opened).setup().get();
    }

    /** Taps the first shown of the views. */
    private static void tapShown(android.app.Activity screen, int... ids) {
        for (int id : ids) {
            if (screen.findViewById(id).isShown()) {
                screen.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("none shown");
    }

    @Test
    public void remindersAreKeptOnTheServer() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckIn();
        DAttendSettingActivity settings = openSettings(checkIn);
        tapShown(settings, R.id.sign_remind_layout, R.id.sign_remind_layout_1);
        Intent opened = nextStarted(settings, MobileSignReminderActivity.class);

        // the first time, the two default reminders are made; one is switched off
        MobileSignReminderActivity reminders = Robolectric.buildActivity(MobileSignReminderActivity.class, opened).setup().get();
        RecyclerView list = reminders.findViewById(R.id.remindListRV);
        // Two rows once the default reminders are created.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        View evening = text(list, "18:00");
        // Climbs to the row, the list's direct child, so the switch toggled belongs to the 18:00
        // reminder.
        while (evening.getParent() != list) {
            evening = (View) evening.getParent();
        }
        ((CompoundButton) evening.findViewById(R.id.switch_remind)).setChecked(false);
        // the server's answer is kept on the phone too
        waitUntil(() -> DASignRemindHelper.getInstance().queryAll().stream().anyMatch(r -> "18:00".equals(r.getRemindTime()) && !r.isRemind()));

        // on another phone (nothing kept on this one), the server's reminders show, the evening one off
        DASignRemindHelper.getInstance().deleteAll();
        MobileSignReminderActivity again = Robolectric.buildActivity(MobileSignReminderActivity.class, opened).setup().get();
        RecyclerView shown = again.findViewById(R.id.remindListRV);
        // The whole check repeats on each poll because rows may be rebound as the server's list
        // arrives; row stays null until 18:00 is shown.
        waitUntil(() -> {
            layOut(shown);
            View row = text(shown, "18:00");
            while (row != null && row.getParent() != shown) {
                row = (View) row.getParent();
            }
            return shown.getAdapter().getItemCount() == 2 && row != null
                    && !((CompoundButton) row.findViewById(R.id.switch_remind)).isChecked() && text(shown, "09:00") != null;
        });
    }

    @Test
    public void remindersDeletedOnAnotherPhoneAreGoneHereToo() throws Exception {
        DAttendSettingActivity settings = openSettings(openCheckIn());
        tapShown(settings, R.id.sign_remind_layout, R.id.sign_remind_layout_1);
        Intent opened = nextStarted(settings, MobileSignReminderActivity.class);
        MobileSignReminderActivity reminders = Robolectric.buildActivity(MobileSignReminderActivity.class, opened).setup().get();
        waitUntil(() -> ((RecyclerView) reminders.findViewById(R.id.remindListRV)).getAdapter().getItemCount() == 2);

        // on another phone, both default reminders are deleted
        String path = "/attendance-signapi/config/remind/";
        // Lists the reminders directly on the server through ImJobs.as, then sends set_remind with
        // operateType 2 for each id.
        JSONArray kept = ImJobs.as("13800000000", "secret1", path + "get_remind", new JSONObject()).getJSONArray("data");
        for (int i = 0; i < kept.length(); i++) {
            ImJobs.as("13800000000", "secret1", path + "set_remind",
                    new JSONObject().put("id", kept.getJSONObject(i).getString("id")).put("operateType", 2));
        }

        // opened again here, the list the phone kept gives way to the server's empty one
        MobileSignReminderActivity again = Robolectric.buildActivity(MobileSignReminderActivity.class, opened).setup().get();
        // The empty tip shows because the server's empty list replaces the list kept on the phone.
        waitUntil(() -> again.findViewById(R.id.rl_empty_tip).isShown());
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.remindListRV)).getAdapter().getItemCount());
    }

    /** The attendance groups, opened from the admin's settings of the check-in home. */
    private static CheckinGroupManageActivity openGroups(DailyAttendHomePageActivity checkIn) throws Exception {
        DAttendSettingActivity settings = openSettings(checkIn);
        // 张三 is the company's admin: the admin's settings show once the server's roles are read
        waitUntil(() -> settings.findViewById(R.id.sign_admin_layout).isShown());
        settings.findViewById(R.id.sign_group_layout).performClick();
        Intent opened = nextStarted(settings, CheckinGroupManageActivity.class);
        return Robolectric.buildActivity(CheckinGroupManageActivity.class, opened).setup().get();
    }

    @Test
    public void anAdminSeesTheCompanysAttendanceGroupsAndDeletesOne() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckIn();
        CheckinGroupManageActivity manage = openGroups(checkIn);
        Intent opened = manage.getIntent();
        View groups = manage.findViewById(R.id.group_list);
        waitForRow(groups, "总部考勤组");
        assertNotNull(text(groups, "研发部"));

        // The delete button is searched from the window's root, so this takes the first
        // im_sign_group_del on the whole screen.
        text(groups, "总部考勤组").getRootView().findViewById(R.id.im_sign_group_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        text(confirm.getWindow().getDecorView(), "确认").performClick();
        // The list shows its empty view after the delete; a newly opened screen must show it too,
        // from the server's list.
        waitUntil(() -> manage.findViewById(R.id.empty_container).isShown());

        CheckinGroupManageActivity again = Robolectric.buildActivity(CheckinGroupManageActivity.class, opened).setup().get();
        waitUntil(() -> again.findViewById(R.id.empty_container).isShown());
    }

    @Test
    public void aPhoneThatLeftTheOfficeWifiChecksInByAPhotoFromThePlacePicker() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckInOnTheOfficeWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // the phone has left the office's Wi-Fi for the mobile network when its user taps the check-in
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        checkIn.findViewById(R.id.rl_checkin).performClick();

        // outside the company's places, it asks where: no fix comes, the user closes the locating and takes a photo
        ShadowActivity.IntentForResult asked = nextStartedForResult(checkIn, CheckinSelectLocationActivity.class);
        CheckinSelectLocationActivity picker = Robolectric.buildActivity(CheckinSelectLocationActivity.class, asked.intent).setup().get();
        // Back on the latest dialog closes the locating dialog before the photo option is tapped.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(HomeTabs.tapText(picker.getWindow().getDecorView(), "拍照签到"));
        assertTrue(picker.isFinishing());
        // Hands the picker's own result code and data back to the home, as the system would when
        // the picker finishes.
        shadowOf(checkIn).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult camera = shadowOf(checkIn).getNextStartedActivityForResult();
        // Skips other started activities until one has the system capture action; null means no
        // camera was started.
        while (camera != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(checkIn).getNextStartedActivityForResult();
        }
        assertNotNull(camera);
    }

    @Test
    public void anAdminSetsTheTimesOfAGroupsCheckPoint() throws Exception {
        CheckinGroupManageActivity manage = openGroups(openCheckIn());
        View groups = manage.findViewById(R.id.group_list);
        waitForRow(groups, "总部考勤组");
        View row = text(groups, "总部考勤组");
        while (row.getParent() != groups) {
            row = (View) row.getParent();
        }
        // The add icon on the group's row opens the group editor; tapPicture finds it by its
        // drawable.
        assertTrue(HomeTabs.tapPicture(row, R.drawable.ic_black_add));
        CheckinGroupAddAndModifyActivity group = HomeTabs.opened(manage, CheckinGroupAddAndModifyActivity.class);

        // the group's check point, 示例科技大厦, opens its editor, 编辑签到点, with its times from the server
        View points = group.findViewById(R.id.pointListRv);
        waitForRow(points, "示例科技大厦");
        assertTrue(HomeTabs.tapText(points, "示例科技大厦"));
        ShadowActivity.IntentForResult edit = nextStartedForResult(group, MoBileSignSetCheckPointActivity.class);
        MoBileSignSetCheckPointActivity point = Robolectric.buildActivity(MoBileSignSetCheckPointActivity.class, edit.intent).setup().get();
        View screen = point.getWindow().getDecorView();
        layOut(screen);
        assertNotNull(text(screen, "编辑签到点"));
        assertNotNull(text(screen, "18:00"));
        // work starts at 08:30: the picker opened from the start time, then 完成
        assertTrue(HomeTabs.tapText(screen, "09:00"));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to 08:30 before its OK button is pressed, as if the user had chosen that
        // time.
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(HomeTabs.tapText(screen, "完成"));
        waitUntil(point::isFinishing);

        // back in the group, which is saved with the point as set
        shadowOf(group).receiveResult(edit.intent, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
        assertTrue(HomeTabs.tapText(group.getWindow().getDecorView(), "保存"));
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the saved groups from the server with operateType 3, takes the first group's first
        // set's pointId, and fetches that point's times.
        JSONObject saved = ImJobs.as("13800000000", "secret1", "/snsapi/100/attendance/attSetGroup.json", new JSONObject().put("operateType", 3))
                .getJSONArray("data").getJSONObject(0);
        String pointId = saved.getJSONArray("attendanceSets").getJSONObject(0).getString("pointId");
        JSONObject times = ImJobs.as("13800000000", "secret1", "/snsapi/100/attendance/findAttendSet4Edit.json",
                new JSONObject().put("attendSetId", pointId)).getJSONObject("data");
        // Joined in order as work start begin and end, then work end begin and end; of these only
        // the start moved, from the 09:00 tapped to 08:30.
        assertEquals("08:30|12:00|13:00|18:00", times.getString("startWorkBegin") + "|" + times.getString("startWorkEnd") + "|"
                + times.getString("endWorkBegin") + "|" + times.getString("endWorkEnd"));
    }

    @Test
    public void aWebAppsLocationPickerFindsPlacesNearTheGivenOne() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.LOCATION);
        // a web app asks for a place near the company's building
        JobServer.Page page = new JobServer.Page();
        // The picker has to centre on latitude 22.5, longitude 113.9.
        JsCallJava.processCall(home, page, "xuntong:selectLocation:1:" + Uri.encode("{\"latitude\":22.5,\"longitude\":113.9}"),
                new OperationListener(), null);
        Intent picker = nextStarted(home, SelectLocationActivityV2.class);
        assertNotNull(picker);
        SelectLocationActivityV2 select = Robolectric.buildActivity(SelectLocationActivityV2.class, picker).setup().get();
        // once the map has moved to the given place, its search looks around it
        Intent[] opened = new Intent[1];
        // Taps the search bar on each poll until the intent it starts carries a location within
        // 0.001 degrees of latitude 22.5; earlier intents carry another location or none and are
        // dropped, and once one matches no further taps are made.
        waitUntil(() -> {
            if (opened[0] != null) {
                return true;
            }
            select.findViewById(R.id.search_bar).performClick();
            Intent next = shadowOf(select).getNextStartedActivity();
            YZJLocation around = next == null ? null : (YZJLocation) next.getSerializableExtra("location");
            // Only latitude is compared, with a tolerance of 0.001 degrees.
            opened[0] = around != null && Math.abs(around.getLatitude() - 22.5) < 0.001 ? next : null;
            return opened[0] != null;
        });
        SearchLocationActivityV2 search = Robolectric.buildActivity(SearchLocationActivityV2.class, opened[0]).setup().get();
        // the map's own search finds nothing here: the places come from the company's server
        ((TextView) search.findViewById(R.id.txtSearchedit)).setText("科技");
        View found = search.findViewById(R.id.recycler_view);
        waitForRow(found, "示例科技大厦");
        // a place of the company's data that lies kilometres away is not among them
        assertNull(text(found, "示例客户中心"));
    }

    @Test
    public void whenTheAdminAsksForFacesACheckInFirstEnrollsTheFace() throws Exception {
        onOfficeWifi();
        DailyAttendHomePageActivity checkIn = openCheckIn();
        DAttendSettingActivity settings = openSettings(checkIn);
        // 张三, the admin, asks for a face at check-ins inside
        waitUntil(() -> settings.findViewById(R.id.sign_admin_layout).isShown());
        settings.findViewById(R.id.sign_sign_adv_set_layout).performClick();
        Intent opened = nextStarted(settings, CheckinGroupSetupActivity.class);
        CheckinGroupSetupActivity setup = Robolectric.buildActivity(CheckinGroupSetupActivity.class, opened).setup().get();
        CompoundButton face = setup.findViewById(R.id.sign_setup_face_sw);
        // Gives the setup screen 2 s of looper time before the switch is flipped.
        idleFor(2000);
        face.setChecked(true);
        ((TitleBar) setup.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        // The screen finishes once the save is done, so the new rule is in place before the home
        // is opened again.
        waitUntil(setup::isFinishing);

        // the check-in home reads the new rule: a check-in asks to enrol the face the server has not got, and sends nothing yet
        DailyAttendHomePageActivity again = Robolectric.buildActivity(DailyAttendHomePageActivity.class, checkIn.getIntent()).setup().get();
        TextView state = again.findViewById(R.id.tv_checkin_state);
        waitUntil(() -> "内勤签到".contentEquals(state.getText()));
        idleFor(2000);
        again.findViewById(R.id.rl_checkin).performClick();
        // Both conditions are required: the latest dialog is the face enrolment tip, and it is
        // still showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FaceEnrollTipDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent enrolling = nextStarted(again, FaceEnrollActivity.class);
        assertNotNull(enrolling);

        // the camera is not allowed, so none opens; 立即录入 then 拍照录入 leave the screen open
        FaceEnrollActivity enroll = Robolectric.buildActivity(FaceEnrollActivity.class, enrolling).setup().get();
        TextView action = enroll.findViewById(R.id.btnAction);
        action.performClick();
        // The first tap changes the button's label; the second tap, with no camera permission,
        // leaves the screen open.
        assertEquals("拍照录入", action.getText().toString());
        action.performClick();
        assertFalse(enroll.isFinishing());
    }

    /**
     * For 2000 ms this runs 20 steps; each step advances the main looper's clock by 100 ms and
     * sleeps 50 ms of real time so other threads can post their results, giving 1000 ms of real
     * waiting in all.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
