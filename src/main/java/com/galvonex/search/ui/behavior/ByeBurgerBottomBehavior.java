/*
 * Behavior for a bottom bar: it declares a dependency on every sibling so onDependentViewChanged
 * runs. On the first such call it attaches a slide controller in bottom mode and records the
 * child's current Y.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ByeBurgerBottomBehavior extends ByeBurgerBehavior {


    public ByeBurgerBottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Depending on every view makes sure onDependentViewChanged fires, and that is where the
        // controller is created.
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (needsControllerInit) {
            // Cleared first so later dependency changes keep the same controller and its captured
            // starting position.
            needsControllerInit = false;
            controller = SlideAnimationHelper.attach(child);
            controller.setOffset(child.getY());
            controller.setMode(SlideAnimationHelper.MODE_BOTTOM);
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    protected void onScrollTarget(View target) {

    }
}
