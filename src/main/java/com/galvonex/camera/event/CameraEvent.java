package com.galvonex.camera.event;

/**
 * Posted on the default EventBus to the capture screen: 100 close it, 101 the preview was resized
 * (re-place the bottom bar), 102 the preview (re)started.
 */
public class CameraEvent {
    public final int notifyType;

    public CameraEvent(int notifyType) {
        this.notifyType = notifyType;
    }
}
