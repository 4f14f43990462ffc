package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Tencent iLiveSDK's video container (not served). It keeps which member's video
 * (identifier, source type) it is bound to and its render settings, and holds one
 * {@link BaseVideoView}; no live-video service delivers frames here, so nothing is drawn.
 */
public class ILiveRootView extends FrameLayout {
    private final BaseVideoView videoView;
    private String identifier = "";
    private int videoSrcType;
    private boolean rendering;
    private boolean autoOrientation = true;
    private boolean rotate = true;
    private BaseVideoView.BaseRenderMode sameDirectionRenderMode = BaseVideoView.BaseRenderMode.SCALE_TO_FIT;
    private BaseVideoView.BaseRenderMode diffDirectionRenderMode = BaseVideoView.BaseRenderMode.SCALE_TO_FIT;

    public ILiveRootView(Context context) {
        this(context, null);
    }

    public ILiveRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new BaseVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void render(String identifier, int srcType) {
        this.identifier = identifier;
        this.videoSrcType = srcType;
        this.rendering = true;
    }

    public void closeVideo() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getVideoSrcType() {
        return videoSrcType;
    }

    public BaseVideoView getVideoView() {
        return videoView;
    }

    public void setAutoOrientation(boolean autoOrientation) {
        this.autoOrientation = autoOrientation;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setSameDirectionRenderMode(BaseVideoView.BaseRenderMode mode) {
        sameDirectionRenderMode = mode;
    }

    public void setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode mode) {
        diffDirectionRenderMode = mode;
    }
}
