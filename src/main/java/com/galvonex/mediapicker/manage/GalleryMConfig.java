/*
 * Serializable set of options for the gallery picker screen, with public fields and inline
 * defaults (capture on, up to 9 items, GIFs kept, original and edit buttons shown). toString
 * prints every field.
 */
package com.galvonex.mediapicker.manage;

import java.io.Serializable;

/**
 * 类功能：相册页面：实体配置类
 */

public class GalleryMConfig implements Serializable {
    public String title; //标题
    public boolean enableCapture = true; //是否开启照相
    /**
     * Defaults to mode 0 when the caller doesn't set it.
     */
    public int showMode = 0;//选择模式
    public boolean filterGif = false; //是否过滤Gif图片：默认不过滤
    public int maxCount = 9; //最大选择数量
    public boolean singleType;//选择类型是单一类型：图片或者视频

    public boolean fromJs;//是否来自js
    public boolean showOrigin = true;//是否显示原图
    public boolean showEdit = true;//是否显示编辑按钮
    /**
     * The defaults of Integer.MAX_VALUE and 0 put no upper or lower bound on video length.
     */
    public int maxVideoDuration = Integer.MAX_VALUE; //最大视频时长
    public int minVideoDuration = 0; //最小视频时长

    public boolean hideTopBar; //是否隐藏标题栏
    public boolean hideBottomBar; //是否隐藏底部栏

    @Override
    public String toString() {
        return "GalleryMConfig{" +
                "title='" + title + '\'' +
                ", enableCapture=" + enableCapture +
                ", showMode=" + showMode +
                ", filterGif=" + filterGif +
                ", maxCount=" + maxCount +
                ", singleType=" + singleType +
                ", fromJs=" + fromJs +
                ", showOrigin=" + showOrigin +
                ", showEdit=" + showEdit +
                ", maxVideoDuration=" + maxVideoDuration +
                ", minVideoDuration=" + minVideoDuration +
                ", hideTopBar=" + hideTopBar +
                ", hideBottomBar=" + hideBottomBar +
                '}';
    }
}
