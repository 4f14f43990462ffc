/*
 * Maps a local or web file path to an export name in the media folder for images and videos, then
 * copies the file there. resolvePath prefers the app path and otherwise converts the web path to a
 * local path. toOpenPath picks the image or video naming based on FileOpener's type checks.
 */
package com.galvonex.filemanager.icon;

import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.FileExtUtils;
import com.galvonex.utils.MediaFileUtils;

/**
 * 
 * 辅助打开文件类
 */
public class FileOpener2 {

    /**
     * 拷贝文件到媒体目录下
     */
    public static void exportFile(String fileName, String appPath, String webPath) {
        // 拷贝原始文件到目录下
        String realPath = resolvePath(appPath, webPath);
        // realPath is null when both paths are empty or the file is neither an image nor a video.
        // It is passed on as is.
        MediaFileUtils.copyToPictures(fileName, realPath);
    }


    /**
     * A non-empty appPath always wins, and webPath is then ignored. The method returns null only
     * when both are empty or the type check fails.
     */
    public static String resolvePath(String appPath, String webPath) {
        if (!TextUtils.isEmpty(appPath)) {
            return toOpenPath(appPath);
        } else if (!TextUtils.isEmpty(webPath)) {
            String yzjPath = FileExtUtils.getLocalPath(webPath);
            return toOpenPath(yzjPath);
        }
        return null;
    }

    /**
     * 1、判断是否图片 2、判断是否视频
     */
    private static String toOpenPath(String srcPath) {
        // Stays null for files that are neither image nor video, so only those two types get an
        // export name.
        String destPath = null;
        if (FileOpener.isImagePath(srcPath)) {
            destPath = MediaFileUtils.buildExportImageName(srcPath);
        } else if (FileOpener.isVideoPath(srcPath)) {
            destPath = MediaFileUtils.buildExportVideoName(srcPath);
        }
        return destPath;
    }

}
