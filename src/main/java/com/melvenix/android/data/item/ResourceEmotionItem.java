/*
 * Emotion item backed only by a drawable resource id and an info string; its picture, file id and
 * name getters return null, and its type starts at 0 but can be changed with setType.
 */
package com.melvenix.android.data.item;

public class ResourceEmotionItem implements EmotionItem {

    private int iconResource;

    private String mInfo;

    private int mType = 0;

    /**
     * BasicEmotionSet passes the ExprUtils emoji name as info.
     */
    public ResourceEmotionItem(int iconResource, String info) {
        this.iconResource = iconResource;
        this.mInfo = info;
    }

    @Override
    public String getStaticPicture() {
        return null;
    }

    @Override
    public int getIconResource() {
        return iconResource;
    }

    @Override
    public String getGifPicture() {
        return null;
    }

    @Override
    public String getFileId() {
        return null;
    }

    @Override
    public String getInfo() {
        return mInfo;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
