/*
 * Gives every FaceCallback method an empty body, so a subclass overrides only the results it needs
 * and the rest are ignored.
 */
package com.galvonex.face.api;

import com.galvonex.face.data.FaceCompareData;
import com.galvonex.face.data.FaceEnrollData;

/**
 * 人脸比对/录入回调的空实现<br/>
 * 若需要使用，只需要继承, 并实现对应你需要的方法即可
 */
public class CompareCallback implements FaceCallback {

    @Override
    public void onEnrollResult(boolean success, FaceEnrollData data, CompareResult status) {

    }

    @Override
    public void onEnrollResultWithId(boolean success, String faceId, FaceEnrollData enrollData, CompareResult compareResult) {

    }

    @Override
    public void onCompareResult(boolean success, String fileId, String localFilePath, FaceCompareData data, CompareResult status) {

    }
}
