/*
 * Plays chat voice messages with ExoPlayer and switches output between speaker and earpiece from
 * the proximity sensor. An AudioHost supplies the activity, ids and message list, and receives
 * playback and state updates. setHost must be called first, because it builds the player, handler
 * and progress poll. play prepares either a cached file or one downloaded on an io thread, and a
 * main-looper runnable then reports the position every 32 ms while the player is ready. When a
 * message ends, playback may chain to the next unread voice message, and AudioSensorManager feeds
 * proximity readings into onProximityChanged.
 */
package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.MessageFileUtils;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.log.Logger;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.utils.dialog.DialogUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * open func for audio playing
 */
public class AudioController {

    /**
     * Supplies the screen, ids and message list that playback needs, and receives the progress and
     * state values the controller pushes back for redrawing bubbles.
     */
    public interface AudioHost {
        Activity getActivity();

        String getPublicId();

        String getGroupId();

        List<RecMessageItem> getMessages();

        void notifyDataSetChanged();

        void onVoicePlayStart();

        void updatePlayback(int playState, long position, long duration, String msgId);

        void updateMessageState(int playState, String msgId);
    }

    /**
     * Forwards proximity changes to the controller. init must run before registerSensor, because
     * it fetches the sensor manager and sensor and also hands the AudioManager to the controller
     * for its headset check.
     */
    public static class AudioSensorManager {

        private final Context context;
        private SensorManager sensorManager;
        private Sensor proximitySensor;

        private final AudioController audioController;
        /**
         * Prevents double registration and lets events that arrive after unregistering be ignored.
         */
        private boolean registered;

        private AudioManager mAudioManager;

        public AudioSensorManager(Context context, AudioController audioController) {
            this.context = context;
            this.audioController = audioController;
        }

        public void init() {
            sensorManager =
                    (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            audioController.setAudioManager(mAudioManager);
        }

        public void registerSensor() {
            if (!registered) {
                com.galvonex.log.Logger.i("AudioController.AudioSensorManager", "register sensor");
                sensorManager.registerListener(sensorListener, proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                registered = true;
            }
        }

        public void unregisterSensor() {
            if (registered) {
                com.galvonex.log.Logger.i("AudioController.AudioSensorManager", "unregister sensor");
                sensorManager.unregisterListener(sensorListener);
                registered = false;
            }
        }

        private final SensorEventListener sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // While a headset is in use, proximity is ignored, so no speaker or earpiece
                // switch happens.
                if (isHeadsetConnected() || !registered) {
                    return;
                }
                audioController.onProximityChanged(proximitySensor, event);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // no op
            }

        };

        private boolean isHeadsetConnected() {
            return isHeadsetPlugged(mAudioManager);
        }

        /**
         * On Android M and later the device list is scanned for wired headphones, a wired headset,
         * Bluetooth A2DP or SCO. Older versions use the AudioManager's on flags, and a null
         * manager counts as no headset.
         */
        private static boolean isHeadsetPlugged(AudioManager audioManager) {
            if (audioManager == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioDeviceInfo[] audioDevices = audioManager
                        .getDevices(AudioManager.GET_DEVICES_ALL);
                for (AudioDeviceInfo deviceInfo : audioDevices) {
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        return true;
                    }
                }
            } else {
                return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn()
                        || audioManager.isBluetoothA2dpOn();
            }

            return false;
        }

    }

    private V9LoadingDialog loadingDialog;

    private AudioHost host;

    private DefaultControlDispatcher playbackHelper;
    private SimpleExoPlayer player;
    // 播放状态
    public int playState = 0;

    private DefaultDataSourceFactory dataSourceFactory;

    /**
     * True when the current message was already read before it started; finishing it then does not
     * chain to the next unread voice message.
     */
    private boolean isRead = false;

    /**
     * Main-looper handler that drives the progress poll in runnable; release sets it to null.
     */
    Handler handler;
    Runnable runnable;

    private String msgId;
    /**
     * A seek recorded for a message before it is prepared. It is applied once at STATE_READY when
     * msgId matches, and a position of 0 means no pending seek.
     */
    private String pendingMsgId;
    private long pendingSeekPosition = 0;
    /**
     * Supplied by AudioSensorManager.init and used only for the headset check in setSpeakerOn,
     * where null counts as no headset.
     */
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Must run after player is built, as setHost does, since it attaches the listener and creates
     * the handler on the host activity's main looper.
     */
    private void initPlayer() {

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        Logger.d(": STATE_IDLE;  playWhenReady = " + playWhenReady + "");
                        break;
                    case Player.STATE_BUFFERING:
                        Logger.d(": STATE_BUFFERING;  playWhenReady = " + playWhenReady + "");
                        break;
                    case Player.STATE_READY:
                        Logger.d(": STATE_READY;  playWhenReady = " + playWhenReady + "");
                        if (playWhenReady) {
                            // A pending seek applies only to the message it was recorded for. It
                            // is then cleared so later READY events do not jump again.
                            if (pendingSeekPosition != 0 && msgId.equals(pendingMsgId)) {
                                player.seekTo(pendingSeekPosition);
                                pendingSeekPosition = 0;
                                pendingMsgId = null;
                            }
                            // The poll starts 10 ms later; a READY state without playWhenReady
                            // removes the poll instead.
                            handler.postDelayed(runnable, 10);
                        } else {
                            handler.removeCallbacks(runnable);
                        }
                        break;
                    case Player.STATE_ENDED:
                        Logger.d(": STATE_ENDED;  playWhenReady = " + playWhenReady + "");
                        // At the end the poll stops, the finished bubble is reset, and playback
                        // may chain to the next unread voice message.
                        handler.removeCallbacks(runnable);
                        host.updatePlayback(Player.STATE_IDLE, 0, 0, msgId);
                        playNextUnread();
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Player.EventListener.super.onPlayerError(error);
                Logger.d(": onPlayerError = " + error.toString() + "");
            }

            @Override
            public void onIsLoadingChanged(boolean value) {
                Player.EventListener.super.onIsLoadingChanged(value);
            }
        });

        handler = new Handler(host.getActivity().getMainLooper());

        runnable = new Runnable() {
            @Override
            public void run() {
                int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                    //播放结束
                    Logger.d("播放完结 msgId = " + msgId + "");
                    host.updatePlayback(Player.STATE_IDLE, 0, 0, msgId);
                } else if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                    // Only positive durations under the fixed bound are pushed, so ExoPlayer's
                    // negative unset duration never reaches the host.
                    if (getDuration() > 0 && getDuration() < 214748364L) {
                        host.updatePlayback(4, getPosition(), getDuration(), msgId);
                    }
                    // Reposting every 32 ms keeps the progress moving while playing. The other
                    // branches do not repost, so the poll stops by itself.
                    handler.postDelayed(runnable, 32);
                } else {
                    //暂停
                    Logger.d("暂停 msgId = " + msgId + "");
                    host.updateMessageState(6, msgId);
                }
            }
        };
    }

    /**
     * Walks the list from the end back to the current message and keeps the last match, which is
     * the unread voice message closest after the current one. Example: [A current, B unread voice,
     * C unread voice] visits C, then B, then stops at A, and plays B. If the current message was
     * already read, or nothing matches, output returns to the speaker. If msgId is absent from the
     * list, the whole list is scanned.
     */
    private void playNextUnread() {
        if (host.getMessages() == null) {
            return;
        }
        RecMessageItem item = null;
        for (int i = host.getMessages().size() - 1; i >= 0; i--) {
            RecMessageItem it = host.getMessages().get(i);
            if (it.msgId.equals(msgId)) {
                break;
            }

            if (!isRead && it.msgType == 3 && it.status == 0) {
                item = it;
            }
        }
        if (item != null
                && item.msgType == 3) {
            playVoiceMessage(item);
        } else {
            stopAndReset();
        }
    }

    private boolean hasActiveActivity() {
        if (host == null) {
            return false;
        }
        return host.getActivity() != null && !host.getActivity().isFinishing();
    }

    /**
     * Does not stop the player: it clears playState, routes output back to the speaker and drops
     * the screen-off wake lock.
     */
    private void stopAndReset() {
        setPlayState(0);
        setSpeakerOn(true);
        releaseWakeLock();
    }

    /**
     * The proximity wake lock turns the screen off while the phone is held to the ear. It is
     * created once, acquired with a 10-minute timeout, and used only on Lollipop and later.
     */
    private void acquireWakeLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (wakeLock == null) {
                PowerManager powerManager =
                        (PowerManager) host.getActivity().getSystemService(Context.POWER_SERVICE);
                wakeLock =
                        powerManager.newWakeLock(
                                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "com.melvenix" +
                                        ".client:AudioController");
            }
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            // With reference counting off, a single release undoes every acquire made by repeated
            // earpiece switches.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void configureAudioAttributes(boolean using) {
        if (player == null) {
            return;
        }
        // true (speaker) and false (earpiece) select different usage and content-type values. The
        // false second argument leaves audio focus unhandled by the player.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(using ? 1 : 2)
                .setContentType(!using ? 1 : 0)
                .build(), false);
    }

    /**
     * Skipped while a headset is plugged in, so output stays on it. Otherwise the player's
     * attributes and the system speakerphone flag are updated together.
     */
    private void setSpeakerOn(Boolean mSpeakerState) {
        if (AudioSensorManager.isHeadsetPlugged(audioManager)) {
            return;
        }
        configureAudioAttributes(mSpeakerState);
        AudioManager audioManager =
                (AudioManager) host.getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(mSpeakerState);
    }

    /**
     * Must precede every playback method: it builds the loading dialog, control dispatcher, player
     * and data source factory, then the listener and poll.
     */
    public void setHost(AudioHost host) {
        this.host = host;
        loadingDialog = DialogUtils.createLoadingDialog(host.getActivity(), "");
        playbackHelper = new DefaultControlDispatcher();

        player = new SimpleExoPlayer.Builder(host.getActivity())
                .setTrackSelector(new DefaultTrackSelector(host.getActivity())).build();

        // The second argument is the user agent string for the data source.
        dataSourceFactory = new DefaultDataSourceFactory(host.getActivity(),
                "audio/mpeg");
        player.setPlayWhenReady(false);
        Logger.d("AudioController init = " + player + "");
        initPlayer();
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Seeks to the start and resumes; onProximityChanged calls it when switching to the earpiece.
     */
    public void replay() {
        if (player == null) {
            return;
        }
        player.seekTo(0);
        onStart();
    }

    public int getPlayState() {
        return playState;
    }

    public void showLoading() {
        if (host == null || host.getActivity() == null || host.getActivity().isFinishing()) {
            return;
        }
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null || loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * 进度条拖动时，刷新播放进度
     */
    public void seekTo(long position) {
        // The poll is removed before seeking, and playWhenReady is set so playback resumes after a
        // drag.
        if (handler == null || playbackHelper == null || player == null) {
            return;
        }
        handler.removeCallbacks(runnable);
        player.seekTo(position);
        playbackHelper.dispatchSetPlayWhenReady(player, true);
    }

    /**
     * 重置上次播放item
     * 刷新当前播放item
     */
    public void onMessageSwitch(String prevMessageId, String currentMessageId) {
        // Resets the previous bubble to idle and marks the new one with state 4; prevMessageId is
        // null on the first play.
        host.updatePlayback(Player.STATE_IDLE, 0, 0, prevMessageId);
        host.updateMessageState(4, currentMessageId);
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Playback counts as playing when playWhenReady is set and the player is neither idle nor
        // ended, so buffering counts as playing.
        return player != null && player.getPlayWhenReady() && playbackState != Player.STATE_IDLE
                        && playbackState != Player.STATE_ENDED;
    }

    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void onPause() {
        if (playbackHelper == null || player == null) {
            return;
        }
        // Pausing keeps the prepared media, so onStart resumes from the same position.
        playbackHelper.dispatchSetPlayWhenReady(player, false);
        host.updateMessageState(6, msgId);
        Logger.d("AudioController onPause = " + player + "");
    }

    public void onStart() {
        if (playbackHelper == null || player == null) {
            return;
        }
        // An idle player has no prepared media, so only the bubble is reset. An ended one is
        // sought back to its default position so it starts over. Both cases then set playWhenReady
        // and mark the message with state 4.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            Logger.d("STATE_IDLE");
            host.updatePlayback(Player.STATE_IDLE, 0, 0, msgId);
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            Logger.d("重新播放");
            playbackHelper.dispatchSeekTo(player, player.getCurrentWindowIndex(), C.TIME_UNSET);

        }
        playbackHelper.dispatchSetPlayWhenReady(player, true);
        host.updateMessageState(4, msgId);
    }

    public void playVoiceMessage(RecMessageItem recMesItem) {
        // Messages with status 3 are never played, and only msgType 3 goes further.
        if (recMesItem.status == 3) {
            return;
        }

        if (recMesItem.msgType == 3) {
            // Playback is refused with a toast when MeetingCreatorFactory's shouldShowPrompt
            // returns false.
            boolean canPlayVoice = MeetingCreatorFactory.getInstance().shouldShowPrompt();
            if (!canPlayVoice) {
                ToastUtils2.show(host.getActivity(), ResourceUtils.getString2(R.string.can_not_start_voice));
                return;
            }

            // Captured before the status is updated below. A message heard for the first time
            // therefore leaves isRead false and allows chaining afterwards.
            isRead = recMesItem.status == 1 ? true : false;

            // On a first play the message is marked read in storage, in memory, on screen and in
            // the cache, and its status goes from 0 to 1.
            if (recMesItem.status == 0) {
                MessageFileUtils.markVoiceRead(recMesItem.msgId);
                recMesItem.status = 1;
                host.notifyDataSetChanged();
                Cache.cacheMessageDefault(host.getGroupId(), recMesItem, "voice_bubble");
            }

            host.onVoicePlayStart();
            play(recMesItem.msgId);
        }
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * Clearing msgId makes the next play of any id take the switch-and-prepare path. After
     * release, the guarded methods return early until setHost builds a new player.
     */
    public void release() {
        Logger.d("AudioController release = " + player + "");
        msgId = null;
        // Release the player to free up hardware resources.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        releaseWakeLock();
    }

    /**
     * Takes effect only if play for the same id later reaches READY.
     */
    public void setPendingSeek(String pendingMsgId, long pendingSeekPosition) {
        this.pendingMsgId = pendingMsgId;
        this.pendingSeekPosition = pendingSeekPosition;
    }

    public void play(String id) {
        // Tapping the current message again resumes it instead of preparing the file anew.
        if (id.equals(msgId)) {
            Logger.d("继续播放");
            onStart();
            return;
        }
        onMessageSwitch(msgId, id);
        msgId = id;
        final String requestedId = id;

        // The voice file path comes from the message id. A cached file plays at once; otherwise it
        // is downloaded first.
        File file = new File(MessageFileUtils.getVoiceFilePath(msgId));

        if (file.exists()) {
            Logger.d("文件已存在 开始播放");
            // Constant bitrate seeking lets seeks work in files that lack a seek index.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true))
                    .createMediaSource(MediaItem.fromUri(Uri.fromFile(file)));

            if (player != null) {
                player.prepare(mediaSource);
                onStart();
            }
        } else {
            showLoading();
            Observable
                    .create(new ObservableOnSubscribe<File>() {
                        @Override
                        public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                            try {
                                // On failure the earlier, non-existent local file is emitted
                                // instead of an error, so the consumer's exists check takes the
                                // failure path.
                                File file = MessageFileUtils.downloadVoiceFile(host.getPublicId(), requestedId);
                                emitter.onNext(file);
                                emitter.onComplete();
                            } catch (Exception e) {
                                emitter.onNext(file);
                                emitter.onComplete();
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .delay(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            // The dialog is dismissed before the stale check, so it never stays up
                            // for an abandoned download.
                            dismissLoading();
                            // Another message was selected while this download ran.
                            if (!requestedId.equals(msgId)) {
                                return;
                            }
                            if (file != null && file.exists()) {
                                Logger.d("下载成功 开始播放");
                                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource
                                        .Factory(dataSourceFactory,
                                        new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true))
                                        .createMediaSource(MediaItem.fromUri(Uri.fromFile(file)));

                                if (player != null) {
                                    player.prepare(mediaSource);
                                    onStart();
                                }
                            } else {
                                Logger.d("下载失败");
                                // Clearing msgId after a failed download lets a retap of the same
                                // message retry the download instead of being treated as a resume.
                                host.updatePlayback(Player.STATE_IDLE, 0, 0, msgId);
                                msgId = null;
                            }
                        }
                    });
        }
    }

    public void dismissLoading() {
        if (host == null || host.getActivity() == null) {
            return;
        }
        host.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    return;
                }
                loadingDialog.dismiss();
            }
        });

    }

    public void onProximityChanged(Sensor sensor, SensorEvent event) {
        if (isPlaying()) {
            // Acts only while playing. A reading at the sensor's maximum range means nothing is
            // near, and output returns to the speaker unless the state is already 0. A nearer
            // reading sets state 3, restarts the message, moves output to the earpiece and takes
            // the screen-off wake lock, unless the state is already 3.
            if (event.values[0] >= sensor.getMaximumRange()) {
                // enable speaker
                if (getPlayState() == 0) {
                    return;
                }
                stopAndReset();
            } else {
                // disable speaker
                if (getPlayState() == 3) {
                    return;
                }
                setPlayState(3);
                replay();
                setSpeakerOn(false);
                acquireWakeLock();
            }
        }
    }

    /**
     * Shown only when the host activity is alive and is a ChatActivity; other hosts get nothing.
     */
    public void showChatTip(String text) {
        if (!hasActiveActivity()) {
            return;
        }
        if (host.getActivity() instanceof ChatActivity) {
            ((ChatActivity) host.getActivity()).showFullScreenText(text);
        }
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }
}
