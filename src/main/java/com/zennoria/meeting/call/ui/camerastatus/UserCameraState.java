package com.zennoria.meeting.call.ui.camerastatus;

/**
 * The user shown on the main screen: user id, media uid and camera status (0 = camera off).
 */
public final class UserCameraState {
    private final String userId;
    private final String uid;
    private final int cameraStatus;

    public UserCameraState(String userId, String uid, int cameraStatus) {
        this.userId = userId;
        this.uid = uid;
        this.cameraStatus = cameraStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }
}
