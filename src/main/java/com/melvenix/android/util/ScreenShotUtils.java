package com.melvenix.android.util;

import com.dornemex.eas.eclite.message.RecordScreenshotRequest;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;

import org.json.JSONObject;

/**
 * Tells the company's security center that a screenshot was taken: of a chat in safe mode
 * ({@link #notifyScreenShot}) or of a light app / mini app page ({@link #reportScreenShot}).
 * The report is sent in the background; a failure is not retried.
 */
public final class ScreenShotUtils {

    private ScreenShotUtils() {
    }

    /** A screenshot of a chat (and of the file it showed, if any). */
    public static void notifyScreenShot(String fileId, String groupId, String groupName) {
        RecordScreenshotRequest request = new RecordScreenshotRequest();
        request.setMFileId(fileId == null ? "" : fileId);
        request.setMGroupId(groupId == null ? "" : groupId);
        request.setMGroupName(groupName == null ? "" : groupName);
        request.setMSourceType("0");
        send(request);
    }

    /** A screenshot of an app page. */
    public static void reportScreenShot(String appId, String appTitle, String appName) {
        RecordScreenshotRequest request = new RecordScreenshotRequest();
        request.setBLightAppRecord(true);
        request.setMAppId(appId == null ? "" : appId);
        request.setMAppTitle(appTitle == null ? "" : appTitle);
        request.setMAppName(appName == null ? "" : appName);
        request.setMSourceType("2");
        send(request);
    }

    private static void send(final RecordScreenshotRequest request) {
        BackgroundTask.execute(request, new BackgroundTask.NetworkTaskCallback<RecordScreenshotRequest>() {
            @Override
            public void run(RecordScreenshotRequest param) throws AbsException {
                NetRequestSender.send(param, new NetResponse() {
                    @Override
                    protected void decodeBody(JSONObject data) {
                    }
                });
            }
        });
    }
}
