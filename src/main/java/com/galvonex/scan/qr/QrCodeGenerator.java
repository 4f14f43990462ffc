/*
 * Static factory that picks a ScanTask implementation for each input: an already decoded result, a
 * bitmap, a file path, a local image or text to encode. Only createFromBitmap waits for execute.
 * The other tasks start work in their constructors and report to the callback once it is set.
 */
package com.galvonex.scan.qr;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvonex.qrcode.QRCodeFormat;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.callback.ScanTask;

public class QrCodeGenerator {

    public static ScanTask createFromResult(Context context, QRCodeResult result) {
        // Passes an empty scan source; ScanResultProcessor forwards it to ScanSuccessUtil
        // unchanged.
        return createFromResultWithSource(context, result, "");
    }

    public static ScanTask createFromResultWithSource(Context context, QRCodeResult result, String scanSource) {
        return new ScanResultProcessor(result, context, scanSource);
    }

    public static ScanTask createFromBitmap(Bitmap bitmap, QrCodeCallback callback) {
        return new QrDecodeTask(bitmap, callback);
    }

    @Deprecated
    public static ScanTask createFromString(Context context, String text) {
        // Treats the raw text as if it had been scanned from a QR code.
        return createFromResult(context, new QRCodeResult(text, QRCodeFormat.QR_CODE));
    }

    public static ScanTask createQrCode(Context context, int x, int y, String text, Bitmap bitmap) {
        return new QrCodeBitmapTask(context, x, y, text, bitmap);
    }

    public static ScanTask createFromLocalImage(Context context, String text, String scanSource) {
        return new ScanResultHandler(context, text, scanSource);
    }

    public static ScanTask createFromPath(String text) {
        return new QrDecodeTask(text);
    }
}
