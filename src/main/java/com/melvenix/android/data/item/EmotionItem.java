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

    /** The picture's path below the emoticon server's base URL (the static picture). */
    default String getPath() {
        return getStaticPicture();
    }

    /** The drawable of a built-in emoticon (0 for downloaded ones). */
    default int getResId() {
        return getIconResource();
    }
}
