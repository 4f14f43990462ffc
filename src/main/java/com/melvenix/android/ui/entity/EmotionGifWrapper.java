/*
 * Pairs one emotion entry with an int view type and a base URL, so that a list adapter can choose
 * a row layout and build the entry's address.
 */
package com.melvenix.android.ui.entity;

import com.melvenix.android.data.item.EmotionItem;

import lombok.Data;

@Data
public class EmotionGifWrapper {
    /**
     * The int value is stored as given, and this class checks no range.
     */
    private int mViewType;
    private String mBaseUrl;
    private EmotionItem mEmotionDataItem;

    public void setEmotionDataItem(EmotionItem itemData) {
        mEmotionDataItem = itemData;
    }

    public EmotionItem getEmotionDataItem() {
        return mEmotionDataItem;
    }

    public int getViewType() {
        return mViewType;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }
}
