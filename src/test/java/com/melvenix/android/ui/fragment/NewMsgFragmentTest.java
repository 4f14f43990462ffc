package com.melvenix.android.ui.fragment;

import static com.galvonex.im.ImJobs.findText;
import static com.galvonex.im.ImJobs.layOut;
import static com.galvonex.im.ImJobs.ok;
import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.im.ImJobs;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.client.ImClientManager;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Messages tab after the login: the conversations the IM client fetched, and their unread count on the tab. */
@RunWith(RobolectricTestRunner.class)
public class NewMsgFragmentTest {

    private JobServer job;

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    @Test
    public void theListShowsTheFetchedConversationsAndTheTabTheirUnreadCount() throws Exception {
        job = ImJobs.server();
        job.answers.put("/xuntong/ecLite/convers/enterpriseUnCountLite.action", ok("{\"u1\":{\"flag\":true}}"));
        job.answers.put("/xuntong/ecLite/convers/groupList.action", ok("{\"updateTime\":\"2026-12-14 02:00:00\",\"more\":false,"
                + "\"list\":[{\"groupId\":\"imn1\",\"groupName\":\"项目组\",\"groupType\":2,\"status\":3,\"unreadCount\":3,"
                + "\"lastMsgId\":\"m1\",\"lastMsgSendTime\":\"2026-12-14 01:59:00\",\"participantIds\":[\"u2\"]}]}"));
        ImJobs.logIn(job);
        // the foreground heartbeat's poll (the client polls at most once in three seconds) reports
        // news, and the conversations are fetched
        Thread.sleep(3100);
        ImClientManager.getInstance().pollOnce("heartbeat");

        HomeMainFragmentActivity home = ImJobs.home;
        RecyclerView tabs = home.findViewById(R.id.footer_grid_menu);
        layOut(tabs);
        // the Messages tab is the one the home screen opens on
        int messages = ((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(MenuType.MESSAGE);
        assertEquals(messages, ((TabMenuAdapter) tabs.getAdapter()).getSelectedIndex());
        // the shown page (the home screen adds a second, hidden copy of it: not this part's to mend)
        View list = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof NewMsgFragment && !page.isHidden()) {
                list = page.getView().findViewById(R.id.msg_list);
            }
        }
        waitUntil(() -> job.requestTo("/xuntong/ecLite/convers/groupList.action") != null);
        View shown = list;
        waitUntil(() -> {
            layOut(shown);
            layOut(tabs);
            TextView badge = tabs.findViewHolderForAdapterPosition(messages).itemView.findViewById(R.id.tab_menu_badge);
            return findText(shown, "项目组") != null && badge.isShown() && "3".equals(badge.getText().toString());
        });

        ListView rows = (ListView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (findText(rows.getChildAt(i), "项目组") != null) {
                int position = rows.getFirstVisiblePosition() + i;
                rows.performItemClick(rows.getChildAt(i), position, rows.getItemIdAtPosition(position));
            }
        }
        Intent chat = JobServer.nextStarted(home, ChatActivity.class);
        assertEquals("imn1", chat.getStringExtra("groupId"));
    }
}
