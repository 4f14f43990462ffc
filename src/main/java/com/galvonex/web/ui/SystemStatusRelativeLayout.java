/*
 * RelativeLayout that drops the top system-window inset, so its content starts under the status
 * bar instead of below it.
 */
package com.galvonex.web.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Desc: 隐藏状态栏
 */
public class SystemStatusRelativeLayout extends RelativeLayout {


    public SystemStatusRelativeLayout(Context context) {
        super(context);
    }

    public SystemStatusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemStatusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if(insets != null) {
            // Only the top inset is zeroed, so the side and bottom insets still apply.
            insets.top = 0;
        } else {
            // A null inset is replaced with an empty Rect before the parent handles it.
            insets = new Rect(0, 0, 0, 0);
        }

        return super.fitSystemWindows(insets);
    }
}
