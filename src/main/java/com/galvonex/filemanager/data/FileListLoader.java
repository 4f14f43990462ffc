/*
 * Lists a folder's files off the main thread and hands them, as sorted list items, to a folder
 * callback. loadFiles runs LocalFileLister with the path, the recursion flag and the local flag
 * inside an RxThreads async subscription. convertToItems turns the result into FEItemData, which
 * is emitted once, and the consumer passes it with the original path to the callback. The callback
 * is fixed at construction and may be null, in which case results are dropped.
 */
package com.galvonex.filemanager.data;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.api.core.callback.FileAddedListener;
import com.galvonex.filemanager.contract.FolderContract;
import com.galvonex.filemanager.helper.LocalFileLister;
import com.galvonex.log.Logger;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListLoader {
    private static final String TAG = "a";
    private FolderContract.FolderListCallback callback;

    public FileListLoader(FolderContract.FolderListCallback callback) {
        this.callback = callback;
    }

    /**
     * isImmediate is copied into a final local so the anonymous subscriber can read it; it goes to
     * LocalFileLister.listFiles as its last argument.
     */
    public void loadFiles(final String path, final boolean recursive, boolean isImmediate) {
        final boolean isLocal = isImmediate;
        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<FEItemData>>() {
            @Override
            public void subscribe(
                    ObservableEmitter<List<FEItemData>> emitter)
                    throws Exception {
                ArrayList<FileBean> formatFiles =
                        LocalFileLister.listFiles(path, recursive,
                                new FileAddedListener() {
                                    @Override
                                    public void onFileAdded(FileBean fileBean) {
                                        if (fileBean != null) {
                                            Logger.d(TAG, "find file:" + fileBean.toString());
                                        }
                                    }
                                }, isLocal);
                List<FEItemData> items = convertToItems(formatFiles);
                emitter.onNext(items);
                emitter.onComplete();
            }
        }, new Consumer<List<FEItemData>>() {
            @Override
            public void accept(List<FEItemData> feItemData) throws Exception {
                if (callback != null) {
                    // The path is passed back so the receiver knows which folder these items
                    // belong to.
                    callback.onFilesLoaded(path, feItemData);
                }
            }
        });
    }

    private List<FEItemData> convertToItems(List<FileBean> formatFiles) {
        List<FEItemData> items = new ArrayList<>();
        // A null or empty listing gives an empty list rather than null, so the callback always
        // gets a list.
        if (ResourceUtils.isEmpty(formatFiles)) {
            return items;
        }
        FEItemData item;
        for (FileBean child : formatFiles) {
            item = new FEItemData();
            item.setFileItem(child);
            // Every new item starts unchecked, whatever was selected in an earlier listing.
            item.setCheck(false);
            // 100: folder, 101: file
            item.setItemType(child.isDirectory() ? 100 : 101);
            items.add(item);
        }
        // Uses FEItemData's natural ordering, so FEItemData must be Comparable or this call fails.
        Collections.sort(items);
        return items;
    }

}
