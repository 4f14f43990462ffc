package com.galvonex.imsdk.push;

/**
 * Events of one push connection: opened, closed, failed, and each text message received.
 */
public interface ConnectListener {

    void onSuccess();

    void onClosed(String reason);

    void onError(String error);

    void onMessage(String text);
}
