/*
 * Guide pop-up that shows the file guide layout with MATCH_PARENT as its width and otherwise
 * relies on AbsGuideWindow's setup.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.zennoria.meeting.call.R;

public class FileGuideWindow extends AbsGuideWindow {
    public FileGuideWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.meeting_window_guide_file;
    }

    @Override
    protected int getContentWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
