/*
 * Wraps a FileListModel and passes its events to two optional listeners: onFilesLoaded and
 * onFolderEmpty go to the Callback, and onFilesGenerated and onGenerateFailed go to the
 * ListListener. loadFiles, searchFiles and updateFileList only forward their arguments to the
 * model. Events that arrive while the matching listener is unset are dropped.
 */
package com.galvonex.ui.presenter;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.ui.model.FileListModel;

import java.util.List;

public class FileListPresenter {


    private FileListModel model;

    private Callback callback;

    private ListListener listener;

    public FileListPresenter() {
        // modelListener is a field initializer, which runs before this constructor body, so the
        // model receives a non-null listener.
        model = new FileListModel(modelListener);
    }

    public void loadFiles(int total, int from, int count) {
        model.loadFilesByType(total, from, count);
    }

    FileListModel.FileListListener modelListener = new FileListModel.FileListListener() {

        @Override
        public void onFilesLoaded(List<KdFileInfo> fs, String msg, int id) {
            if (callback != null) {
                callback.onSuccess(fs, msg, id);
            }
        }

        @Override
        public void onFolderEmpty(String msg, int id) {
            if (callback != null) {
                callback.onFailure(msg, id);
            }
        }

        @Override
        public void onGenerateFailed() {
            // A generation failure carries no message and reaches ListListener as onEmpty.
            if (listener != null) {
                listener.onEmpty();
            }
        }

        @Override
        public void onFilesGenerated(List<KdFileInfo> generatedFileList) {
            if(listener != null) {
                listener.onFilesLoaded(generatedFileList);
            }
        }
    };

    public void setListener(ListListener listListener) {
        this.listener = listListener;
    }

    public void setCallback(Callback mCallback) {
        this.callback = mCallback;
    }


    public void searchFiles(String name, int folderId, int appId, int source) {
        model.loadFolderFiles(name, folderId, appId, source);
    }

    public void updateFileList(List<KdFileInfo> generatedFileList) {
        model.generateFiles(generatedFileList);
    }


    /**
     * Receives the message and id given by the model; onFailure carries the model's empty-folder
     * event.
     */
    public interface Callback {
        void onSuccess(List<KdFileInfo> fs, String msg, int id);

        void onFailure(String msg, int id);
    }

    public interface ListListener {
        void onFilesLoaded(List<KdFileInfo> files);
        void onEmpty();
    }



}
