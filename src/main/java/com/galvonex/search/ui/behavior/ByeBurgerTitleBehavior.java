/*
 * Behavior for a top title bar. layoutDependsOn creates the slide controller once, and the first
 * nested pre-scroll switches it to title mode and stores the child's Y.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ByeBurgerTitleBehavior extends ByeBurgerBehavior {

    public ByeBurgerTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollTarget(View target) {
        // Runs once, on the first pre-scroll. Here target is the child view passed by the base
        // class, not the scrolling view.
        if (needsTitleInit) {
            needsTitleInit = false;
            controller.setOffset(target.getY());
            controller.setMode(SlideAnimationHelper.MODE_TITLE);
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (needsControllerInit) {
            controller = SlideAnimationHelper.attach(child);
            needsControllerInit = false;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }
}
