/*
 * Callback told when the emoticon long-press preview starts (true) and ends (false).
 */
package com.melvenix.android.ui.view.emotion;

public interface EmotionPreviewListener {

    void onPreviewStateChanged(boolean isShowing);
}
