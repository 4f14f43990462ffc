/*
 * Abstract base for meeting controls that forwards listener registration, channel commands and raw
 * push data to its own MeetingEventHandler, and builds video views through the VideoViewManager
 * singleton keyed by providerType, which stays 0 unless a subclass assigns it.
 */
package com.zennoria.meeting.call.control;

import android.content.Context;
import android.view.SurfaceView;

import com.zennoria.meeting.sdk.basis.manager.VideoViewManager;

import org.json.JSONObject;

public abstract class MeetingControl {

    protected int providerType;

    protected MeetingEventHandler eventHandler = new MeetingEventHandler();

    public void addListener(MeetingEventAdapter listener) {
        eventHandler.add(listener);
    }

    public void removeListener(MeetingEventAdapter listener) {
        eventHandler.remove(listener);
    }

    public SurfaceView createView(Context context) {
        return VideoViewManager.getInstance().createView(providerType, context);
    }

    public void parseCmd(String channel, JSONObject cmd) {
        eventHandler.parseCmd(channel, cmd);
    }

    public void parsePush(String data) {
        eventHandler.parsePush(data);
    }
}
