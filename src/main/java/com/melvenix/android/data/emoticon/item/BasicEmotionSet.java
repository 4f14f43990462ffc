/*
 * Emotion set of type 0 whose items are built lazily from ExprUtils' parallel resource-id and name
 * arrays into ResourceEmotionItems; its icon is a drawable, and it has no base URI or icon URL.
 */
package com.melvenix.android.data.emoticon.item;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.item.ResourceEmotionItem;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;
import java.util.List;

public class BasicEmotionSet implements EmotionSet{

    private List<EmotionItem> emotions = new ArrayList();

    @Override
    public List<EmotionItem> getEmotions() {
        // A non-empty list means it is already filled, so later calls return the same list; if the
        // arrays are empty, each call scans them again.
        if(emotions.size()>0){
            return emotions;
        }

        // Names are indexed by the id array's length, so emojiNames must be at least as long as
        // emojiResIds.
        for (int i = 0;i< ExprUtils.emojiResIds.length;i++){
            emotions.add(new ResourceEmotionItem(ExprUtils.emojiResIds[i], ExprUtils.emojiNames[i]));
        }
        return emotions;
    }

    @Override
    public String getBaseUri() {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.smile_logo;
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
