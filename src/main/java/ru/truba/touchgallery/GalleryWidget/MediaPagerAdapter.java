/*
 * Serves preview pages from a list of media items held as given; a null list counts as empty.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;

import java.util.List;

import ru.truba.touchgallery.bean.MediaItem;

/**
 * Preview pages of a list of media items.
 */
public class MediaPagerAdapter extends BasePagerAdapter {
    private final List<MediaItem> items;

    public MediaPagerAdapter(Context context, List<MediaItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MediaItem getItem(int position) {
        // A null list or a position outside 0..size-1 gives null instead of the exception List.get
        // would throw.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }
}
