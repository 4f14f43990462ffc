/*
 * Lifecycle contract for the emotion editor: view and current items, edit mode, deleting or moving
 * checked emotions, the add limit check and collecting one emotion.
 */
package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.iview.EmotionEditView;

import java.util.List;

public interface EmotionEditViewModelContract extends LifecycleViewModel {
    void setView(EmotionEditView view);
    void setItems(List<EmotionEditListItem> listItems);
    boolean isEditMode();
    void deleteCheckedEmotions();
    void moveCheckedEmotions();
    void checkEmotionLimit();
    void collectEmotion(String emotionId);
    void setEditMode(boolean isEditMode);
}
