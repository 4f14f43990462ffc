/*
 * Bundles an enrollment outcome with its error details and local file path into one Serializable
 * value made by wrap.
 */
package com.galvonex.face.data.wrapper;

import com.galvonex.face.data.FaceEnrollData;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * 适配器，用于适配人脸注册获取的结果信息
 */

public class FaceEnrollWrapper implements IProguardKeeper, Serializable{

    public boolean success;
    public FaceEnrollData data;
    public int errCode;
    public int errType;
    public String errMsg;
    public String localFilePath;//本地文件路径


    /**
     * errType comes before errCode here, the reverse of the field order, and a swap still compiles
     * because both are int.
     */
    public static FaceEnrollWrapper wrap(boolean success, int errType, int errCode, String errMsg, String filePath, FaceEnrollData data){
        FaceEnrollWrapper wrapper = new FaceEnrollWrapper();
        wrapper.success = success;
        wrapper.data = data;
        wrapper.errCode = errCode;
        wrapper.errType = errType;
        wrapper.errMsg = errMsg;
        wrapper.localFilePath = filePath;
        return wrapper;
    }
}
