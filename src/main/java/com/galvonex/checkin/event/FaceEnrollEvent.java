/*
 * Event object carrying a FaceEnrollWrapper in a public field.
 */
package com.galvonex.checkin.event;

import com.galvonex.face.data.wrapper.FaceEnrollWrapper;

/**
 * Description :人脸录入的事件
 */

public class FaceEnrollEvent {

    public FaceEnrollWrapper faceEnrollWrapper;

    public FaceEnrollEvent(FaceEnrollWrapper faceEnrollWrapper) {
        this.faceEnrollWrapper = faceEnrollWrapper;
    }
}
