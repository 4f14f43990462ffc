package com.melvenix.android.data.item;

/**
 * One emoticon entry. Implementations return null or 0 for any source they lack.
 */
public interface EmotionItem {

    String getStaticPicture();

    int getIconResource();

    String getGifPicture();

    String getFileId();

    String getInfo();

    String getName();

    int getType();
}
