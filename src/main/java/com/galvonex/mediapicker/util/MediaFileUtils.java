/*
 * Static helpers over media file lists: finding a file's position by path, finding the lone
 * picture in a selection, and choosing a localized title for a show mode.
 */
package com.galvonex.mediapicker.util;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.mediapicker.MediaPickerResources;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;

import java.util.List;

public class MediaFileUtils {

    /**
     * 取当前已选择的文件的位置
     */
    public static int indexOfFile(BMediaFile file, List<BMediaFile> selectedImages) {
        if (ResourceUtils.isEmpty(selectedImages) || file == null) {
            return -1;
        }
        int size = selectedImages.size();
        for (int i = 0; i < size; i++) {
            // Matches by path with TextUtils.equals, which treats two null paths as equal; the
            // first match wins.
            if (TextUtils.equals(selectedImages.get(i).getPath(), file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 取当前已选择的唯一一张图片的位置，图片数不为1时返回-1
     */
    public static int indexOfSinglePicture(List<BMediaFile> selectedImages) {
        if (ResourceUtils.isEmpty(selectedImages)) {
            return -1;
        }
        int size = selectedImages.size();
        int index = -1;
        int count = 0;
        for (int i = 0; i < size; i++) {
            BMediaFile item = selectedImages.get(i);
            if (item instanceof PictureFile) {
                index = i;
                count++;
            }
        }
        // Only exactly one picture gives an index: [video, picture, video] returns 1, while
        // [picture, picture] or no pictures at all return -1.
        if (count == 1) {
            return index;
        } else {
            return -1;
        }
    }

    public static String getMediaTypeTitle(int showMode) {
        int resourceId;
        // Mode 1 maps to image-and-video, 2 to all videos, and 0 or any other value to all images.
        if (showMode == 1) {
            resourceId = MediaPickerResources.string.mp_image_and_video;
        } else if (showMode == 2) {
            resourceId = MediaPickerResources.string.mp_all_videos;
        } else {
            resourceId = MediaPickerResources.string.mp_all_images;
        }
        return ResourceUtils.getString(resourceId);
    }
}
