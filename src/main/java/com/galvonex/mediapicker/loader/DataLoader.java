/*
 * Contract for loaders that return one page of results for a config, an offset and a limit, plus a
 * name.
 */
package com.galvonex.mediapicker.loader;

import com.galvonex.mediapicker.manage.GalleryMConfig;

public abstract class DataLoader<T> {

    public abstract T load(GalleryMConfig config, int offset, int limit);

    public abstract String getName();
}
