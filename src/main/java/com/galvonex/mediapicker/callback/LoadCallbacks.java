/*
 * Groups the callback interfaces used while loading media. FoldersCallback receives merged folder
 * maps, and ViewCallback lets a screen show loading state, results and selection events.
 */
package com.galvonex.mediapicker.callback;

import android.app.Activity;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface LoadCallbacks {

    interface FoldersCallback{
        /**
         * GalleryPresenter.notifyFolders calls this once per loaded page, passing the accumulated
         * map and its reset flag.
         */
        void onFoldersReady(ConcurrentHashMap<String, MediaFolder> folders, boolean isClear);
    }

    interface ViewCallback{
        Activity getActivity();

        void setLoading(boolean load);

        void onMediaLoaded(boolean init, ArrayList<BMediaFile> resultFiles);

        void onFoldersLoaded(List<MediaFolder> folders, boolean init);

        void onLoadStart();

        void onOpenOriginEvent(boolean isClickOriginCheck);

        void onUpdateEditImageEvent();

        void onSelectItemEvent();
    }
}
