/*
 * Loads media page by page through an RxJava subscription, groups the files into folders and hands
 * each merged folder map to a FoldersCallback. loadMedia picks a loader from config.showMode,
 * cancels any earlier load and emits after every page. notifyFolders stores the latest map so
 * getFolderList can return it sorted. onRelease cancels the load and drops the map; after that,
 * getFolderList returns an empty list until new results arrive.
 */
package com.galvonex.mediapicker.presenter;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.MediaFolder;
import com.galvonex.mediapicker.callback.LoadCallbacks;
import com.galvonex.mediapicker.query.MediaFileUtils;
import com.galvonex.mediapicker.loader.DataLoader;
import com.galvonex.mediapicker.loader.FileLoader;
import com.galvonex.mediapicker.loader.ImageLoader;
import com.galvonex.mediapicker.loader.VideoLoader;
import com.galvonex.mediapicker.manage.GalleryMConfig;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryPresenter {
    protected LoadCallbacks.FoldersCallback callback;
    private ConcurrentHashMap<String, MediaFolder> folders;
    private Disposable disposable;

    public GalleryPresenter(LoadCallbacks.FoldersCallback callback) {
        this.callback = callback;
        this.folders = new ConcurrentHashMap<>();
    }

    /**
     * Copies the map's values into a new list and sorts it by MediaFolder's natural ordering; a
     * null or empty map gives an empty list.
     */
    public static List<MediaFolder> toSortedList(ConcurrentHashMap<String, MediaFolder> folders) {
        List<MediaFolder> folderList = new ArrayList<>();
        if (folders != null && folders.size() > 0) {
            for (String key : folders.keySet()) {
                folderList.add(folders.get(key));
            }
        }
        if (!ResourceUtils.isEmpty(folderList)) {
            Collections.sort(folderList);
        }
        return folderList;
    }

    private void releaseDisposable(){
        Logger.d("MediaPicker", "releaseDisposable:::");
        // Disposes the current subscription if it is still live and clears the field, so calling
        // this twice, or with no load running, does nothing.
        if(disposable != null){
            if(!disposable.isDisposed()){
                disposable.dispose();
            }
            disposable = null;
        }
    }

    public void loadMedia(final GalleryMConfig config, final boolean reset , int offset) {
        final DataLoader dataLoader;
        if (config.showMode == 0) {
            dataLoader = new ImageLoader();
        } else if (config.showMode == 2) {
            dataLoader = new VideoLoader();
        } else {
            dataLoader = new FileLoader();
        }

        // Page size; a page shorter than this ends the loop. With 450 items from offset 0, the
        // pages hold 200, 200 and 50 items, giving three emissions and a final index of 450.
        int requestCount = 200;
        final AtomicBoolean finishedFlag = new AtomicBoolean(false);
        releaseDisposable();
        // Holds this call's own subscription so the consumer can tell whether the field still
        // refers to it.
        final Disposable[] self = new Disposable[1];
        // emits the merged folders after each page until a page comes back short
        disposable = self[0] = RxThreads.subscribeAsyncDelayed((ObservableOnSubscribe<ConcurrentHashMap<String, MediaFolder>>) e -> {
            int index = offset;
            int fetchSize;
            // Local map that shadows the field; groupFiles merges each page's files into it, and
            // the whole accumulated map is emitted each time.
            ConcurrentHashMap<String,MediaFolder> folders = new ConcurrentHashMap<>();
            do{
                List<BMediaFile> mediaFileList = (List<BMediaFile>) dataLoader.load(config, requestCount, index);
                fetchSize = mediaFileList.size();
                // Advances by the number of items actually fetched, not by requestCount, so the
                // next query starts right after the last returned item.
                index += fetchSize;
                List<BMediaFile> fs = MediaFileUtils.filterValidFiles(mediaFileList, config);
                folders = MediaFileUtils.groupFiles(folders,fs,config.showMode);

                Logger.d("MediaPicker", "fetch media file fetchSize=" + fetchSize);
                e.onNext(folders);
            } while (fetchSize >= requestCount);
            Logger.d("MediaPicker", "load scan gallery task:" + dataLoader.getName());
            finishedFlag.set(true);
            e.onComplete();
        }, new Consumer<ConcurrentHashMap<String, MediaFolder>>() {
            @Override
            public void accept(ConcurrentHashMap<String, MediaFolder> result) throws Exception {
                notifyFolders(result, reset);
                // Releases only once the producer has flagged completion and no newer loadMedia
                // call has replaced the field, so a later load's subscription is not disposed.
                if(finishedFlag.get() && disposable == self[0]){
                    releaseDisposable();
                }
            }
        }, 0L);
    }

    public void notifyFolders(ConcurrentHashMap<String, MediaFolder> folders, boolean reset) {
        this.folders = folders;
        if(callback != null){
            callback.onFoldersReady(folders,reset);
        }
    }

    public List<MediaFolder> getFolderList() {
        List<MediaFolder> folderList = new ArrayList<>();
        if (folders != null && folders.size() > 0) {
            for (String key : folders.keySet()) {
                folderList.add(folders.get(key));
            }
        }

        if (!ResourceUtils.isEmpty(folderList)) {
            Collections.sort(folderList);
        }
        return folderList;
    }

    public void onRelease() {
        releaseDisposable();
        if(folders != null){
            // Clearing empties the same map object last passed to onFoldersReady, so anyone
            // holding that reference sees it empty too.
            folders.clear();
            folders = null;
        }
    }
}
