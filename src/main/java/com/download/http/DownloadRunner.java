package com.download.http;

import com.a.a.a.download.callback.DownloadDispatcher;

/**
 * Passes the dispatcher on to a new HttpDownloader for each download.
 */
public class DownloadRunner {

    private DownloadDispatcher listener;

    /**
     * dispatch callback and result
     * @param listener
     */
    public void setListener(DownloadDispatcher listener) {
        // Must be set before download(), since the downloader reports progress through it.
        this.listener = listener;
    }



    /**
     * use url to download
     */
    public boolean download(DownloadTask task) {
        // how to download
        HttpDownloader downloader = new HttpDownloader();
        downloader.setListener(listener);

        // download
        return downloader.download(task);
    }
}
