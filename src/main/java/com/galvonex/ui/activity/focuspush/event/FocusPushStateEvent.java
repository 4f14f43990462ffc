/*
 * Carries focus mode's on/off state over the event bus.
 */
package com.galvonex.ui.activity.focuspush.event;

public class FocusPushStateEvent {

    /**
     * 免打扰开启状态值
     */
    public boolean isOpen;

    public FocusPushStateEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
