/*
 * Static helpers that start view animations on a given view: a height collapse that ends with the
 * view gone, a shrink to nothing, a delayed shrink-fade-rise, and a grow from nothing. Each method
 * builds a new animation, attaches the listener only when it is non-null, and starts it on the
 * view right away. Callers learn when an animation ends only through that listener. No state is
 * shared between calls.
 */
package com.galvonex.todonoticenew.model;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class TodoNoticeAnimations {

    public static void collapse(final View view, Animation.AnimationListener listener) {
        // The measured height is read once, before the animation starts, so the view must already
        // have been measured; if it reads zero, the collapse changes nothing visible until the
        // view is hidden.
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is set to GONE instead of getting height 0, so it
                // drops out of the layout. Earlier frames shrink linearly in interpolated time:
                // for 200 px at 0.25, the height is 200 - 50 = 150.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            // Returning true tells the framework this animation changes the view's bounds, because
            // it resizes the layout height rather than only transforming the drawing.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            a.setAnimationListener(listener);
        }

        a.setDuration(150);
        a.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(a);
    }

    public static void zoomOut(final View view, Animation.AnimationListener listener) {
        // Scales both axes from 1 to 0 around the view's centre. Fill-after is not set, so the
        // view returns to full size once the animation ends unless the listener hides it.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        if (listener != null) {
            scaleAnimation.setAnimationListener(listener);
        }
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(scaleAnimation);
    }

    public static void zoomOutFadeAway(final View view, Animation.AnimationListener listener) {
        // Passing true makes all three child animations share the set's accelerating interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        if (listener != null) {
            animationSet.setAnimationListener(listener);
        }

        final float animationDistance = 0.6f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.4f, 1, 0.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

        // Moves the view from no offset up by 60% of its own height, using a negative Y; X stays
        // at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -animationDistance);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(300);
        // Fill-after with fill enabled keeps the last state (small, transparent, raised) after the
        // end, so the view does not pop back. The 300 ms start offset means the whole effect
        // finishes about 600 ms after the call.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        animationSet.setStartOffset(300);

        view.startAnimation(animationSet);
    }

    public static void zoomIn(final View view, Animation.AnimationListener listener) {
        // Mirrors zoomOut by growing from zero to full size around the centre, but runs in 150 ms
        // instead of 200 ms.
        Animation animation = new ScaleAnimation(
                0, 1, 0, 1,

                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        animation.setDuration(150);
        animation.setInterpolator(new AccelerateInterpolator());
        view.requestLayout();
        view.startAnimation(animation);
    }
}
