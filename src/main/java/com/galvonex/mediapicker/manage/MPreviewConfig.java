/*
 * Serializable set of options for the preview screen, carrying the files to show and the picker
 * limits in public fields.
 */
package com.galvonex.mediapicker.manage;

import com.galvonex.mediapicker.bean.BMediaFile;

import java.io.Serializable;
import java.util.List;

/**
 * 类功能：预览界面：实体配置类
 */

public class MPreviewConfig implements Serializable {
    public List<BMediaFile> displayFileList; //预览列表
    /**
     * Index into displayFileList of the item shown first.
     */
    public int anchorPosition; //开始位置

    public boolean hideTopBar; //是否隐藏标题栏
    public boolean hideBottomBar; //是否隐藏底部栏
    public boolean showEdit = true; //是否显示编辑按钮
    public boolean enableGesture = true;//是否开启手势识别：默认开启

    public boolean fromJs;//是否来自js
    public int pageFrom;//来源页面

    public boolean showCountOnSendBtn = true; //数量显示在发送按钮上

    /**
     * Unlike the gallery config, maxCount and the two duration bounds default to 0 here when not
     * set.
     */
    public int maxCount;
    public boolean singleType; //选择类型是单一类型：图片或者视频
    public int maxVideoDuration;//最大视频时长
    public int minVideoDuration; //最小视频时长

    public boolean showOriginal;//是否显示原图

    public int showType;//界面显示类型
    public boolean launchedByCapture;//是否使用拍照启动

}
