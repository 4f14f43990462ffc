/*
 * A video view over the SDK root view that logs each render and close and reports every accepted
 * render to AVViewHelper. setRenderParams stores the params and renders them at once. Before any
 * params are set, getRenderParams builds a fresh RenderParams from the view's current identifier
 * and source type.
 */
package com.galvonex.meeting.av.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.ilivesdk.view.ILiveRootView;
import com.galvonex.meeting.av.helper.main.AVViewHelper;

public class MyILiveRootView extends ILiveRootView {

    private static final String TAG = MyILiveRootView.class.getSimpleName();

    private RenderParams renderParams;

    public MyILiveRootView(Context context) {
        super(context);
    }

    public MyILiveRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void renderEmpty() {
        Log.d(TAG, "renderEmpty: oldIdentifier=" + super.getIdentifier());
        // The empty identifier with source type 0 clears the stream, and AVViewHelper is still
        // notified, because render rejects only null.
        this.render("", 0);
    }

    public void renderCurrent() {
        String identifier = super.getIdentifier();
        // When no identifier is bound, nothing is re-rendered, so a view cleared by renderEmpty
        // stays empty.
        if (!TextUtils.isEmpty(identifier))
            this.render(identifier, this.getVideoSrcType());
    }

    @Override
    public void closeVideo() {
        Log.d(TAG, "closeVideo: " + super.getIdentifier() + "|" + super.getVideoSrcType());
        super.closeVideo();
    }

    public void setRenderParams(RenderParams renderParams) {
        this.renderParams = renderParams;
        // The argument must be non-null, because its getters are called immediately.
        this.render(this.renderParams.getIdentifier(), this.renderParams.getVideoSrcType());
    }



    public RenderParams getRenderParams() {
        if (renderParams == null) {
            return new RenderParams(super.getIdentifier(), super.getVideoSrcType());
        }
        return renderParams;
    }

    @Override
    public boolean isRendering() {
        // An empty identifier, as left by renderEmpty, counts as not rendering even when the
        // parent reports rendering.
        return super.isRendering() && !TextUtils.isEmpty(this.getIdentifier());
    }

    @Override
    public void render(String identifier, int srcType) {
        // A null identifier is dropped silently, with no log, no SDK call and no AVViewHelper
        // notification.
        if(identifier==null){
            return;
        }
        Log.d(TAG, "render: " + identifier + "|" + srcType);
        super.render(identifier, srcType);
        AVViewHelper.getInstance().onRender(this);
    }
}
