/*
 * Serves as the pull-down header that YZJListView resizes and slides. Its layout params must be
 * FrameLayout params for setTopMargin's cast to hold, and the Context is kept only to compute the
 * 170dp offset.
 */
package com.galvonex.im.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melvenix.android.util.ImageCaptureUtil;

public class YZJRelativeLayout extends RelativeLayout {
    private Context context;

    public YZJRelativeLayout(Context context) {
        this(context, null);
    }


    public YZJRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZJRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * 手动设置布局的高度
     */
    public void setHeight(int height) {
        // Throws if the view has no layout params yet, for example before it is added to a parent.
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * 以传入距离减去170dp作为topMargin
     */
    public void setTopMargin(int distance) {
        // With a 510 px offset, a parent height of 200 px gives a margin of -310 px, and the
        // margin reaches 0 when the distance equals the offset.
        distance = distance - ImageCaptureUtil.dip2px(context, 170);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.setMargins(lp.leftMargin, distance, lp.rightMargin, lp.bottomMargin);
        setLayoutParams(lp);
        requestLayout();
    }
}
