/*
 * A guide window whose only additions to AbsGuideWindow are the rotate-guide layout resource and a
 * content width of WRAP_CONTENT, so the window is sized to its content.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennoria.meeting.call.R;

/**
 * description: 旋转引导窗口
 */
public class RotateGuideWindow extends AbsGuideWindow {

    public RotateGuideWindow(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.meeting_window_guide_rotate;
    }

    @Override
    protected int getContentWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
