/*
 * Holds the shared compression format IMGCropActivity uses when saving a crop.
 */
package com.galvonex.func.imge;

import android.graphics.Bitmap;

public class ImageCropConfig {
    // 图片格式
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

}
