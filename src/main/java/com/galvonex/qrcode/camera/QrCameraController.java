/*
 * Opens the back camera, shows its preview on the surface and decodes one frame at a time. Each
 * requested frame arrives in onPreviewFrame, is decoded on a background handler thread, and is
 * checked back on the main thread. That check either stops decoding and reports the code, or asks
 * for the next frame. The preview starts only once openCamera holds a camera and surfaceCreated
 * has marked the surface ready; whichever of the two comes last starts it. The volatile decoding
 * flag is checked at each step, so stopDecode or pause drops a frame already in flight. pause
 * releases the camera and the decode thread, and the next openCamera creates both again.
 */
package com.galvonex.qrcode.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galvonex.log.Logger;
import com.galvonex.qrcode.QRCodeFormat;
import com.galvonex.qrcode.QRCodeResult;
import com.galvonex.qrcode.util.QrCodeDecoder;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the back camera into a preview surface and reads codes from its frames while decoding is
 * on. formatType limits the accepted codes to a comma-separated list of {@link QRCodeFormat}
 * names; empty accepts every kind. The viewfinder and scan bar belong to the screen and are kept
 * only for it.
 */
public class QrCameraController implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QrCameraController";

    private final Activity activity;
    private final SurfaceView previewView;
    private final View viewfinder;
    private final View scanBar;
    private final QrScanCallback callback;
    /**
     * An empty set means a result of any format is accepted.
     */
    private final Set<QRCodeFormat> formats = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler decodeHandler;
    private Camera camera;
    private boolean surfaceReady;
    private volatile boolean decoding;

    public QrCameraController(Activity activity, SurfaceView previewView, View viewfinder, View scanBar,
                              QrScanCallback callback, String formatType) {
        this.activity = activity;
        this.previewView = previewView;
        this.viewfinder = viewfinder;
        this.scanBar = scanBar;
        this.callback = callback;
        if (!TextUtils.isEmpty(formatType)) {
            // For example, " qr_code,ean_13" gives {QR_CODE, EAN_13}. Unknown names are skipped,
            // so a string of only unknown names leaves the set empty and accepts every kind.
            for (String name : formatType.split(",")) {
                try {
                    formats.add(QRCodeFormat.valueOf(name.trim().toUpperCase()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // This registration is what sets and clears surfaceReady and starts the preview once the
        // surface exists.
        previewView.getHolder().addCallback(this);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the camera and reads codes from its frames; the preview starts once the surface exists.
     */
    public void openCamera() {
        // A second call while a camera is held is ignored.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.e(TAG, "camera unavailable", e);
            callback.onCameraError();
            return;
        }
        // Camera.open returns null when the device has no back-facing camera, which counts as an
        // error just like an exception.
        if (camera == null) {
            callback.onCameraError();
            return;
        }
        // Created once per open cycle: pause quits the looper and clears the field, so a later
        // open builds a new thread.
        if (decodeHandler == null) {
            HandlerThread thread = new HandlerThread("qr-decode");
            thread.start();
            decodeHandler = new Handler(thread.getLooper());
        }
        // Set before startPreview so that its requestFrame actually asks for a frame.
        decoding = true;
        startPreview();
        callback.onCameraOpened();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(previewView.getHolder());
            // Turns only the on-screen preview for portrait; the frame bytes given to
            // onPreviewFrame stay in the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous focus is set only where the camera lists it; otherwise the default
            // parameters are left untouched.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.startPreview();
            requestFrame();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "preview failed", e);
        }
    }

    public void startDecode() {
        decoding = true;
        // A no-op while the camera is closed or the surface is missing; startPreview asks for the
        // first frame once both exist.
        requestFrame();
    }

    public void restartDecode() {
        startDecode();
    }

    public void stopDecode() {
        decoding = false;
    }

    private void requestFrame() {
        if (decoding && camera != null && surfaceReady) {
            // A one-shot callback delivers a single frame and then clears itself, so the next
            // frame waits until the previous decode result asks for it.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!decoding || data == null || decodeHandler == null) {
            return;
        }
        // Read on the camera callback thread before posting, so the decode task has the frame's
        // dimensions.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // The whole frame is used, with no crop and no horizontal mirroring (the final
                // false). Only the leading width*height luminance bytes of the preview data are
                // read.
                final QRCodeResult result = QrCodeDecoder.decode(new PlanarYUVLuminanceSource(
                        data, size.width, size.height, 0, 0, size.width, size.height, false));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here because stopDecode or pause may have run while the
                        // frame was being decoded on the other thread.
                        if (!decoding) {
                            return;
                        }
                        // A code whose format is not in the set is handled like no code: the next
                        // frame is requested.
                        if (result != null && (formats.isEmpty() || formats.contains(result.getFormat()))) {
                            // Turned off before the callback, so the caller must call startDecode
                            // or restartDecode to scan again.
                            decoding = false;
                            callback.onScanResult(result);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
    }

    /**
     * Zooms to the nearest level the camera offers for the factor (1 = no zoom) and returns the
     * factor of that level.
     */
    public float setZoom(float factor) {
        if (camera == null) {
            return 1f;
        }
        Camera.Parameters params = camera.getParameters();
        List<Integer> ratios = params.isZoomSupported() ? params.getZoomRatios() : null;
        if (ratios == null || ratios.isEmpty()) {
            return 1f;
        }
        // For example, with ratios [100, 120, 150, 200] and factor 1.4, wanted is 140 and the
        // distances are 40, 20, 10, 60, so index 2 is chosen and 1.5 is returned. The strict <
        // keeps the earlier level on ties: 1.35 gives distances 35, 15, 15 and picks 1.2.
        int wanted = Math.round(factor * 100);
        int index = 0;
        for (int i = 0; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - wanted) < Math.abs(ratios.get(index) - wanted)) {
                index = i;
            }
        }
        // The camera takes the index into the ratio list, not the ratio itself.
        params.setZoom(index);
        camera.setParameters(params);
        return ratios.get(index) / 100f;
    }

    /**
     * Stops the preview and lets the camera go, e.g. when the screen is left.
     */
    public void pause() {
        decoding = false;
        if (decodeHandler != null) {
            // Quitting drops decode tasks that have not started yet; a task already running still
            // posts, and its main-thread check then sees decoding false.
            decodeHandler.getLooper().quit();
            decodeHandler = null;
        }
        if (camera != null) {
            // Any pending one-shot request is cleared before the preview stops and the camera is
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void resume() {
        // Nothing is reopened here; this only triggers the callback's permission check.
        callback.checkCameraPermission();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; from then on, startPreview and requestFrame do nothing until
        // the surface is created again.
        surfaceReady = false;
    }
}
