/*
 * Serializable watermark content, sent to the recognition screen inside its config.
 */
package com.galvonex.face.data;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * 签到水印
 */

public class SignWaterMark implements IProguardKeeper, Serializable {

    public int type;
    public String contentMsg;
    public String userName;
}
