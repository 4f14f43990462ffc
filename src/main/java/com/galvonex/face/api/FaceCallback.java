package com.galvonex.face.api;

import com.galvonex.face.data.FaceCompareData;
import com.galvonex.face.data.FaceEnrollData;

/**
 * 人脸录入/比对结果回调接口
 */
public interface FaceCallback {

    /**
     * 人脸录入结果回调接口
     *
     * @param success 是否成功
     * @param data    数据
     * @param status  状态
     */
    void onEnrollResult(boolean success, FaceEnrollData data, CompareResult status);

    /**
     * 带有faceId的人脸录入的结果情况
     *
     * @param success       录入是否成功
     * @param faceId        人脸id
     * @param enrollData    录入人脸获取结果
     * @param compareResult 人脸录入的情况
     */
    void onEnrollResultWithId(boolean success, String faceId, FaceEnrollData enrollData, CompareResult compareResult);

    /**
     * 人脸比对结果回调接口
     *
     * @param success       请求是否成功
     * @param fileId        文件id
     * @param localFilePath 本地文件路径
     * @param data          人脸数据
     * @param status        状态
     */
    void onCompareResult(boolean success, String fileId, String localFilePath, FaceCompareData data, CompareResult status);

}
