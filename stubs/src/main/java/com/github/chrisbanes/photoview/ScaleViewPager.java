package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the drag-to-close view pager beside PhotoView (com.github.chrisbanes.photoview),
 * which no registry serves: the dragged view (setCurrentShowView, else the page in view) also
 * shrinks as it is dragged away, down to half its size.
 */
public class ScaleViewPager extends BaseAnimCloseViewPager {

    private View currentShowView;

    public ScaleViewPager(Context context) {
        super(context);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentShowView(View currentShowView) {
        this.currentShowView = currentShowView;
    }

    @Override
    protected View getCurrentShowView() {
        return currentShowView != null && currentShowView.isShown() ? currentShowView : super.getCurrentShowView();
    }

    @Override
    protected void onDragMove(View view, float dx, float dy, float progress) {
        super.onDragMove(view, dx, dy, progress);
        float scale = 0.5f + 0.5f * progress;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
