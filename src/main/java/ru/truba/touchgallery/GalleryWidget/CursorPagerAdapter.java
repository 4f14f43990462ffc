/*
 * Serves preview pages from the rows of a cursor the adapter owns. The count and each item are
 * read live from that cursor. After clear() closes and drops it, the count is zero and every item
 * is null.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.database.Cursor;

import ru.truba.touchgallery.bean.MediaItem;

/**
 * Preview pages of the rows of a media-store cursor (see {@link ru.truba.touchgallery.loader.MediaLoader}).
 */
public class CursorPagerAdapter extends BasePagerAdapter {
    private Cursor cursor;

    public CursorPagerAdapter(Context context, Cursor cursor) {
        super(context);
        this.cursor = cursor;
    }

    @Override
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /** Also closes the cursor. */
    @Override
    public void clear() {
        super.clear();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    public int getCount() {
        // A closed or null cursor counts as empty, so a pager never asks for a row the adapter can
        // no longer read.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public MediaItem getItem(int position) {
        // moveToPosition returns false for a row outside the cursor, so an out-of-range position
        // gives null instead of a stale row.
        return cursor != null && !cursor.isClosed() && cursor.moveToPosition(position) ? MediaItem.valueOf(cursor) : null;
    }
}
