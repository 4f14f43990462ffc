/*
 * Bundles the outcome of a face comparison (success flag, status code, file id, local path and
 * data) into one Serializable value built by wrap.
 */
package com.galvonex.face.data.wrapper;

import android.text.TextUtils;

import com.galvonex.face.data.FaceCompareData;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * 适配器，适配人脸对比获取的数据
 */

public class FaceCompareWrapper implements IProguardKeeper, Serializable{

    public boolean compareSuccess;
    public FaceCompareData data;
    public int statusCode;
    public String fileId;
    public String localFilePath;


    public static FaceCompareWrapper wrap(boolean compareSuccess, int statusCode, String localFilePath, String fileId, FaceCompareData data){
        FaceCompareWrapper wrapper = new FaceCompareWrapper();
        wrapper.compareSuccess = compareSuccess;
        wrapper.data = data;
        wrapper.fileId = fileId;
        wrapper.statusCode = statusCode;
        wrapper.localFilePath = localFilePath;
        return wrapper;
    }

    /**
     * Passing needs data and a non-empty token; compareSuccess and statusCode are not consulted,
     * so a successful compare without a token still fails.
     */
    public boolean isAuthPassed(){
        return data != null && !TextUtils.isEmpty(data.getToken());
    }
}
