/*
 * Behavior for a floating button that creates its FloatButtonAnimationHelper controller on the
 * first layoutDependsOn call. This happens before any nested scroll reaches the base class.
 */
package com.galvonex.search.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ByeBurgerFloatButtonBehavior extends ByeBurgerBehavior {

    public ByeBurgerFloatButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // layoutDependsOn serves only as an early hook for creating the controller. The dependency
        // answer itself comes from the superclass.
        if (needsControllerInit) {
            controller = FloatButtonAnimationHelper.attach(child);
            needsControllerInit = false;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    protected void onScrollTarget(View target) {

    }
}
