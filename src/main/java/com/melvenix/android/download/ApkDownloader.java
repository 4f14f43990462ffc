/*
 * Runs one package download at a time on a single worker thread, retries it up to the set count,
 * then checks its MD5 and reports each step to the listener on the main thread. The setters
 * configure the shared singleton and belong before start(). start() copies the values, so later
 * setter calls do not affect a running download. A start() while one runs is dropped, and the
 * running flag is guarded by the instance lock.
 */
package com.melvenix.android.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvonex.update.DownloadStatusListener;
import com.melvenix.android.util.FileChecker;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an app package in the background (the front-end update) and checks it against the
 * expected MD5. Steps reach the listener's {@code onDownloadStatus(text, code)} on the main
 * thread: 0 preparing, 1 progress ("1.20M/8.00M"), 2 downloaded and verified, 3 failed after all
 * retries, 4 the file's MD5 does not match (file removed), 5 the MD5 could not be read.
 */
public class ApkDownloader {

    /**
     * The volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile ApkDownloader instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean running;

    private String md5;
    private String downloadUrl;
    private String savePath;
    private int retryCount = 1;
    private DownloadStatusListener listener;

    ApkDownloader() {
    }

    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                }
            }
        }
        return instance;
    }

    public ApkDownloader setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public ApkDownloader setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public ApkDownloader setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /** How many attempts a failing download gets (at least 1). */
    public ApkDownloader setRetryCount(int retryCount) {
        // For example, 0 or -3 becomes 1, so the loop in start makes at least one attempt.
        this.retryCount = Math.max(1, retryCount);
        return this;
    }

    public ApkDownloader setListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        final String url = downloadUrl;
        final String path = savePath;
        final String expected = md5;
        final int attempts = retryCount;
        // A missing URL or path fails at once with code 3 and no preparing step, and running stays
        // false.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            report("", 3);
            return;
        }
        running = true;
        report("", 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // This starts as 3, so that running out of attempts reports failure.
                int code = 3;
                FileFetcher fetcher = new FileFetcher();
                for (int i = 0; i < attempts; i++) {
                    try {
                        fetcher.fetch(url, new File(path), new FileFetcher.Progress() {
                            @Override
                            public void onProgress(String text, long done, long total) {
                                report(text, 1);
                            }
                        });
                        // A finished fetch ends the loop whatever verify returns, so a mismatch
                        // (4) or an unreadable MD5 (5) is not retried.
                        code = verify(path, expected);
                        break;
                    } catch (Exception e) {
                        code = 3;
                    }
                }
                // The flag is cleared before the final report is posted, so the listener's
                // callback can start a new download.
                synchronized (ApkDownloader.this) {
                    running = false;
                }
                // The final step carries the save path as its text, not a message.
                report(path, code);
            }
        });
    }

    /** 2 when no MD5 is expected or it matches; 4 (file removed) when it differs; 5 unreadable. */
    static int verify(String path, String expected) {
        if (TextUtils.isEmpty(expected)) {
            return 2;
        }
        String actual = FileChecker.getFileMd5(path);
        if (TextUtils.isEmpty(actual)) {
            return 5;
        }
        // For example, an expected " ABC123 " matches a computed "abc123"; only the expected value
        // is trimmed.
        if (actual.equalsIgnoreCase(expected.trim())) {
            return 2;
        }
        new File(path).delete();
        return 4;
    }

    private void report(final String text, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so steps queued before a listener
                // change go to the new listener.
                DownloadStatusListener l = listener;
                if (l != null) {
                    l.onDownloadStatus(text, code);
                }
            }
        });
    }
}
