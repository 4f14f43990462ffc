package com.galvonex.search.ingroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.im.chat.ui.ChatActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

/** A group chat's search button: the chat records the server finds are listed, and its error is shown. */
@RunWith(RobolectricTestRunner.class)
public class SearchInGroupJobTest {

    private static final String SEARCH = "/xuntong/ecLite/convers/v2/text/searchInGroup";

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setErrorHandler(e -> { });
        job = JobServer.start();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void theRecordsFoundAreListedAndTheServersErrorIsShown() throws Exception {
        job.answers.put("/openaccess/mcloud/getParam", "{\"success\":true,\"data\":{\"isGroupSearch\":1}}");
        job.answers.put("/xuntong/ecLite/convers/v2/groupInfo.action", "{\"success\":true,\"errorCode\":0,\"data\":{\"groupId\":\"g59\","
                + "\"groupName\":\"研发群\",\"groupType\":2,\"status\":3,\"participantIds\":[\"u2\"]}}");
        job.answers.put(SEARCH, "{\"success\":true,\"data\":{\"count\":1,\"hasMore\":false,\"list\":[{\"group\":{\"groupId\":\"g59\","
                + "\"groupName\":\"研发群\"},\"message\":{\"msgId\":\"m1\",\"content\":\"周五开会\",\"sendTime\":\"2024-03-01 10:00:00\"}}]}}");
        job.logIn();
        JobServer.waitUntil(TeamPrefs::isGroupSearchEnabled);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "g59");
        // not laid out: the chat's function panel (FunctionItemAdapter) fails its layout for now
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).create().start().resume().get();
        View search = chat.getTitleBar().findViewById(R.id.announcement);
        JobServer.waitUntil(() -> search.getVisibility() == View.VISIBLE && search.hasOnClickListeners());
        search.performClick();

        SearchInGroupActivity page = Robolectric.buildActivity(SearchInGroupActivity.class,
                JobServer.nextStarted(chat, SearchInGroupActivity.class)).setup().get();
        EditText box = page.findViewById(R.id.search_in_group_et);
        box.setText("开会");
        ListView found = page.findViewById(R.id.search_listview);
        JobServer.waitUntil(() -> found.getAdapter().getCount() > 1);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("周五开会", ((TextView) row.findViewById(R.id.msg_content)).getText().toString());
        assertTrue(job.bodyOf(SEARCH), job.bodyOf(SEARCH).contains("开会") && job.bodyOf(SEARCH).contains("g59"));

        job.answers.put(SEARCH, "{\"success\":false,\"errorCode\":1,\"error\":\"搜索服务暂不可用\"}");
        box.setText("周报");
        JobServer.waitUntil(() -> "搜索服务暂不可用".equals(ShadowToast.getTextOfLatestToast()));
    }
}
