/*
 * Loads one page of media files through the FileQuery built in the constructor. load only
 * delegates to loadFiles and returns its list, and getName reports the runtime class's simple
 * name.
 */
package com.galvonex.mediapicker.loader;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.query.FileQuery;
import com.galvonex.mediapicker.manage.GalleryMConfig;

import java.util.ArrayList;
import java.util.List;

public class FileLoader extends DataLoader {

    private FileQuery source;

    public FileLoader() {
        source = new FileQuery();
    }

    @Override
    public Object load(GalleryMConfig config, int offset, int limit) {
        List<BMediaFile> fileList = loadFiles(config, offset, limit);
        return fileList;
    }

    /**
     * The result is always a new ArrayList that the rows are copied into, so callers never hold
     * the query's own list. When the query yields nothing, they get an empty list rather than
     * null. The config argument is not read on this path.
     */
    public List<BMediaFile> loadFiles(GalleryMConfig config, int offset, int limit) {
        List<BMediaFile> fileList = new ArrayList<>();
        if (source != null) {
            ArrayList<BMediaFile> list = source.queryPage(offset, limit);
            if (!ResourceUtils.isEmpty(list))
                fileList.addAll(list);
        }
        return fileList;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
