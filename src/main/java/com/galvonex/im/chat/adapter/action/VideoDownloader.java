/*
 * Handles taps on video messages in the chat list. A copy already on disk is previewed at once;
 * otherwise a network download starts, and its progress is drawn on the tapped row's circle view.
 * Only one download is tracked at a time, through the shared progressView, downloadIcon and
 * requestId fields. The progress view's tag holds the file id being fetched, so a second tap on
 * the same video cancels it, and a tap on another video cancels the old one first. Download
 * callbacks are moved onto the main thread through runAsyncOnMain before they touch views.
 */
package com.galvonex.im.chat.adapter.action;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.config.AppConfig;
import com.galvonex.camera.business.request.VideoDownloadRequest;
import com.galvonex.camera.capture.CaptureStorage;
import com.galvonex.camera.ui.activity.CompleteVideoActivity;
import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.im.chat.entity.VideoMsgEntity;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.AbsDownloadFileRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 加载video资源的控制器
 */
public class VideoDownloader {

    /**
     * Progress view of the download being tracked; its tag holds the file id while that download
     * runs, which is how a repeat tap is recognised.
     */
    private CircleProgressView progressView;

    private ImageView downloadIcon;

    private ChatMsgClickHub chatContext;

    /**
     * Id of the request sent most recently, or "-1" when none has been sent; cancelDownload treats
     * "-1" as nothing to cancel.
     */
    private String requestId = "-1";

    public VideoDownloader(ChatMsgClickHub chatContext) {
        this.chatContext = chatContext;
    }

    /**
     * Emits one dummy item on an IO thread and hands it to the consumer on the Android main
     * thread, so the download callbacks, whatever thread they arrive on, can update views safely
     * through it.
     */
    private void runAsyncOnMain(final Consumer consumer) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public VideoActionListener clickListener = new VideoActionListener() {

        @Override
        public void onVideoClick(final VideoMsgEntity msg, final CircleProgressView progress, final ImageView icon, final String sourceTag, final int position) {
            final KdFileInfo fileInfo = new KdFileInfo();
            fileInfo.setFileId(msg.fileId);
            fileInfo.setFileName(msg.name);
            fileInfo.setFileExt(msg.ext);
            // An empty size gives length 0; a size that does not parse as a long is skipped,
            // leaving the length unset here.
            if (!TextUtils.isEmpty(msg.size)) {
                try {
                    fileInfo.setFileLength(Long.parseLong(msg.size));
                } catch (Exception e) {
                }
            } else {
                fileInfo.setFileLength(0);
            }

            // A file already stored locally is previewed straight away with no network request.
            String filePath = CaptureStorage.getExistingFilePath(fileInfo);
            if (!ImageCaptureUtil.isBlankText(filePath) && new File(filePath).exists()) {
                CompleteVideoActivity.startPreview(chatContext.mActivity, fileInfo, msg.msgLen + "", msg.size, sourceTag);
            } else {
                // The tracked view's tag matching this file id means this video is already
                // downloading, so the tap cancels it and shows the icon again; the views just
                // passed in are used because the row may have been rebound since the download
                // began.
                if (progressView != null && progressView.getTag() != null && TextUtils.equals((String) progressView.getTag(), msg.fileId)) {
                    progressView = progress;
                    progressView.setTag(null);
                    progressView.setVisibility(View.GONE);
                    downloadIcon = icon;
                    downloadIcon.setVisibility(View.VISIBLE);
                    NetworkManager.getInstance().cancelRequest(requestId);
                    requestId = "-1";
                } else {
                    // Any other tracked download is cancelled first, and this happens even if the
                    // device then turns out to be offline.
                    cancelDownload();
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils2.showToast(chatContext.mActivity, R.string.ext_495);
                        return;
                    }
                    progressView = progress;
                    downloadIcon = icon;
                    // Tagging with the file id lets the next tap on this same video take the
                    // cancel branch above.
                    progressView.setTag(msg.fileId);
                    String host = MixcloudManager.getInstance().getServerHost(AppConfig.isMixed(), "xuntong");
                    VideoDownloadRequest request = new VideoDownloadRequest(host, fileInfo, new AbsDownloadFileRequest.DownloadCallback() {
                        @Override
                        public void onSuccess(String path) {
                            runAsyncOnMain(new Consumer() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    // The downloaded file is renamed even when the activity has
                                    // gone; only the view updates and the preview depend on the
                                    // activity being alive.
                                    CaptureStorage.renameForCloud(fileInfo);
                                    if (isActivityAlive()) {
                                        progress.setVisibility(View.GONE);
                                        icon.setVisibility(View.VISIBLE);
                                        // The position is checked again because the chat list can
                                        // change while the download runs, and a stale position
                                        // must not open a preview.
                                        if (chatContext != null && chatContext.isIndexInRange(position)) {
                                            CompleteVideoActivity.startPreview(chatContext.mActivity, fileInfo, msg.msgLen + "", msg.size, sourceTag);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            runAsyncOnMain(new Consumer() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    // Clearing the tag makes the next tap on this video start a
                                    // fresh download instead of cancelling.
                                    progress.setTag(null);
                                    if (isActivityAlive()) {
                                        progress.setVisibility(View.GONE);
                                        icon.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onProgress(final int percent) {
                            runAsyncOnMain(new Consumer() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    if (isActivityAlive()) {
                                        // The first progress event swaps the download icon for the
                                        // progress circle; later events only update the
                                        // percentage.
                                        if (progress.getVisibility() == View.GONE) {
                                            progress.setVisibility(View.VISIBLE);
                                            icon.setVisibility(View.GONE);
                                        }
                                        progress.setProgress(percent);
                                    }
                                }
                            });
                        }

                    });
                    // The returned id is kept so that a later tap or cancelDownload can cancel
                    // this request.
                    requestId = NetworkManager.getInstance().sendRequest(request);
                }
            }
        }

    };

    private boolean isActivityAlive() {
        return chatContext != null && chatContext.mActivity != null
                && !chatContext.mActivity.isFinishing() ? true : false;
    }

    /**
     * Cancels the tracked request unless requestId is "-1", then shows the icon and drops the
     * tracked views, but only while the activity is still alive.
     */
    void cancelDownload() {
        if ("-1".equals(requestId)) return;
        NetworkManager.getInstance().cancelRequest(requestId);
        if (isActivityAlive()) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
                progressView = null;
            }
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon = null;
            }
        }
    }
}
