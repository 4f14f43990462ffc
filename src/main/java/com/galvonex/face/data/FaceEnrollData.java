/*
 * Serializable holder for enrollment results, built from a server JSON object by fromJson or
 * filled through its setters.
 */
package com.galvonex.face.data;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 人脸录入获取的信息
 */

public class FaceEnrollData implements IProguardKeeper, Serializable{
    private long          createTime; //创建时间
    private String              verifyState; //验证状态
    private long          verifyTime;

    /**
     * optString and optLong give defaults (an empty string and 0) for missing keys instead of
     * throwing, so a partial object still yields data; a null json throws NullPointerException.
     */
    public static FaceEnrollData fromJson(JSONObject json){
        FaceEnrollData data = new FaceEnrollData();
        data.setVerifyState(json.optString("verifyState"));
        data.setCreateTime(json.optLong("createTime"));
        data.setVerifyTime(json.optLong("verifyTime"));
        return data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getVerifyState() {
        return verifyState;
    }

    public long getVerifyTime() {
        return verifyTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setVerifyState(String verifyState) {
        this.verifyState = verifyState;
    }

    public void setVerifyTime(long verifyTime) {
        this.verifyTime = verifyTime;
    }
}
