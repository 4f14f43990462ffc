/*
 * Adapts an EmotionDBEntity row to EmotionItem: the emotion id serves as both file id and gif
 * picture, the thumbnail depends on the row's type, and info and name return the same localized
 * string.
 */
package com.melvenix.android.data.item;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.EmotionDBEntity;
import com.melvenix.android.util.ResourceUtils;

public class CustomEmotionItem implements EmotionItem {

    private EmotionDBEntity entity;

    public CustomEmotionItem(EmotionDBEntity entity) {
        this.entity = entity;
    }

    @Override
    public String getStaticPicture() {
        // Type 1 rows use the static thumbnail id; any other type, including 0, uses the dynamic
        // one.
        if(entity.getType()==1) {
            return entity.getStaticThumbnailId();
        }
        else {
            return  entity.getDynmicThumbnailId();
        }
    }

    @Override
    public int getIconResource() {
        return 0;
    }

    @Override
    public String getGifPicture() {
        return entity.getEmotionId();
    }

    @Override
    public String getFileId() {
        return entity.getEmotionId();
    }

    @Override
    public String getInfo() {
        return ResourceUtils.getString2(R.string.expression_im);
    }

    @Override
    public String getName() {
        return ResourceUtils.getString2(R.string.expression_im);
    }

    @Override
    public int getType() {
        return 0;
    }

}
