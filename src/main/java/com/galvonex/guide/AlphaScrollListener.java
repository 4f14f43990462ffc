/*
 * Fades a guide item's view in while it slides left and out while it slides right. The offset is
 * mapped onto the item's reference width, and alpha is interpolated linearly between two
 * thresholds for each direction.
 */
package com.galvonex.guide;

import android.view.View;

public class AlphaScrollListener implements GuideItem.ScrollListener {

    /**
     * Always returns true, so GuideItem.slideLeft skips its own translation. Example: offset 540
     * gives percent 0.5 and distance 187.5 at the default reference width 375; with showFrom 100
     * and showTo 200, alpha is 0.875.
     */
    @Override
    public boolean onSlideLeft(float offset) {
        float percent = Math.abs(offset - 1080) / ((float) 1080);
        float distance = percent * guideItem.getReferenceWidth();
        if (distance < showFrom) {
            guideItem.getView().setAlpha(0f);
        } else if (distance < showTo) {
            guideItem.getView().setAlpha((distance - showFrom) / (showTo - showFrom));
        } else {
            guideItem.getView().setAlpha(1f);
        }
        return true;
    }

    /**
     * Mirrors onSlideLeft but uses the offset itself, so alpha falls from 1 to 0 between hideFrom
     * and hideTo; it also returns true.
     */
    @Override
    public boolean onSlideRight(float offset) {
        float percent = Math.abs(offset) / ((float) 1080);
        float distance = percent * guideItem.getReferenceWidth();
        if (distance < hideFrom) {
            guideItem.getView().setAlpha(1f);
        } else if (distance < hideTo) {
            guideItem.getView().setAlpha(1 - (distance - hideFrom) / (hideTo - hideFrom));
        } else {
            guideItem.getView().setAlpha(0f);
        }
        return true;
    }

    private GuideItem guideItem;
    private float showFrom, showTo, hideFrom, hideTo;

    public AlphaScrollListener(GuideItem guideItem, float showFrom, float showTo, float hideFrom, float hideTo) {
        this.guideItem = guideItem;
        this.showFrom = showFrom;
        this.showTo = showTo;
        this.hideFrom = hideFrom;
        this.hideTo = hideTo;
    }
}
