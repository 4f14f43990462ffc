/*
 * Drives the messaging app under Robolectric on a fixed 360×780 dp xxhdpi screen against a local
 * server, so that layouts measure the same way on every run. One account works through the app's
 * real screens, while ImJobs.as acts as another account by calling the server directly. Each test
 * checks both the phone's state (the Cache, the shown views) and the server's answers.
 * Asynchronous work is awaited with waitUntil, with sleeps that outlast the heartbeat poll's
 * windows, with idling of the main looper, and with requestsTo, which counts requests in the
 * server's log. The base session class supplies the server and job fields that each test logs in
 * with.
 */
package com.galvonex.im;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.ChatSettingGroupNameModifyActivity;
import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.group.CreateGroupActivity;
import com.galvonex.ui.activity.ChooseExistGroupActivity;
import com.galvonex.group.remove.RemoveGroupMemberActivity;
import com.dornemex.eas.eclite.ui.MergeMsgChatRecordActivity;
import com.galvonex.im.group.setting.ui.SimpleGridView;
import com.melvenix.android.ui.activity.MsgUnreadUsersActivity;
import com.galvonex.ui.fragment.MessageToScheduleDialogFragment;
import com.galvonex.ui.view.TimePicker;
import com.galvonex.chatfile.ui.GroupFileMainActivity;
import com.galvonex.filemanager.ui.activity.FileExplorerUI;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.im.group.GroupInviteDetailActivity;
import com.galvonex.im.groupbot.ChooseTemplateAddRobotActivity;
import com.galvonex.im.groupbot.GroupRobotListActivity;
import com.galvonex.robot.other.RobotDoneActivity;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.galvonex.ui.activity.NetworkDiagnosisActivity;
import com.galvonex.ui.activity.announcement.AnnouncementDetailActivity;
import com.galvonex.ui.view.AnnouncementDialog;
import com.galvonex.ui.activity.announcement.AnnouncementEditActivity;
import com.galvonex.ui.activity.announcement.AnnouncementListActivity;
import com.galvonex.ui.activity.chatSetting.AdminSettingActivity;
import com.galvonex.im.fetch.SendMsgManager;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.adapter.EmotionEditAdapter;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The messaging jobs against the stand-in server: 张三 in the app, 李四 (or the group's manager) on his own phone, or the other way round. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MessagingJobsTest extends StandInSession {

    /**
     * The second user's account: asLiSi uses it, and so do the tests that log the app in as the
     * group's manager.
     */
    private static final String LI_SI = "13800000001";
    /**
     * The path of the send call that every test uses to post messages as another user before, or
     * while, the app runs.
     */
    private static final String SEND = "/xuntong/ecLite/convers/send.action";

    /**
     * This override replaces the base class's own teardown, so after each test only these two
     * steps run: the server is shut down and then the job is closed.
     */
    @Override
    @After
    public void endTheSession() throws Exception {
        server.destroy();
        ImJobs.close(job);
    }

    /**
     * Posts the body to the path as 李四 and returns the server's whole JSON reply; callers read
     * fields such as data.list or data.msgId from it.
     */
    private static JSONObject asLiSi(String path, JSONObject body) throws Exception {
        return ImJobs.as(LI_SI, "secret2", path, body);
    }

    /** The shown Messages page of the home screen, laid out. */
    private static View messageList() {
        // If several Messages fragments are attached and visible, the last one in the fragment
        // manager's order wins. The result stays null when none is visible.
        View list = null;
        for (Fragment page : ImJobs.home.getSupportFragmentManager().getFragments()) {
            if (page instanceof NewMsgFragment && !page.isHidden()) {
                list = page.getView().findViewById(R.id.msg_list);
            }
        }
        // The list is laid out on each call, so row children exist and isShown reflects their
        // sizes before callers search the rows' text.
        layOut(list);
        return list;
    }

    @Test
    public void aMessageOfLiSiShowsInZhangSansListWithItsUnreadCountAndZhangSansReplyInLiSis() throws Exception {
        // param goes to the server as a JSON string, not as a nested object; its notifyTo array
        // names the user the @ mention targets.
        asLiSi(SEND, new JSONObject().put("groupId", "g1").put("msgType", 2).put("content", "@张三 周报今天交")
                .put("param", new JSONObject().put("notifyType", 1).put("notifyTo", new org.json.JSONArray().put("u1")).toString()));
        // The app logs in only after the message is on the server, so the first conversation fetch
        // already includes the mention.
        ImJobs.logIn(job);
        // the foreground heartbeat's poll (at most once in three seconds) reports the news, and the conversations are fetched
        Thread.sleep(3100);
        // The 3.1 s sleep before this line lets one forced poll pass the three-second limit and
        // report the new message.
        ImClientManager.getInstance().pollOnce("heartbeat");
        RecyclerView tabs = ImJobs.home.findViewById(R.id.footer_grid_menu);
        // The Messages tab's adapter position is looked up rather than hard-coded, so a change to
        // the tab order does not break the badge lookup.
        int messages = ((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(MenuType.MESSAGE);
        // 研发群: the weekly meeting's notice, the minutes file and 李四's mention unread, counted on the tab
        waitUntil(() -> {
            layOut(tabs);
            TextView badge = tabs.findViewHolderForAdapterPosition(messages).itemView.findViewById(R.id.tab_menu_badge);
            // All four must hold in the same check: the mention tag in the row, the tab badge
            // shown, the group cached, and its count at 3. The group may be cached before its
            // count arrives, so it is loaded twice.
            return findText(messageList(), "[有人@我]", true) != null && badge.isShown() && Cache.loadGroup("g1") != null && Cache.loadGroup("g1").unreadCount == 3;
        });

        // The reply is built from plain fields and sent through SendMsgManager, the path the app's
        // own send takes, instead of through the chat screen.
        SendMessageItem reply = new SendMessageItem();
        reply.groupId = "g1";
        reply.content = "收到";
        reply.msgType = 2;
        // The two booleans are passed as they stand to buildSendMessageItemParam; the test relies
        // only on the row then showing the prefixed text "我: 收到".
        SendMsgManager.getInstance().sendMessage(SendMessageItem.buildSendMessageItemParam(reply, false, true));
        waitUntil(() -> findText(messageList(), "我: 收到", true) != null);
        // 李四's list: 张三's reply is the group's last message, unread by him
        JSONObject group = asLiSi("/xuntong/ecLite/convers/groupList.action", new JSONObject()).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("收到", group.getJSONObject("lastMsg").getString("content"));
        // One unread for 李四: his own message does not count for him, and 张三's reply does.
        assertEquals(1, group.getInt("unreadCount"));

        // the row opens the group's chat
        ListView rows = (ListView) messageList();
        // Each child whose text holds the group name is clicked, with the child's index used as
        // its position and its adapter id.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findText(rows.getChildAt(i), "研发群") != null) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
            }
        }
        // nextStarted returns the intent the home activity started, so the test checks the target
        // group without running the chat.
        assertEquals("g1", JobServer.nextStarted(ImJobs.home, ChatActivity.class).getStringExtra("groupId"));
    }

    @Test
    public void zhangSanReadsTheGroupAndItsBadgeDropsForHimOnly() throws Exception {
        // The app is logged in first, so 李四's send below arrives while it runs and must reach the
        // app through a poll.
        ImJobs.logIn(job, job.logIn());
        waitUntil(() -> Cache.loadGroup("g1") != null);
        // 李四 writes while 张三's app runs: a poll (it tells of what came ten seconds, in whole seconds, after the last fetch) brings the
        // group, and its newest messages are fetched ahead
        asLiSi(SEND, new JSONObject().put("groupId", "g1").put("msgType", 2).put("content", "今天谁值班？"));
        // Eleven seconds clears the poll's ten-second window even after whole-second rounding. A
        // shorter wait might leave the new message out of the poll's report.
        Thread.sleep(11000);
        ImClientManager.getInstance().pollOnce("heartbeat");
        // The login alone gives an unread count of 2 with no messages cached (see the next test);
        // 李四's message brings the count to 3, and the poll's fetch caches all three.
        waitUntil(() -> Cache.loadGroup("g1").unreadCount == 3 && MsgCacheItem.loadGroupLatestMsgs("g1", 20).size() == 3);
        // The read happens through the UI, so the server's mark-read request and the next poll
        // both take part.
        readsResearchGroupFromItsRow();
        // 王五 has read none of the three
        JSONObject his = ImJobs.as("13800000002", "secret3", "/xuntong/ecLite/convers/groupList.action", new JSONObject())
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // 王五's list is fetched with his own account to show that 张三's read changed only 张三's
        // count.
        assertEquals("g1", his.getString("groupId"));
        // 3 is the two unread from before plus 李四's new message, none of which 王五 has read.
        assertEquals(3, his.getInt("unreadCount"));
    }

    /** Opens the chat of the Messages list's row that shows the name. */
    private static ChatActivity chatFromItsRow(String name) throws Exception {
        // The row may arrive after the login, so the wait comes before any click; the caller must
        // already be logged in, because ImJobs.home hosts the list.
        waitUntil(() -> findText(messageList(), name) != null);
        ListView rows = (ListView) messageList();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findText(rows.getChildAt(i), name) != null) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
            }
        }
        // ImJobs.open builds the started intent into a running ChatActivity, so callers can
        // inspect its views.
        return ImJobs.open(ChatActivity.class, JobServer.nextStarted(ImJobs.home, ChatActivity.class));
    }

    /** 张三 opens 研发群's chat from its row, which marks it read: the next poll brings its count down. */
    private void readsResearchGroupFromItsRow() throws Exception {
        // Opening the chat sends the mark-read call to the server; the poll afterwards only
        // reports the changed count.
        chatFromItsRow("研发群");
        // The check is for exactly one mark-read request in the whole log since the session began,
        // so the chat is opened once.
        waitUntil(() -> requestsTo("/readMsgList.action") == 1);
        // The mark-read must reach the server before the poll, and the poll must fall past the
        // ten-second window; otherwise it would still report the old count.
        Thread.sleep(11000);
        ImClientManager.getInstance().pollOnce("heartbeat");
        // The cached group's count drops only after the poll has brought the server's new figure.
        waitUntil(() -> Cache.loadGroup("g1").unreadCount == 0);
    }

    @Test
    public void zhangSanReadsTheGroupHeOpensFirstAfterHisLogin() throws Exception {
        // job.logIn() with no arguments logs in as the default user, 张三.
        ImJobs.logIn(job, job.logIn());
        // the login's full list brings no messages ahead: the chat's first fetch brings them
        waitUntil(() -> Cache.loadGroup("g1") != null && Cache.loadGroup("g1").unreadCount == 2);
        // 0 cached messages proves that the mark-read in readsResearchGroupFromItsRow follows the
        // chat's own first fetch and not an earlier cache.
        assertEquals(0, MsgCacheItem.loadGroupLatestMsgs("g1", 20).size());
        readsResearchGroupFromItsRow();
    }

    /** Logs in as 李四 (研发群's manager), opens 研发群's chat and its settings from the title bar. */
    private GroupSettingActivity liSisGroupSettings() throws Exception {
        // The second user's login intent goes to groupSettings, so the whole flow runs with the
        // manager's rights.
        return groupSettings(job.logIn(LI_SI, "secret2"));
    }

    /** After the login, opens 研发群's chat from its row and its settings by the title bar's group picture. */
    private GroupSettingActivity groupSettings(Intent login) throws Exception {
        // The caller chooses the account through the login intent; tests for 张三 pass job.logIn().
        ImJobs.logIn(job, login);
        ChatActivity chat = chatFromItsRow("研发群");
        TextView title = chat.findViewById(R.id.groupName);
        // The title may load late, and the group picture on the title bar belongs to the group's
        // chat; startsWith allows a member count after the name.
        waitUntil(() -> title.getText().toString().startsWith("研发群"));
        // tapPicture returns whether some view on the bar showed the drawable and was tapped; a
        // false result fails here instead of in nextStarted.
        assertTrue(HomeTabs.tapPicture(chat.getTitleBar(), R.drawable.selector_common_btn_duoren));
        GroupSettingActivity settings = ImJobs.open(GroupSettingActivity.class, JobServer.nextStarted(chat, GroupSettingActivity.class));
        // The settings page is laid out once, so its rows have sizes for isShown and for searches.
        layOut(settings.getWindow().getDecorView());
        return settings;
    }

    private static long liSisStatusOfTheGroup() throws Exception {
        // status is read as a long bit field; the callers test single bits of it.
        return asLiSi("/xuntong/ecLite/convers/v2/groupInfo.action", new JSONObject().put("groupId", "g1")).getJSONObject("data").getLong("status");
    }

    @Test
    public void theManagerPinsAndMutesTheGroupAndOpensItsQrCodeAndAdminSettings() throws Exception {
        // The settings are opened as 李四, so the switches below change his own status on the
        // server.
        GroupSettingActivity settings = liSisGroupSettings();
        // pinned, then no alerts: the server keeps both for him
        settings.findViewById(R.id.switch_top).performClick();
        // After the top switch is clicked, the test waits for bit 4 of his status to be set.
        waitUntil(() -> (liSisStatusOfTheGroup() & 4) == 4);
        settings.findViewById(R.id.switch_push).performClick();
        // After the push switch is clicked, the test waits for bit 2 to clear; both bits are
        // checked separately, so the first change must survive the second.
        waitUntil(() -> (liSisStatusOfTheGroup() & 2) == 0);

        // renamed: the server keeps the new name, and the phone too
        settings.findViewById(R.id.ll_group_name).performClick();
        Intent editor = JobServer.nextStarted(settings, ChatSettingGroupNameModifyActivity.class);
        // Robolectric returns activity results only through receiveResult, so the editor is not
        // run; its result intent with the extra groupname is handed to the settings page.
        shadowOf(settings).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("groupname", "研发二组"));
        // The phone's Cache is checked first and the server second, so both places must hold the
        // new name.
        waitUntil(() -> "研发二组".equals(Cache.loadGroup("g1").groupName));
        assertEquals("研发二组", asLiSi("/xuntong/ecLite/convers/v2/groupInfo.action", new JSONObject().put("groupId", "g1"))
                .getJSONObject("data").getString("groupName"));

        settings.findViewById(R.id.ll_groupQRcode).performClick();
        GroupQRCodeActivity qr = ImJobs.open(GroupQRCodeActivity.class, JobServer.nextStarted(settings, GroupQRCodeActivity.class));
        // A non-null drawable in the preview shows that the code's picture was made and shown.
        waitUntil(() -> ((ImageView) qr.findViewById(R.id.im_qrcode_preview)).getDrawable() != null);

        settings.findViewById(R.id.group_admin_setting).performClick();
        AdminSettingActivity admin = ImJobs.open(AdminSettingActivity.class, JobServer.nextStarted(settings, AdminSettingActivity.class));
        layOut(admin.getWindow().getDecorView());
        // The dissolve row shows only after the admin page is laid out; its visibility is what the
        // test asserts.
        assertTrue(admin.findViewById(R.id.dissolveGroup).isShown());
    }

    @Test
    public void theManagerPublishesAnAnnouncementThatIsListedAndDeletesIt() throws Exception {
        // The manager's settings are needed because the empty list offers the create button to
        // him.
        GroupSettingActivity settings = liSisGroupSettings();
        settings.findViewById(R.id.announ_title_bar).performClick();
        AnnouncementListActivity notices = ImJobs.open(AnnouncementListActivity.class,
                JobServer.nextStarted(settings, AnnouncementListActivity.class));
        waitUntil(() -> {
            layOut(notices.getWindow().getDecorView());
            // The empty text shows only after the first load, so the list is laid out again on
            // each try.
            return findText(notices.findViewById(R.id.no_data_view), "暂无公告。") != null;
        });
        // manager_quick_create opens the editor; its intent is kept, so the editor's result can be
        // returned to the list later.
        notices.findViewById(R.id.manager_quick_create).performClick();
        Intent edit = JobServer.nextStarted(notices, AnnouncementEditActivity.class);
        AnnouncementEditActivity editor = ImJobs.open(AnnouncementEditActivity.class, edit);
        ((EditText) editor.findViewById(R.id.announcement_title)).setText("放假通知");
        ((EditText) editor.findViewById(R.id.announcement_content)).setText("周五下午放假");
        // The title bar's right button saves; the editor finishes once the server has answered.
        editor.getTitleBar().getTopRightBtn().performClick();
        // Waiting for isFinishing ensures the editor's result code is final before it is read.
        waitUntil(editor::isFinishing);
        // The editor's result code is passed on with null data; the list then reloads and shows
        // the new title.
        shadowOf(notices).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        waitUntil(() -> {
            layOut(notices.getWindow().getDecorView());
            return findText(notices.findViewById(R.id.recyclerView), "放假通知") != null;
        });

        // its detail deletes it, and the list is empty again
        ImJobs.tap(findText(notices.findViewById(R.id.recyclerView), "放假通知"));
        // Tapping the list item starts the detail page; its intent is kept so that the result can
        // go back to the list.
        Intent detail = JobServer.nextStarted(notices, AnnouncementDetailActivity.class);
        AnnouncementDetailActivity shown = ImJobs.open(AnnouncementDetailActivity.class, detail);
        // On the detail page, the title bar's right button deletes the announcement.
        shown.getTitleBar().getTopRightBtn().performClick();
        waitUntil(shown::isFinishing);
        // The detail's result goes back to the list like the editor's did, which makes the list
        // load again.
        shadowOf(notices).receiveResult(detail, shadowOf(shown).getResultCode(), null);
        waitUntil(() -> {
            layOut(notices.getWindow().getDecorView());
            // The list counts as empty again only when the no-data view is shown.
            return notices.findViewById(R.id.no_data_view).isShown();
        });
    }

    @Test
    public void theAnnouncementLiSiPublishedGreetsZhangSanInTheChatAndShowsInItsSettings() throws Exception {
        // The announcement is created on the server through the open API before 张三 logs in, so it
        // is new to him when he opens the chat.
        asLiSi("/openapi/client/v1/groupassist/notice/create", new JSONObject().put("groupId", "g1").put("title", "周会通知").put("content", "周五下午三点开周会"));
        ChatActivity chat = zhangSansChat();
        // The dialog is shown asynchronously, so the test waits until the newest dialog is an
        // AnnouncementDialog that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AnnouncementDialog && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "周会通知"));
        assertNotNull(findText(dialog, "周五下午三点开周会"));
        assertNotNull(findText(dialog, "更多"));
        // tapText returns whether a view with the text was found and tapped.
        assertTrue(HomeTabs.tapText(dialog, "关闭"));
        // The newest dialog is checked again, so the close must hide the announcement dialog
        // itself.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // the settings' 群公告 row
        assertTrue(HomeTabs.tapPicture(chat.getTitleBar(), R.drawable.selector_common_btn_duoren));
        GroupSettingActivity settings = ImJobs.open(GroupSettingActivity.class, JobServer.nextStarted(chat, GroupSettingActivity.class));
        waitUntil(() -> {
            layOut(settings.getWindow().getDecorView());
            // The latest-announcement row loads from the server after the page opens.
            return findText(settings.findViewById(R.id.latest_announ_view), "周会通知") != null;
        });
        // tapped, it opens the announcement's detail
        settings.findViewById(R.id.latest_announ_view).performClick();
        // nextStarted gives the intent the tapped row started; an assert on it fails early if
        // nothing started.
        Intent detail = JobServer.nextStarted(settings, AnnouncementDetailActivity.class);
        assertNotNull(detail);
        AnnouncementDetailActivity shown = ImJobs.open(AnnouncementDetailActivity.class, detail);
        assertNotNull(findText(shown.getWindow().getDecorView(), "周五下午三点开周会"));
    }

    @Test
    public void theManagerFindsTheGroupsRobotFromItsSettingsAndAddsOneFromATemplate() throws Exception {
        GroupSettingActivity settings = liSisGroupSettings();
        // The expected text comes from the app's plural-free format string with 1 robot, so the
        // wording can change without breaking the test.
        waitUntil(() -> settings.getString(R.string.group_robot_number_of_robots, 1)
                .equals(((TextView) settings.findViewById(R.id.tv_group_robot_num)).getText().toString()));
        settings.findViewById(R.id.ll_group_robot).performClick();
        GroupRobotListActivity robots = ImJobs.open(GroupRobotListActivity.class, JobServer.nextStarted(settings, GroupRobotListActivity.class));
        waitUntil(() -> {
            layOut(robots.getWindow().getDecorView());
            return findText(robots.getWindow().getDecorView(), "日报助手") != null;
        });

        // The robot list's right title button opens the template picker.
        robots.getTitleBar().getTopRightBtn().performClick();
        ChooseTemplateAddRobotActivity templates = ImJobs.open(ChooseTemplateAddRobotActivity.class,
                JobServer.nextStarted(robots, ChooseTemplateAddRobotActivity.class));
        waitUntil(() -> {
            layOut(templates.getWindow().getDecorView());
            return findText(templates.getWindow().getDecorView(), "天气助手") != null;
        });
        View weather = findText(templates.getWindow().getDecorView(), "天气助手");
        // The view is climbed from the template's name upwards until its subtree also holds an add
        // button, which gives the card whose button belongs to that template.
        while (findText(weather, "添加") == null) {
            weather = (View) weather.getParent();
        }
        // Tapping this button makes the server create the robot in the group and start the done
        // screen.
        ImJobs.tap(findText(weather, "添加"));
        // made in the group by the server, which answers its webhook; back on the list it stands with the first
        Intent done = JobServer.nextStarted(templates, RobotDoneActivity.class);
        // The done screen receives the robot's name and webhook as extras named NAME and WEBHOOK.
        assertEquals("天气助手", done.getStringExtra("NAME"));
        assertTrue(done.getStringExtra("WEBHOOK").contains("/robot/send?key="));
        // The robot list still runs underneath and reloads; the new robot is searched for
        // alongside the first.
        waitUntil(() -> {
            layOut(robots.getWindow().getDecorView());
            return findText(robots.getWindow().getDecorView(), "天气助手") != null;
        });
    }

    @Test
    public void theManagerAcceptsAnInvitationFromItsAuditLink() throws Exception {
        ImJobs.logIn(job, job.logIn(LI_SI, "secret2"));
        // The scheme is handled as if a link with requestid r1 had been opened, and the router
        // starts the invitation's detail page.
        SchemeRouter.handleScheme(ImJobs.home, "cloudhub://groupadminaudit?requestid=r1", null);
        GroupInviteDetailActivity invite = ImJobs.open(GroupInviteDetailActivity.class,
                JobServer.nextStarted(ImJobs.home, GroupInviteDetailActivity.class));
        // 王五 invited 赵六 into 研发群
        waitUntil(() -> {
            // The inviter's name arrives with the request's details, so the page is laid out again
            // on each try.
            layOut(invite.getWindow().getDecorView());
            // The text is trimmed before the compare, because the view may hold padding spaces.
            return "王五".equals(((TextView) invite.findViewById(R.id.tv_inviter)).getText().toString().trim());
        });
        // The agree button is searched only inside the buttons bar, so other text on the page
        // cannot match.
        findText(invite.findViewById(R.id.ll_btns), "同意").performClick();
        // The page finishes after the server has accepted the invitation; the server check below
        // follows it.
        waitUntil(invite::isFinishing);
        // The invited member's id must now be among the group's participant ids on the server.
        assertTrue(asLiSi("/xuntong/ecLite/convers/v2/groupInfo.action", new JSONObject().put("groupId", "g1"))
                .getJSONObject("data").getJSONArray("participantIds").toString().contains("u4"));
    }

    @Test
    public void theManagerRemovesAMemberFromItsSettings() throws Exception {
        GroupSettingActivity settings = liSisGroupSettings();
        // the members' tiles show their names; a manager's "-" tile removes members
        SimpleGridView members = settings.findViewById(R.id.simple_grid_participants);
        // The member's name on a tile shows that the grid has loaded before the minus tile is
        // looked for.
        assertNotNull(findText(members, "王五"));
        // The minus tile is found by its drawable, because it has no text.
        assertTrue(HomeTabs.tapPicture(members, R.drawable.detail_icon_minus));
        RemoveGroupMemberActivity remove = ImJobs.open(RemoveGroupMemberActivity.class, JobServer.nextStarted(settings, RemoveGroupMemberActivity.class));
        waitUntil(() -> {
            layOut(remove.getWindow().getDecorView());
            return findText(remove.findViewById(R.id.rv_group_member), "王五") != null;
        });
        // The member is ticked by tapping the row that shows his name.
        ImJobs.tap(findText(remove.findViewById(R.id.rv_group_member), "王五"));
        // The confirm button at the bottom asks again in a dialog, which the next line answers.
        ImJobs.tap(remove.findViewById(R.id.ly_merge_bottom_selected_confirm));
        // The newest dialog is taken to be the confirmation.
        ImJobs.tap(findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        waitUntil(remove::isFinishing);
        // The exact array shows that only the removed member left, as the manager's own request
        // reports it.
        assertEquals("[\"u1\"]", asLiSi("/xuntong/ecLite/convers/v2/groupInfo.action", new JSONObject().put("groupId", "g1"))
                .getJSONObject("data").getJSONArray("participantIds").toString());
    }

    @Test
    public void aFileLiSiSentIsListedInTheGroupsFiles() throws Exception {
        // The file message's param is a JSON string that holds the file id, name, extension and a
        // size given as a string.
        asLiSi(SEND, new JSONObject().put("groupId", "g1").put("msgType", 8).put("content", "周报.docx")
                .put("param", new JSONObject().put("file_id", "f9").put("name", "周报.docx").put("ext", "docx").put("size", "2048").toString()));
        // The default login is 张三's; groupSettings opens 研发群 from its row.
        GroupSettingActivity settings = groupSettings(job.logIn());
        // The settings' file search opens the group's file page, which lists the file message's
        // name.
        settings.findViewById(R.id.chat_search_file).performClick();
        GroupFileMainActivity files = ImJobs.open(GroupFileMainActivity.class, JobServer.nextStarted(settings, GroupFileMainActivity.class));
        waitUntil(() -> {
            layOut(files.getWindow().getDecorView());
            return findText(files.getWindow().getDecorView(), "周报.docx") != null;
        });
    }

    @Test
    public void zhangSanMakesAGroupFromHisChatWithLiSisSettings() throws Exception {
        ImJobs.logIn(job, job.logIn());
        ChatActivity chat = chatFromItsRow("李四");
        TextView title = chat.findViewById(R.id.groupName);
        waitUntil(() -> title.getText().toString().startsWith("李四"));
        // A one-to-one chat shows a details picture instead of the group picture, and it opens the
        // same settings page.
        assertTrue(HomeTabs.tapPicture(chat.getTitleBar(), R.drawable.selector_common_btn_details));
        GroupSettingActivity settings = ImJobs.open(GroupSettingActivity.class, JobServer.nextStarted(chat, GroupSettingActivity.class));
        layOut(settings.getWindow().getDecorView());
        SimpleGridView members = settings.findViewById(R.id.simple_grid_participants);
        // the "+" tile adds people: the picker lists the colleagues at once, 王五 is picked
        assertTrue(HomeTabs.tapPicture(members, R.drawable.detail_icon_more));
        // The picker's intent is kept, so its result can be returned to the settings page by hand.
        Intent pick = JobServer.nextStarted(settings, PersonContactsSelectActivity.class);
        PersonContactsSelectActivity picker = ImJobs.open(PersonContactsSelectActivity.class, pick);
        ListView colleagues = picker.findViewById(R.id.person_list_view);
        waitUntil(() -> {
            layOut(picker.getWindow().getDecorView());
            return findText(colleagues, "王五") != null;
        });
        for (int i = 0; i < colleagues.getChildCount(); i++) {
            if (findText(colleagues.getChildAt(i), "王五") != null) {
                // Adding the first visible position turns the child index into the adapter
                // position, so the right row is clicked even when the list has scrolled.
                int position = colleagues.getFirstVisiblePosition() + i;
                colleagues.performItemClick(colleagues.getChildAt(i), position, colleagues.getItemIdAtPosition(position));
            }
        }
        ImJobs.tap(picker.findViewById(R.id.confirm_btn));
        // The picker's own result code and intent go back to the settings page, which then starts
        // the group creation.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 研发群 has the same three: the app offers it, and a new group is asked for by the offer's 新建群组
        Intent create = JobServer.nextStarted(settings, CreateGroupActivity.class);
        // Creation starts the existing-group offer at once, because the picked people match a
        // group that already exists.
        CreateGroupActivity creating = ImJobs.open(CreateGroupActivity.class, create);
        // The offer's intent is kept for its result, which belongs to the creation page and not to
        // the settings page.
        Intent offer = JobServer.nextStarted(creating, ChooseExistGroupActivity.class);
        ChooseExistGroupActivity existing = ImJobs.open(ChooseExistGroupActivity.class, offer);
        // The create-new entry is found by the app's own string resource and not by a literal.
        assertTrue(HomeTabs.tapText(existing.getWindow().getDecorView(), existing.getString(R.string.group_search_create)));
        // Results go back innermost first: the creation page needs the offer's answer before it
        // has a result of its own to give.
        shadowOf(creating).receiveResult(offer, shadowOf(existing).getResultCode(), shadowOf(existing).getResultIntent());
        // The creation page's result then reaches the settings page, which asks the server to
        // create the group.
        shadowOf(settings).receiveResult(create, shadowOf(creating).getResultCode(), shadowOf(creating).getResultIntent());
        // the server made the group of the three; the page counts them at once and hands the group to its chat
        waitUntil(settings::isFinishing);
        // The count of 3 is shown before the page finishes, which shows that it was set from the
        // created group.
        assertEquals("群成员(3)", ((TextView) settings.findViewById(R.id.group_participant_count)).getText().toString());
        // The new group's id is read from the result the settings page returns.
        String groupId = shadowOf(settings).getResultIntent().getStringExtra("groupId");
        // The server's participant ids for the new group, as 李四 fetches them, must be exactly
        // these two.
        assertEquals("[\"u1\",\"u3\"]", asLiSi("/xuntong/ecLite/convers/v2/groupInfo.action", new JSONObject().put("groupId", groupId))
                .getJSONObject("data").getJSONArray("participantIds").toString());
        // The settings page also starts the new group's chat with the same id.
        assertEquals(groupId, JobServer.nextStarted(settings, ChatActivity.class).getStringExtra("groupId"));
    }

    @Test
    public void aCardLiSiSentShowsItsPersonsDepartment() throws Exception {
        // The card is sent with its person's name as param.title and his department as the
        // content; the row must show both.
        asLiSi(SEND, new JSONObject().put("groupId", "g1").put("msgType", 7).put("content", "市场部")
                .put("param", new JSONObject().put("customStyle", 3).put("extUserId", "x9_ext").put("title", "王五").toString()));
        ChatActivity chat = zhangSansChat();
        // The name is awaited first because it appears after the fetch; the department is then
        // checked on the same rows.
        waitUntil(() -> findText(rows(chat), "王五") != null);
        assertNotNull(findText(rows(chat), "市场部"));
    }

    @Test
    public void aMessageLiSiWithdrewIsReplacedInZhangSansChat() throws Exception {
        // The message id from the send reply is kept, so the withdrawal can name it.
        String msgId = asLiSi(SEND, new JSONObject().put("groupId", "g2").put("msgType", 2).put("content", "明天放假"))
                .getJSONObject("data").getString("msgId");
        // The withdrawal is a message of its own, whose param gives type withdrawMsg and the
        // withdrawn message's id.
        asLiSi(SEND, new JSONObject().put("groupId", "g2").put("msgType", 9).put("content", "撤回了一条消息")
                .put("param", new JSONObject().put("type", "withdrawMsg").put("withdrawMsgId", msgId).toString()));
        // The app logs in only after both sends, so it meets the original and the withdrawal
        // together.
        ImJobs.logIn(job, job.logIn());
        // The chat of g2 is opened by intent, because nothing here depends on the Messages list.
        ImJobs.open(ChatActivity.class, new Intent(ImJobs.home, ChatActivity.class).putExtra("groupId", "g2"));
        // The cached entry with the original id changes: its type becomes 0 and its content
        // becomes the notice, so no separate entry is added.
        waitUntil(() -> MsgCacheItem.loadMsg("g2", msgId) != null && MsgCacheItem.loadMsg("g2", msgId).msgType == 0);
        assertEquals("撤回了一条消息", MsgCacheItem.loadMsg("g2", msgId).content);
    }

    /** 张三 logs in and opens 研发群's chat from its row. */
    private ChatActivity zhangSansChat() throws Exception {
        // Logs in as the default user, 张三.
        ImJobs.logIn(job, job.logIn());
        ChatActivity chat = chatFromItsRow("研发群");
        // The title is loaded asynchronously; callers expect a loaded chat.
        waitUntil(() -> ((TextView) chat.findViewById(R.id.groupName)).getText().toString().startsWith("研发群"));
        return chat;
    }

    /** 张三 opens 研发群's chat and sends the text: its row, laid out. */
    private ChatActivity zhangSanSendsInTheGroup(String text) throws Exception {
        ChatActivity chat = zhangSansChat();
        ((EditText) chat.findViewById(R.id.chat_bottom_edit_input)).setText(text);
        // The send button sends the text typed into the input, just as a user would.
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        // The sent text must show in the chat's rows before the chat is returned.
        waitUntil(() -> findText(rows(chat), text) != null);
        return chat;
    }

    @Test
    public void theChatsPanelOffersTheLocalFilesToSendFrom() throws Exception {
        // Logs in and opens 研发群 first, since the panel belongs to the chat's bottom bar.
        ChatActivity chat = zhangSansChat();
        // the app's first chat shows the "+" panel at once
        if (!chat.findViewById(R.id.session_function_item_layout).isShown()) {
            chat.findViewById(R.id.chat_bottom_btn_more).performClick();
        }
        // The panel's pager holds the function items, and the item 文件 is found there by its text.
        View items = chat.findViewById(R.id.session_function_item_vPager);
        waitUntil(() -> {
            layOut(items);
            return findText(items, "文件") != null;
        });
        // Tapping 文件 starts the file explorer, and the test checks only that it was started.
        ImJobs.tap(findText(items, "文件"));
        assertNotNull(JobServer.nextStarted(chat, FileExplorerUI.class));
    }

    /** The bubble of the picture (by its file id) under root, or null. */
    private static View pictureBubble(View root, String fileId) {
        // A bubble matches when it is a message_content view tagged with a RecMessageItem whose
        // paramJson, as a string, contains the file id; String.valueOf turns a null paramJson into
        // "null".
        if (root.getId() == R.id.message_content && root.getTag() instanceof RecMessageItem
                && String.valueOf(((RecMessageItem) root.getTag()).paramJson).contains(fileId)) {
            return root;
        }
        // The instanceof check in the loop's condition ends the loop at once for leaf views, so
        // only view groups are searched.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = pictureBubble(((android.view.ViewGroup) root).getChildAt(i), fileId);
            if (found != null) {
                return found;
            }
        }
        // Nothing in the subtree matched, so the caller's next sibling is searched.
        return null;
    }

    /** 张三's custom emoji as the server keeps them, the first shown first. */
    private static String zhangSansEmoji() throws Exception {
        // Reads the server's add list with 张三's own account, so it reflects what the server stored
        // and not the app.
        org.json.JSONArray all = ImJobs.as("13800000000", "secret1", "/openapi/client/v1/msgassist/message/customemoji/get.json",
                new JSONObject()).getJSONObject("data").getJSONArray("add");
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            ids.add(all.getJSONObject(i).getString("emojiId"));
        }
        // List.toString gives text such as "[f4, f3]", which the tests compare as a string.
        return ids.toString();
    }

    /** The ids the emoji editor shows, in order. */
    private static String shownEmoji(EmotionEditActivity editor) {
        // Each item of the editor's adapter gives its file id in display order.
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (EmotionEditListItem item : ((EmotionEditAdapter) ((RecyclerView) editor.findViewById(R.id.gallery_grid)).getAdapter()).getData()) {
            ids.add(item.getEmotionDataItem().getFileId());
        }
        // The add tile's item has no file id, so it shows as null, e.g. "[null, f4, f3]".
        return ids.toString();
    }

    @Test
    public void gifsLiSiSentGoToZhangSansEmojiWhereMovingToTheFrontAndDeletingAreKept() throws Exception {
        // Two GIF file messages are posted in order, f3 first, each with ftype 1 in its param.
        for (String gif : new String[] {"f3", "f4"}) {
            asLiSi(SEND, new JSONObject().put("groupId", "g2").put("msgType", 8).put("content", "[动画表情]").put("param",
                    new JSONObject().put("file_id", gif).put("name", gif + ".gif").put("ext", "gif").put("size", "35").put("ftype", 1).toString()));
        }
        // The app logs in after both sends, so the chat's first fetch shows both bubbles.
        ImJobs.logIn(job, job.logIn());
        // The chat of g2 is opened directly by intent.
        ChatActivity chat = ImJobs.open(ChatActivity.class, new Intent(ImJobs.home, ChatActivity.class).putExtra("groupId", "g2"));
        // each, long-pressed, is added to his emoji; the one added last is first
        waitUntil(() -> pictureBubble(rows(chat), "f4") != null);
        // f3 is added first, and the server must hold only it before f4 is added, so the order of
        // the list can be checked.
        longPress(pictureBubble(rows(chat), "f3"), "添加到表情");
        waitUntil(() -> zhangSansEmoji().equals("[f3]"));
        longPress(pictureBubble(rows(chat), "f4"), "添加到表情");
        // After the second addition the server lists f4 ahead of f3, so the newest comes first.
        waitUntil(() -> zhangSansEmoji().equals("[f4, f3]"));

        // his panel's collected emoji show both after its + tile, which opens their editor
        chat.findViewById(R.id.chat_bottom_btn_face).performClick();
        // The emotion panel opens after the face button is clicked.
        View panel = chat.findViewById(R.id.epp_emotion);
        waitUntil(() -> {
            layOut(panel);
            // The favourites tab is tapped inside the wait, which retries until the indicator has
            // laid out the tab.
            return HomeTabs.tapPicture(panel.findViewById(R.id.rv_emotion_packet_indicator), R.drawable.emotion_tap_favorite);
        });
        // A one-element array holds the grid, because the lambda cannot assign a local variable.
        RecyclerView[] grid = new RecyclerView[1];
        waitUntil(() -> {
            layOut(panel);
            ViewPager pages = panel.findViewById(R.id.vp_emotion_packet);
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView one = pages.getChildAt(i).findViewById(R.id.evi_recycler_view);
                // The collected page is the recycler that has exactly 3 children with the add tile
                // first, the add tile plus f4 and f3; its first image is recognised by the
                // resource it was made from.
                grid[0] = one.getChildCount() == 3 && shadowOf(((ImageView) one.getChildAt(0).findViewById(R.id.eri_image)).getDrawable()).getCreatedFromResId()
                        == R.drawable.emotion_add_button ? one : grid[0];
            }
            return grid[0] != null;
        });
        // The add tile at position 0 sets the size each collected emoji cell must match.
        View add = grid[0].getChildAt(0).findViewById(R.id.eri_image);
        // each, once loaded, shows whole in a cell of the + tile's size
        for (int i = 1; i < 3; i++) {
            // Cells 1 and 2 hold the two collected emoji.
            ImageView emoji = grid[0].getChildAt(i).findViewById(R.id.eri_image);
            waitUntil(() -> {
                layOut(panel);
                // The cell counts as loaded when its drawable exists and was not made from the
                // placeholder picture.
                return emoji.getDrawable() != null && shadowOf(emoji.getDrawable()).getCreatedFromResId() != R.drawable.common_img_place_pic;
            });
            // Width and height are compared as one string, so a failure message shows both sizes.
            assertEquals(add.getWidth() + "x" + add.getHeight(), emoji.getWidth() + "x" + emoji.getHeight());
            // The picture's intrinsic size must fit within the cell, so the emoji is shown whole
            // and not cropped.
            assertTrue(emoji.getDrawable().getIntrinsicWidth() <= emoji.getWidth() && emoji.getDrawable().getIntrinsicHeight() <= emoji.getHeight());
        }
        int[] at = new int[2];
        grid[0].getLocationOnScreen(at);
        // The touch point is the add tile's centre, computed from the grid's position on screen
        // plus half the tile's size, since the tile is the grid's first cell.
        float x = at[0] + add.getWidth() / 2f, y = at[1] + add.getHeight() / 2f;
        // A down and then an up 10 ms later make a tap that the tile's touch handling sees.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The tap starts the editor from the chat.
        EmotionEditActivity editor = ImJobs.open(EmotionEditActivity.class, JobServer.nextStarted(chat, EmotionEditActivity.class));
        // The editor's list starts with the add tile's null id, followed by the emoji in server
        // order.
        waitUntil(() -> shownEmoji(editor).equals("[null, f4, f3]"));

        // 整理: f3 ticked and moved to the front, then f4 ticked and deleted; the server keeps both
        ImJobs.tap(editor.getTitleBar().getTopRightBtn());
        // After the top-right button (整理) is tapped, the list is expected without the add tile,
        // e.g. [f4, f3], so cell 1 is f3.
        RecyclerView cells = editor.findViewById(R.id.gallery_grid);
        layOut(cells);
        // Ticking cell 1 selects f3.
        cells.getChildAt(1).performClick();
        // the ticked one is dimmed over its whole picture
        layOut(cells);
        // The mask is read from the cell that was just ticked.
        ImageView mask = cells.getChildAt(1).findViewById(R.id.item_mask);
        Rect dim = new Rect(), emoji = new Rect();
        // The mask must be shown, hold a picture, and have a visible rectangle that contains the
        // emoji image's rectangle, so the whole picture is dimmed.
        assertTrue("the ticked emoji's mask shows no picture", mask.isShown() && mask.getDrawable() != null && mask.getGlobalVisibleRect(dim)
                && cells.getChildAt(1).findViewById(R.id.item_image).getGlobalVisibleRect(emoji) && dim.contains(emoji));
        // Moving f3 to the front changes the list from [f4, f3] to [f3, f4].
        editor.findViewById(R.id.tv_move_to_front).performClick();
        // The editor and the server must both show the new order.
        waitUntil(() -> shownEmoji(editor).equals("[f3, f4]") && zhangSansEmoji().equals("[f3, f4]"));
        layOut(cells);
        // Cell 1 is now f4, which is ticked for deletion.
        cells.getChildAt(1).performClick();
        // The remove button opens a confirmation sheet as a dialog fragment.
        editor.findViewById(R.id.tv_remove).performClick();
        // Idling the main looper lets the fragment transaction run, so the sheet's dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is taken to be the editor's first fragment.
        View sheet = ((androidx.fragment.app.DialogFragment) editor.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        assertTrue(HomeTabs.tapText(sheet, "删除"));
        // Only f3 remains, in the editor and on the server alike.
        waitUntil(() -> shownEmoji(editor).equals("[f3]") && zhangSansEmoji().equals("[f3]"));
    }

    @Test
    public void aPicturePickedFromAFileWithoutADotInItsNameGoesToHisEmoji() throws Exception {
        ImJobs.logIn(job, job.logIn());
        // Storage permissions are granted in advance, so the gallery pick is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file name has no dot, so no extension can be read from the name.
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picture");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A blank 40×30 bitmap is written as JPEG at quality 90, so the file holds real
            // picture data.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The editor is opened straight from the home activity, with no chat.
        EmotionEditActivity editor = ImJobs.open(EmotionEditActivity.class, new Intent(ImJobs.home, EmotionEditActivity.class));
        RecyclerView cells = editor.findViewById(R.id.gallery_grid);
        waitUntil(() -> {
            layOut(cells);
            // At least one cell, the add tile, must exist before cell 0 is tapped.
            return cells.getChildCount() > 0;
        });
        // the + tile opens the gallery, and the picture picked there is collected
        cells.getChildAt(0).performClick();
        // The add tile starts the gallery for a result, and that intent is read back.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picked file's Uri comes back as the result's data.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // Any non-empty server list shows that the picture was uploaded and collected.
        waitUntil(() -> !zhangSansEmoji().equals("[]"));
    }

    @Test
    public void anEmojiTappedOverTextSelectedBackwardsTakesItsPlace() throws Exception {
        ChatActivity chat = zhangSansChat();
        EditText input = chat.findViewById(R.id.chat_bottom_edit_input);
        // The text is four characters long, so positions run from 0 to 4.
        input.setText("周会改期");
        // Start 4 and stop 1 make a backwards selection of the last three characters, 会改期.
        input.setSelection(4, 1);
        chat.findViewById(R.id.chat_bottom_btn_face).performClick();
        View panel = chat.findViewById(R.id.epp_emotion);
        // A one-element array carries the found view out of the lambda.
        View[] emoji = new View[1];
        waitUntil(() -> {
            layOut(panel);
            RecyclerView grid = ((ViewPager) panel.findViewById(R.id.vp_emotion_packet)).getChildAt(0).findViewById(R.id.evi_recycler_view);
            // The first emoji of the pager's first page is used; the wait retries while the grid
            // has no children yet.
            emoji[0] = grid.getChildCount() > 0 ? grid.getChildAt(0).findViewById(R.id.eri_image) : null;
            return emoji[0] != null;
        });
        int[] at = new int[2];
        emoji[0].getLocationOnScreen(at);
        // The tap point is the centre of the emoji on screen, as for the add tile in the GIF test.
        float x = at[0] + emoji[0].getWidth() / 2f, y = at[1] + emoji[0].getHeight() / 2f;
        emoji[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        emoji[0].dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        String text = input.getText().toString();
        // The emoji replaced the selection: for example "周" plus the emoji is longer than 1,
        // starts with 周, and no longer holds 会改期. The text serves as the assert's message.
        assertTrue(text, text.length() > 1 && text.startsWith("周") && !text.contains("会改期"));
    }

    @Test
    public void theNetworkDiagnosisTypedInAChatShowsItsResultAndOffersItsShare() throws Exception {
        ChatActivity chat = zhangSansChat();
        ((EditText) chat.findViewById(R.id.chat_bottom_edit_input)).setText("//traceroute");
        // Sending this text from the chat starts the network diagnosis page and does not post a
        // message.
        chat.findViewById(R.id.chat_bottom_btn_send).performClick();
        // The diagnosis page is built from the intent the chat started.
        NetworkDiagnosisActivity diagnosis = ImJobs.open(NetworkDiagnosisActivity.class, JobServer.nextStarted(chat, NetworkDiagnosisActivity.class));
        // The phone-state permission is granted before the run starts.
        shadowOf(diagnosis.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) diagnosis.findViewById(R.id.et_url)).setText("localhost");
        // The start button is found by the app's own string, as are the share and result checks
        // below.
        ImJobs.tap(findText(diagnosis.getWindow().getDecorView(), diagnosis.getString(R.string.diagnosis_start)));
        // The title's right button turns into the share button once the run ends, which marks it
        // finished.
        waitUntil(() -> diagnosis.getString(R.string.diagnosis_share).contentEquals(diagnosis.getTitleBar().getTopRightBtn().getText()));
        assertTrue(((TextView) diagnosis.findViewById(R.id.tv_result)).getText().toString().contains("DNS"));
    }

    private static View rows(ChatActivity chat) {
        // The chat's rows are laid out on each call, so their text views exist for findText and
        // pictureBubble.
        View list = chat.findViewById(R.id.recyclerView);
        layOut(list);
        return list;
    }

    @Test
    public void zhangSanSeesWhoHasNotReadHisMessageAndRemindsThemBySms() throws Exception {
        // 张三 sends the message himself, so the unread receipt belongs to him.
        ChatActivity chat = zhangSanSendsInTheGroup("下午开会");
        // the server's receipt gives it its id: it is on the server, where 李四 reads it; 王五 has not
        waitUntil(() -> ((RecMessageItem) bubble(chat, "下午开会").getTag()).msgId.matches("m\\d+"));
        // 李四 fetches the group's messages; the last one in the list is the one just sent.
        org.json.JSONArray list = asLiSi("/xuntong/ecLite/convers/msgList.action", new JSONObject().put("groupId", "g1"))
                .getJSONObject("data").getJSONArray("list");
        // The server's id for it is read here, because the mark-read call needs it.
        String msgId = list.getJSONObject(list.length() - 1).getString("msgId");
        // The same id is passed as both msgId and lastMsgId, so 李四 has read up to and including
        // this message.
        asLiSi("/xuntong/ecLite/convers/readMsgList.action", new JSONObject().put("groupId", "g1").put("msgId", msgId).put("lastMsgId", msgId));
        // The chat shows "2人未读" once the read receipt arrives.
        waitUntil(() -> findText(rows(chat), "2人未读") != null);
        ImJobs.tap(findText(rows(chat), "2人未读"));
        MsgUnreadUsersActivity unread = ImJobs.open(MsgUnreadUsersActivity.class, JobServer.nextStarted(chat, MsgUnreadUsersActivity.class));
        waitUntil(() -> {
            layOut(unread.getWindow().getDecorView());
            // The unread list must show 王五 and must no longer show 李四, who has read it.
            return findText(unread.getWindow().getDecorView(), "王五") != null && findText(unread.getWindow().getDecorView(), "李四") == null;
        });
        assertTrue(findText(unread.findViewById(R.id.message_unread_users_tab_unread), "未读") != null
                && findText(unread.findViewById(R.id.message_unread_users_tab_read), "已读") != null);
        View bar = unread.findViewById(R.id.ll_show_when_dept_edit);
        assertEquals("短信提醒", ((TextView) bar.findViewById(R.id.tv_sendmsg_unread)).getText().toString());
        assertEquals("电话提醒", ((TextView) bar.findViewById(R.id.tv_call_unread)).getText().toString());
        // The SMS reminder goes through the server, which writes the sent text to its log.
        unread.findViewById(R.id.tv_sendmsg_unread).performClick();
        // The log is read in full as UTF-8 each try and searched for the exact reminder line with
        // the recipient and the message.
        waitUntil(() -> new String(java.nio.file.Files.readAllBytes(JobServer.standInLog.toPath()), "UTF-8")
                .contains("SMS to 13800000002: 张三提醒你查看消息「下午开会」"));
    }

    /** The bubble of the message in the chat, which holds the message as its tag. */
    private static View bubble(ChatActivity chat, String message) {
        // The text must be shown in the chat, or findText returns null and the climb below fails.
        View bubble = findText(rows(chat), message);
        // The climb goes from the text view up to the bubble view, whose tag the receipt checks
        // read.
        while (bubble.getId() != R.id.message_content) {
            bubble = (View) bubble.getParent();
        }
        return bubble;
    }

    /** Long-presses the message's bubble in the chat and taps the item of its menu. */
    private static void longPress(ChatActivity chat, String message, String action) {
        // The bubble is found by its text, which then requires the message to be shown.
        longPress(bubble(chat, message), action);
    }

    private static void longPress(View bubble, String action) {
        // the menu is placed at the last touch
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 900, 0));
        // The down followed by a cancel at (500, 900) records a touch point without causing a
        // click, so the menu is placed there.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 500, 900, 0));
        // The long click opens the message's menu as a popup window.
        bubble.performLongClick();
        // The newest popup of the application is taken to be this menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ImJobs.tap(findText(menu.getContentView(), action));
        // Idling runs the work the menu item posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests to the path the stand-in has answered. */
    private static int requestsTo(String path) throws Exception {
        // Counts the occurrences of the path in the log text. Pattern.quote keeps the dots
        // literal, and limit -1 keeps trailing empty parts, e.g. "a/x b/x" gives 3 parts, so the
        // count is 2. A log without the path gives 0.
        return new String(java.nio.file.Files.readAllBytes(JobServer.standInLog.toPath()), "UTF-8").split(java.util.regex.Pattern.quote(path), -1).length - 1;
    }

    @Test
    public void zhangSanWithdrawsHisMessageAndBothPhonesKeepTheNotice() throws Exception {
        ChatActivity chat = zhangSanSendsInTheGroup("明天放假");
        // the server's receipt gives it its id
        waitUntil(() -> ((RecMessageItem) bubble(chat, "明天放假").getTag()).msgId.matches("m\\d+"));
        // The fetch count is taken before the withdrawal, so the chat's fetch afterwards shows as
        // an increase.
        int fetches = requestsTo("/msgList.action");
        // The menu item 撤回 withdraws the message on the server.
        longPress(chat, "明天放假", "撤回");
        // the chat fetches its new messages after the withdrawal: the bubble stays the notice, on 李四's phone too
        waitUntil(() -> requestsTo("/msgList.action") > fetches);
        // The second of sleep and the main-looper idle let the fetched messages reach the chat's
        // rows.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> findText(rows(chat), "撤回了一条消息", true) != null && findText(rows(chat), "明天放假") == null);
        org.json.JSONArray list = asLiSi("/xuntong/ecLite/convers/msgList.action", new JSONObject().put("groupId", "g1")).getJSONObject("data").getJSONArray("list");
        // In 李四's list the withdrawn message is second to last, with the withdrawal message after
        // it.
        JSONObject withdrawn = list.getJSONObject(list.length() - 2);
        assertEquals("撤回了一条消息", withdrawn.getString("content"));
        // The withdrawn message's param is read as an object whose type is withdrawMsg.
        assertEquals("withdrawMsg", withdrawn.getJSONObject("param").getString("type"));
        // neither it nor the withdrawal is unread to him
        assertEquals(0, asLiSi("/xuntong/ecLite/convers/groupList.action", new JSONObject()).getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getInt("unreadCount"));
    }

    @Test
    public void zhangSanDeletesHisMessageAndItStaysDeleted() throws Exception {
        // 张三 sends the message himself, because he deletes it only for himself.
        ChatActivity chat = zhangSanSendsInTheGroup("这条删掉");
        // The server's id must be in place, or the delete would name a local id.
        waitUntil(() -> ((RecMessageItem) bubble(chat, "这条删掉").getTag()).msgId.matches("m\\d+"));
        // The menu item 删除 deletes the message for him.
        longPress(chat, "这条删掉", "删除");
        // Exactly one delete request is awaited, so it has reached the server before the chat is
        // opened again.
        waitUntil(() -> requestsTo("/notrace/delMsg") == 1);
        // the chat opened again fetches the messages after the newest it keeps: the server leaves his deleted one out, 李四 keeps it
        ChatActivity again = reopenedAfterItsFetch();
        // The message is gone from his reopened chat.
        assertEquals(null, findText(rows(again), "这条删掉"));
        // 李四's fetch still contains the text, so the deletion was not for everyone.
        assertTrue(asLiSi("/xuntong/ecLite/convers/msgList.action", new JSONObject().put("groupId", "g1")).toString().contains("这条删掉"));
    }

    /** 研发群's chat opened again, once it has fetched the messages after the newest it keeps. */
    private static ChatActivity reopenedAfterItsFetch() throws Exception {
        // The count is taken before opening, so the chat's own fetch shows as an increase.
        int fetches = requestsTo("/msgList.action");
        // A new chat of 研发群 is opened by intent and refetches what follows the newest message it
        // keeps.
        ChatActivity again = ImJobs.open(ChatActivity.class, new Intent(ImJobs.home, ChatActivity.class).putExtra("groupId", "g1"));
        waitUntil(() -> requestsTo("/msgList.action") > fetches);
        // The second of sleep and the idle let the fetched messages reach the rows before the
        // caller checks them.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    /** 张三 logs in and opens 研发群's chat; both of 李四's messages are chosen ("更多" chooses the first). */
    private ChatActivity zhangSanChoosesLiSisTwoMessages() throws Exception {
        // Logs in as the default user, 张三.
        ImJobs.logIn(job, job.logIn());
        // The chat is opened directly by intent, because no row has to be tapped.
        ChatActivity chat = ImJobs.open(ChatActivity.class, new Intent(ImJobs.home, ChatActivity.class).putExtra("groupId", "g1"));
        // Both messages are chosen in the open chat, and the chat is returned for the bar's
        // buttons.
        chooseLiSisTwoMessages(chat);
        return chat;
    }

    private static void chooseLiSisTwoMessages(ChatActivity chat) throws Exception {
        // Both of 李四's messages, the text and the file, must show before the menu is used.
        waitUntil(() -> findText(rows(chat), "会议纪要.txt", true) != null && findText(rows(chat), "大家好，周会改到下午三点。") != null);
        // The menu item 更多 turns on multi-select with the pressed message already chosen.
        longPress(chat, "大家好，周会改到下午三点。", "更多");
        View second = findText(rows(chat), "会议纪要.txt", true);
        // The climb goes from the file's name to the row that holds a checkbox.
        while (second.findViewById(R.id.chatting_msg_item_check) == null) {
            second = (View) second.getParent();
        }
        // Ticking the second row adds the file message to the choice.
        second.findViewById(R.id.chatting_msg_item_check).performClick();
    }

    @Test
    public void zhangSanCollectsTwoMessagesAndDeletesThemForHimself() throws Exception {
        ChatActivity chat = zhangSanChoosesLiSisTwoMessages();
        // the bar's collect: the server keeps both for him
        chat.findViewById(R.id.collection_msg).performClick();
        // The server prints 张三's favourites, which must be the two messages in this order.
        assertEquals("[大家好，周会改到下午三点。, 会议纪要.txt]", JobServer.printed("Favorite of 13800000000"));
        // the bar's delete, confirmed: the chat opened again fetches the latest messages, and the server leaves his deleted ones out
        chooseLiSisTwoMessages(chat);
        // The bar's delete asks for confirmation in a dialog.
        chat.findViewById(R.id.delete_msg).performClick();
        assertTrue(HomeTabs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Exactly one delete request is awaited before the chat is opened again.
        waitUntil(() -> requestsTo("/delMessage.action") == 1);
        // The reopened chat refetches, and the server leaves out what he deleted.
        ChatActivity again = reopenedAfterItsFetch();
        assertEquals(null, findText(rows(again), "大家好，周会改到下午三点。"));
        assertEquals(null, findText(rows(again), "会议纪要.txt", true));
        // 李四 still has the file message.
        assertTrue(asLiSi("/xuntong/ecLite/convers/msgList.action", new JSONObject().put("groupId", "g1")).toString().contains("会议纪要.txt"));
        // the next poll brings the group (the chat opened marked it read): his Messages row shows neither deleted message
        int polls = requestsTo("/groupList.action");
        // The sleep clears the poll's ten-second window, so the forced poll reports the group.
        Thread.sleep(11000);
        ImClientManager.getInstance().pollOnce("heartbeat");
        // The list call is counted before and after, so the wait proves that the poll fetched the
        // groups.
        waitUntil(() -> requestsTo("/groupList.action") > polls);
        // The second of sleep and the idle let the fetched group reach the Messages rows.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The row must show the group but neither deleted message in its preview.
        View list = messageList();
        assertNotNull(findText(list, "研发群"));
        assertEquals(null, findText(list, "会议纪要", true));
        assertEquals(null, findText(list, "周会改到", true));
    }

    @Test
    public void zhangSanForwardsTwoMessagesMergedToHisFileHelper() throws Exception {
        ChatActivity chat = zhangSanChoosesLiSisTwoMessages();
        // forwarded merged
        chat.findViewById(R.id.forward_msg).performClick();
        // The forward button opens the target picker with the chosen messages.
        ForwardingSelectActivity forward = ImJobs.open(ForwardingSelectActivity.class, JobServer.nextStarted(chat, ForwardingSelectActivity.class));
        View targets = forward.findViewById(R.id.act_forward_rv);
        layOut(targets);
        // The file helper entry is chosen as the target.
        targets.findViewById(R.id.message_lxr_filehelper_layout).performClick();
        // Idling lets the confirmation dialog show before the dialogs are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The send button is pressed on each ForwardDialog that is showing.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ForwardDialog && dialog.isShowing()) {
                ((ForwardDialog) dialog).getSendButton().performClick();
            }
        }
        // one merged message (type 16) in his chat with the file helper
        waitUntil(() -> ImJobs.as("13800000000", "secret1", "/xuntong/ecLite/convers/groupList.action", new JSONObject())
                .toString().contains("\"msgType\":16"));
        // helper ends as the id of the last group whose JSON holds a type-16 message.
        String helper = null;
        org.json.JSONArray groups = ImJobs.as("13800000000", "secret1", "/xuntong/ecLite/convers/groupList.action", new JSONObject())
                .getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < groups.length(); i++) {
            // The groups are searched as JSON text for "msgType":16, because the message sits in
            // each group's data.
            helper = groups.getJSONObject(i).toString().contains("\"msgType\":16") ? groups.getJSONObject(i).getString("groupId") : helper;
        }
        // its preview names each message's sender (李四 sent both); it opens with the messages
        ChatActivity record = ImJobs.open(ChatActivity.class, new Intent(ImJobs.home, ChatActivity.class).putExtra("groupId", helper));
        // The merged message's preview prefixes each text with its sender's name.
        waitUntil(() -> findText(rows(record), "李四: 大家好，周会改到下午三点。", true) != null);
        // Tapping the preview starts the merged record page.
        ImJobs.tap(findText(rows(record), "李四: 大家好，周会改到下午三点。", true));
        // The merged record is opened from the intent the chat started.
        MergeMsgChatRecordActivity opened = ImJobs.open(MergeMsgChatRecordActivity.class, JobServer.nextStarted(record, MergeMsgChatRecordActivity.class));
        waitUntil(() -> {
            layOut(opened.getWindow().getDecorView());
            return findText(opened.getWindow().getDecorView(), "大家好，周会改到下午三点。") != null && findText(opened.getWindow().getDecorView(), "李四") != null;
        });
    }

    /** The chat's shown message-to-schedule dialog, or null. */
    private static View scheduleDialog(ChatActivity chat) {
        // Holds the result of the loop; it stays null when no showing dialog is found.
        View shown = null;
        for (Fragment one : chat.getSupportFragmentManager().getFragments()) {
            // The last showing MessageToScheduleDialogFragment wins; each one is expected to have
            // a dialog.
            shown = one instanceof MessageToScheduleDialogFragment && ((MessageToScheduleDialogFragment) one).getDialog().isShowing()
                    ? ((MessageToScheduleDialogFragment) one).getDialog().getWindow().getDecorView() : shown;
        }
        // null means no schedule dialog is showing, as the 取消 check expects.
        return shown;
    }

    @Test
    public void zhangSanMakesATaskOfHisMessage() throws Exception {
        // 张三 sends the message, then turns it into a task.
        ChatActivity chat = zhangSanSendsInTheGroup("周五前交方案");
        // the dialog's 取消 closes it and makes nothing
        longPress(chat, "周五前交方案", "转为任务");
        // The first time, 取消 closes the dialog.
        assertTrue(HomeTabs.tapText(scheduleDialog(chat), "取消"));
        // Idling lets the dialog's dismissal finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, scheduleDialog(chat));
        // No task request reached the server after the cancel.
        assertEquals(0, requestsTo("/work/add4client"));
        // The second time the menu opens the dialog again.
        longPress(chat, "周五前交方案", "转为任务");
        // 确定 makes the server create the task.
        assertTrue(HomeTabs.tapText(scheduleDialog(chat), "确定"));
        // the server made the task: the chat's bottom tag tells it
        waitUntil(() -> "已添加到日程".equals(((TextView) chat.findViewById(R.id.collection_banner).findViewById(R.id.tv_left)).getText().toString()));
    }

    @Test
    public void aScheduleLinkEndingAt2357PresetsTheNextDaysMidnight() throws Exception {
        // Logs in as the default user; no chat is needed for the scheme link.
        ImJobs.logIn(job);
        // end is tomorrow at 23:57 local time, with the current seconds kept, in milliseconds:
        // toEpochSecond drops the nanoseconds before the ×1000.
        long end = LocalDateTime.now().plusDays(1).withHour(23).withMinute(57).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
        // The link passes the time as startTime, and the router opens the schedule dialog on the
        // home activity.
        SchemeRouter.handleScheme(ImJobs.home, "cloudhub://createschedule?content=a&startTime=" + end, null);
        // Idling lets the fragment transaction show the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        for (Fragment one : ImJobs.home.getSupportFragmentManager().getFragments()) {
            // The last MessageToScheduleDialogFragment's window is used whether it is showing or
            // not.
            shown = one instanceof MessageToScheduleDialogFragment ? ((MessageToScheduleDialogFragment) one).getDialog().getWindow().getDecorView() : shown;
        }
        // Laying out the dialog makes the pickers' selected positions readable.
        layOut(shown);
        // the day after tomorrow (position 3) at 00:00, not tomorrow's 00:00
        assertEquals(3, ((TimePicker) shown.findViewById(R.id.time_picker)).getSelectedPos());
        // The time picker is set to position 0, 00:00.
        assertEquals(0, ((TimePicker) shown.findViewById(R.id.time_picker3)).getSelectedPos());
    }
}
