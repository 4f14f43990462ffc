/*
 * Detail is read as a single region covering the part in view, decoded anew each time the view
 * settles after a touch or fling. Its sample size is chosen so that its width spans about the
 * view's width. The library instead splits the image into blocks that are decoded and cached per
 * zoom level.
 */
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

/**
 * Stand-in for LargeImageView (com.shizhefei:LargeImageView), which no registry serves: shows an
 * image of any size that can be zoomed (pinch, double tap) and scrolled (drag, fling). At scale 1
 * the image is as wide as the view; content smaller than the view is centred. An image given by a
 * BitmapDecoderFactory is read by a BlockImageLoader: whole at reduced detail, then, whenever the
 * view settles, the part in view at the detail the zoom needs. A tap clicks the view.
 */
public class LargeImageView extends View implements BlockImageLoader.Callback {

    private final BlockImageLoader loader = new BlockImageLoader(this);
    private final OverScroller scroller;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private BlockImageLoader.OnImageLoadListener onImageLoadListener;
    private Drawable drawable;
    private Bitmap detail;
    private final Rect detailRegion = new Rect();
    private int imageWidth;
    private int imageHeight;
    private float scale = 1f;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor(), (int) detector.getFocusX(), (int) detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(getScrollX() + (int) distanceX, getScrollY() + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                        0, rangeX(), 0, rangeY());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(scale < 2f ? 2f : getMinScale(), (int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    public void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener listener) {
        onImageLoadListener = listener;
    }

    public void setImage(BitmapDecoderFactory factory) {
        show(null, 0, 0);
        loader.load(factory);
    }

    public void setImage(Bitmap bitmap) {
        loader.clear();
        show(new BitmapDrawable(getResources(), bitmap), bitmap.getWidth(), bitmap.getHeight());
    }

    public void setImage(int drawableResId) {
        loader.clear();
        Drawable image = ContextCompat.getDrawable(getContext(), drawableResId);
        show(image, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    }

    private void show(Drawable image, int width, int height) {
        drawable = image;
        detail = null;
        imageWidth = width;
        imageHeight = height;
        scale = 1f;
        scrollTo(0, 0);
        invalidate();
    }

    @Override
    public void onPreview(int width, int height, Bitmap preview) {
        show(new BitmapDrawable(getResources(), preview), width, height);
        if (onImageLoadListener != null) {
            onImageLoadListener.onLoadImageSize(width, height);
            onImageLoadListener.onBlockImageLoadFinished();
        }
        requestDetail();
    }

    @Override
    public void onDetail(Rect region, Bitmap bitmap) {
        detail = bitmap;
        detailRegion.set(region);
        invalidate();
    }

    @Override
    public void onFail(Exception e) {
        if (onImageLoadListener != null) {
            onImageLoadListener.onLoadFail(e);
        }
    }

    /** Whether an image is there to show. */
    public boolean hasLoad() {
        return drawable != null && imageWidth > 0 && imageHeight > 0;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public float getScale() {
        return scale;
    }

    /** The scale at which the whole image fits in the view (1 at most). */
    public float getMinScale() {
        if (!hasLoad() || getWidth() == 0) {
            return 1f;
        }
        return Math.min(1f, getHeight() / (getWidth() * (float) imageHeight / imageWidth));
    }

    private float getMaxScale() {
        return Math.max(4f, getWidth() > 0 ? 2f * imageWidth / getWidth() : 4f);
    }

    /** Zooms to scale, keeping the content under (centerX, centerY) of the view in place. */
    public void setScale(float scale, int centerX, int centerY) {
        float target = Math.max(getMinScale(), Math.min(scale, getMaxScale()));
        RectF before = contentRect();
        float ratio = target / this.scale;
        float pointX = getScrollX() + centerX - before.left;
        float pointY = getScrollY() + centerY - before.top;
        this.scale = target;
        RectF after = contentRect();
        scrollTo((int) (pointX * ratio + after.left - centerX), (int) (pointY * ratio + after.top - centerY));
        invalidate();
    }

    /** The image's place in content coordinates (centred where it is smaller than the view). */
    private RectF contentRect() {
        float width = getWidth() * scale;
        float height = imageWidth > 0 ? width * imageHeight / imageWidth : 0;
        float left = Math.max(0, (getWidth() - width) / 2);
        float top = Math.max(0, (getHeight() - height) / 2);
        return new RectF(left, top, left + width, top + height);
    }

    private int rangeX() {
        return Math.max(0, (int) contentRect().width() - getWidth());
    }

    private int rangeY() {
        return Math.max(0, (int) contentRect().height() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, rangeX())), Math.max(0, Math.min(y, rangeY())));
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction > 0 ? getScrollX() < rangeX() : getScrollX() > 0;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction > 0 ? getScrollY() < rangeY() : getScrollY() > 0;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                requestDetail();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            requestDetail();
        }
        return true;
    }

    /** Asks for the part in view at the detail the zoom needs, when the preview is too coarse. */
    private void requestDetail() {
        RectF content = contentRect();
        if (!hasLoad() || content.width() <= drawable.getIntrinsicWidth()) {
            return;
        }
        float pixels = imageWidth / content.width();
        Rect region = new Rect((int) ((getScrollX() - content.left) * pixels), (int) ((getScrollY() - content.top) * pixels),
                (int) ((getScrollX() + getWidth() - content.left) * pixels), (int) ((getScrollY() + getHeight() - content.top) * pixels));
        if (region.intersect(0, 0, imageWidth, imageHeight)) {
            loader.loadDetail(region, getWidth());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasLoad()) {
            return;
        }
        RectF content = contentRect();
        drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
        drawable.draw(canvas);
        if (detail != null) {
            float ratio = content.width() / imageWidth;
            RectF target = new RectF(content.left + detailRegion.left * ratio, content.top + detailRegion.top * ratio,
                    content.left + detailRegion.right * ratio, content.top + detailRegion.bottom * ratio);
            canvas.drawBitmap(detail, null, target, null);
        }
    }
}
