package com.galvonex.face.manager;

import java.io.Serializable;

/**
 * 人脸录入配置<br/>
 */

public class FaceEnrollConfig implements Serializable{

    /**是否显示教程页面**/
    public boolean showGuide;
}
