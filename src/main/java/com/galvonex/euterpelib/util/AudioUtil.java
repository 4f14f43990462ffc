/*
 * Holds one process-wide flag for the voice playback mode, loaded from private preferences in init
 * and written back on each change.
 */
package com.galvonex.euterpelib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Playback mode of voice messages: MediaPlayer (the default) or AudioTrack after a MediaPlayer
 * failure; kept across starts.
 */
public class AudioUtil {
    private static final String PREFS = "euterpe_audio";
    private static final String KEY_MEDIA_PLAYER_MODE = "media_player_mode";
    private static SharedPreferences sPrefs;
    /**
     * True by default, so MediaPlayer mode holds before init or when nothing was ever stored.
     */
    private static boolean sMediaPlayerMode = true;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sMediaPlayerMode = sPrefs.getBoolean(KEY_MEDIA_PLAYER_MODE, true);
    }

    public static boolean isMediaPlayerMode() {
        return sMediaPlayerMode;
    }

    public static void setMediaPlayerMode(boolean mediaPlayerMode) {
        sMediaPlayerMode = mediaPlayerMode;
        // Before init, or after init with a null context, a change lasts only for this process.
        if (sPrefs != null) {
            sPrefs.edit().putBoolean(KEY_MEDIA_PLAYER_MODE, mediaPlayerMode).apply();
        }
    }
}
