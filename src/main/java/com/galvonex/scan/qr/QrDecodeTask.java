/*
 * Decodes a QR code on a background thread and reports the QRCodeResult with type 4, or the
 * exception message through onError. The bitmap constructor waits for execute. The path
 * constructor starts decoding at once and takes its callback later through setCallback, which must
 * happen before decoding ends.
 */
package com.galvonex.scan.qr;

import android.graphics.Bitmap;

import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.qrcode.util.QrCodeDecoder;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.callback.ScanTask;

public class QrDecodeTask implements ScanTask {

    /**
     * Null after the path constructor until setCallback supplies it.
     */
    public QrCodeCallback callback;
    private Bitmap bitmap;

    public QrDecodeTask(Bitmap bitmap, QrCodeCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public QrDecodeTask(String path) {
        decodeString(path);
    }

    @Override
    public void setCallback(QrCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Only meaningful after the bitmap constructor; after the path constructor the bitmap
        // field is null.
        decodeBitmap(bitmap);
    }

    private void decodeBitmap(final Bitmap bitmap) {
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {

            QRCodeResult result = null;

            @Override
            public void onFail(String task, AbsException exception) {
                callback.onError(exception.getMessage());
            }

            @Override
            public void onSuccess(String s) {
                callback.onResult(4, result);
            }

            @Override
            public void run(String s) throws AbsException {
                // With a null bitmap, nothing is decoded and onSuccess reports a null result.
                if (bitmap != null) {
                    result = QrCodeDecoder.decodeBitmap(bitmap);
                    // The bitmap is recycled right after decoding, so the caller must not draw or
                    // decode it again.
                    bitmap.recycle();
                }
            }
        });
    }

    private void decodeString(final String path) {
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {

            QRCodeResult result = null;

            @Override
            public void onFail(String task, AbsException exception) {
                callback.onError(exception.getMessage());
            }

            @Override
            public void onSuccess(String s) {
                callback.onResult(4, result);
            }

            @Override
            public void run(String s) throws AbsException {
                // Decodes using the application context from ResourceUtils, not a caller's
                // context.
                result = QrCodeDecoder.decodeImage(ResourceUtils.getContext(), path);
            }
        });
    }
}
