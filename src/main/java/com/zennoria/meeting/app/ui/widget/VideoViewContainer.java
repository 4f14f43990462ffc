/*
 * Hosts at most one video SurfaceView, created on demand by EngineManager. The first
 * getSurfaceView call creates the view and adds it at full size; later calls return the same view.
 * close hides it, turns off its on-top z-order, removes every child and forgets it, so the next
 * getSurfaceView builds a fresh one. setZOrderMediaOverlay only has an effect while a view exists.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennoria.meeting.app.control.EngineManager;

public class VideoViewContainer extends FrameLayout {
    /**
     * Null until getSurfaceView is first called and again after close.
     */
    private SurfaceView surfaceView = null;

    public VideoViewContainer(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * removeAllViews drops every child of this container, not only the surface view.
     */
    public void close(){
        if(surfaceView != null){
            surfaceView.setVisibility(GONE);
            surfaceView.setZOrderOnTop(false);
            removeAllViews();
            surfaceView = null;
        }
    }

    /**
     * Lazily creates and attaches the surface, so callers can use this both to obtain the view and
     * to show it.
     */
    public SurfaceView getSurfaceView() {
        if(surfaceView == null){
            surfaceView = EngineManager.getInstance().createView(getContext());
            addView(surfaceView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return surfaceView;
    }

    /**
     * Does nothing before getSurfaceView or after close, so call it while a surface exists.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (surfaceView != null) {
            surfaceView.setZOrderMediaOverlay(isMediaOverlay);
        }
    }
}
