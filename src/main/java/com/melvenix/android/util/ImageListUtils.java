/*
 * Helpers for the lists of ImageInfo used by the image gallery. One method cuts a list down to a
 * window around a position, and the other finds the position of a file id; the aliases below
 * forward to these two without changes.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

public class ImageListUtils {
    /**
     * Keeps every element within 100 positions of index, so at most 201 items are returned. For
     * example, index 150 in a 400-item list keeps items 50 to 250, and the chosen item then sits
     * at position 100 of the result. Returns null for an empty list or a negative index. An index
     * past the end gives an empty list, or a partial one if the end is within 100 positions.
     */
    public static ArrayList<ImageInfo> subListAroundIndex(int index, List<ImageInfo> list) {
        if (ResourceUtils.isEmpty(list) || index < 0) {
            return null;
        }
        ArrayList<ImageInfo> subList = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int distance = i - index;
            if (Math.abs(distance) <= 100) {
                subList.add(list.get(i));
            }
        }
        return subList;
    }

    public static int indexOfFileId(List<ImageInfo> list, String fileId) {
        int index = -1;
        if (ResourceUtils.isEmpty(list)) {
            return index;
        }
        int size = list.size();
        // The loop does not break, so the last match wins: duplicates at positions 2 and 7 return
        // 7. TextUtils.equals treats two nulls as equal, so a null fileId matches an entry whose
        // fileId is null.
        for (int i = 0; i < size; i++) {
            String checkedFileId = list.get(i).fileId;
            if (TextUtils.equals(checkedFileId, fileId)) {
                index = i;
            }
        }
        return index;
    }

    // ---- the other names callers use for the two methods above ----

    public static ArrayList<ImageInfo> subListAround(int index, List<ImageInfo> list) {
        // Each alias passes its arguments straight through, so the null, negative and 100-position
        // rules above apply unchanged.
        return subListAroundIndex(index, list);
    }

    public static ArrayList<ImageInfo> trimAround(int index, List<ImageInfo> list) {
        return subListAroundIndex(index, list);
    }

    public static ArrayList<ImageInfo> trimFrom(int index, List<ImageInfo> list) {
        return subListAroundIndex(index, list);
    }

    public static ArrayList<ImageInfo> limitAroundPosition(int index, List<ImageInfo> list) {
        return subListAroundIndex(index, list);
    }

    public static int findIndex(List<ImageInfo> list, String fileId) {
        return indexOfFileId(list, fileId);
    }

    public static int indexOfFile(List<ImageInfo> list, String fileId) {
        return indexOfFileId(list, fileId);
    }

    public static int indexOfImage(List<ImageInfo> list, String fileId) {
        return indexOfFileId(list, fileId);
    }
}
