/*
 * Holds one page of emoticons by pairing an EmotionSet with the list of EmotionItem entries shown
 * on that page. Equality and hashing are based on both fields: two wrappers are equal and hash
 * alike when each field is equal or both are null.
 */
package com.melvenix.android.ui.view.emotion;

import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.data.item.EmotionItem;

import java.util.List;

public class EmotionPageWrapper {
    private List<EmotionItem> emotionDataItems;
    private EmotionSet emotionDataSet;

    public void setEmotionDataSet(EmotionSet emotionDataSet) {
        this.emotionDataSet = emotionDataSet;
    }

    public void setEmotionDataItems(List<EmotionItem> emotionDataItems) {
        this.emotionDataItems = emotionDataItems;
    }

    public EmotionSet getEmotionDataSet() {
        return emotionDataSet;
    }

    public List<EmotionItem> getEmotionDataItems() {
        return emotionDataItems;
    }

    protected boolean canEqual(Object o) {
        return o instanceof EmotionPageWrapper;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EmotionPageWrapper)) {
            return false;
        }
        EmotionPageWrapper other = (EmotionPageWrapper) o;
        // Also asking the other object's canEqual lets a subclass that overrides canEqual refuse
        // equality, so a.equals(b) and b.equals(a) agree when only one side is a subclass.
        if (!other.canEqual(this)) {
            return false;
        }
        EmotionSet thisSet = getEmotionDataSet();
        EmotionSet otherSet = other.getEmotionDataSet();
        // A null field matches only a null field; otherwise the field's own equals decides, so for
        // the item list the order of entries matters.
        if (thisSet == null ? otherSet != null : !thisSet.equals(otherSet)) {
            return false;
        }
        List<EmotionItem> thisItems = getEmotionDataItems();
        List<EmotionItem> otherItems = other.getEmotionDataItems();
        if (thisItems == null ? otherItems != null : !thisItems.equals(otherItems)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        EmotionSet set = getEmotionDataSet();
        // A null field counts as 43 and each step multiplies by the prime 59; with both fields
        // null the result is (43 + 59) * 59 + 43 = 6061. It reads the same fields as equals, so
        // equal wrappers hash alike.
        int result = (set == null ? 43 : set.hashCode()) + 59;
        List<EmotionItem> items = getEmotionDataItems();
        return result * 59 + (items != null ? items.hashCode() : 43);
    }

    @Override
    public String toString() {
        return "EmotionPageWrapper(mEmotionDataSet=" + getEmotionDataSet() + ", mEmotionDataItems=" + getEmotionDataItems() + ")";
    }
}
