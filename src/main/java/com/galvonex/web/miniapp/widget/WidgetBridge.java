/*
 * Declares three operations: showing a message, hiding, and receiving a command string under a
 * name.
 */
package com.galvonex.web.miniapp.widget;

public interface WidgetBridge {

    void showToast(String message);

    void hide();

    void notify(String name, String command);
}
