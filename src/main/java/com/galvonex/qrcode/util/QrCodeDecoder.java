/*
 * Reads a code from a bitmap, an image file or a luminance source. decodeImage decodes a
 * downsampled bitmap from the file, decodeBitmap turns its pixels into a luminance source, and
 * decode is the one place that runs the zxing multi-format reader. The camera controller calls
 * decode directly with preview frames. On every path, null means no code was found.
 */
package com.galvonex.qrcode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvonex.qrcode.QRCodeFormat;
import com.galvonex.qrcode.QRCodeResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code or bar code from a picture (zxing).
 */
public final class QrCodeDecoder {
    private static final int MAX_SIDE = 1024;

    private QrCodeDecoder() {
    }

    /**
     * The code in the bitmap, or null when none is found.
     */
    public static QRCodeResult decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one int per pixel at full size, which is why decodeImage shrinks the file first.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * The code in the image file, read at most 1024 pixels on a side; null when none is found.
     */
    public static QRCodeResult decodeImage(Context context, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For example, a 3000x2000 file gives side 3000: 3000 > 1024 doubles the sample size to 2,
        // 3000 > 2048 doubles it to 4, and 3000 > 4096 fails, so the image decodes at about
        // 750x500. An unreadable file leaves outWidth at -1, so the sample size stays 1.
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        while (side > MAX_SIDE * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        QRCodeResult result = decodeBitmap(bitmap);
        if (bitmap != null) {
            // Safe to recycle here because decodeBitmap has already copied the pixels out.
            bitmap.recycle();
        }
        return result;
    }

    public static QRCodeResult decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing search longer, favouring a found code over speed; UTF-8 is the
        // assumed text encoding.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            // The format is mapped by enum name, so every zxing format that can be returned needs
            // a constant of the same name in QRCodeFormat.
            return new QRCodeResult(result.getText(), QRCodeFormat.valueOf(result.getBarcodeFormat().name()));
        } catch (NotFoundException e) {
            return null;
        }
    }
}
