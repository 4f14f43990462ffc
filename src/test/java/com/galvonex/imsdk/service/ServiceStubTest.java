/*
 * Sends a text message through ServiceStub against a MockWebServer. The send helper builds a
 * SendRequest aimed at the mock server, wraps it in a SendMessageTask and sends it. A blocking
 * queue fed by the task's callback carries the SendResult back to the test thread. The tests then
 * check both the parsed result and the JSON body the server recorded.
 */
package com.galvonex.imsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.request.SendRequest;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.task.SendMessageTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Sending a chat text message through the IM service's HTTP path: the task's request is posted to
 * the server and the receipt (or the server's refusal) comes back to the task's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStubTest {

    /**
     * Started fresh before each test and shut down after it, so enqueued responses never carry
     * over.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The application context and the service locator are set up before any request is built.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private SendResult send(YunMessage msg) throws Exception {
        // The base URL is the mock server's root; the path the service appends, send.action under
        // /xuntong/ecLite/convers, is checked in the test below.
        SendRequest request = new SendRequest(server.url("/").toString(), null);
        request.setParams(msg.groupId, null, msg);
        SendMessageTask task = new SendMessageTask(request, msg);
        // The callback may run on another thread; the queue hands the result over, and poll
        // returns null after ten seconds, which makes the caller's first assertion fail with a
        // NullPointerException.
        final BlockingQueue<SendResult> results = new LinkedBlockingQueue<>();
        task.setCallback(new Callback2<SendResult>() {
            @Override
            public void onResult(SendResult result) {
                results.add(result);
            }
        });
        new ServiceStub().sendRequest(task, task.getProperties());
        return results.poll(10, TimeUnit.SECONDS);
    }

    private static YunMessage text(String content) {
        YunMessage msg = new YunMessage();
        msg.groupId = "g1";
        msg.msgId = "c1";
        msg.msgType = 2;
        // msgLen counts UTF-16 chars, so "你好" gives 2.
        msg.msgLen = content.length();
        msg.content = content;
        return msg;
    }

    @Test
    public void textMessageIsPostedAndTheServerReceiptComesBack() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"groupId\":\"g1\",\"msgId\":\"m9\","
                + "\"clientMsgId\":\"c1\",\"sendTime\":\"2026-12-14 02:00:00\",\"unreadUserCount\":2}}"));
        YunMessage msg = text("你好");

        SendResult result = send(msg);

        assertTrue(result.isSuccess());
        assertEquals("m9", result.getMsgId());
        assertEquals("c1", result.getClientMsgId());
        assertEquals("2026-12-14 02:00:00", result.getSendTime());
        // The result carries the very message object that was sent, not a copy rebuilt from the
        // reply.
        assertSame(msg, result.getMsg());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("/xuntong/ecLite/convers/send.action", recorded.getPath());
        // The request body is read as JSON; its groupId, content, clientMsgId and msgType must
        // match the message fields.
        JSONObject body = new JSONObject(recorded.getBody().readUtf8());
        assertEquals("g1", body.getString("groupId"));
        assertEquals("你好", body.getString("content"));
        assertEquals("c1", body.getString("clientMsgId"));
        assertEquals(2, body.getInt("msgType"));
    }

    @Test
    public void refusedMessageFailsWithTheServerErrorAndKeepsItsGroup() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"errorCode\":10003,\"error\":\"不在群组中\"}"));

        SendResult result = send(text("hi"));

        assertFalse(result.isSuccess());
        assertEquals(10003, result.getErrorCode());
        assertEquals("不在群组中", result.getErrorMsg());
        // The refusal body has no groupId, so the group on the result comes from the sent message.
        assertEquals("g1", result.getGroupId());
    }
}
