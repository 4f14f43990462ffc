/*
 * Pages image entries from an ImageQuery created once per loader. load forwards to loadImages,
 * which copies each page into a new list. getName gives the concrete class name via getClass, so a
 * subclass reports its own name.
 */
package com.galvonex.mediapicker.loader;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.query.ImageQuery;
import com.galvonex.mediapicker.manage.GalleryMConfig;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader extends DataLoader {

    private ImageQuery source;

    public ImageLoader() {
        source = new ImageQuery();
    }

    @Override
    public Object load(GalleryMConfig config, int offset, int limit) {
        List<BMediaFile> imageList = loadImages(config, offset, limit);
        return imageList;
    }

    public List<BMediaFile> loadImages(GalleryMConfig config, int offset, int limit) {
        List<BMediaFile> imageList = new ArrayList<>();
        // The source is set in the constructor. An empty page from queryPage still produces an
        // empty, non-null list for the caller.
        if (source != null) {
            ArrayList<BMediaFile> list = source.queryPage(offset, limit);
            if (!ResourceUtils.isEmpty(list))
                imageList.addAll(list);
        }
        return imageList;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
