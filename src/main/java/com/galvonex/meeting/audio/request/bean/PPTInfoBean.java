/*
 * Holds shared-file state as Gson parses it from the StartShareRequest and GetShareInfoRequest
 * replies, with public fields named after the reply keys.
 */
package com.galvonex.meeting.audio.request.bean;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.List;

/**
 * Description :共享文件信息
 */

public class PPTInfoBean implements IProguardKeeper, Serializable {
    /**
     * 当前页索引
     */
    public int currentPageIndex;
    /**
     * 文件类型
     */
    public String fileExt;
    /**
     * 图片页信息
     */
    public List<String> pageList;
    /**
     * 共享文件id
     */
    public String shareFileId;
    /**
     * 用户id
     */
    public String shareUserId;
    /**
     * 更新时间(毫秒)
     */
    public long updateTime;

    /**
     * 图片信息
     */
    public ImgInfo imgInfo;

    /**
     * A non-static inner class, so each ImgInfo keeps a reference to its enclosing PPTInfoBean;
     * serializing an ImgInfo also writes that bean, which works because PPTInfoBean is
     * Serializable.
     */
    public class ImgInfo implements IProguardKeeper, Serializable{
        /**
         * 文件宽度
         */
        public int width;
        /**
         * 文件高度
         */
        public int height;
        /**
         * 文件后缀,如jpg、png
         */
        public String suffix;

    }

}
