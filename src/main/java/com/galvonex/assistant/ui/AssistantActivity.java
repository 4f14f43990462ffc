/*
 * Hosts the voice assistant screen: on create it keeps the display on, inflates the layout, tints
 * the status bar and builds an AssistantHost and an AssistantPresenter that share one main-thread
 * Handler. Callbacks from the host are forwarded to the presenter, and to its voice button
 * controller when one exists. These callbacks cover listening start, speech begin and end, volume,
 * recognized text and answer cards. Delayed work runs through the Handler as message codes 1
 * (reset guide), 2 (handle the jump in msg.obj) and 3 (scroll to the pending position). Permission
 * results for request code 101 and network changes decide whether recognition starts or the state
 * panel refreshes. Lifecycle events are relayed to the host.
 */
package com.galvonex.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.assistant.AssistantView;
import com.galvonex.assistant.AssistantHost;
import com.galvonex.assistant.NetworkBroadcast;
import com.galvonex.assistant.helper.AssistantHelper;
import com.galvonex.assistant.net.items.VoiceResultItem;
import com.galvonex.assistant.net.model.AssistantJump;
import com.galvonex.log.Logger;

import java.util.List;

public class AssistantActivity extends MelveNixFragmentActivity implements PermissionCallback, NetworkBroadcast.StateCallback, AssistantView, GuideAnimator.GuideAnimatorListener {

    private AssistantHost controller;
    private AssistantPresenter presenter;
    /**
     * Bound to the main looper so every message runs on the UI thread; it is also given to the
     * presenter, so both sides can queue these codes. Each case first removes any still-queued
     * messages with the same code, so a burst of identical requests collapses into one run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mHandler.removeMessages(1);
                    presenter.resetGuide();
                    break;
                case 2:
                    mHandler.removeMessages(2);
                    // msg.obj must hold an AssistantJump or null, otherwise the cast throws.
                    presenter.handleJump((AssistantJump) msg.obj);
                    break;
                case 3:
                    mHandler.removeMessages(3);
                    presenter.scrollToPendingPosition();
                    break;
                default:
                    break;
            }
        }

    };

    private void initComponents() {
        // The activity is passed for all three constructor parameters.
        controller = new AssistantHost(this, this, this);
        // The presenter is built after the host because it takes it. presenter.init() runs before
        // controller.onCreate().
        presenter = new AssistantPresenter(this, controller, mHandler);
        presenter.init();
        controller.onCreate();
    }

    private void startRecognition() {
        controller.startListeningIfIdle();
    }

    /**
     * Startup is delegated to AssistantHelper; jump may be null, as launchDefault shows.
     */
    public static void launch(Context activity, AssistantJump jump) {
        AssistantHelper.startAssistant(activity, jump);
    }

    public static void launchDefault(Context activity) {
        launch(activity, null);
    }

    @Override
    public void showCard(VoiceResultItem item, boolean needScroll) {
        // The host's command state is reset before the presenter renders the answer card.
        controller.resetCommandState();
        presenter.onAnswerReceived(item, needScroll);
    }

    public void exitWithAnimation() {
        finishWithAnim(R.anim.hold, R.anim.out_anim);
    }

    @Override
    public void onEnterStarted() {

    }

    /**
     * The answer comes from the presenter's input visibility, not from the host's recognition
     * state.
     */
    public boolean isSpeaking() {
        return presenter.isInputVisible();
    }

    public void resetVoiceState() {
        controller.stopListeningIfActive();
    }

    public void pauseListening() {
        controller.markKeepAlive();
    }

    @Override
    public void onListeningStarted() {
        // The voice button controller can be null, so every forwarding call here checks it first.
        if (presenter.getVoiceButtonController() != null) {
            presenter.getVoiceButtonController().playOpenAnimation();
        }
    }

    @Override
    public void onSpeechBegin() {
        controller.notifyStarted();
        if (presenter.getVoiceButtonController() != null) {
            presenter.getVoiceButtonController().openVoiceViews();
        }
    }

    @Override
    public void onSpeechEnd() {
        controller.notifyStarted();
        if (presenter.getVoiceButtonController() != null) {
            presenter.getVoiceButtonController().end();
        }
    }

    @Override
    public void onNoContent() {
        controller.resetCommandState();
        presenter.onIdleHook();
    }

    @Override
    public void showRecognizedText(String message, String fileId) {
        presenter.appendCardMessage(message, fileId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch down sets the host's command state to 4 and every touch up sets its display
        // state to 4. The event is always passed on to super, so normal dispatch still happens.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.d("VoiceRobot", "触摸到屏幕,按下.");
                controller.updateCommandState(4);
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("VoiceRobot", "触摸到屏幕,抬起.");
                controller.updateDisplayState(4);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // Only request 101 is handled. With a network, a jump that the presenter reports as
        // consumed replaces the normal start; otherwise the chat is reset and listening begins.
        // Without a network, only the state is refreshed.
        if (requestCode == 101) {
            if (NetworkStateReceiver.isNetworkAvailable()) {
                if (!presenter.consumeJumpIntent()) {
                    presenter.resetChat();
                    startRecognition();
                }
            } else {
                presenter.refreshState();
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // A denial for request 101 just refreshes the state; other request codes are ignored.
        if (requestCode == 101) {
            presenter.refreshState();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        presenter.setBusy(loading);
    }

    @Override
    public void onNetworkState(boolean netConnected) {
        // The netConnected flag is not used; the presenter re-evaluates the state itself.
        presenter.refreshState();
    }

    public void setNeedScroll(boolean need) {
        presenter.setNeedScroll(need);
    }

    @Override
    public void onEnterFinished(boolean isGuideShown) {
        if (!isGuideShown) {
            // When no guide was shown, the guide reset is queued for 2500 ms later.
            // GuideViewHolder.close() removes message 1 and cancels it.
            mHandler.sendEmptyMessageDelayed(1, 2500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called; the activity finishes with the hold and out animations instead.
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_assistant);
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.assistant_bg_start, false);
        // Components are created after setContentView so any lookups by view id find the inflated
        // layout.
        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, so no delayed guide reset, jump or scroll reaches a
        // destroyed presenter.
        mHandler.removeCallbacksAndMessages(null);
        controller.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.stop();
    }

    @Override
    public void onVolumeChanged(float volume) {
        if (presenter.getVoiceButtonController() != null) {
            presenter.getVoiceButtonController().setVoicePercent(volume);
        }
    }

}
