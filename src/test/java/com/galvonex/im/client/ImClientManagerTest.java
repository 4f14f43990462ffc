package com.galvonex.im.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.fetch.SendMsgManager;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The IM client as the app runs it with the long link down (the Mars stand-in never opens a
 * session): a chat text goes out over HTTP and its receipt replaces the stored copy;
 * a poll that reports news fetches the group list, which is stored with its unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class ImClientManagerTest {

    /** One server for the class: the engine keeps the host of its first login. */
    private static final MockWebServer server = new MockWebServer();
    private static final Map<String, String> bodies = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                bodies.put(path, request.getBody().readUtf8());
                String data = "null";
                if (path.endsWith("/send.action") && bodies.get(path).contains("\"content\":\"x\"")) {
                    return new MockResponse().setBody("{\"success\":false,\"errorCode\":10003,\"error\":\"不在群组中\"}");
                } else if (path.endsWith("/send.action")) {
                    data = "{\"groupId\":\"g1\",\"msgId\":\"m9\",\"clientMsgId\":\"c1\",\"sendTime\":\"2026-12-14 02:00:00\"}";
                } else if (path.endsWith("/enterpriseUnCountLite.action")) {
                    data = "{\"me1\":{\"flag\":true}}";
                } else if (path.endsWith("/groupList.action")) {
                    data = "{\"updateTime\":\"2026-12-14 02:00:00\",\"more\":false,\"list\":[{\"groupId\":\"g2\","
                            + "\"groupName\":\"项目组\",\"groupType\":2,\"status\":3,\"unreadCount\":3,"
                            + "\"lastMsgId\":\"m1\",\"lastMsgSendTime\":\"2026-12-14 01:59:00\",\"participantIds\":[\"u2\"]}]}";
                }
                return new MockResponse().setBody("{\"success\":true,\"data\":" + data + "}");
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.host = server.url("/").toString().replaceAll("/$", "");
        AppPrefs.setLogin(true);
        UserPrefs.saveToken("token", "secret");
        Me.get().id = "me1";

        // The Mars service binds in-process; its session never opens, so the client polls.
        Application app = RuntimeEnvironment.getApplication();
        MarsServiceNative service = Robolectric.setupService(MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MarsServiceNative.class), service.onBind(new Intent()));
        ImClientManager.getInstance().connect();
        await(new Callable<Object>() {
            @Override
            public Object call() {
                return MarsServiceProxy.getInstance().isConnected() ? true : null;
            }
        });
        MarsServiceProxy.getInstance().setPollTimedOut(true);
    }

    private static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The chat screen's send path: the item as ChatActivity.sendTextMessage builds it, to its sender. */
    @Test
    public void textSentInAGroupChatIsPostedAndTheReceiptReplacesTheStoredCopy() throws Exception {
        SendMessageItem item = new SendMessageItem();
        item.groupId = "g1";
        item.content = "你好";
        item.msgType = 2;
        SendMsgManager.getInstance().sendMessage(SendMessageItem.buildSendMessageItemParam(item, false, true));

        RecMessageItem sent = await(new Callable<RecMessageItem>() {
            @Override
            public RecMessageItem call() {
                return MsgCacheItem.loadMsg("g1", "m9");
            }
        });

        assertNotNull(sent);
        assertEquals("你好", sent.content);
        JSONObject body = new JSONObject(bodies.get("/xuntong/ecLite/convers/send.action"));
        assertEquals("g1", body.getString("groupId"));
        assertEquals("你好", body.getString("content"));
        assertEquals(2, body.getInt("msgType"));
        assertNull(MsgCacheItem.loadMsg("g1", body.getString("clientMsgId")));
    }

    @Test
    public void aMessageTheServerRefusesStaysStoredAsFailed() throws Exception {
        SendMessageItem item = new SendMessageItem();
        item.groupId = "g1";
        item.content = "x";
        item.msgType = 2;
        final String clientMsgId = item.msgId;
        SendMsgManager.getInstance().sendMessage(SendMessageItem.buildSendMessageItemParam(item, false, true));

        RecMessageItem failed = await(new Callable<RecMessageItem>() {
            @Override
            public RecMessageItem call() {
                RecMessageItem stored = MsgCacheItem.loadMsg("g1", clientMsgId);
                return stored != null && stored.status == 5 ? stored : null;
            }
        });

        assertNotNull(failed);
        assertEquals("x", failed.content);
    }

    @Test
    public void aPollWithNewsStoresTheGroupListAndItsUnreadCount() throws Exception {
        ImClientManager.getInstance().pollOnce("heartbeat");

        Group group = await(new Callable<Group>() {
            @Override
            public Group call() {
                return Cache.loadGroup("g2");
            }
        });

        assertNotNull(group);
        assertEquals("项目组", group.groupName);
        assertEquals(3, group.unreadCount);
        assertEquals(3, new XTMessageDataHelper(RuntimeEnvironment.getApplication()).getTotalUnreadCount());
    }
}
