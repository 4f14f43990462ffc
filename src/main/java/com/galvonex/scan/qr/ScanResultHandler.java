/*
 * Decodes a QR code from a local image path with a QrDecodeTask and sends a found result on to
 * ScanSuccessUtil. Work starts in the constructor, and an empty path returns at once without ever
 * calling the callback. Both outcomes report type 3: success passes the QRCodeResult, and no
 * result passes a localized message string after showing a toast.
 */
package com.galvonex.scan.qr;

import android.content.Context;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.scan.ScanSuccessUtil;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.callback.ScanCallback;
import com.galvonex.scan.callback.ScanTask;

public class ScanResultHandler implements ScanTask {

    private QrCodeCallback callback;
    private ScanSuccessUtil successUtil;
    private String scanSource;

    public ScanResultHandler(Context context, String path, String scanSource) {
        this.scanSource = scanSource;
        decodeText(context, path);
    }

    private void decodeText(final Context context, String path) {

        // With an empty path no task is created, so the callback set later is never called.
        if (StringUtils2.isEmpty(path)) {
            return;
        }
        ScanTask task = QrCodeGenerator.createFromPath(path);
        task.setCallback(new QrCodeCallback() {

            @Override
            public void onResult(int type, Object result) {

                if (result != null) {
                    // An empty scan source falls back to the local-image tag so ScanSuccessUtil
                    // still knows the origin.
                    successUtil = new ScanSuccessUtil(context, StringUtils2.isEmpty(scanSource) ? "IS_FROM_SCAN_LOCAL_IMAGE" : scanSource, new ScanCallback() {
                        @Override
                        public void onComplete() {

                        }
                    });
                    // The result is handled by ScanSuccessUtil before the caller is told about it.
                    successUtil.onScanResult((QRCodeResult) result);
                    callback.onResult(3, result);
                } else {
                    ToastUtils2.showToast(context, context.getString(R.string.toast_3));
                    // Same type 3 as success but with a String, so receivers must check the
                    // object's class.
                    callback.onResult(3, ResourceUtils.getString2(R.string.toast_3));
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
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
