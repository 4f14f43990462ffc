/*
 * Drives the voice assistant screen: it recognizes speech, sends the sentence or a button click to
 * the server, turns each returned model into a card, optionally speaks it, and then runs the
 * model's trailing commands (exit, resume listening, auto-jump). The constructor registers a
 * network receiver, creates the recognizer and synthesizer, and sets up the adaptive-card
 * renderer. The activity must call onDestroy to unregister and release them. A spoken request
 * flows onPartialResult (last chunk) → sendTextSentence → handleMultiModel → showCard per model →
 * speech → handleVoiceModel. Display and command state codes are forwarded to the idle scheduler.
 */
package com.galvonex.assistant;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.iflytek.cloud.SpeechError;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.assistant.business.AsCommand;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.idle.IdleEventScheduler;
import com.galvonex.assistant.speech.SpeechCallback;
import com.galvonex.assistant.speech.SpeechRecognizerApi;
import com.galvonex.assistant.speech.SpeechRecognizerFactory;
import com.galvonex.assistant.helper.AssistantCardHelper;
import com.galvonex.assistant.helper.AssistantHelper;
import com.galvonex.assistant.miniprogram.MiniprogramLauncher;
import com.galvonex.assistant.net.SVoiceAssistantRequestV2;
import com.galvonex.assistant.net.items.VoiceModelAnswerItem;
import com.galvonex.assistant.net.items.VoiceModelBotItem;
import com.galvonex.assistant.net.items.VoiceModelCardItem;
import com.galvonex.assistant.net.items.VoiceModelItem;
import com.galvonex.assistant.net.items.VoiceModelListItem;
import com.galvonex.assistant.net.items.VoiceModelMultiItem;
import com.galvonex.assistant.net.items.VoiceModelQuickItem;
import com.galvonex.assistant.net.items.VoiceModelSingleItem;
import com.galvonex.assistant.net.items.VoiceModelTextItem;
import com.galvonex.assistant.net.items.VoiceResultItem;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.SMultiVoiceModel;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.assistant.synthesize.Synthesizer;
import com.galvonex.assistant.synthesize.SynthesizerFactory;
import com.galvonex.assistant.synthesize.iflytek.SynthesizerListenerAdapter;
import com.galvonex.assistant.ui.AssistantActivity;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.SoundPlayer;
import com.galvonex.utils.helper.AvatarPickHelper;

import io.adaptivecards.objectmodel.FeatureRegistration;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.renderer.GenericImageLoaderAsync;
import io.adaptivecards.renderer.IOnlineImageLoader;
import io.adaptivecards.renderer.http.HttpRequestResult;
import io.adaptivecards.renderer.registration.CardRendererRegistration;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * VoiceAssistantPresenter
 */

public class AssistantHost {
    private static final String TAG = "c";

    private AssistantActivity activity;
    private AssistantView view;

    private IdleEventScheduler idleEventScheduler;
    private AvatarPickHelper imagePicker;
    private NetworkBroadcast networkReceiver;
    private MiniprogramLauncher miniprogramLauncher;

    private SpeechRecognizerApi speechRecognizer;
    private Synthesizer speechSynthesizer;

    private HostConfig hostConfig;

    private String sessionId;

    private AssistantUi bizHandler;

    private boolean resumed;

    /**
     * Runs on the main looper. Message 1 starts the recognizer; startListeningUi posts it after
     * updating the view. onDestroy removes any pending message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (speechRecognizer != null) {
                        speechRecognizer.startListening();
                    }
                    break;
            }
        }
    };
    /**
     * Last model passed to showCard, including error models. markKeepAlive reads it.
     */
    private SVoiceModel currentModel;
    /**
     * Set by markKeepAlive and consumed by the next onResume, which then sends a RETURN command.
     */
    private boolean pendingReturn;
    /**
     * When true, showCard skips speech synthesis and runs the trailing commands at once.
     */
    private boolean mSilent;

    public AssistantHost(AssistantActivity activity,
                         AssistantView view,
                         NetworkBroadcast.StateCallback callback) {
        this.activity = activity;
        this.view = view;
        this.imagePicker = new AvatarPickHelper(activity);

        this.idleEventScheduler = new IdleEventScheduler(this);
        this.miniprogramLauncher = new MiniprogramLauncher(this);

        registerNetworkReceiver(callback);
        initSpeech();
        initCardRenderer();

        // Clears any views cached in ViewCache before this screen builds its cards.
        ViewCache.getInstance().release();
    }

    private void registerNetworkReceiver(NetworkBroadcast.StateCallback callback) {
        networkReceiver = new NetworkBroadcast(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.net_state");
        filter.addAction("com.dornemex.network.connect.success");
        activity.registerReceiver(networkReceiver, filter);
    }

    /**
     * A null file sends nothing. Otherwise the single path is wrapped in a list for the
     * progress-then-callback helper.
     */
    private void sendFileRequest(final ButtonClick click, File file) {
        if (file == null) {
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());

        AssistantHelper.showProgressThenCallback(activity, click, paths, bizHandler);
    }


    /**
     * Shows each model in list order with forward set to false. A null wrapper or a null list is
     * ignored.
     */
    private void handleMultiModel(SMultiVoiceModel multiModel) {

        if (multiModel == null || multiModel.getDataList() == null) {
            return;
        }

        List<SVoiceModel> dataList = multiModel.getDataList();

        for (SVoiceModel model : dataList) {
            showCard(model, false);
        }
    }

    /**
     * Runs a model's trailing commands after its card is shown and spoken. The exit check comes
     * first and returns, so an exiting model never resumes listening or jumps.
     */
    private void handleVoiceModel(SVoiceModel voiceModel) {

        if (voiceModel == null) {
            return;
        }

        // 退出
        if (voiceModel.isExit()) {
            activity.exitWithAnimation();
            return;
        }

        // 继续录音
        if (voiceModel.isContinueRecord() && !isActivityVisible()) {
            // Runs only when activity.isSpeaking() is false. toggleListening starts listening if
            // the recognizer is idle and stops it otherwise.
            toggleListening();
        }

        String url = voiceModel.getAutoJumpUrl();
        boolean keepAlive = voiceModel.isKeepAlive();
        if (!TextUtils.isEmpty(url)) {
            ActivityAutoFinisher finisher = new ActivityAutoFinisher(activity);
            finisher.setKeepAlive(keepAlive);
            SchemeRouter.openUrl(activity, url, null, null);
            // onResult(true) is called right after openUrl without looking at the routing result.
            // About 500 ms later the screen is either finished or paused/exited according to
            // keepAlive.
            finisher.onResult(true);
        }
    }

    /**
     * currentModel is updated first, even when nothing ends up displayed. An error-tip model shows
     * a single item and returns, with no speech or trailing commands. A model with no title, card,
     * card list or jump URL reports no content and also returns. Otherwise the item is chosen from
     * the card list or card type; for example, type "faq1" yields VoiceModelQuickItem. Speech and
     * trailing commands then run even when isShow is false.
     */
    private void showCard(final SVoiceModel voiceModel, boolean forward) {

        currentModel = voiceModel;

        VoiceResultItem item;
        // 错误提示
        if (voiceModel.isErrorTip()) {
            item = new VoiceModelSingleItem(voiceModel);
            view.showCard(item, forward);
            return;
        }

        // 无效反馈不显示
        if (TextUtils.isEmpty(voiceModel.getTitle()) &&
                voiceModel.getCard() == null &&
                voiceModel.getCardList() == null &&
                TextUtils.isEmpty(voiceModel.getAutoJumpUrl())) {
            Logger.d(TAG, "invalid card not show.");
            view.onNoContent();
            return;
        }

        if (voiceModel.isShow()) {
            // 有卡片列表
            if (!ResourceUtils.isEmpty(voiceModel.getCardList())) {
                item = new VoiceModelItem(voiceModel);
            } else if (voiceModel.getCard() != null && !TextUtils.isEmpty(voiceModel.getCard().getType())) { // 有卡片
                String type = voiceModel.getCard().getType();
                if (TextUtils.equals(type, "button")) {
                    item = new VoiceModelTextItem(voiceModel);
                } else if (TextUtils.equals(type, "info")) {
                    item = new VoiceModelCardItem(voiceModel);
                } else if (TextUtils.equals(type, "list")) {
                    item = new VoiceModelMultiItem(voiceModel);
                } else if (TextUtils.equals(type, "billInfo")) {
                    item = new VoiceModelListItem(voiceModel);
                } else if (TextUtils.equals(type, "report1")) {
                    item = new VoiceModelBotItem(voiceModel);
                } else if (TextUtils.equals(type, "faq1")) {
                    item = new VoiceModelQuickItem(voiceModel);
                } else {
                    // Unknown card types display nothing, yet the speech and trailing-command
                    // steps below still run.
                    item = null;
                }
            } else { // 无卡片
                item = new VoiceModelAnswerItem(voiceModel);
            }

            if (item != null) {
                view.showCard(item, forward);
            }
        } else {
            view.onNoContent();
        }

        // 播放语音 播放结束后回调 处理尾部命令
        if (voiceModel.isBroadcast() && !mSilent) {
            // If the synthesizer is null, or speech completes with an error, handleVoiceModel is
            // not called, so exit and auto-jump do not happen for this model.
            if (speechSynthesizer != null) {
                speechSynthesizer.speak(voiceModel.getTitle(), new SynthesizerListenerAdapter() {
                    @Override
                    public void onCompleted(SpeechError speechError) {
                        super.onCompleted(speechError);
                        if (speechError == null) {
                            handleVoiceModel(voiceModel);
                        }
                    }
                });
            }
        } else {
            handleVoiceModel(voiceModel);
        }
    }

    /**
     * Creates the synthesizer and the recognizer together. The recognizer callbacks feed the view
     * and, on the final partial result, start the server request.
     */
    private void initSpeech() {
        speechSynthesizer = SynthesizerFactory.create(activity);
        speechRecognizer = SpeechRecognizerFactory.create(activity, new SpeechCallback() {
            @Override
            public void onBeginOfSpeech() {
                view.onSpeechBegin();
                sessionId = null; // 一次命令只使用一个sessionId
            }

            @Override
            public void onEndOfSpeech() {
                view.onSpeechEnd(); // 结束监听
            }

            @Override
            public void onVolumeChanged(float volumePercent) {
                view.onVolumeChanged(volumePercent);
            }

            @Override
            public void onPartialResult(String partialResult, boolean isLast, String allResult) {
                view.showRecognizedText(getSessionId(), allResult);

                // Only the final chunk triggers a request. It sends allResult, the accumulated
                // text, and first reports display state 6 to the idle scheduler.
                if (isLast) {
                    updateDisplayState(6);
                    sendTextSentence(allResult);
                }
                Logger.d(TAG, "语音识别返回result:" + partialResult +
                        "\nallResult:" + allResult);
            }

            @Override
            public void onError(String errCode, String msg) {
                // Recognizer errors become a built-in error card shown with forward set to true.
                // Because of the isErrorTip branch, that card is not spoken.
                showCard(SVoiceModel.newIFlyTekErrorInstance(), true);
                Logger.d(TAG, "语音识别报错,errCode:" + errCode + ",msg:" + msg);
            }
        });
    }

    /**
     * Registers the feature version and an image loader with the shared renderer registry, then
     * builds the card style config. Because the registry is shared, each new host replaces the
     * earlier loader.
     */
    private void initCardRenderer() {
        FeatureRegistration featureRegistration = new FeatureRegistration();
        featureRegistration.AddFeature("YzjAdaptiveCard", "1.2");

        // The application context is captured so the loader does not keep a reference to the
        // activity.
        final Context appContext = activity.getApplicationContext();
        CardRendererRegistration.getInstance().registerFeatureRegistration(featureRegistration);

        CardRendererRegistration.getInstance().registerOnlineImageLoader(
                new IOnlineImageLoader() {
                    @Override
                    public HttpRequestResult<Bitmap> loadOnlineImage(
                            final String url,
                            GenericImageLoaderAsync genericImageLoaderAsync
                    ) throws IOException, URISyntaxException {
                        try {
                            // get() blocks until Glide delivers the bitmap. Integer.MIN_VALUE for
                            // both dimensions is Glide's original-size value. Any failure is
                            // printed and returns null rather than throwing.
                            Bitmap bitmap = Glide.with(appContext)
                                    .load(url).asBitmap().dontAnimate()
                                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

                            return new HttpRequestResult<>(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                });

        // 自定义样式
        hostConfig = AssistantCardHelper.getHostConfig(activity);
    }

    /**
     * Reflects activity.isSpeaking(). handleVoiceModel resumes listening only when this is false.
     */
    private boolean isActivityVisible() {
        return activity.isSpeaking();
    }

    /**
     * Stops the recognizer if it exists and always resets the view to the not-speaking state.
     */
    private void stopListeningUi() {
        Logger.d(TAG, "openOrCloseVoice: open wakeup");
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        view.onSpeechEnd();
    }

    /**
     * Stops any playback so speech output and listening do not overlap. The start sound plays only
     * when isWakeupEnabled() is false. The recognizer itself starts when the handler processes
     * message 1.
     */
    private void startListeningUi() {
        Logger.d(TAG, "openOrCloseVoice: close wakeup");
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
        view.onListeningStarted();
        if (!AssistantConfig.isWakeupEnabled()) {
            SoundPlayer.getInstance().playAssistantStart();
        }
        this.mHandler.sendEmptyMessage(1);
    }

    /**
     * Created lazily as a random UUID and cleared in onBeginOfSpeech. Every partial result of one
     * utterance therefore shares one id.
     */
    private String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    private void pickCameraImage(final ButtonClick click) {
        imagePicker.takePhoto(new AvatarPickHelper.PhotoCallback() {
            @Override
            public void onFileReady(File file) {
                sendFileRequest(click, file);
            }
        });
    }

    private void pickGalleryImage(final ButtonClick click) {
        imagePicker.pickFromGallery(new AvatarPickHelper.PhotoCallback() {
            @Override
            public void onFileReady(File file) {
                sendFileRequest(click, file);
            }
        });
    }

    public void setBizHandler(AssistantUi bizHandler) {
        this.bizHandler = bizHandler;
    }

    /**
     * Turns loading on and applies the click's scroll flag before sending. On error, idle commands
     * record the error model silently instead of showing it. On success, the result is ignored if
     * the activity is finishing, and loading is cleared only on the paths that reach
     * setLoading(false).
     */
    public void sendButtonClick(final ButtonClick click) {
        Logger.d(TAG, "requestSentence=" + click.toString());
        view.setLoading(true);
        activity.setNeedScroll(click.isNeedScroll());
        SVoiceAssistantRequestV2 assistantRequest = new SVoiceAssistantRequestV2(
                new Response.ResponseCallback<SMultiVoiceModel>() {
                    @Override
                    protected void onError(NetworkException e) {
                        SVoiceModel errorModel = SVoiceModel.newNetworkErrorInstance();
                        if (ButtonClick.isRobotIdleCommand(click)) {
                            // 空闲命令出错时不显示错误卡片
                            currentModel = errorModel;
                            view.onNoContent();
                        } else {
                            showCard(errorModel, false);
                        }
                        view.setLoading(false);
                    }

                    @Override
                    protected void onSuccess(SMultiVoiceModel model) {
                        handleMultiResult(model);
                    }

                    protected void handleMultiResult(SMultiVoiceModel voiceModel) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        view.setLoading(false);
                        handleMultiModel(voiceModel);
                    }
                }
        );
        assistantRequest.setPerformBtnClick(click);
        NetworkManager.getInstance().send(assistantRequest);
    }

    public void sendClickWithData(ButtonClick click, String data) {
        // Delegates to AssistantHelper, passing this host so the helper can call back into it.
        AssistantHelper.submitButtonClick(this, click, data);
    }

    public AssistantActivity getActivity() {
        return activity;
    }

    public HostConfig getHostConfig() {
        return hostConfig;
    }


    public boolean isResumed() {
        return resumed;
    }

    public void toggleListening() {
        // Reads speechRecognizer without a null check, unlike the two guarded variants below.
        if (speechRecognizer.isListening()) {
            stopListeningUi();
        } else {
            startListeningUi();
        }
    }

    public void startListeningIfIdle() {
        if (speechRecognizer != null && !speechRecognizer.isListening()) {
            startListeningUi();
        }
    }

    public void stopListeningIfActive() {
        if (speechRecognizer != null && speechRecognizer.isListening()) {
            stopListeningUi();
        }
    }

    public void resetCommandState() {
        // Cancels every pending idle timer in the scheduler.
        idleEventScheduler.cancelTimers();
    }

    public void notifyStarted() {
        // Reports state 4 and then state 5, in that order.
        updateDisplayState(4);
        updateDisplayState(5);
    }

    public void markKeepAlive() {
        // Call this before leaving the screen. If the last model asked to be kept alive, the next
        // onResume sends RETURN.
        if (currentModel != null && currentModel.isKeepAlive()) {
            pendingReturn = true;
        }
    }

    public void handleEventClick(ButtonClick click) {
        // Only the two picker event types are handled; any other event type is ignored. The
        // strings must match exactly as written, including "selectPic-galley".
        String data = click.getEventType();

        if (TextUtils.equals("selectPic-camera", data)) {
            pickCameraImage(click);
        } else if (TextUtils.equals("selectPic-galley", data)) {
            pickGalleryImage(click);
        }
    }

    public void onInvoiceResult(boolean success, String data, String errMsg) {
        // On success, reports display state 6 and sends an "invoice-intent" click carrying the
        // data, with scrolling on. On failure, shows errMsg, or the default server error text when
        // errMsg is empty.
        if (success) {
            updateDisplayState(6);

            ButtonClick click = new ButtonClick();
            click.setEventType("invoice-intent");
            click.setEventData(data);
            click.setNeedScroll(true);
            sendButtonClick(click);
        } else {
            ToastUtils2.showToast(activity, TextUtils.isEmpty(errMsg) ?
                    ResourceUtils.getString2(R.string.assistant_error_server) :
                    errMsg);
        }
    }

    public void reportResult(int errCode, String appId, String errMsg) {
        // Passes the launch outcome to the miniprogram launcher, which stores it.
        miniprogramLauncher.saveLaunchState(errCode, appId, errMsg);
    }

    public void dispatchBusinessClick(ButtonClick click) {
        // bizHandler must have been set through setBizHandler before any click is dispatched.
        bizHandler.dispatchButtonClick(click);
    }

    public void setSilent(boolean silent) {
        // Turning silence on also cuts off speech already in progress. Turning it off affects only
        // later cards.
        mSilent = silent;

        if (!mSilent || speechSynthesizer == null) {
            return;
        }

        if (speechSynthesizer.isSpeaking()) {
            speechSynthesizer.stopSpeaking();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 事件调度
    ///////////////////////////////////////////////////////////////////////////

    public void updateCommandState(int command) {
        // Cancels the scheduler's pending message for this code.
        idleEventScheduler.cancelMessage(command);
    }

    public void updateDisplayState(int command) {
        // Reschedules the scheduler's message for this code, restarting its timer.
        idleEventScheduler.rescheduleMessage(command);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Activity回调
    ///////////////////////////////////////////////////////////////////////////

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only requestCode and data; the picker does not receive resultCode.
        imagePicker.onActivityResult(requestCode, data);
    }

    public void onCreate() {
        // Reports display state 4 when the screen is created.
        updateDisplayState(4);
    }

    public void onDestroy() {
        // Pending start messages are removed first, so none can reach the recognizer after it is
        // destroyed below. The receiver registered in the constructor is unregistered here, and
        // the view cache is cleared again.
        mHandler.removeCallbacksAndMessages(null);
        activity.unregisterReceiver(networkReceiver);
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.destroy();
        }
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.destroy();
        }

        ViewCache.getInstance().release();

        idleEventScheduler.onDestroy();
        miniprogramLauncher.onRelease();
    }

    public void onResume() {
        // Marks the host resumed and consumes any pending keep-alive return. The flag is cleared
        // before sending, so the RETURN is sent once per markKeepAlive.
        resumed = true;
        if (pendingReturn) {
            pendingReturn = false;
            sendButtonClick(ButtonClick.getCmdButtonClick(AsCommand.RETURN));
        }
    }

    public void pause() {
        // Stops listening and speech but keeps both engines, unlike onDestroy.
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
        }
    }

    public void sendTextSentence(String sentence) {
        // Same request flow as sendButtonClick, except that errors always show the network error
        // card, and the sentence is sent instead of a click.
        Logger.d(TAG, "requestSentence=" + sentence);
        view.setLoading(true);
        SVoiceAssistantRequestV2 assistantRequest = new SVoiceAssistantRequestV2(
                new Response.ResponseCallback<SMultiVoiceModel>() {
                    @Override
                    protected void onError(NetworkException e) {
                        SVoiceModel errorModel = SVoiceModel.newNetworkErrorInstance();
                        showCard(errorModel, false);
                        view.setLoading(false);
                    }

                    @Override
                    protected void onSuccess(SMultiVoiceModel model) {
                        handleMultiResult(model);
                    }

                    protected void handleMultiResult(SMultiVoiceModel voiceModel) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        view.setLoading(false);
                        handleMultiModel(voiceModel);
                    }
                }
        );
        assistantRequest.setSentence(sentence);
        NetworkManager.getInstance().send(assistantRequest);
    }

    public void stop() {
        // Only clears the flag reported by isResumed.
        resumed = false;
    }

    public void stopSpeaking() {
        // Reads speechSynthesizer without a null check, unlike setSilent.
        if (speechSynthesizer.isSpeaking()) {
            speechSynthesizer.stopSpeaking();
        }
    }
}
