/*
 * An activity the user can close by dragging from the left edge. In onPostCreate, unless swiping
 * was switched off earlier, a DragLayout1 is put between the decor view and its content root, so
 * the whole content slides with the finger. An edge drag captures the content, then asks the
 * window through hidden Activity methods to become translucent; only once that call reports back
 * does the content follow the finger. Releasing past half the width or faster than the fling
 * threshold settles the content off-screen and finishes the activity; otherwise it slides back.
 * Below Lollipop, onCreate first converts the activity from translucent.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.galvonex.base.res.AppResources;
import com.galvonex.common.util.DeviceUtils2;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SwipeBackActivity extends MelveNixFragmentActivity {

    /**
     * Read only in onPostCreate, so setSwipeEnabled has to be called before then to have any
     * effect.
     */
    private boolean swipeEnabled = true;

    // Calls the hidden Activity#convertFromTranslucent via reflection; failures are ignored.
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
    }

    protected void setStatusBarDefault() {
        setStatusBarColor(AppResources.ColorRes.fc6);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * resId is a color resource id. The light tint goes through StatusBarUtils first; the
     * DeviceUtils2 color, fit and light steps run only if the content frame already has a child,
     * so a call before setContentView does just the first part.
     */
    protected void setStatusBarColor(int resId) {
        StatusBarUtils.setStatusBarColorResWithLight(this, resId, true);
        View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (contentView != null) {
            DeviceUtils2.setStatusBarColor(this, getResources().getColor(resId), 0);
            DeviceUtils2.fitStatusBar(contentView);
            DeviceUtils2.setLightStatusBar(this, true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Lollipop the activity is converted from translucent at creation; an edge drag
        // later converts it back on demand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            convertActivityFromTranslucent(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done after onCreate so the content root is already inside the decor view when
        // attachToActivity moves it.
        if (swipeEnabled)
            new DragLayout1(this).attachToActivity(this);
    }

    /**
     * FrameLayout that holds the activity's content root as its only child, shifts it right by
     * dragOffset, and draws a left-edge shadow while a drag or settle runs.
     */
    public static class DragLayout1 extends FrameLayout {
        /**
         * Reused by drawShadow so no Rect is allocated on each frame.
         */
        private Rect mTmpRect = new Rect();
        /**
         * A sensitivity of 1.0 keeps ViewDragHelper's default touch slop.
         */
        private final ViewDragHelper mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        /**
         * Left edge of the child in pixels, written by onViewPositionChanged and read by onLayout
         * and drawShadow.
         */
        private int dragOffset;
        private Drawable mShadowLeft;
        /**
         * A private copy of the latest intercepted or handled event, recycled when replaced and
         * null after up or cancel.
         */
        private MotionEvent lastTouchEvent;
        /**
         * Static, so each new layout overwrites it for all instances; the value depends only on
         * display density.
         */
        private static float minFlingVelocity;

        private class DragCallback extends ViewDragHelper.Callback {

            /**
             * False until the window reports the conversion; until then the child is pinned at 0
             * and a release settles nothing.
             */
            private boolean swipeAllowed;

            /**
             * Keeps the callback strongly reachable, since TranslucentHandler holds only a weak
             * reference; replaced on each edge drag.
             */
            private TranslucentCallback pendingCallback;

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // No capture by direct touch; the child is captured only in onEdgeDragStarted, so
                // a swipe can begin only at the left edge.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, final int pointerId) {
                super.onEdgeDragStarted(edgeFlags, pointerId);
                // Read from the copy stored by the intercept or touch handler before the helper
                // processed this event.
                final float startX = lastTouchEvent.getX();
                DragLayout1.this.mDragHelper.captureChildView(DragLayout1.this.getChildAt(0), pointerId);
                // The child is captured before conversion is asked for, so the drag is tracked
                // from the start while clamping holds it at 0.
                DragLayout1.convertToTranslucent((Activity) DragLayout1.this.getContext(), pendingCallback = new TranslucentCallback() {
                    @Override
                    public void onConversionComplete() {
                        // From here on clamping lets the child move right and a release settles
                        // it.
                        swipeAllowed = true;
                        // On completion the child jumps to the finger's current offset from the
                        // drag start; if the drag already ended, the activity is finished instead.
                        if (DragLayout1.this.mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                            float currentX = lastTouchEvent.getX();
                            // E.g. a drag that started at x 20 with the finger now at 180 shifts
                            // the child 160 px at once.
                            getChildAt(0).offsetLeftAndRight((int) (currentX - startX));
                            invalidate();
                        } else {
                            ((Activity) DragLayout1.this.getContext()).finish();
                        }
                    }
                });
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Stored so that a layout pass during the drag keeps the child at its dragged
                // offset.
                DragLayout1.this.dragOffset = left;
                DragLayout1.this.invalidate();
                // At the full width the content is off-screen, so the activity finishes with no
                // exit animation because the slide already showed it leaving.
                if (left >= getWidth()) {
                    ((Activity) DragLayout1.this.getContext()).finish();
                    ((Activity) DragLayout1.this.getContext()).overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // If the drag ends before conversion, nothing settles; when conversion later
                // completes, the helper is no longer dragging and the activity is finished.
                if (swipeAllowed) {
                    int width = DragLayout1.this.getWidth();
                    int finalLeft = releasedChild.getLeft();
                    int finalTop = 0;
                    // Slides back only when not flung right fast enough and the left edge is at
                    // most half the width; e.g. width 1080, left 500 and a slow release give 0,
                    // while left 600 or xvel 700 at density 3 give 1080.
                    if (!(xvel > minFlingVelocity) && finalLeft <= width / 2) {
                        finalLeft = 0;
                    } else {
                        finalLeft = width;
                    }

                    // Starts the settle; computeScroll then moves the child frame by frame, and
                    // reaching 1080 finishes the activity in onViewPositionChanged.
                    DragLayout1.this.mDragHelper.settleCapturedViewAt(finalLeft, finalTop);
                    DragLayout1.this.invalidate();
                }
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Stops the child from going left of 0, and holds it at 0 until conversion
                // completes.
                return swipeAllowed ? Math.max(left, 0) : 0;
            }
        }

        public DragLayout1(Context context) {
            this(context, null);
        }

        public DragLayout1(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public DragLayout1(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // Only drags from the left edge reach onEdgeDragStarted.
            this.mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
            float density;
            // The getDrawable overload taking a theme exists from API 21; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mShadowLeft = getResources().getDrawable(AppResources.DrawableRes.shadow_left, null);
            } else {
                mShadowLeft = getResources().getDrawable(AppResources.DrawableRes.shadow_left);
            }

            DisplayMetrics disMatrics = getResources().getDisplayMetrics();
            // The fling threshold is 200 dp per second in pixels, e.g. 600 at density 3.
            density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, disMatrics);
            minFlingVelocity = density;
        }

        /**
         * Lollipop-and-up path: fetches the activity's own ActivityOptions, builds a dynamic proxy
         * for the hidden TranslucentConversionListener interface, and passes both to the hidden
         * convertToTranslucent. Any reflection failure is caught and printed, and swipeAllowed
         * then stays false.
         */
        private static void convertToTranslucentWithOptions(Activity activity, TranslucentCallback callback) {
            try {
                Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptions.setAccessible(true);
                ActivityOptions options = (ActivityOptions) getActivityOptions.invoke(activity);
                Class translucentConversionListenerClazz = null;
                Class[] declaredClasses = Activity.class.getDeclaredClasses();

                // Keeps the last declared class whose simple name contains the listener name; if
                // none matches, building the proxy throws and the catch below handles it.
                for (Class clazz : declaredClasses) {
                    if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz;
                    }
                }

                // The callback is held weakly here; the caller keeps it strongly reachable until
                // the system answers.
                TranslucentHandler handler = new TranslucentHandler(new WeakReference(callback));
                Object proxy = Proxy.newProxyInstance(Activity.class.getClassLoader(), new java.lang.Class[]{translucentConversionListenerClazz}, handler);
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
                method.setAccessible(true);
                method.invoke(activity, proxy, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void drawShadow(Canvas canvas, View child) {
            Rect childRect = this.mTmpRect;
            child.getHitRect(childRect);
            // Alpha fades linearly with the drag: offset 0 gives 255, 540 of a 1080 width gives
            // 127, the full width gives 0.
            float shadowAlpha = 1.0F - (float) this.dragOffset / (float) this.getWidth();
            int alpha = (int) (shadowAlpha * 255.0F);
            // The shadow sits just left of the child, as wide as the drawable's intrinsic width
            // and as tall as the child.
            this.mShadowLeft.setBounds(childRect.left - this.mShadowLeft.getIntrinsicWidth(), childRect.top, childRect.left, childRect.bottom);
            this.mShadowLeft.setAlpha(alpha);
            this.mShadowLeft.draw(canvas);
        }

        /**
         * Pre-Lollipop path: the same proxy lookup, but the hidden method takes only the listener.
         */
        private static void convertToTranslucentLegacy(Activity activity, TranslucentCallback callback) {
            try {
                Class translucentConversionListenerClazz = null;
                Class[] declaredClasses = Activity.class.getDeclaredClasses();

                for (Class clazz : declaredClasses) {
                    if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz;
                    }
                }

                TranslucentHandler handler = new TranslucentHandler(new WeakReference(callback));
                Object proxy = Proxy.newProxyInstance(Activity.class.getClassLoader(), new Class[]{translucentConversionListenerClazz}, handler);
                Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
                method.setAccessible(true);
                method.invoke(activity, proxy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void convertToTranslucent(Activity activity, TranslucentCallback callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                convertToTranslucentWithOptions(activity, callback);
            } else {
                convertToTranslucentLegacy(activity, callback);
            }
        }

        /**
         * Called while drawing; as long as the helper is settling it moves the child and asks for
         * another frame, stopping once settling ends.
         */
        public void computeScroll() {
            if (this.mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }

        }

        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean ret = super.drawChild(canvas, child, drawingTime);
            // The shadow is drawn only while a drag or settle is in progress.
            if (this.mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
                this.drawShadow(canvas, child);
            }
            return ret;
        }

        public boolean onInterceptTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // On cancel and up the helper is reset and the stored event dropped so a stale event
            // is never read.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                this.mDragHelper.cancel();
                storeTouchEvent(null);
                return false;
            } else {
                storeTouchEvent(event);
                // Otherwise the helper decides; it starts intercepting once an edge drag has
                // captured the child.
                return this.mDragHelper.shouldInterceptTouchEvent(event);
            }
        }

        /**
         * The framework recycles delivered events after dispatch, so a copy from obtain is kept
         * and the previous copy recycled first.
         */
        private void storeTouchEvent(MotionEvent event) {
            if (lastTouchEvent != null) {
                lastTouchEvent.recycle();
            }
            lastTouchEvent = event != null ? MotionEvent.obtain(event) : null;
        }

        /**
         * Skips FrameLayout's own layout: the child fills these bounds shifted right by
         * dragOffset.
         */
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View child = this.getChildAt(0);
            child.layout(l + this.dragOffset, t, r + this.dragOffset, b);
        }

        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
                storeTouchEvent(event);
            } else {
                storeTouchEvent(null);
            }
            this.mDragHelper.processTouchEvent(event);
            // Always consumes the event so the rest of the gesture keeps arriving here.
            return true;
        }

        // Moves the decor view's first child into this layout and puts this layout into the decor view.
        public void attachToActivity(Activity activity) {
            View decorView = activity.getWindow().getDecorView();
            if (!(decorView instanceof ViewGroup)) {
                return;
            }

            // The theme's windowBackground moves from the window onto the content root, leaving
            // the window transparent so the activity below can show once translucent; a missing
            // attribute gives id 0, which clears the root's background.
            int bgWindow = android.R.attr.windowBackground;
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{bgWindow});
            int background = a.getResourceId(0, 0);
            a.recycle();
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            decorView.setBackgroundDrawable(null);
            ViewGroup group = (ViewGroup) decorView;
            ViewGroup contentRoot = (ViewGroup) group.getChildAt(0);
            contentRoot.setBackgroundResource(background);
            // The root must leave the decor view before it is added here, since a view can have
            // only one parent.
            group.removeView(contentRoot);
            this.addView(contentRoot);
            group.addView(this);
        }

        /**
         * Proxy handler that treats any call on the listener as the conversion notice; on Lollipop
         * and up only a true first argument counts, earlier any call counts.
         */
        static class TranslucentHandler implements InvocationHandler {
            private WeakReference<TranslucentCallback> listenerRef;

            TranslucentHandler(WeakReference<TranslucentCallback> listenerRef) {
                this.listenerRef = listenerRef;
            }

            public Object invoke(Object proxy, Method method, Object[] args) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // A null args array or a non-Boolean first argument throws, is caught
                        // below, and the callback is not run.
                        if ((Boolean) args[0]) {
                            if (this.listenerRef != null && this.listenerRef.get() != null) {
                                TranslucentCallback callback = this.listenerRef.get();
                                callback.onConversionComplete();
                            }
                        }
                    } else if (this.listenerRef != null && this.listenerRef.get() != null) {
                        TranslucentCallback callback = this.listenerRef.get();
                        callback.onConversionComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        /**
         * Run when the window reports it has become translucent.
         */
        public interface TranslucentCallback {
            void onConversionComplete();
        }
    }
}
