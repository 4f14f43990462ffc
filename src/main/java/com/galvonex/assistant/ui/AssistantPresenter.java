/*
 * Drives the voice assistant screen. It finds the title bar, chat list and bottom input views,
 * wires their clicks, and switches between the guide page, the chat list, voice input mode and
 * keyboard input mode. The constructor only finds views and sets listeners. init must run next,
 * because it builds the guide, voice button and quick entry helpers that most other methods use.
 * User actions go to the AssistantHost as text, button clicks and display-state updates, and the
 * host calls back through the AssistantUi methods to add answers, welcome text and errors. A
 * Handler shared with the activity receives delayed and cancellable messages, and a keyboard
 * listener restores list scrolling after a text send.
 */
package com.galvonex.assistant.ui;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.xuntong.lightapp.runtime.sa.model.KeyboardHelper;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.assistant.AssistantConfig;
import com.galvonex.assistant.AssistantHost;
import com.galvonex.assistant.adapter.AssistantAdapter;
import com.galvonex.assistant.adapter.anim.SlideInOutBottomItemAnimator;
import com.galvonex.assistant.business.AsCommand;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.helper.AssistantCardHelper;
import com.galvonex.assistant.helper.AssistantHelper;
import com.galvonex.assistant.net.items.PlainTextItem;
import com.galvonex.assistant.net.items.PlainTextStubItem;
import com.galvonex.assistant.net.items.VoiceResultItem;
import com.galvonex.assistant.net.model.AssistantJump;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SRobotUserModel;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.common.util.DeviceUtils2;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.log.Logger;
import com.galvonex.utils.ViewSizer;

import io.adaptivecards.objectmodel.HostConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 负责语音助手界面的 UI 组装、交互事件分发和视图更新。
 */
public class AssistantPresenter implements View.OnClickListener, AssistantUi {

    private static final String TAG = "RobotViewPd";

//uis
    private VoiceButtonController voiceButtonController;
    private QuickEntryPresenter quickEntryPresenter;
    private GuideViewHolder guideViewHolder;
    private GuideAnimator guideAnimator;
    private AssistantAdapter assistantAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    private LinearLayoutManager linearLayoutManager;
    private AssistantActivity activity;
    private AssistantHost assistantController;
    private RecyclerView chatRecyclerView;

    //标题栏相关ui
    private ImageView closeButton;
    private ImageView helpButton;

    //输入相关ui
    private EditText inputEditText;
    private TextView sendButton;
    private ImageView voiceInputButton;
    private ImageView keyboardButton;
    private ImageView muteButton;
    private View bottomInputLayout;
    private View bottomInputBg;
    private View bottomBarView;

    // 顶部引导动画
    private LottieAnimationView topAnimationView;


    /**
     * List position to scroll to after a sent text, given as adapter index plus header count. Only
     * values above 0 are acted on, so -1 and 0 both mean nothing is pending.
     */
    private int pendingScrollPosition = -1;
    /**
     * One-shot flag read by onAnswerReceived. When true, the next answer goes through
     * AssistantCardHelper.scrollToItem instead of adapter.sendCommand, and the flag is then
     * cleared.
     */
    private boolean needScroll;
    /**
     * Handler shared with the activity. This class only sends and removes messages with codes 1, 2
     * and 3 on it. What those messages do is decided by the handler passed in.
     */
    private final Handler mHandler;
    /**
     * Registered only at the end of init. Its callbacks dereference voiceButtonController, so they
     * must not fire before init has built it.
     */
    private KeyboardHelper.KeyboardListener keyboardListener = new KeyboardHelper.KeyboardListener() {
        @Override
        public void onLayoutUnchanged() {
        }

        //键盘弹出时，若输入条可见则隐藏语音按钮区域
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            // In keyboard mode the voice area stays hidden. Showing the keyboard also drops any
            // pending scroll, so a later hide only triggers a scroll when a new position was
            // recorded in between.
            if (bottomInputLayout.getVisibility() == View.VISIBLE) {
                voiceButtonController.setBottomVisible(false);
                pendingScrollPosition = -1;
            }
        }

        @Override
        public void onKeyboardHidden() {

            if (bottomInputLayout.getVisibility() == View.VISIBLE) {
                voiceButtonController.setBottomVisible(false);
            }

            // A recorded send position above 0 sends message 3. Otherwise any queued message 3 is
            // removed, so an old scroll cannot run.
            if (pendingScrollPosition > 0){
                mHandler.sendEmptyMessage(3);
            }else{
                mHandler.removeMessages(3);
            }
        }
    };

    /**
     * Only looks up views, sets the close button tag and attaches this as the click listener. The
     * helpers and the list adapter are created later in init, so methods that use them are not
     * ready until then.
     */
    AssistantPresenter(AssistantActivity activity, AssistantHost assistantController, Handler mHandler) {
        this.activity = activity;
        this.assistantController = assistantController;
        this.mHandler = mHandler;

        chatRecyclerView = activity.findViewById(R.id.act_assistant_rv_chat);
        closeButton = activity.findViewById(R.id.act_assistant_iv_close);
        helpButton = activity.findViewById(R.id.act_assistant_iv_help);

        sendButton = activity.findViewById(R.id.tv_confirm);
        inputEditText = activity.findViewById(R.id.et_input);
        voiceInputButton = activity.findViewById(R.id.iv_voice);

        bottomInputLayout = activity.findViewById(R.id.rl_bottom_input);
        bottomInputBg = activity.findViewById(R.id.ll_bottom_bg);

        keyboardButton = activity.findViewById(R.id.iv_keyboard);
        muteButton = activity.findViewById(R.id.iv_silent);

        topAnimationView = activity.findViewById(R.id.lav_anim_top);
        bottomBarView = activity.findViewById(R.id.rl_bottom_bar);

        // 说明：eas 引导动画和默认动画是不同资源，根据 ERP 标识选择
        if (!AssistantConfig.isErpUser()) {
            topAnimationView.setAnimation("voice_assistant/default/assistant_guide_t_small.json");
        } else {
            topAnimationView.setAnimation("voice_assistant/eas/assistant_guide_t_small.json");
        }

        //标题按钮的 tag：0 表示关闭，1 表示返回
        closeButton.setTag(String.valueOf(0));

        muteButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceInputButton.setOnClickListener(this);
    }


    void onIdleHook() {

    }

    /**
     * Builds the helpers before anything that uses them. bindStopSpeakingClick and
     * showVoiceInputMode call voiceButtonController, showVoiceInputMode also calls
     * quickEntryPresenter, and the keyboard listener registered near the end calls
     * voiceButtonController. The chat list starts empty, wrapped in a header/footer adapter whose
     * header count offsets adapter positions. The screen opens in voice input mode with the soft
     * keyboard hidden.
     */
    public void init() {
        guideViewHolder = new GuideViewHolder(activity, this, mHandler);
        voiceButtonController = new VoiceButtonController(activity);
        quickEntryPresenter = new QuickEntryPresenter(activity, this);
        guideAnimator = new GuideAnimator(this, guideViewHolder, activity);

        // Hands this presenter to the host as its AssistantUi, so answers, welcome text and errors
        // come back through the methods below.
        assistantController.setBizHandler(this);

        bindStopSpeakingClick();

        updateMuteState(AssistantConfig.isWakeupEnabled());

        linearLayoutManager = new LinearLayoutManager(activity);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        assistantAdapter = new AssistantAdapter(new ArrayList<>(), this);
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(assistantAdapter);
        chatRecyclerView.setAdapter(headerFooterAdapter);
        SlideInOutBottomItemAnimator itemAnimator = new SlideInOutBottomItemAnimator(chatRecyclerView);
        itemAnimator.setAddDuration(500);
        chatRecyclerView.setItemAnimator(itemAnimator);

        // The spacer is added in a posted task, so it is sized after the bottom bar has been laid
        // out.
        addBottomSpacer();
        showVoiceInputMode();
        NetworkTipUtils.hideKeyboard(activity);
        KeyboardHelper.getInstance().observeKeyboard(activity.findViewById(android.R.id.content), keyboardListener);
        bottomBarView.getRootView().setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.assistant_input_color, null));
        requestRecordPermission();
    }


    /** 分发标题栏和底部输入区的点击事件 */
    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendTextMessage();
        } else if (v == keyboardButton) {
            onKeyboardButtonClick();
        } else if (v == muteButton) {
            toggleMute();
        } else if (v == voiceInputButton) {
            onVoiceButtonClick();
        } else if (v == helpButton) {
            sendShowGuideCommand();
        } else if (v == closeButton) {
            handleCloseClick(v);
        }
    }

    /**
     * Chooses what the main area shows. No network takes priority over a missing RECORD_AUDIO
     * permission, and both cases disable the voice button and hide the chat list. When both are
     * present the voice button is enabled. A non-empty chat list is then shown and the method
     * returns early; otherwise the guide is loaded and the list hidden.
     */
    void refreshState() {
        // Returns early when called before init has created the helpers.
        if (guideViewHolder == null || voiceButtonController == null) {
            Logger.d(TAG, "init failed.");
            return;
        }

        if (!NetworkStateReceiver.isNetworkAvailable()) {
            guideViewHolder.showNoNetwork();
            voiceButtonController.setOpenEnabled(false);
        } else if (!PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            guideViewHolder.showNoPermission();
            voiceButtonController.setOpenEnabled(false);
        } else {
            voiceButtonController.setOpenEnabled(true);
            if (assistantAdapter.getItemCount() > 0) {
                showChatList();
                return;
            }

            guideViewHolder.loadGuide(null);
        }
        chatRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Makes the top Lottie view visible and plays it. ensureTopAnimationShown calls this only when
     * the view is not already visible and playing.
     */
    void showTopAnimation() {
        topAnimationView.setVisibility(View.VISIBLE);
        topAnimationView.playAnimation();
    }


    void resetGuide() {
        guideViewHolder.showHelp();
    }

    /**
     * The tag is the string "0" or "1", set by the constructor and by setCloseButtonMode. "1"
     * (back mode) returns to the guide page. Any other value, or a null tag, leaves the screen.
     */
    private void handleCloseClick(View v) {
        if (v.getTag() != null && Integer.parseInt(String.valueOf(v.getTag())) == 1) {
            //返回模式下回到引导页
            setCloseButtonMode(false);
            showGuideView();
        } else {
            activity.exitWithAnimation();
        }
    }

    /**
     * While busy, the voice button spins and is disabled, and the keyboard and send buttons are
     * disabled, so no new input can be sent. false restores all three.
     */
    void setBusy(boolean isShow) {
        voiceButtonController.setLoading(isShow);
        keyboardButton.setEnabled((!isShow));
        sendButton.setEnabled(!isShow);
    }

    /**
     * Keeps the tag and icon in step, which handleCloseClick relies on. true stores "1" with the
     * back icon, and false stores "0" with the close icon.
     */
    void setCloseButtonMode(boolean isShowBackMode) {
        closeButton.setTag(String.valueOf(isShowBackMode ? 1 : 0));
        closeButton.setImageResource(isShowBackMode ? R.drawable.selector_nav_btn_back_light : R.drawable.selector_assistant_close);
    }

    /**
     * 处理 Intent 中携带的跳转数据，有跳转数据时返回 true
     */
    boolean consumeJumpIntent() {
        AssistantJump jumpData = AssistantHelper.getJumpFromIntent(activity.getIntent());
        if (jumpData == null) {
            return false;
        }

        // Before init has built the guide holder, the method still returns true but does nothing
        // else. Otherwise it shows the chat list, clears pending replies, turns wakeup on and
        // unmutes the icon, and hides the help button. It then opens keyboard mode if asked, adds
        // another bottom spacer, and sends the jump as message 2 after 1000 ms.
        if (guideViewHolder != null) {
            showChatList();
            cancelPendingReply();
            AssistantConfig.setWakeupEnabled(true);
            updateMuteState(true);
            helpButton.setVisibility(View.GONE);
            guideViewHolder.loadGuide(this);
            if (jumpData.isShowKeyboard()) {
                showKeyboardInputMode();
            }
            addBottomSpacer();
            Message msg = mHandler.obtainMessage(2, jumpData);
            mHandler.sendMessageDelayed(msg, 1000);
        }
        return true;
    }

    /**
     * Hides the list, reloads the guide and replays its enter animation. Items stay in the
     * adapter, so a later refreshState shows the list again.
     */
    void resetChat() {
        chatRecyclerView.setVisibility(View.GONE);
        guideViewHolder.loadGuide(null);
        guideAnimator.startEnterAnimation();
    }


    /**
     * Shows the chat list, dismisses any loading dialog and removes message 1 before adding the
     * answer. The quick-entry strip is then replaced with the entries carried by this answer.
     */
    void onAnswerReceived(VoiceResultItem voiceResultItem, boolean smooth) {
        showChatList();
        LoadingDialogHelper.getInstance().dismissLoading();
        mHandler.removeMessages(1);
        if (needScroll) {
            needScroll = false;
            AssistantCardHelper.scrollToItem(assistantAdapter, voiceResultItem, headerFooterAdapter, linearLayoutManager, false);
        } else {
            assistantAdapter.sendCommand(voiceResultItem);
        }
        List<CardClickTextBean> entries = voiceResultItem.getQuickEntries();
        SVoiceModel model = voiceResultItem.getModel();
        quickEntryPresenter.showQuickEntries(entries, model);
    }


    VoiceButtonController getVoiceButtonController() {
        return voiceButtonController;
    }

    /**
     * 意图跳转
     */
    void handleJump(AssistantJump jump) {
        // Builds a "StartIntent" click whose data is "LightAppId=" plus the jump's id, for example
        // "LightAppId=42" for id 42. It sets the jump's recommendation as the quick-entry header
        // and sends the click. needScroll is cleared so the reply is added through sendCommand.
        ButtonClick cmdButtonClick = ButtonClick
                .generateAssistantJumpClick("StartIntent", "LightAppId=" + jump.getLightAppId(), false);
        quickEntryPresenter.addQuickEntry(jump.getRecommendImage(),
                jump.getRecommendTitle(), jump.getRecommendUrl());
        assistantController.updateDisplayState(6);
        assistantController.sendButtonClick(cmdButtonClick);
        setNeedScroll(false);
    }

    /**
     * busy 为 false 时关闭加载框，否则把点击连同数据交给控制器
     */
    @Override
    public void refreshButton(boolean busy, ButtonClick click, String data) {
        if (!busy) {
            LoadingDialogHelper.getInstance().dismissLoading();
        } else {
            assistantController.sendClickWithData(click,data);
        }
    }

    /**
     * 处理列表项点击，需要时显示加载框
     */
    @Override
    public void dispatchButtonClick(ButtonClick buttonClick) {

        Logger.d(TAG, "onClickItem");
        if (buttonClick != null) {
            if (buttonClick.isShowLoading()) {
                LoadingDialogHelper.getInstance().showLoadingCancelable(activity, ResourceUtils.getString2(R.string.dealing_im), true, true);
            }
            // Display state 6 is set on the host before each sendButtonClick and sendTextSentence
            // call in this class.
            assistantController.updateDisplayState(6);
            assistantController.sendButtonClick(buttonClick);
        }
    }

    /**
     * Unlike dispatchButtonClick, this passes the click to the host's handleEventClick with no
     * loading dialog and no display-state change. A null click is ignored.
     */
    @Override
    public void sendButtonClick(ButtonClick buttonClick) {
        if (buttonClick != null) {
            assistantController.handleEventClick(buttonClick);
        }
    }

    /**
     * Stops the guide animation and drops any queued message 1. That same message is removed when
     * an answer arrives or a text is sent.
     */
    void cancelPendingReply() {
        guideAnimator.cancelAnimation();
        mHandler.removeMessages(1);
    }

    @Override
    public AssistantActivity getActivity() {
        return this.activity;
    }



    /**
     * Adds the text as a plain item, then queues the task on the chat list's message queue. The
     * task therefore runs after this call returns, not inside it.
     */
    @Override
    public void postTask(String text, Runnable executeTask) {

        Logger.d(TAG, "addText");
        AssistantCardHelper.scrollToItem(assistantAdapter, new PlainTextItem(text), headerFooterAdapter,
                linearLayoutManager, false);
        if (executeTask != null) {
            chatRecyclerView.post(executeTask);
        }
    }

    /**
     * Cancels pending replies, keeps the top animation playing and shows the list before adding a
     * card by title and url.
     */
    void appendCardMessage(String title, String url) {
        cancelPendingReply();
        ensureTopAnimationShown();
        showChatList();
        AssistantCardHelper.scrollToItemById(assistantAdapter, title, url,
                headerFooterAdapter, linearLayoutManager);
    }

    @Override
    public void showUserModel(SRobotUserModel sRobotUserModel) {
        //把欢迎语添加到列表
        Logger.d(TAG, "fetchRobotUserToWelcome");
        // Null models and empty text add nothing. This is the only call in this class that passes
        // true as the last argument of scrollToItem.
        if (sRobotUserModel != null && !TextUtils.isEmpty(sRobotUserModel.getText())) {
            AssistantCardHelper.scrollToItem(assistantAdapter, new PlainTextStubItem(sRobotUserModel.getText()), headerFooterAdapter,
                    linearLayoutManager, true);
        }
    }

    /**
     * 把错误信息交给控制器处理
     */
    @Override
    public void showErrorMessage(int code, String text, String exception) {
        assistantController.reportResult(code, text, exception);
    }

    @Override
    public HostConfig getHostConfig() {
        return assistantController.getHostConfig();
    }


    /**文字输入回调到当前*/
    @Override
    public void onUserInput(String text) {
        // Empty text is ignored. Otherwise the screen switches to keyboard mode, the keyboard
        // opens, and the cursor is placed after the text; for "hello" the selection is at 5.
        Logger.d(TAG, "onTextModifyToKeyboard");
        if (!TextUtils.isEmpty(text)) {
            showKeyboardInputMode();
            NetworkTipUtils.showKeyboard(activity);
            inputEditText.setText(text);
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }

    void setNeedScroll(boolean b) {
        this.needScroll = b;
    }

    /**
     * The null checks cover a destroy that happens before init. Resetting the pending scroll stops
     * a late keyboard-hidden callback from sending message 3.
     */
    public void onDestroy() {
        pendingScrollPosition = -1;
        if (guideViewHolder != null) {
            guideViewHolder.destroy();
        }
        if (voiceButtonController != null) {
            voiceButtonController.destroy();
        }
    }

    // 文字输入条是否可见
    boolean isInputVisible() {
        return (bottomInputLayout != null && bottomInputLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Scrolls the recorded item to the top of the list with offset 0; -1 and 0 do nothing. The
     * position is not cleared here. It stays until the keyboard is shown in text mode, another
     * text is sent, or onDestroy runs.
     */
    void scrollToPendingPosition() {
        int position = pendingScrollPosition;
        if (position > 0) {
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void requestRecordPermission() {
        // Delayed 200 ms on the input bar's queue, so the RECORD_AUDIO request with code 101 is
        // made after init has returned.
        bottomInputLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissionsOrRun(101, activity, Manifest.permission.RECORD_AUDIO);
            }
        }, 200);
    }


    /**
     * Tapping the voice button first stops any speech output, then toggles listening on the host.
     */
    private void bindStopSpeakingClick() {
        voiceButtonController.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assistantController.stopSpeaking();
                assistantController.toggleListening();
            }
        });
    }

    /**
     * Besides showing the list, this always resets the close button to close mode, so back mode
     * ends whenever the list appears.
     */
    private void showChatList() {
        guideViewHolder.close();
        chatRecyclerView.setVisibility(View.VISIBLE);
        setCloseButtonMode(false);
    }

    private void showGuideView() {
        chatRecyclerView.setVisibility(View.GONE);
        guideViewHolder.showHelp();
    }

    /**
     * Hides and unfocuses the text bar, shows the keyboard toggle and the voice area, and anchors
     * the quick entries to the voice area.
     */
    private void showVoiceInputMode() {
        inputEditText.clearFocus();
        bottomInputLayout.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.VISIBLE);
        voiceButtonController.setBottomVisible(true);
        bottomInputBg.setVisibility(View.VISIBLE);
        quickEntryPresenter.setBottomAnchor(false);
    }

    /**
     * Mirrors voice mode. It also stops the guide animation, keeps the top animation playing and
     * asks the host to stop any active listening, so voice and text input are not active together.
     */
    private void showKeyboardInputMode() {
        bottomInputBg.setVisibility(View.GONE);
        bottomInputLayout.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);
        inputEditText.requestFocus();
        voiceButtonController.setBottomVisible(false);
        quickEntryPresenter.setBottomAnchor(true);
        guideAnimator.cancelAnimation();
        ensureTopAnimationShown();
        assistantController.stopListeningIfActive();
    }

    private void ensureTopAnimationShown() {
        // Does nothing when the view is already visible and animating. Otherwise it shows the view
        // and plays the animation.
        if (topAnimationView != null && topAnimationView.getVisibility() == View.VISIBLE && topAnimationView.isAnimating()) {
            return;
        }
        showTopAnimation();
    }

    /**
     * Sends a SHOW_GUIDE command and sets needScroll, so the guide answer is added through
     * scrollToItem.
     */
    private void sendShowGuideCommand() {
        assistantController.updateDisplayState(6);
        ButtonClick cmdButtonClick = ButtonClick.getCmdButtonClick(AsCommand.SHOW_GUIDE);
        assistantController.sendButtonClick(cmdButtonClick);
        setNeedScroll(true);
    }

    private void onVoiceButtonClick() {
        showVoiceInputMode();
        NetworkTipUtils.hideKeyboard(activity);
    }

    /**
     * Flips the stored wakeup setting and passes the new value on. For example, a stored true
     * becomes false, which shows the mute-cancel icon and calls setSilent(false).
     */
    private void toggleMute() {
        boolean mute = !AssistantConfig.isWakeupEnabled();
        AssistantConfig.setWakeupEnabled(mute);
        updateMuteState(mute);
    }

    /**
     * Makes the field focusable before keyboard mode calls requestFocus on it, then opens the soft
     * keyboard.
     */
    private void onKeyboardButtonClick() {
        assistantController.stopSpeaking();
        inputEditText.setFocusable(true);
        showKeyboardInputMode();
        NetworkTipUtils.showKeyboard(activity);
    }

    /**
     * Removes message 1 and refreshes state before the field is read, so even empty input runs
     * refreshState.
     */
    private void sendTextMessage() {
        mHandler.removeMessages(1);
        if (assistantAdapter != null) {
            refreshState();
            String text = inputEditText.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }

            // The field is cleared before sending, so a second tap sends nothing.
            inputEditText.setText("");
            assistantController.updateDisplayState(6);
            assistantController.sendTextSentence(text);
            guideViewHolder.close();
            NetworkTipUtils.hideKeyboardFrom(inputEditText);

            // The adapter index of the new text is shifted by the header count to a list position;
            // index 3 with 1 header gives 4. A result of 0 or less leaves the previous pending
            // position in place.
            int pendingItemIndex = assistantAdapter.sendText(UUID.randomUUID().toString(), text, null) + headerFooterAdapter.getHeaderViewsCount();
            if (pendingItemIndex > 0) {
                pendingScrollPosition = pendingItemIndex;
            }
        }
    }

    // 在列表底部加一段留白，高度为屏幕高度减去底栏、状态栏和 150dp
    private void addBottomSpacer() {
        // Runs in a posted task so getHeight reads the bar after layout; before layout a view's
        // height is 0.
        bottomBarView.post(new Runnable() {
            @Override
            public void run() {
                Context context = MelvenixApplication.getContext();
                int bottomBarHeight = bottomBarView.getHeight();
                Logger.d(TAG, "bottomBar height =" + bottomBarHeight);
                // Example: a 2000 px screen, a 180 px bar, a 60 px status bar and 150 dp at
                // density 3 (450 px) leave 1310 px. A result of zero or less adds no spacer.
                int spaceHeight = ViewSizer.getScreenHeight(context) - bottomBarHeight - DeviceUtils2.getStatusBarHeight() - DensityUtils.dip2px(context, 150.0F);
                if (spaceHeight > 0) {
                    Space space = new Space(activity);
                    space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight));
                    RecyclerViewUtils.prepareForFooter(chatRecyclerView);
                    headerFooterAdapter.addFooterView(space);
                }
            }
        });
    }

    /**
     * Does not write AssistantConfig. toggleMute and consumeJumpIntent store the value first, and
     * init passes the stored value.
     */
    private void updateMuteState(boolean mute) {
        muteButton.setImageResource(mute ? R.drawable.voice_assistant_btn_mute : R.drawable.voice_assistant_btn_mute_cancel);
        assistantController.setSilent(mute);
    }
}
