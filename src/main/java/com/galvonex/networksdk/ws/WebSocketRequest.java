/*
 * Describes the WebSocket endpoint as an SDK request: the URL is the configured WebSocket address
 * with useMS=true appended, no callback is attached, and parsing yields null.
 */
package com.galvonex.networksdk.ws;

import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.Request;

public class WebSocketRequest extends Request<Void> {

    public WebSocketRequest() {
        super(0, NetworkConfig.getInstance().getWebSocketUrl() + "?useMS=true", null);
    }

    @Override
    protected Void parse(String response) throws ParseException {
        return null;
    }
}
