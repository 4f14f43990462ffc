package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Tencent iLiveSDK's video surface (not served). No live-video service delivers
 * frames here, so the view stays blank and reports no image (0 x 0, angle 0).
 */
public class BaseVideoView extends View {
    public enum BaseRenderMode {
        SCALE_TO_FIT, BLACK_TO_FILL
    }

    public BaseVideoView(Context context) {
        super(context);
    }

    public int getImageWidth() {
        return 0;
    }

    public int getImageHeight() {
        return 0;
    }

    public int getImageAngle() {
        return 0;
    }

    /** There is no cached frame to drop. */
    public void resetCache() {
    }
}
