/*
 * Click callback for media list items. It receives the item, its position and view, and in the
 * second form also the view holder that bound the item.
 */
package com.galvonex.mediapicker.listener;

import android.view.View;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.ui.viewholder.BaseMpVHolder;

/**
 * Describe : 媒体文件列表点击监听
 */
public interface OnMediaItemClickListener {
    void onItemClick(BMediaFile data, int position, View v);
    void onItemClickWithHolder(BMediaFile data, int position, View v, BaseMpVHolder<BMediaFile> holder);
}
