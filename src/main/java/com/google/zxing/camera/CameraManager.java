package com.google.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * App-embedded scanner code (not part of zxing core): still shots of business cards on the
 * camera the scan screen has opened, kept in focus by a repeating auto focus.
 */
public class CameraManager {
    /** The scan screen is in card mode (business cards want the largest still). */
    public static boolean cardMode;

    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long focusInterval;
    private boolean portrait = true;

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException ignored) {
                // focus not possible right now (preview stopped or fixed-focus lens)
            }
            handler.postDelayed(this, focusInterval);
        }
    };

    public CameraManager(Camera camera) {
        this.camera = camera;
    }

    /** Focuses again every intervalMs milliseconds until the preview stops. */
    public void setAutoFocusInterval(long intervalMs) {
        handler.removeCallbacks(focusTask);
        focusInterval = intervalMs;
        if (camera != null && intervalMs > 0) {
            handler.post(focusTask);
        }
    }

    public void takePicture(Context context, Camera.PictureCallback callback) {
        if (camera == null) {
            return;
        }
        portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        handler.removeCallbacks(focusTask);
        if (cardMode) {
            Camera.Parameters params = camera.getParameters();
            Camera.Size largest = null;
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            for (Camera.Size s : sizes == null ? java.util.Collections.<Camera.Size>emptyList() : sizes) {
                if (largest == null || s.width * s.height > largest.width * largest.height) {
                    largest = s;
                }
            }
            if (largest != null) {
                params.setPictureSize(largest.width, largest.height);
                camera.setParameters(params);
            }
        }
        camera.takePicture(null, null, callback);
    }

    public void stopPreview() {
        handler.removeCallbacks(focusTask);
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** The sensor delivers landscape frames: a shot taken in portrait needs a quarter turn. */
    public boolean isPortrait() {
        return portrait;
    }
}
