/*
 * Callback reporting a selected EmotionItem together with a view and the x and y values supplied
 * by the caller.
 */
package com.melvenix.android.ui.view.emotion;

import android.view.View;

import com.melvenix.android.data.item.EmotionItem;

public interface EmotionItemSelectListener {
    void onEmotionItemSelected(View preView, int x, int y, EmotionItem emotionItem);
}
