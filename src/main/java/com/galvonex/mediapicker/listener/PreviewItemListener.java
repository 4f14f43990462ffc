package com.galvonex.mediapicker.listener;

/**
 * Taps and long presses on a preview page; holder is the page's media file.
 */
public interface PreviewItemListener {

    void toggleBars(int position, Object holder);

    void onItemLongPress(int position, Object holder);
}
