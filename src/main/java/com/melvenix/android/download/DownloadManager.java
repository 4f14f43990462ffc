package com.melvenix.android.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvonex.update.DownloadStatusListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the new app version for the in-app upgrade and tells its listener each step through
 * {@code onStatusUpdate(text, flag)}: 0 started, 1 progress ("1.20M/8.00M"), 2 downloaded,
 * 3 failed, 4 canceled. The installer's steps (5 install failed, 6 installed, 7 installing)
 * arrive as broadcasts and are passed on by {@link #notifyStatus}/{@link #dispatchEvent}.
 * Callbacks run on the main thread. One download at a time: starting again while one runs is
 * ignored.
 */
public class DownloadManager {

    private static volatile DownloadManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private FileFetcher fetcher;

    private String url;
    private String fileName;
    private String filePath;
    private int fileType;
    private DownloadStatusListener listener;

    DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadManager setUrl(String url) {
        this.url = url;
        return this;
    }

    /** The name shown for the download. */
    public DownloadManager setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadManager setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** Kind of file (3 = app package); kept with the download. */
    public DownloadManager setFileType(int fileType) {
        this.fileType = fileType;
        return this;
    }

    public DownloadManager setListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public synchronized boolean isRunning() {
        return fetcher != null;
    }

    public synchronized void start() {
        if (fetcher != null) {
            return;
        }
        final String u = url;
        final String path = filePath;
        if (TextUtils.isEmpty(u) || TextUtils.isEmpty(path)) {
            notifyStatus("", 3);
            return;
        }
        final FileFetcher f = new FileFetcher();
        fetcher = f;
        notifyStatus("", 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int flag;
                try {
                    f.fetch(u, new File(path), new FileFetcher.Progress() {
                        @Override
                        public void onProgress(String text, long done, long total) {
                            notifyStatus(text, 1);
                        }
                    });
                    flag = 2;
                } catch (Exception e) {
                    flag = f.isCanceled() ? 4 : 3;
                }
                synchronized (DownloadManager.this) {
                    fetcher = null;
                }
                notifyStatus(path, flag);
            }
        });
    }

    public synchronized void cancel() {
        if (fetcher != null) {
            fetcher.cancel();
        }
    }

    /** Passes a step to the listener on the main thread. */
    public void notifyStatus(final String message, final int status) {
        main.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListener l = listener;
                if (l != null) {
                    l.onStatusUpdate(message, status);
                }
            }
        });
    }

    /**
     * A step reported by broadcast: type 1 and 2 carry progress (bytes done and total), which
     * is passed on as progress text; other types pass the message as it is.
     */
    public void dispatchEvent(String message, int status, int type, long progress, long total) {
        if ((type == 1 || type == 2) && total > 0) {
            notifyStatus(FileFetcher.text(progress, total), status);
        } else {
            notifyStatus(message, status);
        }
    }
}
