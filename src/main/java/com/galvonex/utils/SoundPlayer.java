package com.galvonex.utils;

import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.galvonex.app.context.AppContextHolder;

/**
 * Short prompt sounds: after a check-in and when the assistant starts listening. They use the
 * device's notification sound.
 */
public final class SoundPlayer {
    private static final SoundPlayer INSTANCE = new SoundPlayer();

    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    public void play() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(AppContextHolder.getApplication(), uri);
        if (ringtone != null) {
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build());
            ringtone.play();
        }
    }

    /**
     * The check-in success sound.
     */
    public void playCalypso() {
        play();
    }

    public void playAssistantStart() {
        play();
    }
}
