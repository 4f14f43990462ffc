/*
 * Describes one element of a guide page, configured through chained setters and turned by
 * createView into either a Lottie animation view or an ImageView. Margins and sizes are converted
 * to pixels through static width and height ratios that every item shares, so setDesignWidth and
 * setDesignHeight must be called before the first view is created. Slide calls make the view
 * visible and either hand the offset to a ScrollListener or translate the view. setSelected starts
 * or resets the animation unless a SelectedListener intercepts it.
 */
package com.galvonex.guide;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.melvenix.android.image.ImageLoaderUtils;

public class GuideItem {

    /**
     * Each method returns true when it has handled the slide, which stops the default translation
     * in slideLeft and slideRight.
     */
    public interface ScrollListener {
        boolean onSlideRight(float offset);
        boolean onSlideLeft(float offset);
    }

    public interface SelectedListener {
        /**
         *
         * @param selected false indicate not selected
         * @return true to intercept
         */
        boolean onSelectedChange(boolean selected);
    }

    private static final String TAG = "h";

    private ScrollListener scrollListener;

    private SelectedListener selectedListener;

    /**
     * Static, so all items share one design size; -1 means unset.
     */
    private static float designWidth = -1, designHeight = -1;
    private static float widthPercent = -1, heightPercent = -1;

    /**
     * The ratio is cached once it is positive, so changing designHeight afterwards has no effect.
     * While designHeight is still -1 the ratio is negative and is recomputed on every call.
     * Example: designHeight 1468 gives 0.5.
     */
    private static float getHeightPercent() {
        if (heightPercent <= 0) {
            heightPercent = ((float) 734) / designHeight;
        }
        return heightPercent;
    }

    /**
     * Same caching as getHeightPercent, with 750 as the numerator; designWidth 1500 gives 0.5.
     */
    public static float getWidthPercent() {
        if (widthPercent <= 0) {
            widthPercent = ((float) 750) / designWidth;
        }
        return widthPercent;
    }

    public static void setDesignWidth(float designWidth) {
        GuideItem.designWidth = designWidth;
    }

    public static void setDesignHeight(float designHeight) {
        GuideItem.designHeight = designHeight;
    }

    private int resId;
    private String animationFile;
    private View view;

    private Animator.AnimatorListener animatorListener;
    /**
     * 0:image 1:image resource
     * 2:animation
     */
    private int mode = 0;

    public GuideItem setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    public GuideItem setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
        return this;
    }

    /**
     * top margin, in design units
     */
    private float marginTop;

    public GuideItem setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    /**
     * left margin, in design units
     */
    private float marginLeft;

    public GuideItem setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }

    /**
     * width, in design units
     */
    private float width;

    public GuideItem setWidth(float width) {
        this.width = width;
        return this;
    }

    public GuideItem asImageResource() {
        mode = 1;
        return this;
    }

    /**
     * Fixed at 375; it divides both slide offsets and scales AlphaScrollListener's distance.
     */
    private float referenceWidth = 375;

    public GuideItem setRightOffset(float offsetX) {
        this.rightOffset = offsetX;
        return this;
    }

    public GuideItem setLeftOffset(float offsetX) {
        this.leftOffset = offsetX;
        return this;
    }

    private float leftOffset, rightOffset;
    private float leftRatio = -1, rightRatio = -1;

    /**
     * The ratio is cached once it is non-negative, so setLeftOffset after the first slide is
     * ignored. Example: leftOffset 75 gives 0.2, so slideLeft(500) translates the view by 100.
     */
    private float getLeftRatio() {
        if (leftRatio < 0) {
            leftRatio = leftOffset / referenceWidth;
        }
        return leftRatio;
    }

    private float getRightRatio() {
        if (rightRatio < 0) {
            rightRatio = rightOffset / referenceWidth;
        }
        return rightRatio;
    }

    public float getReferenceWidth() {
        return referenceWidth;
    }

    public View getView() {
        return view;
    }

    public GuideItem setHeight(float height) {
        this.height = height;
        return this;
    }

    /**
     * height, in design units; only used for animations
     */
    private float height;

    /**
     * show runs first so that a view created GONE becomes visible as soon as it moves; the default
     * translation applies only when no listener handles the offset.
     */
    public void slideRight(float offset) {
        show();
        if (scrollListener == null
                || !scrollListener.onSlideRight(offset)) {
            view.setTranslationX(offset * getRightRatio());
        }
    }

    public void slideLeft(float offset) {
        show();
        if (scrollListener == null
                || !scrollListener.onSlideLeft(offset)) {
            view.setTranslationX(offset * getLeftRatio());
        }
    }

    public GuideItem setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public GuideItem setAnimationFile(String animationFile) {
        this.animationFile = animationFile;
        this.mode = 2;
        return this;
    }

    public GuideItem setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
        return this;
    }

    /**
     * Starts false, so a first setSelected(false) returns immediately.
     */
    private boolean selected;

    /**
     * Setting the same value again does nothing. A listener returning true takes over completely;
     * otherwise, only animation mode reacts, calling playAnimation on select, and cancelAnimation plus a progress reset to
     * 0 on deselect.
     */
    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        if (selectedListener == null
                || !selectedListener.onSelectedChange(selected)) {
            if (mode == 2) {
                if (this.selected) {
                    ((LottieAnimationView) view).playAnimation();
                } else {
                    ((LottieAnimationView) view).cancelAnimation();
                    ((LottieAnimationView) view).setProgress(0);
                }
            }
        }
    }

    /**
     * Builds the view only once; later calls return the same view even if setters changed in
     * between. Margins are divided by the ratios: with heightPercent 0.5, a marginTop of 100
     * becomes a 200 pixel top margin. A zero width or height keeps MATCH_PARENT.
     */
    public View createView(Context context) {
        if (view == null) {
            if (mode == 2) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                layoutParams.topMargin = (int) Math.floor(marginTop / getHeightPercent());
                layoutParams.leftMargin = (int) Math.floor(marginLeft / getWidthPercent());
                if (width != 0) {
                    layoutParams.width = (int) Math.floor(width / getWidthPercent());
                }
                if (height != 0) {
                    layoutParams.height = (int) Math.floor(height / getHeightPercent());
                }
                view = new LottieAnimationView(context);
                view.setLayoutParams(layoutParams);
                getLottieView().setImageAssetsFolder("images/");
                getLottieView().setAnimation(animationFile + ".json");
                if (animatorListener != null) {
                    getLottieView().addAnimatorListener(animatorListener);
                }
            } else {
                // Height wraps the content, and adjustViewBounds keeps the image's aspect ratio
                // when a width is set.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = (int) Math.floor(marginTop / getHeightPercent());
                layoutParams.leftMargin = (int) Math.floor(marginLeft / getWidthPercent());
                if (width != 0) {
                    layoutParams.width = (int) Math.floor(width / getWidthPercent());
                }
                view = new ImageView(context);
                view.setLayoutParams(layoutParams);
                getImageView().setAdjustViewBounds(true);
                // Mode 1 sets the resource directly; mode 0 loads it through ImageLoaderUtils.
                if (mode == 1) {
                    getImageView().setImageResource(resId);
                } else {
                    ImageLoaderUtils.displayResourceImage(view.getContext(), resId, getImageView());
                }
            }
            // Starts hidden; slideLeft or slideRight makes it visible through show.
            view.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Valid only in mode 2 after createView; an ImageView here fails the cast.
     */
    public LottieAnimationView getLottieView() {
        return (LottieAnimationView) view;
    }

    public ImageView getImageView() {
        return (ImageView) view;
    }

    /**
     * Assumes the ImageView's drawable is an AnimationDrawable; any other drawable throws
     * ClassCastException.
     */
    public AnimationDrawable getAnimationDrawable() {
        return (AnimationDrawable) getImageView().getDrawable();
    }

    /**
     * Does nothing before createView or when the view is already gone.
     */
    public void hide() {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.GONE) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    public void show() {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }
}
