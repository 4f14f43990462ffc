/*
 * Serializable settings for the recognition screen, filled by FaceRecognizeBuilder and sent as an
 * Intent extra.
 */
package com.galvonex.face.manager;

import com.galvonex.face.data.SignWaterMark;

import java.io.Serializable;

/**
 * 人脸识别配置
 */

public class FaceRecognizeConfig implements Serializable{

    public long verifyTimeout;
    public SignWaterMark waterMark;

}
