package ru.truba.touchgallery.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * An image of the gallery, with an optional thumbnail URL and the HTTP headers to load it with.
 */
public class ImageItem extends MediaItem {
    private String thumbnail;
    private final HashMap<String, String> headers = new HashMap<>();

    public ImageItem() {
        super(TYPE_IMAGE);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
