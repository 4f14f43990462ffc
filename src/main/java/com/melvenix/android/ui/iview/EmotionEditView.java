package com.melvenix.android.ui.iview;

import com.melvenix.android.ui.entity.EmotionEditListItem;

import java.util.List;

/**
 * The screen that edits my emotions, as its view model drives it.
 */
public interface EmotionEditView {
    void showItems(List<EmotionEditListItem> items);

    void updateCount(int total, int checkedCount, boolean isEditMode);

    void showLoading(String message);

    void hideLoading();

    void startAddEmotion();

    void showLimitTip(String message);
}
