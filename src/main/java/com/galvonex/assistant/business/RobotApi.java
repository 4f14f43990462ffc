/*
 * Sends command items or text, with each send returning an int; sendText reports completion
 * through Callback.onFinished.
 */
package com.galvonex.assistant.business;

import com.galvonex.assistant.net.items.VoiceResultItem;

public interface RobotApi {
    int sendCommand(VoiceResultItem item);

    int sendText(String text, String address, Callback callback);

    int sendCommandSilently(VoiceResultItem item);

    interface Callback {
        void onFinished();
    }
}
