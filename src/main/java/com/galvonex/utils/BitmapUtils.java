/*
 * Shrinks Base64-encoded images into thumbnails, returned either as JPEG bytes or as a new Base64
 * string. Both entry points decode with Base64Codec and let BitmapFactory build a bitmap. They
 * stretch it to a fixed 200 by 200 size whatever its aspect ratio, compress it at JPEG quality
 * 100, and recycle both bitmaps before returning. Failures are printed and swallowed, so callers
 * must check the returned value instead of expecting an exception.
 */
package com.galvonex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.dornemex.eas.eclite.ui.utils.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Returns the scaled JPEG bytes when the image decodes. If the bytes are not a decodable
     * image, it returns the Base64-decoded bytes unchanged, and it returns null if Base64 decoding
     * itself throws.
     */
    public static byte[] scaleBase64ToJpeg(String str) {
        byte[] decode = null;
        try {
            decode = Base64Codec.decode(str);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(decode, 0,
                    decode.length);
            Bitmap createScaledBitmap = null;
            if (decodeByteArray != null) {
                createScaledBitmap = Bitmap
                        .createScaledBitmap(decodeByteArray, 200, 200, true);
            }
            if (createScaledBitmap != null) {
                decode = compressToJpeg(createScaledBitmap);
            }
            // Recycling happens only after the JPEG bytes have been copied out. createScaledBitmap
            // may hand back its source when the size already matches, which is why each bitmap is
            // checked with isRecycled first.
            if (decodeByteArray != null && !decodeByteArray.isRecycled()) {
                decodeByteArray.recycle();
            }

            if (createScaledBitmap != null && !createScaledBitmap.isRecycled()) {
                createScaledBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decode;
    }

    public static String thumbnailBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        // Size is measured on the Base64 text in the platform charset, not on the decoded image.
        // For example, 40,000 bytes passes the 36,864-byte floor and is thumbnailed, while
        // 1,048,577 bytes exceeds 1,048,576 and gives "".
        int length = str.getBytes().length;
        // 小于36kb不需要缩略
        if (length < (1024 * 36)) {
            return str;
        }
        // 大于1MB直接放弃
        if (length > (1024 * 1024)) {
            return "";
        }
        // Stays "" when the bytes do not decode to a bitmap or anything throws, so a failure never
        // returns the original string.
        String imageStr = "";
        try {
            byte[] decode = Base64Codec.decode(str);
            Bitmap decodeByteArray = BitmapFactory
                    .decodeByteArray(decode, 0, decode.length);
            Bitmap createScaledBitmap = null;
            if (decodeByteArray != null) {
                createScaledBitmap = Bitmap
                        .createScaledBitmap(decodeByteArray, 200, 200, true);
            }
            if (createScaledBitmap != null) {
                imageStr = encodeToBase64Jpeg(createScaledBitmap);
            }
            if (decodeByteArray != null && !decodeByteArray.isRecycled()) {
                decodeByteArray.recycle();
            }

            if (createScaledBitmap != null && !createScaledBitmap.isRecycled()) {
                createScaledBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageStr;
    }

    /**
     * Returns null for a null bitmap. Closing a ByteArrayOutputStream keeps its buffer, so
     * toByteArray still works after the close in the try body.
     */
    public static byte[] compressToJpeg(Bitmap b) {
        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        try {
            if (b != null) {

                baos = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                // 直接压成jpg好了
                bytes = baos.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return bytes;
    }


    public static String encodeToBase64Jpeg(Bitmap bitmap) {
        return encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat) {
        String imageEncoded = null;
        ByteArrayOutputStream baos = null;
        try {
            if (image != null) {

                baos = new ByteArrayOutputStream();
                image.compress(compressFormat, 100, baos);
                baos.flush();
                baos.close();

                // Base64.DEFAULT wraps lines every 76 characters, so the result can span several
                // lines.
                imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageEncoded;
    }
}
