/*
 * Runs update checks through one shared instance. checkUpdate uses the channel and callback set on
 * it, while UpdateManager passes its own. check enqueues a LatestVersionRequest whose answer is
 * judged in onSuccess and reported through tell. For a newer version, offer records in
 * EmpAccountManager which version this channel last saw and shows the dialog. Its confirm button
 * calls download, which installs a local package that passes UpdateChecker's check, or else starts
 * one of the two download managers depending on front.
 */
package com.galvonex.update;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.UpdateDialog;
import com.melvenix.android.update.UpdateCallback;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.update.download.FrontDownloadManager;
import com.galvonex.update.download2.UpdateDownloadManager;

/**
 * Client of the app-update service: asks the app's server for the latest version of the release
 * channel, and when it is newer than the installed one offers it in an {@link UpdateDialog} whose
 * confirm button downloads and installs it ({@link UpdateDownloadManager}; {@link UpdateManager}'s
 * checks use {@link FrontDownloadManager}). The callback is told 4 when the check is over, then,
 * unless the check is silent, 1 (already the latest version), 2 (network error) or 3 (the check
 * failed). A silent check does not offer again a version the user chose to ignore.
 */
public class AppUpdateManager {
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();
    /**
     * Stays "release" until setChannel changes it.
     */
    private String channel = "release";
    private UpdateCallback updateCallback;

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * The channel and callback are read now, so a later setter call does not change a check that
     * is already enqueued.
     */
    public void checkUpdate(Activity activity, boolean silent, int checkType) {
        check(activity, silent, checkType, channel, updateCallback, false);
    }

    void check(final Activity activity, final boolean silent, int checkType, final String channel,
               final UpdateCallback callback, final boolean front) {
        NetworkManager.getInstance().enqueue(new LatestVersionRequest(channel, checkType, new Response.ResponseCallback<UpdateInfo>() {
            @Override
            protected void onSuccess(UpdateInfo info) {
                tell(callback, 4);
                int status;
                try {
                    // For example, a server code of "121" against an installed 120 gives 0
                    // (offer), and "120" gives 1. A non-numeric or missing code makes parseInt
                    // throw, which gives 3.
                    status = info == null || Integer.parseInt(info.getVersionCode()) <= ResourceUtils.getVersionCode() ? 1 : 0;
                } catch (NumberFormatException e) {
                    status = 3;
                }
                if (status != 0) {
                    // A silent check maps every outcome to 0, which tell drops.
                    tell(callback, silent ? 0 : status);
                } else if (!ActivityUtils.isActivityDestroyed(activity)) {
                    offer(activity, info, silent, channel, callback, front);
                }
            }

            @Override
            protected void onError(NetworkException error) {
                tell(callback, 4);
                // A ServerException counts as a failed check (3); any other NetworkException
                // counts as a network error (2).
                tell(callback, silent ? 0 : error instanceof ServerException ? 3 : 2);
            }
        }));
    }

    private static void tell(UpdateCallback callback, int status) {
        // Status 0 means "say nothing", and a null callback is skipped.
        if (callback != null && status != 0) {
            callback.onStatusChanged(status);
        }
    }

    private void offer(Activity activity, final UpdateInfo info, boolean silent, final String channel,
                       final UpdateCallback callback, final boolean front) {
        EmpAccountManager prefs = EmpAccountManager.getInstance();
        // A version this channel has not seen before is stored, and ignoreUpdate is cleared, so a
        // choice to ignore an older version does not hide this one.
        if (!TextUtils.equals(prefs.getVersionCode(channel), info.getVersionCode())) {
            prefs.saveVersionCode(channel, info.getVersionCode());
            prefs.putBoolean("ignoreUpdate", false);
        } else if (silent && !info.isForceUpdate() && prefs.getBoolean("ignoreUpdate", false)) {
            return;
        }
        // A one-element array lets the listener, which is built before the dialog exists, reach
        // the dialog once it is constructed.
        final UpdateDialog[] dialog = new UpdateDialog[1];
        dialog[0] = new UpdateDialog(activity, R.style.updateDialogStyle, new UpdateDialog.UpdateActionListener() {
            @Override
            public void onActionClick(View anchor, boolean isCheck) {
                // Only the confirm button starts a download; other buttons do nothing here.
                if (anchor.getId() == R.id.confirm_btn) {
                    download(info, channel, dialog[0], callback, front);
                }
            }
        }, silent);
        dialog[0].setLatestVersion(info.getVersionName());
        dialog[0].setUpdateInfo(info.getUpdateInfo());
        dialog[0].showDialog(info.isForceUpdate());
    }

    private static void download(UpdateInfo info, String channel, final UpdateDialog dialog,
                                 UpdateCallback callback, boolean front) {
        // A package already on the device that passes the check against the server's md5 is
        // installed without downloading.
        if (UpdateChecker.isLocalApkValid(info.getVersionCode(), channel, info.getMd5())) {
            UpdateDownloadManager.getInstance().installApk(info.getVersionCode());
        } else if (front) {
            FrontDownloadManager manager = FrontDownloadManager.getInstance();
            // The foreground path reports to the check's callback and forwards each step to the
            // dialog's onStep.
            manager.setUpdateListener(callback);
            manager.setProgressListener(dialog::onStep);
            manager.startDownload(info, channel);
        } else {
            // Here the dialog itself listens to the download.
            UpdateDownloadManager.getInstance().setDownloadListener(dialog);
            UpdateDownloadManager.getInstance().startDownload(info, channel);
        }
    }
}
