package com.melvenix.android.ui.fragment;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.im.group.CreateGroupActivity;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.activity.ChooseExistGroupActivity;
import com.galvonex.ui.activity.focuspush.detail.FocusPushDetailActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.model.MessageModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Messages tab's title bar and its '+' menu, as 张三 on the stand-in: focus mode, and the screens the items open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MessagesMenuJobTest extends StandInSession {

    private static final String DUTY_STATE = "/xuntong/ecLite/convers/user/getDutyState";

    @Override
    @After
    public void endTheSession() throws Exception {
        server.destroy();
        ImJobs.close(job);
    }

    /** Logs in as 张三 and shows the Messages tab, laid out: its title reads 消息. */
    private View messagesTab() throws Exception {
        ImJobs.logIn(job, job.logIn());
        View page = JobServer.tab(ImJobs.home, MenuType.MESSAGE);
        waitUntil(() -> {
            layOut(page);
            return findText(page, "消息") != null && findText(page, "消息").getWidth() > 0;
        });
        // the tab has taken in the focus state and settings the server holds before a tap: a later answer undid the tap's
        JobServer.answered(DUTY_STATE, "/convers/user/getAttr");
        return page;
    }

    /** Taps the title bar's '+': the menu it shows. */
    private static View menu(View page) {
        assertTrue(HomeTabs.tapPicture(page.findViewById(R.id.common_titlebar), R.drawable.titlebar_btn_add));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    private static String stateOf(String phone, String password) throws Exception {
        return ImJobs.as(phone, password, DUTY_STATE, new JSONObject()).getJSONObject("data").getString("state");
    }

    @Test
    public void zhangSanTurnsTheMeetingModeOnAndOffFromTheMessagesMenu() throws Exception {
        View page = messagesTab();
        assertNull(findText(page, "返回"));
        assertTrue(HomeTabs.tapText(menu(page), "专注模式"));
        assertTrue(HomeTabs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会议中，消息免打扰"));
        // the stand-in keeps 张三's meeting mode, not 李四's; the banner shows on the tab
        waitUntil(() -> "meeting".equals(stateOf("13800000000", "secret1")));
        assertEquals("none", stateOf("13800000001", "secret2"));
        waitUntil(() -> findText(page, "专注模式已开启") != null);

        assertTrue(HomeTabs.tapText(page, "专注模式已开启"));
        Activity details = HomeTabs.opened(ImJobs.home, FocusPushDetailActivity.class);
        layOut(details.getWindow().getDecorView());
        assertTrue(findText(details.getWindow().getDecorView(), "退出专注模式").getWidth() > 0);

        assertTrue(HomeTabs.tapText(menu(page), "退出专注模式"));
        waitUntil(() -> "none".equals(stateOf("13800000000", "secret1")));
        waitUntil(() -> findText(page, "专注模式已开启") == null);
    }

    /** The settings page the Messages tab opened last, for its answer. */
    private static Intent settingOpened;

    /** Taps the row of the focus mode dialog's 设置 choice: the settings page it opens, laid out. */
    private static FocusPushDetailActivity setting(View dialog, String row) throws Exception {
        assertTrue(HomeTabs.tapText(dialog, "设置"));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        layOut(rows);
        View tapped = findText(rows, row);
        rows.performItemClick(tapped, rows.indexOfChild(tapped), rows.getItemIdAtPosition(rows.indexOfChild(tapped)));
        settingOpened = JobServer.nextStarted(ImJobs.home, FocusPushDetailActivity.class);
        FocusPushDetailActivity page = ImJobs.open(FocusPushDetailActivity.class, settingOpened);
        layOut(page.getWindow().getDecorView());
        return page;
    }

    /** Waits until the settings page has saved and closed, and hands its answer to the Messages tab. */
    private static void saved(FocusPushDetailActivity page) throws Exception {
        waitUntil(page::isFinishing);
        shadowOf(ImJobs.home).receiveResult(settingOpened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private static String attrOf(String name) throws Exception {
        return ImJobs.as("13800000000", "secret1", "/xuntong/ecLite/convers/user/getAttr", new JSONObject().put("name", name))
                .getJSONObject("data").getString("value");
    }

    @Test
    public void zhangSanSetsTheMeetingDurationAndTheWorkingDaysFromTheFocusModeDialog() throws Exception {
        View page = messagesTab();
        assertTrue(HomeTabs.tapText(menu(page), "专注模式"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findText(dialog, "会议时长：1小时") != null);

        FocusPushDetailActivity duration = setting(dialog, "会议时长");
        assertNull(findText(duration.getWindow().getDecorView(), "退出专注模式"));
        assertTrue(HomeTabs.tapText(duration.getWindow().getDecorView(), "2小时"));
        saved(duration);
        assertEquals("2", attrOf("meeting_duration"));
        assertTrue(findText(dialog, "会议时长：2小时") != null);

        // no day ticked can't be confirmed; Monday to Friday are kept (the second page opens after the app's guard
        // against a double start of one screen, 900 ms, as a user's next tap does)
        Thread.sleep(1000);
        FocusPushDetailActivity workdays = setting(dialog, "选择工作日");
        View days = workdays.getWindow().getDecorView();
        String[] weekdays = {"Mon", "Tue", "Wed", "Thu", "Fri"};
        for (String day : weekdays) {
            assertTrue(day, HomeTabs.tapText(days, day));
            layOut(days);
        }
        assertTrue(!workdays.getTitleBar().getTopRightBtn().isEnabled());
        for (String day : weekdays) {
            assertTrue(day, HomeTabs.tapText(days, day));
            layOut(days);
        }
        assertTrue(HomeTabs.tapText(days, "确认"));
        saved(workdays);
        assertEquals("12345,18:00", attrOf("working_day"));

        // 会议中 ends two hours on
        assertTrue(HomeTabs.tapText(dialog, "会议中，消息免打扰"));
        waitUntil(() -> "meeting".equals(stateOf("13800000000", "secret1")));
        long left = ImJobs.as("13800000000", "secret1", DUTY_STATE, new JSONObject()).getJSONObject("data").getLong("time") - System.currentTimeMillis();
        assertTrue(String.valueOf(left), left > 2 * 3600000L - 60000 && left <= 2 * 3600000L);
    }

    @Test
    public void theMenusOtherItemsOpenTheirScreens() throws Exception {
        View page = messagesTab();
        String[] items = {"邀请同事", "扫一扫", "发送到电脑"};
        Class<?>[] screens = {InviteColleagueActivity.class, CameraFetureBizActivity.class, ChatActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(items[i], HomeTabs.tapText(menu(page), items[i]));
            Intent opened = JobServer.nextStarted(ImJobs.home, screens[i]);
            assertTrue(items[i], opened != null);
            if (screens[i] == ChatActivity.class) {
                // 发送到电脑: the file helper's chat, named; a text sent there, its Messages row reads the name
                assertEquals(MessageModel.COMPUTER_USER_ID, opened.getStringExtra("userId"));
                ChatActivity chat = ImJobs.open(ChatActivity.class, opened);
                waitUntil(() -> ((TextView) chat.findViewById(R.id.groupName)).getText().toString().startsWith("文件传输助手"));
                ((EditText) chat.findViewById(R.id.chat_bottom_edit_input)).setText("周报");
                chat.findViewById(R.id.chat_bottom_btn_send).performClick();
                waitUntil(() -> findText(chat.getWindow().getDecorView(), "周报") != null);
                // a poll (it tells of what came ten seconds after the last fetch) brings the chat's row from the stand-in
                Thread.sleep(11000);
                ImClientManager.getInstance().pollOnce("heartbeat");
                waitUntil(() -> {
                    layOut(page);
                    return findText(page, "文件传输助手") != null && findText(page, "周报", true) != null;
                });
            }
        }
    }

    @Test
    public void zhangSanMakesAGroupWithLiSiAndWangWuFromTheMessagesMenu() throws Exception {
        View page = messagesTab();
        assertTrue(HomeTabs.tapText(menu(page), "创建群组"));
        Intent pick = JobServer.nextStarted(ImJobs.home, PersonContactsSelectActivity.class);
        PersonContactsSelectActivity picker = ImJobs.open(PersonContactsSelectActivity.class, pick);
        ListView colleagues = picker.findViewById(R.id.person_list_view);
        waitUntil(() -> {
            layOut(picker.getWindow().getDecorView());
            return findText(colleagues, "李四") != null && findText(colleagues, "王五") != null;
        });
        for (int i = 0; i < colleagues.getChildCount(); i++) {
            if (findText(colleagues.getChildAt(i), "李四") != null || findText(colleagues.getChildAt(i), "王五") != null) {
                int position = colleagues.getFirstVisiblePosition() + i;
                colleagues.performItemClick(colleagues.getChildAt(i), position, colleagues.getItemIdAtPosition(position));
            }
        }
        ImJobs.tap(picker.findViewById(R.id.confirm_btn));
        shadowOf(ImJobs.home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 研发群 has the same three: the app offers it, and the offer's 新建群组 asks for a new group
        Intent create = JobServer.nextStarted(ImJobs.home, CreateGroupActivity.class);
        CreateGroupActivity creating = ImJobs.open(CreateGroupActivity.class, create);
        Intent offer = JobServer.nextStarted(creating, ChooseExistGroupActivity.class);
        ChooseExistGroupActivity existing = ImJobs.open(ChooseExistGroupActivity.class, offer);
        assertTrue(HomeTabs.tapText(existing.getWindow().getDecorView(), existing.getString(R.string.group_search_create)));
        shadowOf(creating).receiveResult(offer, shadowOf(existing).getResultCode(), shadowOf(existing).getResultIntent());
        shadowOf(ImJobs.home).receiveResult(create, shadowOf(creating).getResultCode(), shadowOf(creating).getResultIntent());
        // the stand-in made the group of the three, and its chat opens
        String groupId = JobServer.nextStarted(ImJobs.home, ChatActivity.class).getStringExtra("groupId");
        assertEquals("[\"u2\",\"u3\"]", ImJobs.as("13800000000", "secret1", "/xuntong/ecLite/convers/v2/groupInfo.action",
                new JSONObject().put("groupId", groupId)).getJSONObject("data").getJSONArray("participantIds").toString());
    }
}
