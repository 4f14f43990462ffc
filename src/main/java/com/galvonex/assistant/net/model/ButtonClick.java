/*
 * Describes one click action for the assistant as an event type, an event payload, an optional id
 * and two display flags: whether to scroll and whether to show loading. The static factories fill
 * different subsets of these fields, and `isRobotIdleCommand` classifies a click by its event type
 * alone.
 */
package com.galvonex.assistant.net.model;

import android.text.TextUtils;

import com.galvonex.assistant.business.AsCommand;
import com.galvonex.request.IProguardKeeper;

public class ButtonClick implements IProguardKeeper {

    private String eventData;
    private String eventType;
    private String id;
    private boolean needScroll;
    private boolean showLoading;

    /**
     * Leaves `id` null and `showLoading` false. `scrollDown` is copied directly into `needScroll`.
     */
    public static ButtonClick generateAssistantJumpClick(String eventType, String data, boolean scrollDown) {
        ButtonClick buttonClick = new ButtonClick();
        buttonClick.setEventData(data);
        buttonClick.setEventType(eventType);
        buttonClick.setNeedScroll(scrollDown);
        return buttonClick;
    }

    /**
     * Command clicks always request scrolling and carry an empty string as data rather than null.
     * The `id` field stays null.
     */
    public static ButtonClick getCmdButtonClick(AsCommand asCommand) {
        ButtonClick buttonClick = new ButtonClick();
        buttonClick.setNeedScroll(true);
        buttonClick.setEventType(asCommand.getValue());
        buttonClick.setEventData("");
        return buttonClick;
    }

    /**
     * `noNeedScrollDown` is inverted when stored. Passing true gives `needScroll` false, and
     * passing false gives `needScroll` true.
     */
    public static ButtonClick getCommonButtonClick(String id, String eventType, String data, boolean noNeedScrollDown, boolean showLoading) {
        ButtonClick buttonClick = new ButtonClick();
        buttonClick.setShowLoading(showLoading);
        buttonClick.setNeedScroll(!noNeedScrollDown);
        buttonClick.setEventType(eventType);
        buttonClick.setEventData(data);
        buttonClick.setId(id);
        return buttonClick;
    }

    /**
     * Passes false for both flags, so the result has `needScroll` true and `showLoading` false.
     */
    public static ButtonClick getSimpleButtonClick(String id, String eventType, String data) {
        return getCommonButtonClick(id, eventType, data, false, false);
    }

    /**
     * Returns false for a null click. Otherwise it returns true only when the event type
     * text-equals the value of `AsCommand.IDLE` or `AsCommand.RETURN`. It ignores `id`, data and
     * both flags.
     */
    public static boolean isRobotIdleCommand(ButtonClick buttonClick) {
        return buttonClick != null && (TextUtils.equals(buttonClick.getEventType(), AsCommand.IDLE.getValue())
                || TextUtils.equals(buttonClick.getEventType(), AsCommand.RETURN.getValue()));
    }

    public String getEventData() {
        return eventData;
    }

    public String getEventType() {
        return eventType;
    }

    public String getId() {
        return id;
    }

    public boolean isNeedScroll() {
        return needScroll;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
