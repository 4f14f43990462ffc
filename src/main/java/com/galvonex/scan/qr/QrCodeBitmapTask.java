/*
 * Builds a QR code bitmap from text, size and an optional bitmap on a background thread, starting
 * as soon as it is constructed. The bitmap is delivered with type 1, or an error message on
 * failure, to the callback given through setCallback, so that callback must be set before the
 * background work ends. execute does nothing.
 */
package com.galvonex.scan.qr;

import android.content.Context;
import android.graphics.Bitmap;

import com.jgxxjs.yzj.R;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.qrcode.util.QrCodeImageCreator;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.callback.ScanTask;

public class QrCodeBitmapTask implements ScanTask {

    private QrCodeCallback callback;

    public QrCodeBitmapTask(Context context, int x, int y, String content, Bitmap bitmap) {
        createQrCode(context, x, y, content, bitmap);
    }

    private void createQrCode(final Context context, final int x, final int y, final String url, final Bitmap bitmap) {
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {

            // Carries the bitmap made in run over to onSuccess.
            Bitmap qrBitmap = null;

            @Override
            public void onFail(String task, AbsException exception) {
                // The exception message is appended right after the localized error prefix.
                callback.onError(ResourceUtils.getString2(R.string.create_qr_error) + exception.getMessage());
            }

            @Override
            public void onSuccess(String s) {
                callback.onResult(1, qrBitmap);
            }

            @Override
            public void run(String s) throws AbsException {
                qrBitmap = QrCodeImageCreator.createQrBitmap(url, x, y, bitmap);
            }
        });
    }

    @Override
    public void setCallback(QrCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {

    }
}
