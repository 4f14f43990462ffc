/*
 * Adds a 12dp bottom gap under the last adapter item once setAddBottomSpace(true) is called. Other
 * items, and every item while the flag is false, keep the offsets set by the superclass.
 */
package com.galvonex.im.chat.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ImageCaptureUtil;

public class ChatItemDecoration extends RecyclerView.ItemDecoration {

    private boolean addBottomSpace;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (!addBottomSpace) {
            return;
        }
        int pos = parent.getChildAdapterPosition(view);
        // Requires the RecyclerView to have an adapter attached, and the item count is read fresh
        // on each layout pass.
        int count = parent.getAdapter().getItemCount();
        if (pos == count - 1) {
            outRect.set(0, 0, 0, ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 12.0f));
        }
    }

    public void setAddBottomSpace(boolean addBottomSpace) {
        this.addBottomSpace = addBottomSpace;
    }
}
