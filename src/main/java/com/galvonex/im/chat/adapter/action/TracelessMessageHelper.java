/*
 * Drives traceless chat messages, which are read by pressing and holding the bubble. A touch down
 * starts a one-second timer kept in the bubble view's tag. If the finger stays down, the message
 * content is fetched from the server and an overlay in the activity is filled with either
 * highlighted text or a zoomable image. Lifting the finger hides the overlay, and so does the end
 * of the countdown for received messages; received messages are then slid away and deleted from
 * the chat. The touchDownTime and requestId fields are shared between the touch callbacks and the
 * network task to tell whether the hold completed and which request to cancel.
 */
package com.galvonex.im.chat.adapter.action;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnimationUtils2;
import com.melvenix.android.util.CountDownTimer2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.FileMsgRequest;
import com.dornemex.eas.eclite.message.FileMsgResponse;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.TracelessMsgEntity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.galvonex.utils.ExprUtils;

public class TracelessMessageHelper {
    private ChatMsgClickHub host;
    /**
     * maxScale, minScale and doubleTapScale are factors multiplied by the fit-to-width scale
     * computed in showTracelessView, not absolute scales.
     */
    private final float maxScale = 4;
    private final float minScale = 0.5f;
    private final float baseScale = 1;
    private final float doubleTapScale = 2;
    /**
     * Set on touch down and reset to 0 when the hold timer finishes; on release, 0 means the
     * content was requested and the overlay must be closed.
     */
    private long touchDownTime = 0;
    /**
     * Id of the last submitted fetch, -1 before any; kept so a new hold or a release can cancel
     * it.
     */
    private int requestId = -1;

    public interface TracelessActionListener {
        boolean onTouch(View view, MotionEvent motionEvent, TracelessMsgEntity entity);
    }

    public TracelessActionListener touchListener = new TracelessActionListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent, TracelessMsgEntity entity) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed background matches the bubble's side, left or right.
                    view.setBackgroundResource(entity.isLeftShow() ? R.drawable.message_bg_traceless_left_press
                            : R.drawable.message_bg_traceless_right_press);
                    ActivityUtils.hideKeyboard(host.mActivity);
                    touchDownTime = System.currentTimeMillis();
                    // For statuses 3 and 5 no hold timer starts, so touchDownTime stays non-zero
                    // and the release only restores the background.
                    if (entity.status == 3 || entity.status == 5) {
                        break;
                    }
                    // One timer per bubble, cached in the view's tag so the up/cancel branch can
                    // find and cancel the same instance.
                    CountDownTimer2 timer = (CountDownTimer2) view.getTag(R.id.traceless_item_touch);
                    if (timer == null) {
                        timer = new CountDownTimer2();
                        view.setTag(R.id.traceless_item_touch, timer);
                    }
                    // Example: holding for at least 1000 ms reaches onFinish and loads the
                    // message; releasing at 600 ms cancels the timer and nothing loads.
                    timer.start(1000L, new CountDownTimer2.TickCallback() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            touchDownTime = 0;
                            if (view.getParent() != null) {
                                // Stops parent views from intercepting the gesture while the
                                // content is open, so the release still reaches this listener.
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            loadTracelessMessage(view, entity);
                        }
                    });
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // The release branch always cancels the hold timer and restores the normal
                    // background before deciding whether to close anything.
                    CountDownTimer2 timer2 = (CountDownTimer2) view.getTag(R.id.traceless_item_touch);
                    if (timer2 != null) {
                        timer2.cancelTimer();
                    }
                    view.setBackgroundResource(entity.isLeftShow() ? R.drawable.message_bg_traceless_left_normal
                            : R.drawable.message_bg_traceless_right_normal);
                    if (view.getParent() != null) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (touchDownTime == 0) { //cancel file downloading and loading dialog
                        BackgroundTask.getDefault().getQueue().cancelRequest(requestId, true);
                        LoadingDialogHelper.getInstance().dismissLoading();
                        // Hiding does nothing if the overlay never became visible, for example
                        // when released while still loading.
                        hideTracelessView(view, entity);
                    }
                    break;
            }
            // Consumes every event so this view keeps receiving the rest of the gesture.
            return true;
        }
    };

    private void loadTracelessMessage(final View view, final RecMessageItem message) {
        if (message == null) {
            return;
        }
        // The loading dialog stays up until onResponse or onError dismisses it, or until a release
        // dismisses it.
        LoadingDialogHelper.getInstance()
                .showLoadingMessage(host.mActivity,
                        host.mActivity.getString(R.string.loading_traceless_msg_im));
        //in case  cancel file downloading when timer is canceled.
        BackgroundTask.getDefault().getQueue().cancelRequest(requestId, true);
        // The submitted message comes back as arg in run and in the result callbacks; the returned
        // id is stored for cancellation.
        requestId = BackgroundTask.submit(message, new BackgroundTask.NetworkTaskCallback() {
            // Set in requestMessage and read in onResponse; both share it through this callback
            // instance.
            FileMsgResponse response = null;

            public void requestMessage(RecMessageItem microMessage) throws AbsException {
                FileMsgRequest request = new FileMsgRequest();
                // The group id comes from the hub's chat data at the time the request is built.
                request.groupId = host.chatData.groupId;
                request.msgId = microMessage.msgId;
                response = new FileMsgResponse();
                NetRequestSender.send(request, response);
            }

            @Override
            public void run(Object arg) throws AbsException {
                requestMessage((RecMessageItem) arg);
            }

            @Override
            public void onSuccess(Object arg) {
                onResponse((RecMessageItem) arg);
            }

            @Override
            public void onFailure(Object arg, final AbsException e) {
                onError((RecMessageItem) arg, e);
            }

            public void onResponse(RecMessageItem microMessage) {
                LoadingDialogHelper.getInstance().dismissLoading();
                // On success the overlay shows the returned entity; otherwise the server's error
                // text is toasted, or a fixed failure string when that text is empty.
                if (response.isOk()) {
                    showTracelessView(view, message, response.fileMsgEntity);
                } else {
                    String error = response.getError();
                    if (TextUtils.isEmpty(error)) {
                        error = host.mActivity.getString(R.string.loading_traceless_failed_im);
                    }
                    ToastUtils2.show(host.mActivity, error);
                }
            }

            // A failure only closes the loading dialog; no message is shown to the user.
            public void onError(RecMessageItem microMessage, final AbsException e) {
                LoadingDialogHelper.getInstance().dismissLoading();
            }
        });

    }

    public TracelessMessageHelper(ChatMsgClickHub host) {
        this.host = host;
    }

    private void showTracelessView(final View view, final RecMessageItem message, final FileMsgEntity entity) {
        // The overlay is part of the activity layout; if it is absent, nothing is shown.
        View tracelessView = host.mActivity.findViewById(R.id.message_traceless);
        if (tracelessView == null) {
            return;
        }
        final SubsamplingScaleImageView photoView = tracelessView.findViewById(R.id.message_traceless_photo);
        // A custom minimum scale type lets onReady set zoom limits relative to the view width.
        photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        photoView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_FIXED);
        photoView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                int width = photoView.getSWidth();
                int height = photoView.getSHeight();
                int screenWidth = photoView.getWidth();
                int screenHeight = photoView.getHeight();
                PointF center = photoView.getCenter();
                float scale;
                // Fit-to-width scale. Example: an image 2000 px wide in a 1000 px view gives 0.5,
                // so double tap zooms to 1.0, max is 2.0 and min is 0.25.
                scale = screenWidth * 1F / width;
                photoView.setScaleAndCenter(scale, new PointF(0, 0));
                photoView.setDoubleTapZoomScale(doubleTapScale * screenWidth / width);
                photoView.setMaxScale(maxScale * screenWidth / width);
                photoView.setMinScale(minScale * screenWidth / width);
            }
        });

        final TextView contentView = tracelessView.findViewById(R.id.message_traceless_content);
        final View contentParent = tracelessView.findViewById(R.id.message_traceless_content_parent);

        // The hint popup appears only while the flag is set. Clearing the flag first means it
        // shows once until the flag is set again, and it hides after one second.
        if (AppDataConfig.isFlagEnabled("chat_popup_traceless")) {
            AppDataConfig.clearFlag("chat_popup_traceless");
            final View popupView = tracelessView.findViewById(R.id.message_traceless_popup);
            popupView.setVisibility(View.VISIBLE);
            popupView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupView.setVisibility(View.GONE);
                }
            }, 1000L);
        }

        final TextView timeView = tracelessView.findViewById(R.id.message_traceless_time);
        final TextView tipsView = tracelessView.findViewById(R.id.message_traceless_tips);
        // Only received messages get the countdown and tips; for the sender's own message the
        // overlay stays open until release.
        if (message.isLeftShow()) {
            timeView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            timeView.setText(entity.effectiveDuration + "s");
            // The countdown timer lives on the overlay's tag so hideTracelessView can cancel it.
            CountDownTimer2 timer = (CountDownTimer2) tracelessView.getTag();
            if (timer == null) {
                timer = new CountDownTimer2();
                tracelessView.setTag(timer);
            }
            // effectiveDuration is in seconds: for example, 10 runs the timer for 10000 ms, after
            // which the overlay hides as if released.
            timer.start(entity.effectiveDuration * 1000, new CountDownTimer2.TickCallback() {
                @Override
                public void onTick(long millisUntilFinished) {
                    timeView.setText((millisUntilFinished) + "s");
                }

                @Override
                public void onFinish() {
                    hideTracelessView(view, message);
                }
            });
        } else {
            timeView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        }
        // Type 2 shows text on a coloured background, and types 8 and 4 show an image on black;
        // for other types the content areas keep their previous visibility.
        if (entity.msgType == 2) {
            //text
            tracelessView.setBackgroundColor(host.mActivity.getResources().getColor(R.color.fc6));
            contentParent.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            SpannableString content = ExprUtils.buildSmileyText(host.mActivity, entity.content);
            // Smiley codes are converted first, then matches of timeFormat are highlighted in the
            // text view.
            ActivityUtils.applyHighlightsPattern(host.mActivity, contentView, content, ActivityUtils.timeFormat, null, R.color.fc8);
        } else if (entity.msgType == 8 || entity.msgType == 4) {
            tracelessView.setBackgroundColor(host.mActivity.getResources().getColor(R.color.black));
            contentParent.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            // This large-size download url is also the key used to find the cached file below.
            final String url = YzjRemoteUrlAssembler.getDownloadUrl(entity.fileId,
                    YzjRemoteUrlAssembler.DownloadType.BIG,
                    "xuntong"
            );
            ImageLoaderUtils.loadBitmapWithProgress(host.mActivity,
                    url,
                    R.drawable.no_photo,
                    new ImageLoaderUtils.EmptyBitmapProgressCallback() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The image is read from the disk cache file rather than from the
                            // decoded bitmap so the subsampling view can tile it; GIFs are not
                            // tiled. Without a cached file, the placeholder is shown.
                            if (ImageCacheHelper.getCachedFile(host.mActivity, url) != null) {
                                ImageSource source = ImageSource
                                        .uri(ImageCacheHelper.getCachedFile(host.mActivity, url).getAbsolutePath());
                                boolean isGif = TextUtils.equals(entity.ext, "gif");
                                source = source.tiling(!isGif);
                                photoView.setImage(source);
                            } else {
                                photoView.setImage(ImageSource.resource(R.drawable.no_photo));
                            }
                        }
                    }
            );
        }
        // Made visible only after all content has been set.
        tracelessView.setVisibility(View.VISIBLE);
    }

    private void hideTracelessView(final View view, final RecMessageItem message) {
        View tracelessView = host.mActivity.findViewById(R.id.message_traceless);
        if (tracelessView == null) {
            return;
        }
        // Makes repeat calls harmless: release and countdown expiry can both reach here, and only
        // the first call hides the overlay and deletes the message.
        if (tracelessView.getVisibility() != View.VISIBLE) {
            return;
        }
        tracelessView.setVisibility(View.GONE);
        SubsamplingScaleImageView photoView = (SubsamplingScaleImageView) tracelessView
                .findViewById(R.id.message_traceless_photo);
        // Swaps in a plain black resource so the view no longer holds the viewed image.
        photoView.setImage(ImageSource.resource(R.color.black));
        CountDownTimer2 timer = (CountDownTimer2) tracelessView.getTag();
        if (timer != null) {
            timer.cancelTimer();
        }
        // Received messages are used up: the bubble is disabled, slid right by its own width after
        // 500 ms, then re-enabled and deleted when the activity is ChatActivity.
        if (message.isLeftShow()) {
            view.setEnabled(false);
            tracelessView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils2.translateView(view, 0, view.getWidth(), 0, 0, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setEnabled(true);
                            if (host.mActivity instanceof ChatActivity) {
                                ((ChatActivity) host.mActivity).deleteMessage(message);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, 500L);
        }

    }
}
