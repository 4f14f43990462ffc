/*
 * Emotion set of type 0 wrapping a list of items supplied by the caller, shown with the
 * recent_emojis drawable; it has no base URI or icon URL.
 */
package com.melvenix.android.data.emoticon.item;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.item.EmotionItem;

import java.util.List;

/**
 * <pre>
 *
 * describe:最近使用表情实体
 * </pre>
 */
public class RecentEmotionSet implements EmotionSet{

    private List<EmotionItem> emotions;

    /**
     * The list is stored as given, without copying, so later changes by the caller show through
     * getEmotions.
     */
    public RecentEmotionSet(List<EmotionItem> emotions) {
        this.emotions = emotions;
    }

    @Override
    public List<EmotionItem> getEmotions() {
        return emotions;
    }

    @Override
    public String getBaseUri() {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.recent_emojis;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }
}
