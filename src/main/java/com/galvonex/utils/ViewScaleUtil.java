/*
 * Rescales a view's size, margins and padding by the ratio of the screen height in pixels to a
 * design height, passing each stored value through px2dip before multiplying. scaleViewGroup walks
 * a hierarchy recursively and applies scaleView to leaf views only, keeping each container's own
 * params and padding. Values are changed in place, so scaling the same view twice multiplies
 * twice.
 */
package com.galvonex.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;

import com.melvenix.android.util.ImageCaptureUtil;

public class ViewScaleUtil {
    /**
     * view的高度、宽度动态缩放
     */
    public static void scaleView(Context context, View view, int designHeight) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // E.g. a screen 1920 pixels high with designHeight 1280 gives 1.5.
        double multi = ((double) dm.heightPixels) / ((double) designHeight);
        // Only image views with positive fixed sizes are resized; MATCH_PARENT and WRAP_CONTENT
        // are negative constants and are skipped.
        if (view instanceof ImageView && view.getLayoutParams()
            .height > 0 && (view.getLayoutParams().width > 0)) {
            // If px2dip turns 90 into 30, a ratio of 1.5 gives 45; the cast truncates any
            // fraction.
            view.getLayoutParams()
                .height = (int) (ImageCaptureUtil.px2dip(context, view.getLayoutParams().height)
                * multi);
            view.getLayoutParams().width = (int) (ImageCaptureUtil.px2dip(context,
                view.getLayoutParams().width) * multi);
        }

        // Margins are scaled for any view whose params carry them, image or not.
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.leftMargin = (int) (ImageCaptureUtil.px2dip(context,
                marginLayoutParams.leftMargin) * multi);
            marginLayoutParams.topMargin = (int) (ImageCaptureUtil.px2dip(context,
                marginLayoutParams.topMargin) * multi);
            marginLayoutParams.rightMargin = (int) (ImageCaptureUtil.px2dip(context,
                marginLayoutParams.rightMargin) * multi);
            marginLayoutParams.bottomMargin = (int) (ImageCaptureUtil.px2dip(context,
                marginLayoutParams.bottomMargin) * multi);
        }

        view.setPadding((int) (ImageCaptureUtil.px2dip(context, view.getPaddingLeft()) * multi),
            (int) (ImageCaptureUtil.px2dip(context, view.getPaddingTop()) * multi),
            (int) (ImageCaptureUtil.px2dip(context, view.getPaddingRight()) * multi),
            (int) (ImageCaptureUtil.px2dip(context, view.getPaddingBottom()) * multi));
    }

    /**
     * bWidth is passed on as scaleView's design height, the divisor of its ratio.
     */
    public static void scaleViewGroup(final Context context, ViewGroup vg, final int bWidth) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if(v instanceof ViewGroup){
                scaleViewGroup(context,(ViewGroup)v,bWidth);
            }else{
                scaleView(context, v, bWidth);
            }
        }
    }
}
