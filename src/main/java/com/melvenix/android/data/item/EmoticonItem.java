/*
 * Exposes an Emoticon as an EmotionItem by returning its fields directly; when built by
 * PackageEmotionSet, the picture names already carry the extensions it found.
 */
package com.melvenix.android.data.item;

import com.melvenix.android.data.entity.Emoticon;

public class EmoticonItem implements EmotionItem {

    private Emoticon emoticon;

    public EmoticonItem(Emoticon emoticon) {
        this.emoticon = emoticon;
    }

    @Override
    public String getStaticPicture() {
        // The field is read on each call, so later changes to the Emoticon show through.
        return emoticon.static_picture;
    }

    @Override
    public int getIconResource() {
        return 0;
    }

    @Override
    public String getGifPicture() {
        return emoticon.gif;
    }

    @Override
    public String getFileId() {
        return emoticon.file_id;
    }

    @Override
    public String getInfo() {
        return  emoticon.info;
    }

    @Override
    public String getName() {
        return emoticon.name;
    }

    @Override
    public int getType() {
        return 0;
    }
}
