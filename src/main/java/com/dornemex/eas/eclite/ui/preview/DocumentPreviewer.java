/*
 * Sits between a PreviewView and a FileDownloader. It creates the downloader with itself as the
 * listener, passes each listener callback unchanged to the view, and forwards the preview, detail,
 * download-control and file-operation calls to the downloader.
 */
package com.dornemex.eas.eclite.ui.preview;

import android.app.Activity;

import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFileInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.download.FileDownloader;

public class DocumentPreviewer implements FileDownloader.DownloadListener2 {

    PreviewView view;
    FileDownloader downloader;

    public DocumentPreviewer(PreviewView view) {
        this.view = view;
        // One downloader per previewer. Its handler binds to the thread that runs this
        // constructor, so construct this on the thread that should receive the callbacks.
        downloader = new FileDownloader(this);
    }

    @Override
    public void onDownloadError() {
        view.onDownloadError();
    }

    @Override
    public void onDetailLoaded(FileDetail detail, Runnable run) {
        view.onDetailLoaded(detail, run);
    }

    public void openPreview(KdFileInfo kdFileInfo, Activity activity) {
        downloader.openPreview(kdFileInfo, activity);
    }

    public void loadDetail(PersonDetail personDetail, KdFileInfo fileInfo, Runnable run) {
        downloader.loadDetail(personDetail, fileInfo, run);
    }


    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }


    /**
     * 暂停下载
     */
    public void pauseDownload() {
        downloader.pauseDownLoad();
    }

    /**
     * 继续下载
     */
    public void resumeDownload() {
        downloader.resumeDownload();
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        downloader.stopDownload();
    }

    public void prepareAndLoad(PersonDetail personDetail, KdFileInfo fileInfo, Runnable run) {
        // Only files flagged isThirdDemonPreview go through the server file id lookup; the rest
        // load details with their current id. fileInfo must not be null here, because it is read
        // before loadDetail's own null check.
        if(!fileInfo.isThirdDemonPreview()){
            loadDetail(personDetail, fileInfo, run);
            return;
        }
        downloader.prepareAndLoad(personDetail, fileInfo, run);
    }

    public void sendFileOperation(int operType, KdFileInfo param) {
        downloader.sendFileOperation(operType, param);
    }

    @Override
    public void onProgress(int value) {
        view.onProgress(value);
    }

    public void startDownload(KdFileInfo param) {
        downloader.startDownload(param);
    }

    public interface PreviewView {
        void onProgress(int value);

        void showLoading();

        void hideLoading();

        void onDownloadError();

        void onDetailLoaded(FileDetail detail, Runnable run);
    }
}
