package com.galvonex.todonoticenew.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvonex.todonoticenew.category.TagQuery;
import com.galvonex.todonoticenew.data.TodoNoticeListResult;
import com.melvenix.android.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * To-dos: the list loads from the server (entries without an app are left out) and a
 * to-do marked done is reported back for removal; its tags follow the preselected "all" tag;
 * failures post null.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoNoticeViewModelTest {

    private MockWebServer server;
    private TodoNoticeViewModel model;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The host is a static setting, so it is set anew for each test's server and its port.
        AppConfig.host = server.url("/").toString();
        model = new TodoNoticeViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Runs at most 250 rounds of 20 ms, about 5 seconds, and returns quietly on timeout, leaving
     * the following asserts to report the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listLoadsAndATodoMarkedDoneIsReportedForRemoval() throws Exception {
        // t2 has no appid, so only t1 is expected among the notices; more is 1 and is expected to
        // read as true.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"more\":1,\"list\":["
                + "{\"todosourceid\":\"t1\",\"appid\":\"a1\",\"title\":\"请假审批\"},{\"todosourceid\":\"t2\"}]}}"));
        model.setTodoType(1);
        model.loadNoticeList("", 0);
        idleUntil(() -> model.getNoticeListLiveData().getValue() != null);
        TodoNoticeListResult list = model.getNoticeListLiveData().getValue();
        assertTrue(list.more);
        assertEquals("[t1]", list.notices.keySet().toString());
        assertEquals("请假审批", list.notices.get("t1").title);

        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        model.dealNotice("t1");
        idleUntil(() -> model.getDealResultLiveData().getValue() != null);
        // The first recorded request is the earlier list load; the second is the deal request,
        // whose JSON body is checked.
        server.takeRequest();
        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("t1", sent.getString("todosourceid"));
        assertEquals(1, sent.getJSONObject("actiontype").getInt("deal"));
        assertEquals("t1", model.getDealResultLiveData().getValue());
    }

    @Test
    public void tagsLoadAfterThePreselectedAllTag() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"appid\":\"a1\",\"appname\":\"审批\"}]}"));
        model.setTodoType(2);
        model.setQueryTodoType(3);
        model.loadTags();
        idleUntil(() -> model.getTagListLiveData().getValue() != null);
        assertEquals(3, new JSONObject(server.takeRequest().getBody().readUtf8()).getInt("queryTodoType"));
        TagQuery tags = model.getTagListLiveData().getValue();
        assertEquals(2, tags.todoType);
        // Two tags are expected: the preselected one with an empty id at the front, then a1 from
        // the reply.
        assertEquals(2, tags.list.size());
        assertEquals("", tags.list.get(0).getTagId());
        assertTrue(tags.list.get(0).isSelect());
        assertEquals("a1", tags.list.get(1).getTagId());
    }

    @Test
    public void aRefusedDealPostsNullAndShowsTheServersMessage() throws Exception {
        // A reply with success false and errorCode 1 is a refusal; its error text is expected to
        // show as the latest toast.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"errorCode\":1,\"error\":\"已处理\"}"));
        // Seeding "old" lets the wait tell a posted null apart from no post at all.
        model.getDealResultLiveData().setValue("old");
        model.dealNotice("t1");
        idleUntil(() -> model.getDealResultLiveData().getValue() == null);
        assertNull(model.getDealResultLiveData().getValue());
        assertEquals("已处理", ShadowToast.getTextOfLatestToast());
    }

    /** Quick approval on the stand-in, after the login: my approval to-do is approved, a notice is not. */
    @Test
    public void quickApprovalApprovesMyApprovalToDosOnly() throws Exception {
        com.jgxxjs.yzj.JobServer job = com.jgxxjs.yzj.JobServer.start();
        Process standIn = com.jgxxjs.yzj.JobServer.startStandIn();
        try {
            job.logIn();
            // The server's to-dos decide the outcome: t1 must land in successIds and t3 in
            // failIds, each list compared through its toString.
            model.quickApprove(java.util.Arrays.asList("t1", "t3"));
            idleUntil(() -> model.getApprovalResultLiveData().getValue() != null);
            assertEquals("[t1]", model.getApprovalResultLiveData().getValue().successIds.toString());
            assertEquals("[t3]", model.getApprovalResultLiveData().getValue().failIds.toString());
        } finally {
            standIn.destroy();
            job.shutdown();
        }
    }
}
