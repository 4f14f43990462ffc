package com.melvenix.android.ui.fragment;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.scan.CameraFetureBizActivity;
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

    @Test
    public void theMenusOtherItemsOpenTheirScreens() throws Exception {
        View page = messagesTab();
        String[] items = {"邀请同事", "扫一扫", "发送到电脑", "创建群组"};
        Class<?>[] screens = {InviteColleagueActivity.class, CameraFetureBizActivity.class, ChatActivity.class,
                PersonContactsSelectActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(items[i], HomeTabs.tapText(menu(page), items[i]));
            android.content.Intent opened = JobServer.nextStarted(ImJobs.home, screens[i]);
            assertTrue(items[i], opened != null);
            if (screens[i] == ChatActivity.class) {
                assertEquals(MessageModel.COMPUTER_USER_ID, opened.getStringExtra("userId"));
            }
        }
    }
}
