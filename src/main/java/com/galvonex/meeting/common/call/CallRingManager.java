/*
 * Plays the looping incoming-call ringtone and a repeating vibration through one lazily created
 * instance tied to the application. startRing marks the ring as active, starts the sound and picks
 * vibration from the ringer mode; stopRing clears the flag and stops both. The ring sound is
 * loaded on first use, and playback is retried from the load callback. So the ringing flag decides
 * whether a load that finishes late still plays.
 */
package com.galvonex.meeting.common.call;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.provider.Settings;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.DeviceUtils;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.MeetingResources;

class CallRingManager {
    private static final String TAG = "a";

    private SoundPool soundPool;
    private AudioManager audioManager;
    private Vibrator vibrator;

    private Application application;
    /**
     * Sample id returned by load; -1 until the first load starts.
     */
    private int soundId = -1;
    /**
     * Stream id returned by play and used by stopRing; -1 until a sound has played.
     */
    private int playerId = -1;

    private boolean resourceLoaded;
    /**
     * Guards against a double start and is checked again when loading completes.
     */
    private boolean ringing = false;

    private static CallRingManager instance;

    private CallRingManager(Application application) {
        this.application = application;
        vibrator = (Vibrator) application.getSystemService(Service.VIBRATOR_SERVICE);
        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // Single-stream pool using the ring stream type, so playback follows the ring volume.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .build()
                )
                .build();
    }

    public static CallRingManager getInstance() {
        if (instance == null) {
            instance = new CallRingManager(AppContextHolder.getApplication());
        }
        return instance;
    }

    private void playSound() {
        Logger.d(TAG, "realRing: " + soundId + "|" + ringing + "|isResourceLoaded=" + resourceLoaded);
        // Covers a load that finishes after stopRing: the callback re-enters here and returns
        // without playing.
        if (!ringing) {
            return;
        }
        if (!resourceLoaded) {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Logger.d(TAG, "onLoadComplete: " + sampleId + "|" + status);
                    resourceLoaded = true;
                    playSound();
                }
            });
            soundId = soundPool.load(application, MeetingResources.Raw.notification_call, 1);
        } else {

            // Loop -1 repeats the sample until it is stopped; both channels play at 0.8 volume at
            // normal rate.
            playerId = soundPool.play(soundId, 0.8f, 0.8f, 0, -1, 1.0f);
            Logger.d(TAG, "realRing: playerId = " + playerId);
        }

    }

    void startRing() {
        if (ringing) {
            return;
        }
        try {
            // Normal ringer mode vibrates, except on two device families checked by DeviceUtils,
            // where a system setting must read 1 (0 when absent). Silent mode does not vibrate and
            // vibrate mode does. A missing AudioManager falls back to vibrating.
            boolean enableVibrator = false;
            ringing = true;
            playSound();// 播放声音
            // 判断是否设置为震动
            if (audioManager != null) {
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    Logger.d(TAG, "startRing: RINGER_MODE_NORMAL");
                    if (DeviceUtils.isXiaomi()) {
                        //兼容小米普通模式下默认关闭“振动”的情况
                        enableVibrator = Settings.System.getInt(application.getApplicationContext().getContentResolver(), "vibrate_in_normal", 0) == 1;
                        Logger.d(TAG, "startRing: isXiaomi = " + enableVibrator);
                    } else if (DeviceUtils.isSmartisan()) {
                        //兼容锤子手机普通模式下默认关闭“振动”的情况
                        //1振动，0无振动
                        enableVibrator = Settings.Global.getInt(application.getApplicationContext().getContentResolver(), "telephony_vibration_enabled", 0) == 1;
                        Logger.d(TAG, "startRing: isSmartisan = " + enableVibrator);
                    } else {
                        enableVibrator = true;
                    }
                } else {
                    enableVibrator = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
                    Logger.d(TAG, "startRing: RINGER_MODE_VIBRATE = " + enableVibrator);
                }
            }else {
                enableVibrator = true;
                Logger.d(TAG, "startRing: audioManager == null");
            }
            Logger.d(TAG, "startRing: enableVibrator = " + enableVibrator);
            if (enableVibrator) {
                if (vibrator.hasVibrator()) {
                    // The pattern starts with a 200 ms delay, then alternates 200 ms on and 200 ms
                    // off. Repeat index 1 loops from the first on-phase until stopRing cancels it.
                    vibrator.vibrate(new long[]{200, 200, 200, 200, 200, 200}, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopRing() {
        Logger.d(TAG, "stopRing: " + playerId);
        try {
            // Cleared before stopping, so a pending load callback will not start playback.
            ringing = false;
            soundPool.stop(playerId);
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "stopRing: " + e.getMessage());
        }
    }
}
