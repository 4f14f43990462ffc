package com.galvonex.networksdk.ws;

/**
 * A long-lived WebSocket connection: connect hands its events to the callback, close ends it.
 */
public interface IWebSocketConnection {

    void connect(WebSocketCallback callback);

    void close();
}
