/*
 * Opens WebSocketConnection against a MockWebServer that upgrades the request and plays the
 * server's part through a Peer listener. connect points NetworkManager's host at that server and
 * turns each callback into a string on a queue. The tests poll that queue with a 5 s limit, so
 * events are checked in arrival order. The upgrade request is checked for its path and user agent,
 * and both a text frame and a binary frame must arrive as the same text.
 */
package com.galvonex.networksdk.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.networksdk.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * The push connection: it opens on the configured host's /ws with the user agent and hands the
 * server's messages to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketConnectionTest {

    /**
     * Started fresh before each test and shut down after it.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.getInstance().init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The server's side: it answers the app's close frame, as a WebSocket server does. */
    private static class Peer extends WebSocketListener {
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Echoing the code and reason back completes the closing handshake that
            // connection.close starts at the end of each test.
            webSocket.close(code, reason);
        }
    }

    /** Connects the app's side; its open, failure and messages go to the returned queue. */
    private IWebSocketConnection connect(final BlockingQueue<String> events) {
        // The host is an http URL; the connection is expected on this host's /ws path, as the
        // first test checks.
        NetworkManager.getInstance().setHost("http://" + server.getHostName() + ":" + server.getPort());
        // yzj-test is the user agent the upgrade request is checked for.
        IWebSocketConnection connection = new WebSocketConnection(new WebSocketRequest(), null, null, null, "yzj-test");
        connection.connect(new WebSocketCallback() {
            // Close events are not recorded, so the queue holds only open, failure and message
            // events.
            @Override
            public void onClosed(int code, String reason) {
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                // A failure is queued too, so a failed connect shows up as an unexpected value in
                // the assertions rather than as a silent wait.
                events.add("failure " + t);
            }

            @Override
            public void onOpen(WebSocket socket, Response response) {
                events.add("open");
            }

            @Override
            public void onMessage(String message) {
                events.add(message);
            }
        });
        return connection;
    }

    @Test
    public void connectsToTheHostsWebSocketAndDeliversMessages() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new Peer() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("{\"cmd\":\"message\"}");
            }
        }));
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        IWebSocketConnection connection = connect(events);

        // poll returns null after 5 s with no event, which fails the comparison.
        assertEquals("open", events.poll(5, TimeUnit.SECONDS));
        assertEquals("{\"cmd\":\"message\"}", events.poll(5, TimeUnit.SECONDS));
        RecordedRequest upgrade = server.takeRequest();
        // The upgrade goes to /ws with a useMS=true query.
        assertEquals("/ws?useMS=true", upgrade.getPath());
        assertTrue(upgrade.getHeader("User-Agent").startsWith("yzj-test"));
        connection.close();
    }

    @Test
    public void aPushSentAsABinaryFrameArrivesAsItsText() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new Peer() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Sent as a binary frame; the callback must still deliver it as the same UTF-8
                // text.
                webSocket.send(ByteString.encodeUtf8("{\"cmd\":\"message\"}"));
            }
        }));
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        IWebSocketConnection connection = connect(events);

        assertEquals("open", events.poll(5, TimeUnit.SECONDS));
        assertEquals("{\"cmd\":\"message\"}", events.poll(5, TimeUnit.SECONDS));
        connection.close();
    }
}
