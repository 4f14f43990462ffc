/*
 * Requests and abandons transient music-stream audio focus through the older listener-based
 * AudioManager calls, passing itself as the listener. One lazily created instance is shared. It
 * reads the system AudioManager from ResourceUtils' context when it is first built, so that
 * context must be available by then.
 */
package com.galvonex.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.melvenix.android.util.ResourceUtils;

public class LegacyAudioFocusController implements AudioManager.OnAudioFocusChangeListener,AudioFocusController {
    private static final String TAG = "b";
    private AudioManager mAudioManager = (AudioManager) ResourceUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
    private static AudioFocusController instance = null;

    private LegacyAudioFocusController(){}

    protected static AudioFocusController getInstance() {
        if(instance == null) {
            instance = new LegacyAudioFocusController();
        }
        return instance;
    }
    /**
     * Focus changes are ignored; nothing is paused or ducked here.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void release() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public boolean requestFocus() {
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Log.i(TAG, "requestFocus: " + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
