/*
 * Emotion item holding a drawable id, an info string and a mutable type that starts at 0; its
 * picture, file id and name getters return null.
 */
package com.melvenix.android.data.item;

public class SimpleEmotionItem implements EmotionItem {

    private int iconResource;

    private String mInfo;

    private int mType = 0;

    /**
     * Both values are stored as given; nothing checks that the resource id is nonzero or that info
     * is non-null.
     */
    public SimpleEmotionItem(int iconResource, String info) {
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
