/*
 * A Scroller that multiplies each requested scroll duration by a settable factor, truncated to
 * int; for example, factor 3 turns a 250 ms scroll into 750 ms. The default factor 1 leaves
 * durations unchanged.
 */
package com.galvonex.appcenter.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomDurationScroller extends Scroller {

    private double durationFactor = 1;

    public CustomDurationScroller(Context context) {

        super(context);
    }

    public CustomDurationScroller(Context context, Interpolator interpolator) {

        super(context, interpolator);
    }

    public void setDurationFactor(double scrollFactor) {
        durationFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {

        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
