/*
 * Positions an ImageView inside a RelativeLayout by turning a distance into a top margin shifted
 * up by a fixed 80dp offset. The constructor's Context is kept only to compute that offset.
 */
package com.galvonex.im.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvenix.android.util.ImageCaptureUtil;

public class YZJImageView extends ImageView {

    private Context context;

    public YZJImageView(Context context) {
        this(context, null);
    }


    public YZJImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZJImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 以传入距离减去80dp作为topMargin
     */
    public void setTopMargin( int distance) {
        distance = distance - ImageCaptureUtil.dip2px(context, 80);
        // The cast requires RelativeLayout params. For example, a distance of 300 px with an
        // offset of 240 px gives a 60 px top margin, and any distance below the offset gives a
        // negative margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.setMargins(lp.leftMargin, distance, lp.rightMargin, lp.bottomMargin);
        setLayoutParams(lp);
        requestLayout();
    }
}
