/*
 * Runs file network requests and recent-file storage off the calling thread and reports every
 * outcome to a single listener. sendRequest submits background tasks and records each task id so
 * that cancelRequests can stop them. saveFiles writes copies of a file list through a lazily
 * created RecentFileDao. loadFiles reads that list back, optionally dropping entries with invalid
 * names, and delivers it through onFilesLoaded or onLoadFail. setListener should be called before
 * any request, because a null listener silently drops results.
 */
package com.melvenix.android.ui.model;

import android.os.AsyncTask;

import com.melvenix.android.dao.RecentFileDao;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.TaskUtil;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.utils.FileNameUtil2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileModel {
    private int requestId = 0;
    /**
     * Collects every id returned by sendRequest until cancelRequests clears the list. requestId
     * only holds the latest of them.
     */
    private List<Integer> requestIds = new ArrayList<Integer>();
    /**
     * Holds only the id of the most recent loadFiles task, and cancelRequests leaves it unchanged.
     */
    private int fileRequestId = 0;
    private FileListener listener;
    private RecentFileDao fileDao;

    public static interface FileListener {
        public void onFileRequestSuccess(NetResponse response, int requestType);

        public void onFilesLoaded(List<KdFileInfo> files, String networkId);

        public void onRequestFail(int requestType);

        public void onLoadFail(String networkId);
    }

    /**
     * 设置文件请求监听器
     *
     * @param listener 文件监听器
     */
    public void setListener(FileListener listener) {
        this.listener = listener;
    }

    /**
     * 发送文件请求，通过监听器返回请求结果
     *
     * @param request     请求参数
     * @param response    请求结果
     * @param requestType 请求类型
     */
    public void sendRequest(final NetRequest request, final NetResponse response, final int requestType) {
        // A null request or response is reported as a failure with the caller's type right away,
        // and no task is submitted.
        if (request == null || response == null) {
            if (listener != null) {
                listener.onRequestFail(requestType);
            }
            return;
        }

        // requestType is handed to submit as the task data. The callbacks then report their data
        // argument as the request type.
        requestId = BackgroundTask.submit(requestType, new BackgroundTask.NetworkTaskCallback<Integer>() {
            private NetResponse cachedResponse = response;

            @Override
            public void run(Integer data) throws AbsException {
                // Fills the caller's response object on the background thread. onSuccess then
                // hands that same object to the listener.
                NetRequestSender.send(request, cachedResponse);
            }

            @Override
            public void onSuccess(Integer data) {
                if (listener != null) {
                    listener.onFileRequestSuccess(cachedResponse, data);
                }
            }

            @Override
            public void onError(Integer data, AbsException e) {
                if (listener != null) {
                    listener.onRequestFail(data);
                }
            }
        });
        requestIds.add(requestId);
    }

    /**
     * 取消所有请求
     */
    public void cancelRequests() {
        for (Integer id : requestIds) {
            // Ids that are not positive are never passed to cancel.
            if (id > 0) {
                BackgroundTask.getInstance().getTaskManager().cancel(id, true);
            }
        }
        // The list is emptied so that a later call does not cancel the same ids again.
        requestIds.clear();
        if (fileRequestId > 0) {
            BackgroundTask.getInstance().getTaskManager().cancel(fileRequestId, true);
        }
    }

    /**
     * 保存文件信息
     *
     * @param files     文件列表
     * @param networkId 网络ID
     */
    public void saveFiles(List<KdFileInfo> files, final String networkId) {
        if (fileDao == null) {
            // The DAO is created by whichever of saveFiles or loadFiles runs first, and the two
            // then share it.
            fileDao = new RecentFileDao("");
        }

        // The copies are built on the calling thread through the JSON form, so the background save
        // works on a new list. A null files list throws NullPointerException here.
        final List<KdFileInfo> copies = new ArrayList<KdFileInfo>();
        for (KdFileInfo file : files) {
            KdFileInfo copy = new KdFileInfo(file.toJson());
            // The type is not part of the JSON form; the rows are filed under it.
            copy.setFileType(file.getFileType());
            copies.add(copy);
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                fileDao.saveAll(copies, networkId);
                return null;
            }
        };

        // The task has no completion callback, so neither success nor failure of the save reaches
        // the listener.
        TaskUtil.executeTask(task);
    }

    /**
     * 加载文件
     *
     * @param networkId     网络ID
     * @param validFileOnly 是否只保留文件名有效的文件
     */
    public void loadFiles(final String networkId, final boolean validFileOnly) {
        if (fileDao == null) {
            fileDao = new RecentFileDao("");
        }

        // networkId is passed as the task data and comes back to each callback. The result list
        // lives in a callback field so that run can fill it and onSuccess can hand it over.
        fileRequestId = BackgroundTask.submit(networkId, new BackgroundTask.NetworkTaskCallback<String>() {

            List<KdFileInfo> files = new ArrayList<KdFileInfo>();

            @Override
            public void run(String networkId) throws AbsException {
                files = fileDao.getRecent(networkId);
                // Removal goes through the iterator, so filtering during the walk does not throw
                // ConcurrentModificationException.
                if (validFileOnly) {
                    Iterator<KdFileInfo> iterator = files.iterator();
                    while (iterator.hasNext()) {
                        KdFileInfo info = iterator.next();
                        if (!FileNameUtil2.isValidFileName(info.getFileName())) {
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String networkId) {
                if (listener != null) {
                    listener.onFilesLoaded(files, networkId);
                }
            }

            @Override
            public void onError(String networkId, AbsException e) {
                if (listener != null) {
                    listener.onLoadFail(networkId);
                }
            }
        });
    }
}
