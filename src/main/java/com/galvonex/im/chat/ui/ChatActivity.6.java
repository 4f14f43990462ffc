package com.galvonex.im.chat.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.TeamPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.euterpelib.RecordListener;
import com.galvonex.euterpelib.VoiceManager;
import com.galvonex.log.Logger;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.view.ChatBannerController;
import com.galvonex.im.fetch.FetchMsgManager;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.request.GetAtMeMsgOfGroupRequest;
import com.galvonex.ui.activity.FullScreenInputActivity;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.PermissionHelper;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatActivity extends SwipeBackActivity implements ChatMenuView,
        PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider, EmptyListener {

    private String groupId;
    private Group group;
    private PersonDetail personDetail;
    private String publicId;

    public String lastMsgId;
    private List<GetAtMeMsgOfGroupRequest.AtMeMessage> atMeMessages;
    private String draft;
    private String atMsgFirstTime;
    private String atMsgLastTime;
    private String anchorMsgId;
    public List<RecMessageItem> historyMessages;
    private List<XtMenu> menu;
    private String tag;
    private String msgId;
    private SendMessageItem draftMessage = null;
    private List<MarkBlock> markBlocks;//草稿中的@
    private boolean inputRestricted = false;
    public int messageCount = 0;
    public boolean initFetchDone = false;
    private boolean isFinishingFlag = false;
    private Timer timer = null;
    private TimerTask recordTimerTask = null;
    private AtomicBoolean recording = new AtomicBoolean(false);
    private int chatType = -1;
    private AtomicBoolean isLoadingHistory = new AtomicBoolean(false);
    private int inputType = 1;
    private Handler uiHandler = null;
    private Boolean isChatEnabled = null;

    private ChatBannerController bannerView;
    private Button sendButton;
    private EditText inputEditText;
    private ImageButton addButton, picButton, moreButton, atButton, faceButton, bigInputButton;
    private ImageView bannerImage;
    private TextView bannerTitle;
    private TextView forwardTextView, atTipView;
    private AudioManager mAudioManager = null;
    private StringBuilder recognizedText;
    TextView hintView;

    public FetchMsgManager messageSyncer;
    private VoiceManager voiceManager;
    private RecordListener voiceCallback;
    public ChatAdapterWrapper messageAdapter;
    private SendMessageItem pendingItem;

    private ChatViewModel chatViewModel;

    private boolean atPending = false;

    private Runnable dismissTask;

    private boolean atTipShown;

    private RelativeLayout inputBoxLayout;
    private FrameLayout inputContainer;
    private LinearLayout menuLayout;
    private LinearLayout bottomLayout2;

    /**
     * 恢复到文本输入状态，解除图片限制
     */
    private void unlockInput() {
        // Does nothing unless input is restricted. Full alpha and a 100000-character length filter
        // replace whatever filters were set before.
        if (inputRestricted) {
            inputRestricted = false;
            picButton.setEnabled(true);
            picButton.setAlpha(255);
            inputBoxLayout.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputContainer.setVisibility(View.VISIBLE);
            inputEditText.setHint("");
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100000)});
        }
    }

    private void showInputTip() {
        openMediaPicker(ChatActivity.this, 10);
    }

    private void openFullScreenInput() {
        // With the keyboard open, it is hidden first and the full-screen editor starts 100 ms
        // later. Otherwise the editor starts at once.
        if (isSoftKeyboardShowing()) {
            ActivityUtils.hideKeyboard(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFullScreenInput();
                }
            }, 100);
        } else {
            startFullScreenInput();
        }
    }

    private void startFullScreenInput() {
        // The tag is filled only when replying to a draft message, as the reply prefix plus the
        // person's name.
        final String tag = draftMessage != null ? getString(R.string.ext_466) + draftMessage.replyPersonName : "";
        Intent intent = FullScreenInputActivity.createIntent(this, groupId, chatType, isAtAllEnabled(), tag);
        // The result comes back under request code 103. The zero animations open the screen with
        // no transition.
        startActivityForResult(intent, 103);
        overridePendingTransition(0, 0);
    }

    private boolean isVoiceToggleOn() {
        // A missing tag counts as off. When on, showUnreadCount(3) is called as a side effect.
        final boolean isToggleOn = picButton != null && picButton.getTag() != null && (Boolean) picButton.getTag();
        if (isToggleOn) {
            showUnreadCount(3);
        }
        return isToggleOn;
    }

    private void sendTextMessage() {
        sendTextMessage(
                inputEditText.getText().toString(),
                markBlocks,
                true);
    }

    private void bindClickListeners() {
        View.OnClickListener clickListener = toolbarClickListener;
        addButton.setOnClickListener(clickListener);
        picButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        atButton.setOnClickListener(clickListener);
        faceButton.setOnClickListener(clickListener);
        bigInputButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        // Consumes every touch on the recording overlay so views underneath get no events while it
        // is shown.
        findViewById(R.id.record_dialog).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        forwardTextView.setOnTouchListener(new View.OnTouchListener() {
            // 100 dp converted to pixels once per listener. For example, at density 3.0 the finger
            // must move 300 px above the button.
            private final int dragThreshold = DensityUtils.dip2px(getApplicationContext(), 100);
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按下语音录制按钮时
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    PermissionHelper.checkPermission(new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onResult(boolean allGranted) {
                            if (allGranted) {
                                forwardTextView.setPressed(true);
                                // Each new press starts with isLoadingHistory false, so a cancel
                                // state from the previous drag does not carry over.
                                isLoadingHistory.set(false);
                                startRecording();
                            } else {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                                }
                                ToastUtils2.showToast(ChatActivity.this, getString(R.string.toast_59));
                            }
                        }

                    });

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) { // 松开事件发生后执行代码的区域
                    // Releasing more than dragThreshold above the button's top edge (getY is
                    // relative to the view, so it is negative above it) passes false; a release
                    // anywhere else, including ACTION_CANCEL, passes true.
                    if (event.getY() < -dragThreshold) {
                        stopVoiceRecord(false);
                    } else {
                        stopVoiceRecord(true);
                    }
                    AnalyticsUtils.onEvent("session_voice_talk");
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While the finger is held above the threshold, isLoadingHistory is true, and
                    // updateRecordingVolume then shows the cancel panel instead of the volume
                    // meter. This is the only place it is set during a drag.
                    if (event.getY() < -dragThreshold) {
                        isLoadingHistory.set(true);
                    } else {
                        isLoadingHistory.set(false);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 显示文字输入
     */
    private void showTextInput() {
        showUnreadCount(0);
        inputEditText.requestFocus();
    }

    private void hideRecordDialog() {
        findViewById(R.id.record_dialog).setVisibility(View.GONE);
    }

    private void dismissPopupIfShowing() {
        if (bannerView != null && bannerView.isExpanded()) {
            bannerView.collapse();
        }
    }

    private void onSoftKeyboardHide() {
        Logger.trace("Chat_SoftKB", "onSoftKeyboardHide");
        isChatEnabled = false;
        // The pending task runs at most once per keyboard hide and is then dropped.
        if (dismissTask != null) {
            dismissTask.run();
            dismissTask = null;
        }
    }

    private String getWithdrawTimeText() {
        int timeoutMinute = AppConfig.getTimeoutMinutes();

        String timeText = "";
        // Up to 60 minutes is shown in minutes. Above that the value is split: 90 gives 1 h 30
        // min, and 120 gives 2 h with no minute part.
        if (timeoutMinute <= 60) {
            timeText = getString(R.string.msg_withdraw_time_in_min, timeoutMinute);
        } else {
            int min = timeoutMinute % 60;
            int h = timeoutMinute / 60;

            if (min == 0) {
                timeText = getString(R.string.msg_withdraw_time_in_hour, h);
            } else {
                timeText = getString(R.string.msg_withdraw_time_in_hour_min, h, min);
            }
        }
        return timeText;
    }

    private void refreshMessageList2() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The adapter may not exist yet, so the scroll is skipped.
                if (null == messageAdapter) {
                    return;
                }

                messageAdapter.scrollToBottom();
            }
        });
    }

    private void startRecording() {

        // Any message audio that is playing is paused before the microphone is taken.
        if (messageAdapter.messageEventBus.isPlaying()) {
            messageAdapter.messageEventBus.onPause();
        }

        // 正在通话时不能录音
        if (!MeetingCreatorFactory.getInstance().shouldShowPrompt()) {
            ToastUtils2.showToast(this, getString(R.string.can_not_start_record));
            return;
        }

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (null != mAudioManager) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (voiceManager == null) {
            try {
                voiceManager = new VoiceManager(this);
                voiceCallback = new RecordListener() {
                    @Override
                    public void onRecordFinished(String savePath, boolean translateMode, long uploadSpeed) {
                        // A null pendingItem means there is nothing to send, and voiceManager is
                        // not cleared on this path.
                        if (pendingItem == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(savePath)) {
                            if (uploadSpeed>0) {
                                AnalyticsUtils.traceEvent("voitransfer_transspeed",String.valueOf(uploadSpeed));
                            }

                            AnalyticsUtils.traceEvent("voitransfer_successrate",String.valueOf(translateMode));

                            // The new voice item keeps msgLen and msgId from the placeholder
                            // created in startRecording. Recognized text is attached only in
                            // translate mode.
                            pendingItem = MessageItemFactory.createVoiceMessage(CommonConstants.getTrimmedBasePath()
                                    + File.separator + savePath, translateMode ? recognizedText.toString() : "", pendingItem.msgLen, pendingItem.msgId);

                            if (pendingItem != null) {
                                sendMessage(pendingItem);
                            }
                        }
                        // Cleared after each finished recording, so the next startRecording builds
                        // a fresh VoiceManager and listener.
                        voiceManager = null;
                    }

                    @Override
                    public void onTextRecognized(String result) {
                        recognizedText.append(result);
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.showToast(ChatActivity.this, getString(R.string.toast_61));
            }
        }

        // Reset before every recording because onTextRecognized only appends. Without this,
        // recognized text from earlier recordings would be sent again.
        recognizedText = new StringBuilder();
        pendingItem = new SendMessageItem();

        // The timer thread cannot touch views, so each tick is posted to forwardTextView and
        // onTimerTick runs on the UI thread. The first tick comes after 100 ms, then one every 100
        // ms.
        recordTimerTask = new TimerTask() {
            public void run() {
                forwardTextView.post(new Runnable() {
                    public void run() {
                        onTimerTick();
                    }
                });
            }
        };
        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(recordTimerTask, 100, 100);
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        try {
            // The recording mode depends only on TeamPrefs.isVoiceTransferEnabled().
            int mode = TeamPrefs.isVoiceTransferEnabled() ? 4 : 3;
            voiceManager.startRecord(mode, voiceCallback, CommonConstants.getTrimmedBasePath());
            // Recording is marked as started only after startRecord returns. If it throws, the
            // flag and button text stay unchanged.
            recording.set(true);
            forwardTextView.setText(R.string.stop_record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorToast() {
        ToastUtils.showToastText(this, getString(R.string.ext_495));
    }

    private void saveDraft() {
        // No draft is written while atPending is set.
        if (atPending)
            return;
        XTMessageDataHelper.syncGroupDraft(this, groupId, publicId, inputEditText.getText().toString(), MentionMarkHelper.toJsonString(markBlocks));
    }

    private void restoreDraft() {
        // A non-blank draft field wins over the stored draft. Mark blocks are read only for the
        // stored draft, so a draft from the field replaces markBlocks with null.
        String draftMessage = null;
        List<MarkBlock> markBlocks = null;
        if (!StringUtils2.isBlank(draft)) {
            draftMessage = draft;
        } else {
            draftMessage = XTMessageDataHelper.getDraftByPublic(this, groupId, publicId);
            if (!TextUtils.isEmpty(draftMessage)) {
                String descriptor = XTMessageDataHelper.getSmallDraftDescriptor(groupId);
                markBlocks = MentionMarkHelper.parseMarkBlocksFromString(descriptor);
            }
        }

        if (!TextUtils.isEmpty(draftMessage)) {
            showUnreadCount(0);
            setInputText(inputEditText, draftMessage);
            this.markBlocks = markBlocks;
            MentionMarkHelper.applyMarkColors(getResources(), inputEditText.getText(), markBlocks);
            ActivityUtils.hideKeyboard(this);
        }
    }

    private void traceSessionOpen() {
        if (group == null) {
            return;
        }
        String str;
        // Group types 2 and 1 are checked before the public-account test. Any other group sends no
        // event.
        if (group.groupType == 2) {
            str = "多人消息";
        } else if (group.groupType == 1) {
            str = "单人消息";
        } else if (group.isPublicAccount()) {
            str = "公共号消息";
        } else {
            return;
        }
        AnalyticsUtils.traceEvent("session_open", str);
    }

    private int countNewAtMessages() {
        if (!initFetchDone
                || messageAdapter == null
                || TextUtils.isEmpty(messageAdapter.timeAnchor)
                || atMeMessages == null
                || atMeMessages.size() <= 0) {
            return 0;
        }

        // Counts the entries from the first one sent before the adapter's timeAnchor to the end of
        // the list. For example, with 5 entries and the first match at index 2, the result is 3.
        // sendTime is compared as a string, so both values must use the same sortable format.
        final int firstAt = ImageCaptureUtil.indexOfFirst(atMeMessages, new ImageCaptureUtil.Predicate() {
            public boolean isBeforeTimeAnchor(GetAtMeMsgOfGroupRequest.AtMeMessage atMeMessage) {
                // An entry whose comparison throws, for example on a null sendTime, counts as not
                // before the anchor.
                try {
                    return atMeMessage.sendTime.compareTo(messageAdapter.timeAnchor) < 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean test(Object item) {
                return isBeforeTimeAnchor((GetAtMeMsgOfGroupRequest.AtMeMessage) item);
            }
        });

        if (firstAt != -1) {
            return atMeMessages.size() - firstAt;
        }

        return 0;
    }

    /**
     * True only after the initial fetch, with both at-message bounds and lastTimeShown set, and
     * the newest at-message time sorting before the last shown time. This is a lexicographic
     * string comparison.
     */
    private boolean hasUnreadAtMessages() {
        return initFetchDone
                && !TextUtils.isEmpty(atMsgFirstTime)
                && !TextUtils.isEmpty(atMsgLastTime)
                && null != messageAdapter
                && !TextUtils.isEmpty(messageAdapter.lastTimeShown)
                && atMsgLastTime.compareTo(messageAdapter.lastTimeShown) < 0;
    }

    private boolean shouldLoadMoreHistory() {
        if (atTipShown) {
            return false;
        }
        boolean shouldLoadMoreHistory = false;

        // History loading needs: no anchor message, the initial fetch finished, a known last
        // message id, and at least 10 messages. When the feature flag is on, a non-empty
        // historyMessages list is also required.
        shouldLoadMoreHistory = TextUtils.isEmpty(anchorMsgId)
                && initFetchDone
                && !TextUtils.isEmpty(lastMsgId)
                && messageCount >= 10;

        if (TeamPrefs.isFeatureAlwaysOn()) {
            shouldLoadMoreHistory = shouldLoadMoreHistory && historyMessages != null && historyMessages.size() > 0;
        }

        return shouldLoadMoreHistory;
    }

    private void showNewMessageTip() {
        atTipView.setVisibility(View.VISIBLE);

        // The tip starts 100 dp to the right and slides into place over 200 ms, slowing as it
        // arrives.
        atTipView.setTranslationX(DensityUtils.dip2px(this, 100));
        atTipView.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }

    private boolean hasRecentScreenshot() {
        Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        boolean hasImage = false;
        try {
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(new Date());
            dateCalendar.add(Calendar.MINUTE, -1);
            // 按添加时间倒序，只看最新一张
            cursor = getContentResolver().query(targetUri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // 光标跳到第一行
                    cursor.moveToFirst();
                    // 获取照片的存储地址
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // 如果刚好是刚发送的快捷图片
                    if (path.equals(Cache.getQuickSendImg())) {
                        return false;
                    }
                    if (findViewById(R.id.quick_image_layout).getVisibility() == View.VISIBLE) {
                        if (path.equals(findViewById(R.id.quick_imageView).getTag())) {
                            return false;
                        }
                    }
                    File f = new File(path);
                    if (f.exists()) {
                        long previousModifyTime = f.lastModified();
                        long currentTimeMillis = System.currentTimeMillis();
                        int timeGap = 1000 * 60;
                        // Only files modified within the last 60 000 ms count.
                        if ((currentTimeMillis - previousModifyTime) < timeGap) {
                            // Pending show (2) and hide (3) messages are dropped first, so an
                            // older 15-second hide cannot close the panel for this new image.
                            uiHandler.removeMessages(2);
                            uiHandler.removeMessages(3);
                            Message msg = uiHandler.obtainMessage(2);
                            msg.getData().putString("quick_send_img", path);
                            uiHandler.sendMessage(msg);
                            uiHandler.sendEmptyMessageDelayed(3, 15 * 1000);
                            hasImage = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("ImageFileObserver", e.getMessage(), e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return hasImage;
    }

    private void saveGroupInputType() {
        // The in-memory group is updated at once; the database write runs in the background and
        // its result is not used.
        if (group != null) {
            group.inputType = inputType;
        }

        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onFail(Object o, AbsException e) {

            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void run(Object o) throws AbsException {
                createMessageDataHelper().updateInputType(groupId, inputType);
            }
        });

    }

    private void updatePlaceholder() {
        if (TextUtils.isEmpty(groupId)) {
            bannerTitle.setVisibility(View.GONE);
            bannerImage.setVisibility(View.VISIBLE);
        } else {
            // The draft is read on the database executor, and the views are changed only back on
            // the UI thread.
            IMExecutors.getDbExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    final String cachedDraft = XTMessageDataHelper.getBigInputDraft(groupId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(cachedDraft)) {
                                bannerTitle.setVisibility(View.GONE);
                                bannerImage.setVisibility(View.VISIBLE);
                            } else {
                                bannerImage.setVisibility(View.GONE);
                                bannerTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }

    private void onInitFetchDone() {
        Logger.trace("yzj-im", "ChatActivity initFetchDone, compensate = " + isFinishingFlag);

        initFetchDone = true;

        // If isFinishingFlag was set before the initial fetch finished, one extra fetch is
        // requested from the last synced message id with code 103. The flag is then cleared so
        // this runs once.
        if (isFinishingFlag) {
            String lastSyncMsgId = messageAdapter.getLastSyncedMsgId();
            Logger.trace("yzj-im", "ChatActivity initFetchDone, do compensate fetch, lastSyncMsgId = " + lastSyncMsgId);
            if (!TextUtils.isEmpty(lastSyncMsgId)) {
                String order = FetchMsgManager.getFetchOrder();
                messageSyncer.requestMsgList(lastSyncMsgId, order, 103);
            }
            isFinishingFlag = false;
        }

        refreshAtTip();
    }

    private XTMessageDataHelper createMessageDataHelper() {
        // Type 3 when a publicId is present, otherwise 0.
        int groupType = 0;
        if (!TextUtils.isEmpty(publicId)) {
            groupType = 3;
        }
        return new XTMessageDataHelper(this, groupType, publicId);
    }

    /**
     * Without the showMenu extra, personDetail.manager == 1 hides the menu even when menu items
     * exist.
     */
    private void updateMenuVisibility() {
        if (!getIntent().getBooleanExtra("showMenu", false)
                && personDetail != null
                && personDetail.manager == 1) {
            addButton.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.VISIBLE);
            if (group != null) {
                inputType = group.inputType;
            }

        } else if (menu == null || menu.size() == 0) {
            addButton.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.VISIBLE);

            if (group != null) {
                inputType = group.inputType;
            }
        } else {
            buildMainMenu();
            addButton.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);
            showUnreadCount(2);
            return;
        }
        showUnreadCount(3);
    }

    private void updateRecordingVolume(String filePath, int currLen) {
        final int ampValue = voiceManager.getRecordAmplitude();
        findViewById(R.id.record_dialog).setVisibility(View.VISIBLE);
        if (isLoadingHistory.get()) {

            findViewById(R.id.recording_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recording_container).setVisibility(View.VISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.INVISIBLE);

            if (hintView == null) {
                hintView = (TextView) findViewById(R.id.tv_record_count);
            }

            // -1 from getRemainingSeconds means no countdown is shown.
            if (chatViewModel != null && chatViewModel.getRemainingSeconds(currLen) != -1) {
                hintView.setVisibility(View.VISIBLE);
                String text = getResources().getString(R.string.record_down_count, chatViewModel.getRemainingSeconds(currLen));
                hintView.setText(text);
            } else {
                hintView.setVisibility(View.INVISIBLE);
            }

            ImageView imageView = (ImageView) findViewById(R.id.recording_amp);
            imageView.getLayoutParams();
            final int resId;
            // Amplitudes 1 to 6 choose a meter image. Any other value returns early and leaves the
            // previous image.
            switch (ampValue) {
                case 1:
                    resId = R.drawable.message_tip_volume_1;
                    break;
                case 2:
                    resId = R.drawable.message_tip_volume_2;
                    break;
                case 3:
                    resId = R.drawable.message_tip_volume_3;
                    break;
                case 4:
                    resId = R.drawable.message_tip_volume_4;
                    break;
                case 5:
                    resId = R.drawable.message_tip_volume_5;
                    break;
                case 6:
                    resId = R.drawable.message_tip_volume_6;
                    break;
                default:
                    return;
            }
            imageView.setImageResource(resId);
        }
    }

}
