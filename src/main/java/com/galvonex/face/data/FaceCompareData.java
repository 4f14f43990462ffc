package com.galvonex.face.data;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 人脸比对获取的信息: the token that proves the compare passed (empty when it did not).
 */
public class FaceCompareData implements IProguardKeeper, Serializable {
    private String token;

    public static FaceCompareData fromJson(JSONObject json) {
        FaceCompareData data = new FaceCompareData();
        data.setToken(json.optString("token"));
        return data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
