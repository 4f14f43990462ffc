/*
 * Requests and abandons transient audio focus for media playback through an AudioFocusRequest
 * object. One lazily built instance holds a single request, created with the instance. Both
 * requestFocus and release pass that same request to AudioManager, so the abandon call names the
 * request that was granted.
 */
package com.galvonex.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Log;

import com.melvenix.android.util.ResourceUtils;

// Only created by AudioFocusControllerFactory on API 26 and above.
public class OreoAudioFocusController implements AudioFocusController {

    private static final String TAG = "c";
    private AudioManager mAudioManager = (AudioManager) ResourceUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
    private static AudioFocusController instance = null;
    /**
     * No focus-change listener is attached, so later losses of focus are not reported to this
     * class.
     */
    private AudioFocusRequest focusRequest =
            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build())
                    .build();

    private OreoAudioFocusController(){}

    protected static AudioFocusController getInstance() {
        if(instance == null) {
            instance = new OreoAudioFocusController();
        }
        return instance;
    }

    @Override
    public void release() {
        // The result is only logged; release returns nothing to the caller.
        int result = mAudioManager.abandonAudioFocusRequest(focusRequest);
        Log.i(TAG, "release: " + result);
    }

    @Override
    public boolean requestFocus() {
        int result = mAudioManager.requestAudioFocus(focusRequest);
        Log.i(TAG, "requestFocus: " + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
