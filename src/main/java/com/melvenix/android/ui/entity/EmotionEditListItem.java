/*
 * Wraps one emotion entry for an editable list, together with its base URL, a type that tells
 * ordinary entries apart from the add entry, and flags for edit mode and checked state. Lombok
 * @Data generates equals, hashCode and toString, and it skips any accessor that is already written
 * by hand.
 */
package com.melvenix.android.ui.entity;

import com.melvenix.android.data.item.EmotionItem;

import lombok.Data;

@Data
public class EmotionEditListItem {

    private EmotionItem mEmotionDataItem;

    public void setEmotionDataItem(EmotionItem itemData) {
        mEmotionDataItem = itemData;
    }

    public void setItemType(ItemType type) {
        mItemType = type;
    }

    /**
     * Stays null until setItemType is called, so code reading it should not assume Default.
     */
    private ItemType mItemType;

    private String mBaseUrl;

    /**
     * Edit mode and checked state are plain flags here, and nothing in this class links them.
     */
    private boolean bEditMode;

    private boolean bChecked;

    public enum ItemType {
        /**
         * 默认Item类型
         */
        Default,
        /**
         * 启动添加Item
         */
        Add
    }

    public EmotionItem getEmotionDataItem() {
        return mEmotionDataItem;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public boolean isEditMode() {
        return bEditMode;
    }

    public void setEditMode(boolean bEditMode) {
        this.bEditMode = bEditMode;
    }

    public boolean isChecked() {
        return bChecked;
    }

    public void setChecked(boolean bChecked) {
        this.bChecked = bChecked;
    }

    public void setBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }
}
