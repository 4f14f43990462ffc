package com.galvonex.imsdk.push;

/**
 * A push connection to the server: opened with a listener, closed, and used to send text.
 */
public interface PushConnector {

    void connect(ConnectListener listener);

    void close();

    void sendMessage(String message);
}
