/*
 * Processes an already decoded QR result through ScanSuccessUtil inside the constructor and
 * records whether that threw. setCallback replays the outcome at once: type 2 with the result on
 * success, or onError with the exception message. When ScanSuccessUtil completes, it calls the
 * callback's onFinish.
 */
package com.galvonex.scan.qr;

import android.content.Context;

import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.scan.ScanSuccessUtil;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.callback.ScanCallback;
import com.galvonex.scan.callback.ScanTask;

public class ScanResultProcessor implements ScanTask {

    private ScanSuccessUtil successUtil;
    public QrCodeCallback callback;
    private String errorMessage;
    private boolean succeeded = false;
    private Context context;
    private QRCodeResult result;

    public ScanResultProcessor(QRCodeResult result, Context context, String scanFrom) {
        this.context = context;
        this.result = result;
        // onComplete uses the callback field, which only holds a value after setCallback.
        successUtil = new ScanSuccessUtil(context, scanFrom, new ScanCallback() {
            @Override
            public void onComplete() {
                callback.onFinish();
            }
        });
        processResult(result);
    }

    private void processResult(QRCodeResult result) {
        try {
            successUtil.onScanResult(result);
            succeeded = true;
        } catch (Exception e) {
            succeeded = false;
            // getMessage may be null, and that null reaches onError.
            errorMessage = e.getMessage();
        }
    }

    @Override
    public void setCallback(QrCodeCallback callback) {
        this.callback = callback;
        // The stored outcome is replayed on every setCallback call, so each callback set gets it.
        if (succeeded) {
            callback.onResult(2, result);
        }else {
            callback.onError(errorMessage);
        }
    }

    @Override
    public void execute() {

    }
}
