/*
 * Holds at most one SurfaceView, which is created lazily through CallHelper and stretched to fill
 * the container. close removes it, so the next request creates a fresh one.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.zennoria.meeting.call.helper.CallHelper;

public class VideoViewContainer extends FrameLayout {

    private SurfaceView surfaceView;

    public VideoViewContainer(Context context) {
        super(context);
        init(context);
    }

    public VideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    public void close() {
        // Does nothing when no surface exists. removeAllViews also drops any other child of the
        // container.
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
            surfaceView.setZOrderOnTop(false);
            removeAllViews();
            surfaceView = null;
        }
    }

    public SurfaceView getSurfaceView() {
        // Always requests the media-overlay Z order, though this only takes effect when the
        // surface is first created.
        return ensureSurfaceView(true);
    }

    public SurfaceView ensureSurfaceView(boolean isUseTop) {
        // isUseTop applies only at creation; later calls return the existing surface unchanged,
        // whatever flag they pass.
        if (surfaceView == null) {
            surfaceView = CallHelper.getInstance().createView(getContext());
            surfaceView.setZOrderMediaOverlay(isUseTop);
            addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return surfaceView;
    }
}
