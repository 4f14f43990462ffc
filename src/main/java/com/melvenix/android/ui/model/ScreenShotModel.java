/*
 * A single shared instance, once startListening has run, watches the external images collection
 * through a ContentObserver. On each change it reads the newest image row and tests its age and
 * path with isScreenShot. A match goes to notifyScreenShot, which drops a repeat of the previous
 * path and posts the path to every registered listener on the main thread. Listeners may register
 * or unregister at any time, because dispatch works on a copy of the list.
 */
package com.melvenix.android.ui.model;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galvonex.app.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Watches the media store for new screenshots while listening is on and tells the registered
 * listeners the file path of each one, on the main thread.
 */
public class ScreenShotModel {

    /** A row counts as new when it was added at most this many seconds ago. */
    private static final long MAX_AGE_SECONDS = 10;
    /**
     * Substrings looked for in the lowercased file path, and one match is enough. Lowercasing uses
     * Locale.ROOT, so the result does not depend on the device language.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏", "截图"};

    private static ScreenShotModel instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ScreenShotListener> listeners = new ArrayList<>();
    /**
     * Non-null only while an observer is registered, which is what makes a second startListening
     * or stopListening do nothing.
     */
    private ContentObserver observer;
    /**
     * Only the most recent path is kept, so the same file reported again after a different one
     * passes through once more.
     */
    private String lastPath;

    public static synchronized ScreenShotModel getInstance() {
        if (instance == null) {
            instance = new ScreenShotModel();
        }
        return instance;
    }

    public synchronized void register(ScreenShotListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(ScreenShotListener listener) {
        listeners.remove(listener);
    }

    public void startListening() {
        if (observer != null) {
            return;
        }
        // The observer is bound to the main-thread handler, so onChange, and with it the media
        // query in checkLatest, runs on the main thread.
        observer = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkLatest(uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri);
            }
        };
        try {
            // notifyForDescendants is true, so changes reported on a single image's URI under the
            // collection also arrive.
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (Exception e) {
            // A failed registration leaves the field null, so a later startListening tries again.
            observer = null;
        }
    }

    public void stopListening() {
        if (observer == null) {
            return;
        }
        getContext().getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    private Context getContext() {
        return AppContextHolder.getContext();
    }

    private void checkLatest(Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        Cursor cursor = null;
        try {
            // Rows are sorted by DATE_ADDED descending, so the first row is the newest image, and
            // only that row is examined.
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // Column indices follow the projection order: 0 is DATA (the file path) and 1 is
            // DATE_ADDED, in seconds since the epoch.
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            if (isScreenShot(path, dateAdded, System.currentTimeMillis() / 1000)) {
                notifyScreenShot(path);
            }
        } catch (Exception e) {
            // No permission or no media store: nothing is reported.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static boolean isScreenShot(String path, long dateAddedSeconds, long nowSeconds) {
        // Rejects an empty path and any row more than MAX_AGE_SECONDS away in either direction.
        // For example, with now at 1000, a row added at 992 gives 8 and passes, while one added at
        // 985 gives 15 and fails.
        if (TextUtils.isEmpty(path) || Math.abs(nowSeconds - dateAddedSeconds) > MAX_AGE_SECONDS) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The media store reports one file several times; each path is passed on once.
     */
    void notifyScreenShot(final String path) {
        if (TextUtils.equals(path, lastPath)) {
            return;
        }
        lastPath = path;
        // The list is copied under the lock so that listeners may register or unregister from
        // inside onScreenShot without disturbing the loop below.
        final List<ScreenShotListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ScreenShotListener listener : copy) {
                    listener.onScreenShot(path);
                }
            }
        });
    }

    public interface ScreenShotListener {
        void onScreenShot(String path);
    }

    /** The listener under the name the web title bar implements. */
    public interface ScreenShotCallback extends ScreenShotListener {
    }
}
