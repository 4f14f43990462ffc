/*
 * Loads one page of video entries through a VideoQuery. Before each query it narrows the results
 * to the duration bounds carried in the config. load delegates to loadVideos, and getName returns
 * the runtime class's simple name.
 */
package com.galvonex.mediapicker.loader;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.query.VideoQuery;
import com.galvonex.mediapicker.manage.GalleryMConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoLoader extends DataLoader {

    protected VideoQuery source;

    public VideoLoader() {
        source = new VideoQuery();
    }

    @Override
    public Object load(GalleryMConfig config, int offset, int limit) {
        List<BMediaFile> videoList = loadVideos(config, offset, limit);
        return videoList;
    }

    public List<BMediaFile> loadVideos(GalleryMConfig config, int offset, int limit) {
        List<BMediaFile> videoList = new ArrayList<>();
        if (source != null) {
            // The range is reapplied on every call, so a changed config takes effect on the next
            // page. Because config fields are read here, a null config fails on this path, unlike
            // in the other two loaders.
            source.setDurationRange(config.minVideoDuration, config.maxVideoDuration);
            ArrayList<BMediaFile> list = source.queryPage(offset, limit);
            if (!ResourceUtils.isEmpty(list))
                videoList.addAll(list);
        }
        return videoList;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
