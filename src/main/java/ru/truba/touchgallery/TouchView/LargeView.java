/*
 * Extends a large-image view so that vertical scroll limits follow the image's scaled height, and
 * refits the image after each size change. onSizeChanged sets pendingFit. The next onDraw after
 * the image has loaded clears it, resets scroll to the origin and picks the starting scale.
 * canScrollVertically compares the scroll position with getScrollRangeY, which is derived from
 * getContentHeight.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.shizhefei.view.largeimage.LargeImageView;

public class LargeView extends LargeImageView {

    private static final String TAG = LargeView.class.getSimpleName();

    public LargeView(Context context) {
        super(context);
    }

    public LargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Set after a size change; the next draw resets scroll and picks the initial scale.
    private boolean pendingFit = false;

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction > 0) {
            return getScrollY() < getScrollRangeY();
        } else {
            return getScrollY() > 0 && getScrollRangeY() > 0;
        }
    }

    public int getContentHeight() {
        if (hasLoad()) {
            if (getImageWidth() == 0) {
                return 0;
            }
            // The image height is scaled to the view width and then multiplied by the zoom. For
            // example, a 1080-wide view with a 2000x4000 image at scale 1 gives 2160.
            return (int) (1f * getMeasuredWidth() * getImageHeight() / getImageWidth() * getScale());
        } else {
            return 0;
        }

    }


    public int getScrollRangeY() {
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        int height = getHeight() - paddingBottom - paddingTop;
        // This is negative when the content is shorter than the view, so canScrollVertically
        // reports no scrolling in either direction.
        return getContentHeight() - height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pendingFit && hasLoad()) {
            pendingFit = false;
            Log.d(TAG, "onDraw: " + getMeasuredWidth() + "|" + getMeasuredHeight());
            setScrollX(0);
            setScrollY(0);
            // The fit applies only to views at least as wide as they are tall, showing an image
            // whose aspect is no wider than the view's.
            if (getMeasuredWidth() >= getMeasuredHeight()
                    && !((1f * getImageWidth() / getImageHeight()) > (1f * getMeasuredWidth() / getMeasuredHeight()))) {
                // For example, a 2000x1000 view with a 1000x1000 image gives
                // (1000/1000)/(2000/1000) = 0.5. That value is then raised to the minimum scale if
                // it falls below it.
                float baseScale = 1f * getMeasuredHeight() / getImageHeight()
                        / (1f * getMeasuredWidth() / getImageWidth());
                if (baseScale < getMinScale()) {
                    baseScale = getMinScale();
                }
                setScale(baseScale, 0, 0);
            } else {
                setScale(1f, 0, 0);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Always arm the refit; onDraw applies it once hasLoad() holds, the same check getContentHeight
        // uses.
        pendingFit = true;
    }
}
