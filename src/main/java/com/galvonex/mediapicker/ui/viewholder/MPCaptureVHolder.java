/*
 * Grid cell that starts a capture rather than showing a media file: it can be resized like the
 * other cells, binds nothing, and reports taps on its root layout to the shared item-click
 * listener.
 */
package com.galvonex.mediapicker.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.galvonex.mediapicker.R;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.listener.OnMediaItemClickListener;

public class MPCaptureVHolder extends BaseMpVHolder {

    private OnMediaItemClickListener clickListener;
    private View rootLayout;


    public MPCaptureVHolder(View itemView, OnMediaItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        rootLayout = itemView.findViewById(R.id.rootLayout);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void applyItemSize(int[] size) {
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        rootLayout.setLayoutParams(lp);
    }

    /**
     * Left empty, because the capture cell shows the same fixed layout whatever item is bound to
     * it.
     */
    void bindMediaFile(BMediaFile mediaFile) {

    }

    @Override
    void bindItem(Object item) {
        bindMediaFile((BMediaFile) item);
    }

    @Override
    public void onClick(View view) {
        if (view == rootLayout) {
            if (clickListener != null) {
                // There is no media file behind this cell, so the item argument is null; listeners
                // must tell the capture cell apart by the null item or by its position.
                clickListener.onItemClick(null, getAdapterPosition(), view);
            }
        }
    }
}
