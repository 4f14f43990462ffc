package com.galvonex.filemanager.api.core;

/**
 * 特殊文件类型（音频、视频、图片）
 */
public enum FileDownType {
    /**
     * Constants are lower case, so name() gives the lower-case word.
     */
    audio,//语音
    video,//视频
    image//图片
}
