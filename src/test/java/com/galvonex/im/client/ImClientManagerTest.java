package com.galvonex.im.client;

import static com.jgxxjs.yzj.JobServer.waitUntil;
import static org.junit.Assert.assertEquals;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.ImJobs;
import com.galvonex.im.fetch.SendMsgManager;
import com.jgxxjs.yzj.JobServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM client as the app runs it with the long link down (the Mars stand-in never opens a
 * session, so messages go out over HTTP): a message the server refuses stays stored as failed.
 * Sends that succeed, and the polled group list, are tested from the screens (ChatActivityTest,
 * NewMsgFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ImClientManagerTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = ImJobs.logIn();
    }

    @After
    public void tearDown() throws Exception {
        ImJobs.close(job);
    }

    @Test
    public void aMessageTheServerRefusesStaysStoredAsFailed() throws Exception {
        job.answers.put("/xuntong/ecLite/convers/send.action", "{\"success\":false,\"errorCode\":10003,\"error\":\"不在群组中\"}");
        SendMessageItem item = new SendMessageItem();
        item.groupId = "imk1";
        item.content = "x";
        item.msgType = 2;
        final String clientMsgId = item.msgId;
        SendMsgManager.getInstance().sendMessage(SendMessageItem.buildSendMessageItemParam(item, false, true));

        waitUntil(() -> {
            RecMessageItem stored = MsgCacheItem.loadMsg("imk1", clientMsgId);
            return stored != null && stored.status == 5;
        });
        assertEquals("x", MsgCacheItem.loadMsg("imk1", clientMsgId).content);
    }
}
