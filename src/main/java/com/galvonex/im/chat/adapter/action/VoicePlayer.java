package com.galvonex.im.chat.adapter.action;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.MessageFileUtils;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.utils.dialog.DialogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 语音消息监听器
 */

public class VoicePlayer implements View.OnClickListener, com.dornemex.eas.eclite.VoicePlayer.VoicePlayListener {
    private ChatMsgClickHub chatContext;
    private RecMessageItem currentItem = null;
    /**
     * True when the tapped message already had status 1. In that case playNextUnread picks nothing
     * and auto-play stops after this message.
     */
    private boolean isRead = false;
    private V9LoadingDialog loadingDialog;
    public String cacheKey;
    private String publicId;
    /**
     * Set by onCancel and cleared in onPlayerReady. While it is set, onCompletion skips the
     * wake-lock release and the chaining to the next message.
     */
    private boolean cancelled = false;

    /**
     * @param cacheKey    缓存key
     * @param chatContext 聊天记录所在的上下文
     */
    public VoicePlayer(String publicId, String cacheKey, ChatMsgClickHub chatContext) {
        this.cacheKey = cacheKey;
        this.publicId = publicId;
        this.chatContext = chatContext;
        // chatContext is dereferenced here, so it must not be null. The dialog is tied to the
        // activity given at construction.
        loadingDialog = DialogUtils.createLoadingDialog(chatContext.mActivity, "");
    }

    /**
     * Only status 4, which onPlayerReady sets, reverts to 1, and other statuses are kept.
     * currentItem must already be set by onPlay.
     */
    private void resetPlayingStatus() {
        if (currentItem.status == 4) {
            currentItem.status = 1;
        }
    }

    private void playNextUnread() {
        routeToSpeaker();
        com.dornemex.eas.eclite.VoicePlayer.clear();
        resetPlayingStatus();
        if (chatContext.adapter.mMessages == null) return;//排查adapter mMesage已经清除的情况

        RecMessageItem nextUnreadItem = null;
        // Scans from the end of the list back to the current message, so the last assignment is
        // the unread voice message right after it. For example, with [A(current), B, C] and B and
        // C both unread voice, C is picked at i=2, B at i=1, and the loop breaks at A, so B plays.
        for (int i = chatContext.adapter.mMessages.size() - 1; i >= 0; i--) {
            RecMessageItem recMessageItem = chatContext.adapter.mMessages.get(i);

            if (recMessageItem.msgId.equals(currentItem.msgId)) {
                break;
            }

            if (isRead) continue;
            //忽略已读语音消息
            if (recMessageItem.msgType != 3) continue;
            if (recMessageItem.status != 0) continue;
            nextUnreadItem = recMessageItem;
        }
        if (nextUnreadItem != null && nextUnreadItem.msgType == 3) {
            playVoice(nextUnreadItem);
        } else {
            // With nothing left to play, audio focus is given up.
            com.dornemex.eas.eclite.VoicePlayer.AudioFocusHelper.getInstance(chatContext.mActivity).abandonFocus();
        }
    }

    private void routeToSpeaker() {
        Context context = ResourceUtils.getContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Routing changes only when the headphone setting is on. A Bluetooth A2DP or wired headset
        // keeps its route, and an already-on speaker is left alone.
        if (Cache.isUseHeadphone()) {
            //蓝牙和有线耳机不切换到speaker
            if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn() && !audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                chatContext.mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * Switches to earpiece in-call mode only when the headphone setting is on, no headset is
     * connected and the speaker is currently on. Every other case forces the speaker and the music
     * stream.
     */
    private void routeToEarpiece() {
        Context context = ResourceUtils.getContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //蓝牙和有线耳机不切换到earpiece
        if (Cache.isUseHeadphone() && !audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()
                && audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            chatContext.mActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        } else {
            audioManager.setSpeakerphoneOn(true);
            chatContext.mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    private void playVoice(RecMessageItem recMessageItem) {
        // Status 3 never plays. Status 0 is marked read once, before the status becomes 1 and the
        // item is cached.
        if (recMessageItem.status == 3) return;
        if (recMessageItem.status == 0)
            MessageFileUtils.markVoiceRead(recMessageItem.msgId);
        recMessageItem.status = 1;
        chatContext.adapter.notifyDataSetChanged();
        Cache.cacheMessageDefault(cacheKey, recMessageItem, "voice_bubble");
        com.dornemex.eas.eclite.VoicePlayer.AudioFocusHelper.getInstance(chatContext.mActivity).requestFocus();
        com.dornemex.eas.eclite.VoicePlayer.playMessage(recMessageItem, this, chatContext.mActivity, false);
    }

    /**
     * After the delay the loading dialog is always dismissed, and currentItem is played only when
     * autoPlay is true.
     */
    private void playAfterDelay(long delay, final boolean autoPlay) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).delay(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismissLoading();
                        if (autoPlay) {
                            currentItem.status = 1;
                            playVoice(currentItem);
                            chatContext.adapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    @Override
    public void onStart() {
        // Status 2 covers the loading phase. The dialog appears only while the activity exists and
        // is not finishing.
        currentItem.status = 2;

        if (chatContext != null
                && chatContext.mActivity != null
                && !chatContext.mActivity.isFinishing()) {
            chatContext.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && !loadingDialog.isShowing())
                        loadingDialog.show();
                    chatContext.adapter.notifyDataSetChanged();
                }
            });
        }


    }

    @Override
    public void onSuccess() {
        // Waits 300 ms after loading succeeds before playing currentItem.
        playAfterDelay(300, true);
    }

    @Override
    public void onPlayerReady(MediaPlayer mediaPlayer) {
        // Clearing the flag lets this playback's completion release the wake lock and chain on.
        // The wake lock acquired here is released in onCancel or onCompletion.
        cancelled = false;
        routeToEarpiece();
        currentItem.status = 4;
        chatContext.adapter.notifyDataSetChanged();
        ((MelvenixApplication) chatContext.mActivity.getApplication()).acquireWakeLock();

    }


    public void dismissLoading() {
        if (chatContext != null
                && chatContext.mActivity != null) {
            chatContext.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                }
            });
        }


    }

    @Override
    public void onPlay(RecMessageItem item) {
        // The other callbacks dereference currentItem, so they rely on onPlay having run first.
        currentItem = item;
    }

    @Override
    public String getPublicId() {
        return publicId;
    }

    @Override
    public void onCancel() {
        cancelled = true;
        ((MelvenixApplication) chatContext.mActivity.getApplication()).releaseWakeLock();
        routeToSpeaker();
        com.dornemex.eas.eclite.VoicePlayer.clear();
        resetPlayingStatus();
    }

    @Override
    public void onClick(View v) {
        dismissLoading();
        // The clicked view's tag must be a RecMessageItem. Statuses 3 and 5 and non-voice items
        // are ignored.
        RecMessageItem item = (RecMessageItem) v.getTag();
        if (item.status == 3 || item.status == 5)
            return;
        if (item.msgType != 3) return;
        isRead = item.status == 1;
        playVoice(item);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!cancelled) {
            ((MelvenixApplication) chatContext.mActivity.getApplication()).releaseWakeLock();
            currentItem.status = 1;
            chatContext.adapter.notifyDataSetChanged();
            playNextUnread();
        }
    }

    @Override
    public void onError() {
        dismissLoading();
        routeToSpeaker();
        // Caches currentItem with whatever status it has at the moment of the error.
        Cache.cacheMessageDefault(cacheKey, currentItem, "voice_bubble");
        chatContext.adapter.notifyDataSetChanged();
        com.dornemex.eas.eclite.VoicePlayer.clear();
    }
}
