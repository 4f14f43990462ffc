package ru.truba.touchgallery.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of the media gallery: its media-store id, file path, MIME type, media type
 * (-1 the camera entry, 1 image, 3 video), size, modification time and orientation. Entries are
 * equal when they are the same file.
 */
public class MediaItem implements Serializable {
    public static final int TYPE_CAPTURE = -1;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 3;

    private long id;
    private String data;
    private String mimeType;
    private int mediaType;
    private long size;
    private long dateModified;
    private int orientation;

    public MediaItem() {
    }

    protected MediaItem(int mediaType) {
        this.mediaType = mediaType;
    }

    /** The entry at the cursor's row (columns of {@link ru.truba.touchgallery.loader.MediaLoader#PROJECTION}). */
    public static MediaItem valueOf(Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("media_type"));
        MediaItem item = type == TYPE_VIDEO ? new VideoItem() : type == TYPE_IMAGE ? new ImageItem() : new MediaItem();
        item.mediaType = type;
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        item.data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
        item.size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
        item.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
        if (item instanceof VideoItem) {
            ((VideoItem) item).setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        }
        return item;
    }

    public long getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getSize() {
        return size;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** The modification day, e.g. "2024-05-01"; empty when it is not known. */
    public String getDisplayDateModify() {
        return dateModified <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(dateModified * 1000));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && data != null && data.equals(((MediaItem) o).data);
    }

    @Override
    public int hashCode() {
        return data == null ? 0 : data.hashCode();
    }
}
