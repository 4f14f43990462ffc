/*
 * Supplies the status and title bar heights in pixels and builds the 200 ms rotations of the arrow
 * next to the title. The other named factories each return one of these two rotations.
 */
package com.galvonex.ui.titlebar;

import android.content.Context;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galvonex.common.util.DeviceUtils2;

/**
 * 标题栏的高度，以及标题旁箭头的展开/收起动画（展开时箭头转到朝上并停住，收起时转回）。
 */
public class TitleBarState {
    private static final int ARROW_DURATION = 200;
    private static final int TITLE_BAR_HEIGHT_DP = 48;

    public static int getStatusBarHeight(Context context) {
        return DeviceUtils2.getStatusBarHeight(context);
    }

    public static int getTitleBarHeight(Context context) {
        // 48 dp is converted with the display density: at density 3.0 this gives 144 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TITLE_BAR_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
    }

    /** 展开：箭头由朝下转为朝上。 */
    public static Animation expanded() {
        return rotate(0, 180);
    }

    /** 收起：箭头转回朝下。 */
    public static Animation collapsed() {
        // Ends at 360, which looks the same as 0, so the arrow is back to pointing down.
        return rotate(180, 360);
    }

    public static Animation getExpandedState() {
        return expanded();
    }

    public static Animation newInstance() {
        return expanded();
    }

    public static Animation popupOpened() {
        return expanded();
    }

    public static Animation popupClosed() {
        return collapsed();
    }

    public static Animation getDefaultState() {
        return collapsed();
    }

    private static Animation rotate(float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ARROW_DURATION);
        // Without fill-after, the arrow would jump back to its start angle when the animation
        // ends.
        animation.setFillAfter(true);
        return animation;
    }
}
