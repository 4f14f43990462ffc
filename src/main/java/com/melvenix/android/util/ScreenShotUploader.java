package com.melvenix.android.util;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "send my screenshots to my PC" setting and the hand-over of screenshots to the sender.
 *
 * <p>The screen that notices a screenshot calls {@link #onScreenShot(String)}; when auto-upload
 * is on, the picture goes out at once, otherwise it is kept as the pending one until the user
 * answers the prompt ({@link #reportAutoUploadChoice}). Pictures go out as an
 * {@link UploadRequest} posted on the app bus ({@link BusProvider}); the message model that
 * sends chat images subscribes to it. The {@code track} flags record the choice in analytics.
 */
public final class ScreenShotUploader {

    /** Posted on {@link BusProvider} when screenshots should be sent. */
    public static class UploadRequest {
        public final List<String> paths;
        /** Mini-app id when the screenshot shows a mini-app page, else null. */
        public final String appId;
        public final String title;
        public final String description;

        public UploadRequest(List<String> paths, String appId, String title, String description) {
            this.paths = paths;
            this.appId = appId;
            this.title = title;
            this.description = description;
        }
    }

    private static String pendingPath;
    private static String lastPath;

    private ScreenShotUploader() {
    }

    /** After a login: screenshots of the previous account are not sent for this one. */
    public static synchronized void init() {
        pendingPath = null;
        lastPath = null;
    }

    /**
     * A screenshot was taken. Returns true when it was sent right away (auto-upload on); false
     * when it waits for the user's answer (or the answer was no).
     */
    public static synchronized boolean onScreenShot(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        lastPath = path;
        if (UserPrefs.isEnableAutoUploadScreenshot()) {
            send(Collections.singletonList(path), null, null, null);
            return true;
        }
        pendingPath = path;
        return false;
    }

    /** Turns auto-upload on or off from the settings screen. */
    public static void setEnabled(boolean enabled, boolean track) {
        UserPrefs.setEnableAutoUploadScreenshot(enabled);
        if (track) {
            AnalyticsUtils.traceEvent("settings_auto_upload_screenshot", enabled ? "on" : "off");
        }
    }

    /**
     * The user answered the first-screenshot prompt: the prompt is not shown again, the setting
     * takes the answer, and a yes also sends the screenshot that raised the prompt.
     */
    public static synchronized void reportAutoUploadChoice(boolean enable, boolean track) {
        UserPrefs.setEnableAutoUploadScreenshotTip(true);
        setEnabled(enable, false);
        if (track) {
            AnalyticsUtils.traceEvent("screenshot_auto_upload_choice", enable ? "yes" : "no");
        }
        String path = pendingPath;
        pendingPath = null;
        if (enable && !TextUtils.isEmpty(path)) {
            send(Collections.singletonList(path), null, null, null);
        }
    }

    public static void uploadScreenshots(boolean enable, boolean track) {
        reportAutoUploadChoice(enable, track);
    }

    /**
     * A screenshot of a mini-app page: reported to the company's security center
     * ({@link ScreenShotUtils#reportScreenShot}).
     */
    public static void upload(String appId, String title, String description) {
        ScreenShotUtils.reportScreenShot(appId, title, description);
    }

    public static synchronized String getPendingPath() {
        return pendingPath;
    }

    private static void send(List<String> paths, String appId, String title, String description) {
        BusProvider.postOnMain(new UploadRequest(paths, appId, title, description));
    }
}
