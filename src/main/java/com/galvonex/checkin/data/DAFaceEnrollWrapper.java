/*
 * Holds a face-recognition on/off flag together with an optional face enrollment wrapper, and is
 * Serializable so the pair can be passed as one object. make fills both fields in one call, and
 * getEnrollData reaches through the wrapper to its data field.
 */
package com.galvonex.checkin.data;

import com.galvonex.face.data.FaceEnrollData;
import com.galvonex.face.data.wrapper.FaceEnrollWrapper;

import java.io.Serializable;

/**
 * Des: 人脸登记数据
 */
public class DAFaceEnrollWrapper implements Serializable {

    private boolean openFaceRecognize;//false:不需要登记，默认为false
    private FaceEnrollWrapper enrollWrapper;

    public static DAFaceEnrollWrapper make(boolean openFaceRecognize, FaceEnrollWrapper wrapper) {
        DAFaceEnrollWrapper result = new DAFaceEnrollWrapper();
        result.setEnrollWrapper(wrapper);
        result.setOpenFaceRecognize(openFaceRecognize);
        return result;
    }

    /**
     * Returns null instead of throwing when no wrapper is set, so callers still have to check the
     * result for null.
     */
    public FaceEnrollData getEnrollData() {
        FaceEnrollWrapper faceEnrollWrapper = getEnrollWrapper();
        return faceEnrollWrapper != null ? faceEnrollWrapper.data : null;
    }

    public FaceEnrollWrapper getEnrollWrapper() {
        return enrollWrapper;
    }

    public boolean isOpenFaceRecognize() {
        return openFaceRecognize;
    }

    public void setEnrollWrapper(FaceEnrollWrapper enrollWrapper) {
        this.enrollWrapper = enrollWrapper;
    }

    public void setOpenFaceRecognize(boolean openFaceRecognize) {
        this.openFaceRecognize = openFaceRecognize;
    }
}
