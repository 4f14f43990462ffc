package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

/**
 * The part of a ButtonClick that is sent to the server: its id, event type and event data (the
 * scroll and loading flags only steer the screen).
 */
public class ServerClick implements IProguardKeeper {
    private String id;
    private String eventType;
    private String eventData;

    /**
     * A null click gives null, so nothing is sent for it.
     */
    public static ServerClick getServerClick(ButtonClick buttonClick) {
        if (buttonClick == null) {
            return null;
        }
        ServerClick click = new ServerClick();
        click.id = buttonClick.getId();
        click.eventType = buttonClick.getEventType();
        click.eventData = buttonClick.getEventData();
        return click;
    }
}
