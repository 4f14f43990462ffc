/*
 * Contract through which a WebSocket connection reports opening, text messages, failures and
 * closing to its caller.
 */
package com.galvonex.networksdk.ws;

import okhttp3.Response;
import okhttp3.WebSocket;

public interface WebSocketCallback {

    public void onClosed(int code, String reason);

    public void onFailure(Throwable t, Response response);

    public void onOpen(WebSocket socket, Response response);

    public void onMessage(String message);
}
