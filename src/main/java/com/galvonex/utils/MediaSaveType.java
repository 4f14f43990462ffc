package com.galvonex.utils;

/**
 * Why a media file is saved; MediaFileUtils.getSavePath picks the folder from it.
 */
public enum MediaSaveType {
    export_pic, export_video, take_photo, edit_pic, record_video
}
